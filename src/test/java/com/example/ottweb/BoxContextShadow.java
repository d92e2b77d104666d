/*
 * Shadows the context implementation so that starting or binding a service with an implicit intent
 * does not throw.
 */
package com.example.ottweb;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** The box (targetSdk 19) accepts implicit service intents: restores that under Robolectric. */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class BoxContextShadow extends ShadowContextImpl {
	/**
	 * The empty body skips the check altogether.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
