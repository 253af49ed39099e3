/*
 * Tests of the news inbox screens, the main menu's unread badge and the push SDK's own inbox, run
 * against a push service whose requests AppStart logs. Robolectric only records the intents the
 * app starts, so the helpers start each screen by hand with startNext and drive the pause, stop
 * and resume calls the system would make. The menu and group controllers are shared fields, so the
 * calls keep this order: mainMenu, then openNews, then openMessage and closeMessage or backToMenu.
 * logged checks which requests the SDK sent after a mark taken from AppStart.logMark.
 */
package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerel.Inbox;
import com.melrerel.MelrerelManager;
import com.quadeto.malproff.activitygroup.NewsGroup;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.tabactivity.NewsActivity;
import com.quadeto.malproff.tabactivity.NewsDetailActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Issue 9: the news inbox (NewsGroup/NewsActivity, NewsDetailActivity), the main menu's unread badge
 * and the push SDK's own inbox, with the push-service stand-in serving messages 101..104.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** Titles of messages 104..101, newest first. */
	private static final String[] TITLES = { "Kurs i tapetsering", "Nytt i butikken", "Høstkampanje", "Velkommen" };

	/**
	 * menu is set by mainMenu and group by openNews; the later helpers use both.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> menu;
	private ActivityController<NewsGroup> group;

	@Before
	public void guideSeen() {
		PreferenceData.setFirstTimeAccess(app, false);
	}

	@Test
	public void newsListShowsTheMessagesNewestFirstUnreadInBold() throws Exception {
		// The mark is taken before the news opens, so only requests from this opening are checked.
		long mark = AppStart.logMark();
		NewsActivity news = openNews(mainMenu());
		ListView list = list(news);

		// The first fetch asks for every message, with since_id 0.
		assertTrue(logged(mark, "GET", "/inbox", "\"since_id\":\"0\""));
		// Position 0 of the adapter is the pull-to-refresh header, so message rows start at 1.
		assertEquals("header row and four messages", 5, list.getAdapter().getCount());
		// Dates show as dd/MM/yy, newest first.
		String[] dates = { "14/10/13", "01/10/13", "16/09/13", "02/09/13" };
		for (int i = 0; i < 4; i++) {
			View row = row(list, i + 1);
			assertEquals(TITLES[i], title(row).getText().toString());
			assertEquals(dates[i], text(row, R.id.melrerel_default_inbox_message_date));
			assertTrue(isUnread(row));
		}
		assertEquals("Gratis kveldskurs i Oslo-butikken torsdag kl. 18.",
				text(row(list, 1), R.id.melrerel_default_inbox_message_description));
		assertEquals(View.GONE, news.findViewById(R.id.melrerel_default_empty_inbox).getVisibility());
	}

	@Test
	public void pullingDownRefetchesAndWithNoMessagesLeftShowsTheEmptyInbox() throws Exception {
		NewsActivity news = openNews(mainMenu());
		ListView list = list(news);
		// the user has deleted every message in the SDK's inbox
		MelrerelManager.getHelper().getWritableDatabase().execSQL("UPDATE messages SET deleted = 1");
		long mark = AppStart.logMark();

		// While the refetch runs the header shows the refreshing label; once it ends only the
		// header row remains.
		pullDown(list);
		TextView header = (TextView) list.findViewById(R.id.melrerel_default_pull_to_refresh_text);
		assertEquals(app.getString(R.string.pull_to_refresh_refreshing_label), header.getText().toString());
		AppStart.waitFor(() -> list.getAdapter().getCount() == 1);

		// The refetch asks only for messages after 104, the newest one already held.
		assertTrue(logged(mark, "GET", "/inbox", "\"since_id\":\"104\""));
		assertEquals(View.VISIBLE, news.findViewById(R.id.melrerel_default_empty_inbox).getVisibility());
		// The header goes back to the tap label when the refresh has ended.
		AppStart.waitFor(() -> app.getString(R.string.pull_to_refresh_tap_label).equals(header.getText().toString()));
	}

	@Test
	public void openingAMessageLoadsItsLinkAndMarksItReadInTheList() throws Exception {
		NewsActivity news = openNews(mainMenu());
		long mark = AppStart.logMark();

		// Position 2 is message 103, because position 1 holds the newest, 104.
		NewsDetailActivity detail = openMessage(news, 2);
		Intent intent = detail.getIntent();
		assertEquals(103, intent.getLongExtra("messageId", 0));
		WebView page = (WebView) detail.findViewById(R.id.melrerel_default_inbox_message_webview);
		assertEquals("http://store.example/news/103", shadowOf(page).getLastLoadedUrl());
		// Opening reports the message with the group id news.
		assertTrue(logged(mark, "POST", "/report", "\"group_id\":\"news\""));

		closeMessage(detail);
		ListView list = list(news);
		// Only the opened row turns read; its neighbours stay unread.
		assertFalse(isUnread(row(list, 2)));
		assertTrue(isUnread(row(list, 1)));
		assertTrue(isUnread(row(list, 3)));
	}

	@Test
	public void openingAMessageDeletedMeanwhileClosesWithoutLoadingIt() throws Exception {
		NewsActivity news = openNews(mainMenu());
		// deleted in the SDK's inbox while the list still shows it
		MelrerelManager.getHelper().getWritableDatabase().execSQL("UPDATE messages SET deleted = 1 WHERE _id = 103");

		// Item id 0 is passed; the row at position 2 still shows message 103.
		list(news).performItemClick(list(news).getChildAt(2), 2, 0);
		NewsDetailActivity detail = startNext(NewsDetailActivity.class).get();
		// Runs the main looper through the SDK's wait for the message.
		ShadowLooper.idleMainLooper(MelrerelManager.getAppInboxMessageTimeout(), TimeUnit.MILLISECONDS);
		AppStart.idle();

		// The screen finishes without loading any page for the deleted message.
		assertTrue(detail.isFinishing());
		WebView page = (WebView) detail.findViewById(R.id.melrerel_default_inbox_message_webview);
		assertNull(shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void badgeCountsTheUnreadMessagesAndHidesAtZero() throws Exception {
		MainActivity main = mainMenu();
		TextView badge = (TextView) main.findViewById(R.id.label_message_cout);
		// Lets the badge's delay pass before it is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// nothing fetched yet
		assertEquals("0", badge.getText().toString());
		assertEquals(View.GONE, badge.getVisibility());

		openNews(main);
		backToMenu();
		// Opening the news fetches the four messages, all unread, and the badge shows them once
		// the menu is in front again.
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("4", badge.getText().toString());

		// Reading one message brings the count down from 4 to 3.
		closeMessage(openMessage(openNews(main), 1));
		backToMenu();
		assertEquals("3", badge.getText().toString());
	}

	@Test
	public void badgeOpensTheSdkInboxWithTheSameMessages() throws Exception {
		MainActivity main = mainMenu();
		openNews(main);
		backToMenu();

		main.findViewById(R.id.label_message_cout).performClick();
		// Peeking leaves the intent queued for startNext; the badge starts the SDK inbox with
		// FLAG_ACTIVITY_CLEAR_TOP.
		Intent intent = shadowOf(app).peekNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Inbox inbox = startNext(Inbox.class).get();
		ListView list = (ListView) inbox.findViewById(R.id.melrerel_default_inbox_list);
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(TITLES[i], text(row, android.R.id.text1));
		}
	}

	/** AppStart.mainMenu, keeping the menu's controller so the menu can come back to the front. */
	private MainActivity mainMenu() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Polls for up to 5 s until the splash finishes; its next started intent must then be the
		// main menu.
		long end = System.currentTimeMillis() + 5000;
		while (!splash.isFinishing() && System.currentTimeMillis() < end) {
			AppStart.sleep(50);
		}
		menu = startNext(MainActivity.class);
		return menu.get();
	}

	/** Taps the main menu's News button and waits until the list holds the fetched messages. */
	private NewsActivity openNews(MainActivity main) {
		main.findViewById(R.id.btnNews).performClick();
		// The menu is paused and stopped as the news group covers it; backToMenu later restarts
		// it.
		menu.pause().stop();
		group = startNext(NewsGroup.class);
		// The news list is the current activity inside the group.
		NewsActivity news = (NewsActivity) group.get().getLocalActivityManager().getCurrentActivity();
		// Five rows are the header and the four messages.
		AppStart.waitFor(() -> list(news).getAdapter().getCount() == 5);
		return news;
	}

	/** Taps the list row at position (1 = newest message) and waits until the message is shown and read. */
	private NewsDetailActivity openMessage(NewsActivity news, int position) {
		ListView list = list(news);
		long mark = AppStart.logMark();
		// The item id comes from the adapter, so the click carries the row's own message id.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		// The group is paused while the message screen covers it.
		group.pause();
		NewsDetailActivity detail = startNext(NewsDetailActivity.class).get();
		// no inbox update comes, so the screen opens the message when its wait runs out
		ShadowLooper.idleMainLooper(MelrerelManager.getAppInboxMessageTimeout(), TimeUnit.MILLISECONDS);
		// Returns only after the open report has been logged, which marks the message read.
		AppStart.waitFor(() -> logged(mark, "POST", "/report", "message_action_open"));
		return detail;
	}

	/** Back on the message, back to the news list. */
	private void closeMessage(NewsDetailActivity detail) {
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		// Resuming the group lets the list show the new read state.
		group.resume();
		AppStart.idle();
	}

	/** The home button of the news screen, then the menu is in front again for its badge's delay. */
	private void backToMenu() {
		NewsActivity news = (NewsActivity) group.get().getLocalActivityManager().getCurrentActivity();
		// The home button finishes the whole group.
		news.findViewById(R.id.imgHome).performClick();
		assertTrue(group.get().isFinishing());
		group.pause().stop().destroy();
		// The menu comes back through restart and resume, and then the looper runs one second for
		// the badge's delay.
		menu.restart().resume();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
		// Takes the next started intent off the queue, so every call needs its own started screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The recorded intent is passed on, so its extras, such as messageId, reach the new
		// screen.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		AppStart.idle();
		return controller;
	}

	private static ListView list(NewsActivity news) {
		// The list is the first child of layout_list.
		return (ListView) ((ViewGroup) news.findViewById(R.id.layout_list)).getChildAt(0);
	}

	/** The list's row at position as the adapter binds it now. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static TextView title(View row) {
		return (TextView) row.findViewById(R.id.melrerel_default_inbox_message_title);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Bold title on the unread background, else plain on the read background. */
	private boolean isUnread(View row) {
		TextView title = title(row);
		// Bold means the typeface's style has the BOLD bit; a null typeface counts as not bold.
		boolean bold = title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0;
		int background = ((ColorDrawable) row.getBackground()).getColor();
		int unread = app.getColor(R.color.melrerel_default_inbox_message_unread_backgound_color);
		int read = app.getColor(R.color.melrerel_default_inbox_message_read_backgound_color);
		// The background and title colour must agree with the bold state, so a mixed row fails
		// here instead of returning a value.
		assertEquals("background", bold ? unread : read, background);
		assertEquals("title colour", app.getColor(bold ? R.color.melrerel_default_inbox_message_unread_color
				: R.color.melrerel_default_inbox_message_read_color), title.getCurrentTextColor());
		return bold;
	}

	/** A finger pulls the list down well past the refresh threshold and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float density = list.getResources().getDisplayMetrics().density;
		// The finger goes down at y 10 and moves to 30, then to 60 and 120 density-independent
		// pixels, scaled by the screen density.
		float[] ys = { 10, 30, 60 * density, 120 * density };
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			// Moves follow 10 ms apart after the down, and the finger lifts at +50 ms where the
			// last move ended.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
	}



	/**
	 * Whether the push-service stand-in logged, after mark, a request of method to path whose body
	 * (or query) holds text.
	 */
	private static boolean logged(long mark, String method, String path, String text) {
		for (JsonObject request : AppStart.requests(mark)) {
			// A request matches on method, path and the SDK host; its body text is searched if it
			// has one, else the JSON text of its query.
			if (method.equals(request.get("method").getAsString()) && path.equals(request.get("path").getAsString())
					&& "sdk.melrerel.example".equals(request.get("host").getAsString())
					&& (request.has("body") ? request.get("body").getAsString() : request.get("query").toString()).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
