package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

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

	/** Polls until the condition holds, running the main looper meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			sleep(20);
		}
	}

	/**
	 * Waits until the inbox screen a news group shows has finished its background work: the inbox
	 * update it started (AsyncTasks run one after another, so a task queued now runs after it) and
	 * the list loads that follow. Else that work would land in the next test, whose inbox store
	 * is another.
	 */
	public static void newsSettled(ActivityGroup group) {
		FragmentActivity news = (FragmentActivity) group.getLocalActivityManager().getCurrentActivity();
		CountDownLatch updated = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(updated::countDown);
		waitFor(() -> updated.getCount() == 0);
		waitFor(() -> !news.getSupportLoaderManager().hasRunningLoaders());
	}

	/** Where the service stand-in's request log ends now (other tests log too). */
	public static long logMark() {
		return new File(LOG).length();
	}

	/** The requests the service stand-in logged after mark. */
	public static List<JsonObject> requests(long mark) {
		byte[] tail;
		try (RandomAccessFile file = new RandomAccessFile(LOG, "r")) {
			tail = new byte[(int) (file.length() - mark)];
			file.seek(mark);
			file.readFully(tail);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		String text = new String(tail, StandardCharsets.UTF_8);
		List<JsonObject> lines = new ArrayList<JsonObject>();
		// complete lines only: the server may be writing the last one
		for (String line : text.substring(0, text.lastIndexOf('\n') + 1).split("\n")) {
			if (line.trim().length() > 0) {
				lines.add(JsonParser.parseString(line).getAsJsonObject());
			}
		}
		return lines;
	}

	private static final String LOG = "stubs/run/requests.log";
}
