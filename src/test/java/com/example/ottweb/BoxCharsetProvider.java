/*
 * Lets the JVM resolve the name UTF_8, in any letter case, to UTF-8, and leaves every other name
 * to the standard lookup.
 */
package com.example.ottweb;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * The box (ICU) finds a charset whatever '-' or '_' its name is written with, so "UTF_8"
 * (Xml.Encoding.UTF_8's name, which VideoPlayActivity hands to android-async-http) is UTF-8 there.
 * The JVM only knows "UTF-8": this restores the box's behaviour under the host.
 */
public class BoxCharsetProvider extends CharsetProvider {

	@Override
	public Iterator<Charset> charsets() {
		// No charsets are listed, so availableCharsets gains nothing and the alias works only
		// through a lookup by name.
		return Collections.emptyIterator();
	}

	@Override
	public Charset charsetForName(String charsetName) {
		return "UTF_8".equalsIgnoreCase(charsetName) ? StandardCharsets.UTF_8 : null;
	}
}
