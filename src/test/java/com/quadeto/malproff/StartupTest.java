/*
 * Drives the app's start under Robolectric and checks what the user meets: the sync broadcast and
 * open database at launch, the main menu, the user guide, the two drawers and the section groups.
 * Every test shares the application from RuntimeEnvironment and its first-time-access preference.
 * Setting that preference to false before AppStart.mainMenu is what lets a test expect no guide
 * activity. After each click or drag the test calls into AppStart before checking, so the queued
 * work has run first. The private helpers read a TextView's text, a view's effective visibility,
 * and fake a horizontal swipe.
 */
package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.NewsGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.activitygroup.StoreGroup;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.BarcodeActivity;
import com.quadeto.malproff.tabactivity.JobberActivity;
import com.quadeto.malproff.tabactivity.NewsActivity;
import com.quadeto.malproff.tabactivity.StoreActivity;
import com.quadeto.malproff.userguide.UserGuideActivity;

import net.simonvt.widget.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: splash, main menu, first-run user guide, drawers and the section groups. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Its shadow gives the broadcasts and started activities that the tests read, and it is the
	 * context the preferences are written through.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startOpensTheDatabaseAndReachesTheMainMenu() {
		// Marks the guide as seen, so the final check in this test can expect no started activity.
		PreferenceData.setFirstTimeAccess(app, false);
		// The flag is OR-ed over every broadcast, so the check passes if any one broadcast carries
		// the sync action, whatever its order among the others.
		boolean syncRequested = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			syncRequested |= "com.quadeto.malproff.sync.start".equals(sent.getAction());
		}
		assertTrue(syncRequested);
		// The database comes from the shared static data source, and it is checked before any
		// activity of this test is launched.
		assertTrue(Utils.getDataSource().database.isOpen());

		MainActivity main = AppStart.mainMenu();
		// The label is compared against the string resource, so the check holds in whatever locale
		// the resources resolve to.
		assertEquals(app.getString(R.string.products), text(main, R.id.btnProducter));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_newcustomer).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_showcustomercard).getVisibility());
		// no guide once it has been seen
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void firstStartShowsTheGuideAndSkipKeepsItFromShowingAgain() {
		// The first-time flag keeps its default here, so opening the menu is expected to start the
		// guide.
		AppStart.mainMenu();
		UserGuideActivity guide = AppStart.next(UserGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		// There are seven pages, numbered 0 to 6; the next test starts from page 6, the last one.
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(app.getString(R.string.welcome_title), text(guide, R.id.tvTextTitle));
		// the page rebuilt when the screen turns keeps its title
		UserGuideActivity turned = Robolectric.buildActivity(UserGuideActivity.class, guide.getIntent()).setup().recreate().get();
		assertEquals(app.getString(R.string.welcome_title), text(turned, R.id.tvTextTitle));

		// Skip both finishes the guide and stores that it was seen; the second mainMenu then
		// starts nothing.
		guide.findViewById(R.id.tvSkip).performClick();
		assertTrue(guide.isFinishing());
		AppStart.mainMenu();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void scrollingOnTheLastGuidePageEndsTheGuide() {
		AppStart.mainMenu();
		UserGuideActivity guide = AppStart.next(UserGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		// Reaching the last page on its own must not end the guide; only a further drag does.
		pager.setCurrentItem(6);
		assertFalse(guide.isFinishing());
		// A fake drag of -10 pixels moves the content left, toward a page after index 6; no such
		// page exists, and the guide is expected to finish on that gesture.
		pager.beginFakeDrag();
		pager.fakeDragBy(-10);
		pager.endFakeDrag();
		// Runs the work queued by the drag before finishing and the stored flag are checked.
		AppStart.idle();
		assertTrue(guide.isFinishing());
		assertFalse(PreferenceData.getFirstTimeAccess(app));
	}

	@Test
	public void menuButtonAndSlideOpenTheDrawersAndBackClosesThemFirst() {
		PreferenceData.setFirstTimeAccess(app, false);
		MainActivity main = AppStart.mainMenu();
		// The drawers are static fields of BaseActivity, so they are read only after the main menu
		// exists.
		MenuDrawer left = BaseActivity.menuDrawer;
		MenuDrawer right = BaseActivity.rightmenuDrawer;

		main.findViewById(R.id.btnMenuDrawer).performClick();
		assertEquals(MenuDrawer.STATE_OPEN, left.getDrawerState());
		// visibility() climbs the parents, so this checks that the item is really on screen and
		// not just flagged VISIBLE inside a hidden panel.
		assertEquals(View.VISIBLE, visibility(main, R.id.txtProducts));
		// The first back press only closes the open drawer and leaves the activity running; the
		// back press at the end, with both drawers closed, finishes it.
		main.onBackPressed();
		assertEquals(MenuDrawer.STATE_CLOSED, left.getDrawerState());
		assertFalse(main.isFinishing());

		// a slide to the left opens the jobs drawer, one to the right closes it
		View window = main.getWindow().getDecorView();
		// The swipe starts 20 pixels inside the right edge and ends at x = 20, which is a leftward
		// slide across the window.
		float edge = window.getWidth() - 20;
		drag(window, edge, 20);
		assertEquals(MenuDrawer.STATE_OPEN, right.getDrawerState());
		assertEquals(View.VISIBLE, visibility(main, R.id.mnuBtnNewJob));
		drag(window, 20, edge);
		assertEquals(MenuDrawer.STATE_CLOSED, right.getDrawerState());
		// The same rightward slide, made with both drawers closed, opens the left drawer instead.
		drag(window, 20, edge);
		assertEquals(MenuDrawer.STATE_OPEN, left.getDrawerState());
		main.onBackPressed();
		assertEquals(MenuDrawer.STATE_CLOSED, left.getDrawerState());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void eachSectionButtonOpensItsGroupOnItsFirstScreen() {
		PreferenceData.setFirstTimeAccess(app, false);
		MainActivity main = AppStart.mainMenu();
		main.findViewById(R.id.btnProducter).performClick();
		assertFirstScreen(AppStart.next(ProductGroup.class), HomeActivity.class);
		main.findViewById(R.id.btnProjecter).performClick();
		assertFirstScreen(AppStart.next(JobGroup.class), JobberActivity.class);
		main.findViewById(R.id.btnScanProduct).performClick();
		assertFirstScreen(AppStart.next(ScanGroup.class), BarcodeActivity.class);
		main.findViewById(R.id.btnStores).performClick();
		assertFirstScreen(AppStart.next(StoreGroup.class), StoreActivity.class);
		main.findViewById(R.id.btnNews).performClick();
		NewsGroup news = AppStart.next(NewsGroup.class);
		assertFirstScreen(news, NewsActivity.class);
		AppStart.newsSettled(news);
	}

	/**
	 * Passes when the group's LocalActivityManager reports a current child of exactly the given
	 * class whose decor view is attached to a window.
	 */
	private static void assertFirstScreen(ActivityGroup group, Class<? extends Activity> first) {
		Activity current = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(first, current.getClass());
		// the group shows the child's window
		assertTrue(current.getWindow().getDecorView().isAttachedToWindow());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Walks up through View parents while each one is VISIBLE and returns the visibility of the
	 * first that is not. For example, a VISIBLE item inside a GONE panel yields GONE, and an
	 * all-visible chain up to the root yields VISIBLE.
	 */
	private static int visibility(Activity activity, int id) {
		View view = activity.findViewById(id);
		while (view.getParent() instanceof View && view.getVisibility() == View.VISIBLE) {
			view = (View) view.getParent();
		}
		return view.getVisibility();
	}

	/**
	 * Sends one gesture at y = 300: DOWN at fromX, five MOVEs 20 ms apart, and UP at 120 ms. All
	 * events share the down time t, so the view reads them as one stroke.
	 */
	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 5; i++) {
			// Each step moves i/5 of the way. For example, from 20 to 420 the moves land at 100,
			// 180, 260, 340 and 420.
			float x = fromX + (toX - fromX) * i / 5;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 300, 0));
		// Lets the drawer's queued work run, so the state checks that follow see the result of the
		// swipe.
		AppStart.idle();
	}
}
