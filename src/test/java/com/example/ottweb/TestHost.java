/*
 * Shared fixture for the Robolectric tests. setUp clears state that would outlive a test, starts
 * the content server and makes OrderPluginStandIn and MarketStandIn the binders for the two
 * actions. launch drives the launcher path, and waitFor polls the main looper for results posted
 * from other threads. setUp must run before launch, because the static server, orderPlugin and
 * market fields stay null until it does.
 */
package com.example.ottweb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.de.aligame.api.AliTvSdk;
import com.example.ottweb.activity.WelComeActivity;
import com.example.ottweb.manager.PlayManager;
import com.example.ottweb.utils.ConfigUtils;
import com.ihome.android.market2.aidl.MarketStandIn;
import com.ott.plugin.service.OrderPluginStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import de.greenrobot.event.EventBus;

/** The host's part for tests and the start example: what the box and the servers would do. */
public final class TestHost {
	public static final String ORDER_ACTION = "com.ott.plugin.service.IMyService";
	public static final String MARKET_ACTION = "com.ihome.android.market2.aidl.AppOperateAidl";

	public static ContentServer server;
	public static OrderPluginStandIn orderPlugin;
	public static MarketStandIn market;

	private TestHost() {
	}

	/** Content server up, the box's plugins installed for their bind intents, nothing left from before. */
	public static void setUp() throws Exception {
		// Nulling EventBus's private static default instance makes the next getDefault build a
		// fresh bus, dropping subscribers left by an earlier test's activities.
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		server = ContentServer.start(ConfigUtils.getInstance(app).getValue("web_root"));
		server.reset();
		orderPlugin = new OrderPluginStandIn();
		market = new MarketStandIn();
		ShadowApplication box = shadowOf(app);
		// For an intent with this action, Robolectric answers bindService with the given component
		// and this local binder object, so the app calls these objects in-process.
		box.setComponentNameAndServiceForBindServiceForIntent(new Intent(ORDER_ACTION),
				new ComponentName("com.ott.plugin", "com.ott.plugin.service.MyService"), orderPlugin);
		box.setComponentNameAndServiceForBindServiceForIntent(new Intent(MARKET_ACTION),
				new ComponentName("com.ihome.android.market2", "com.ihome.android.market2.AppOperateService"), market);
		PlayManager.getInstance().clearPlayingList(false);
		OttApplication.mALiPayInit = false;
		AliTvSdk.destroy();
		AliTvSdk.setSignedIn(false);
		AliTvSdk.setPaid(false);
	}

	/** Launches the app as the launcher does and brings up the MainActivity it starts. */
	public static ActivityController<MainActivity> launch(Intent launchIntent) {
		// setup runs the welcome activity through create, start and resume. getNextStartedActivity
		// then takes the intent it started, so MainActivity is built with that intent's extras.
		ActivityController<WelComeActivity> welcome = Robolectric.buildActivity(WelComeActivity.class, launchIntent)
				.setup();
		idle();
		Intent main = shadowOf(welcome.get()).getNextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		idle();
		return controller;
	}

	/**
	 * Runs every task already due on the main looper without advancing its clock.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (answers from other threads arrive there). */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls for up to ten seconds, idling the looper and sleeping 20 ms between checks. The
		// final assert makes one last check and fails with the description.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}
}
