/*
 * Reads MainActivity's private mWebManager by reflection, so tests can reach its registered APIs
 * directly.
 */
package com.example.ottweb;

import com.example.ottweb.webapi.WebApiManager;

import org.robolectric.util.ReflectionHelpers;

/** Reaches the web API manager MainActivity joins to its WebView, as the page does through links. */
final class ReflectionHolder {
	private ReflectionHolder() {
	}

	static WebApiManager webManager(MainActivity main) {
		// Breaks if the field is renamed.
		return ReflectionHelpers.getField(main, "mWebManager");
	}
}
