package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way the launcher does: the manifest's Application has already run, then
 * SplashActivity, which hands over to MainActivity after its delay. Each started activity is
 * brought up from the intent the previous one sent.
 */
public final class AppStart {

	private AppStart() {
	}

	public static MainActivity mainMenu() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the splash hands over from its own timer thread after 1.5 s
		long end = System.currentTimeMillis() + 5000;
		while (!splash.isFinishing() && System.currentTimeMillis() < end) {
			sleep(50);
		}
		return next(MainActivity.class);
	}

	/** Brings up the activity the app asked for last, as the system would. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs what is due on the main thread, after background work has had time to post. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
