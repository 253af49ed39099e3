/*
 * Drives the app's screens under Robolectric to check what the left and right drawers do on the
 * main menu and inside the activity groups, and also checks the map screen and the bottom tab
 * screen. Tests open screens through AppStart and click drawer entries. They then inspect the
 * intents a screen started, the dialog ShadowDialog saw last, and the camera requests, which are
 * answered through the activity's shadow. SECTIONS, GROUPS and FIRST line up by index: a section's
 * drawer entry, the group it starts, and the first screen that group shows. Global.tabInitFlag is
 * shared static state: a section click sets it, and BottomTab opens on the tab it names.
 */
package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.NewsGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.activitygroup.StoreGroup;
import com.quadeto.malproff.dialog.WebViewDialog;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.LocationOverlay;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.BarcodeActivity;
import com.quadeto.malproff.tabactivity.BottomTab;
import com.quadeto.malproff.tabactivity.JobAddActivity;
import com.quadeto.malproff.tabactivity.JobDetailActivity;
import com.quadeto.malproff.tabactivity.JobberActivity;
import com.quadeto.malproff.tabactivity.NewsActivity;
import com.quadeto.malproff.tabactivity.StoreActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;

import net.simonvt.widget.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issues 11 and 15: the drawers' services on the main menu and on a group's screens, the map and the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerServicesTest {

	/**
	 * Index-aligned with GROUPS and FIRST. For example, index 3 is My jobs, which starts JobGroup
	 * showing JobberActivity first.
	 */
	private static final int[] SECTIONS = { R.id.txtScan, R.id.txtProducts, R.id.txtStores, R.id.txtMyJobs, R.id.txtInbox };
	private static final Class<?>[] GROUPS = { ScanGroup.class, ProductGroup.class, StoreGroup.class, JobGroup.class, NewsGroup.class };
	private static final Class<?>[] FIRST = { BarcodeActivity.class, HomeActivity.class, StoreActivity.class, JobberActivity.class, NewsActivity.class };
	/**
	 * The three info page entries. They are clicked in this order and checked against each
	 * screen's row of URLs in the info page test.
	 */
	private static final int[] PAGES = { R.id.txtTransportPrice, R.id.txtReturnPts, R.id.txtDMPM };

	private Application app;
	/**
	 * Only tests that open the main menu set this field. productGroup and productsAfterMyJobs
	 * depend on it.
	 */
	private MainActivity main;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		PreferenceData.setFirstTimeAccess(app, false);
	}

	private ProductGroup productGroup() {
		// Requires main to be shown already, since the Products button lives on the main menu.
		main.findViewById(R.id.btnProducter).performClick();
		return AppStart.next(ProductGroup.class);
	}

	private static Intent started(Activity activity) {
		// Each call takes the next intent out of the shadow's queue, so consecutive calls see
		// consecutive starts. The null check turns "nothing started" into a clear failure.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		return intent;
	}

	private void offline() {
		// With no active network info the connectivity manager reports no network. The state lasts
		// for the rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static Dialog click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Returns the latest dialog after the click. This may be a new dialog that the click
		// opened rather than the one clicked.
		return ShadowDialog.getLatestDialog();
	}

	private static String line1(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tvLine1)).getText().toString();
	}

	/** A mail as the chooser hands it to the mail app. */
	private static Intent mail(Activity activity, String action, String type) {
		// The screen sends the mail through a chooser, so the real intent is unwrapped from
		// EXTRA_INTENT. Recipient and subject are the same for every inquiry mail.
		Intent chooser = started(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, mail.getAction());
		assertEquals(type, mail.getType());
		assertEquals("invoice@store.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(activity.getString(R.string.inv_inq_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		return mail;
	}

	/** The camera request the drawer sent, answered as the camera app would. */
	private static Uri photo(Activity activity, int result) {
		// Takes the screen's next result request, which must be the capture with request code 121
		// and a file URI as output. receiveResult delivers the result with no data intent, so the
		// screen has to rely on the URI it chose itself.
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(121, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", output.getScheme());
		shadowOf(activity).receiveResult(camera.intent, result, null);
		return output;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sectionsOpenTheirGroupsFromBothDrawers() {
		main = AppStart.mainMenu();
		// Expected tabInitFlag per section: scan 2, products 0, stores 4, jobs 1, inbox 3. These
		// match the tab positions in the tab screen test.
		int[] flags = { 2, 0, 4, 1, 3 };
		main.findViewById(R.id.btnMenuDrawer).performClick();
		for (int s = 0; s < SECTIONS.length; s++) {
			// Every section click here starts its group from main itself. The drawer was opened
			// once before the loop.
			main.findViewById(SECTIONS[s]).performClick();
			assertEquals(GROUPS[s].getName(), started(main).getComponent().getClassName());
			assertEquals(flags[s], Global.tabInitFlag);
		}
		// a group's drawer starts them over the screens above them, the inbox on top of them
		ProductGroup products = productGroup();
		ActivityGroup group = null;
		for (int s = 0; s < SECTIONS.length; s++) {
			products.findViewById(SECTIONS[s]).performClick();
			Intent intent = started(products);
			assertEquals(flags[s], Global.tabInitFlag);
			// Every group except the inbox (s == 4) is started with FLAG_ACTIVITY_CLEAR_TOP.
			assertEquals(s != 4, (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			// Each group is built from the exact intent the drawer sent, so its first screen
			// reflects what that intent asked for. The unchecked cast is needed because GROUPS is
			// Class<?>[].
			group = Robolectric.buildActivity((Class<ActivityGroup>) GROUPS[s], intent).setup().get();
			assertEquals(FIRST[s], group.getLocalActivityManager().getCurrentActivity().getClass());
		}
		// the last is the inbox
		AppStart.newsSettled(group);
	}

	/** The drawers attached to a screen's window, outermost first: its right drawer, then its left one. */
	private static List<MenuDrawer> drawers(View view, List<MenuDrawer> found) {
		// A drawer is added before any drawer inside it, a pre-order walk that yields the
		// outermost-first order callers index into.
		if (view instanceof MenuDrawer) {
			found.add((MenuDrawer) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			drawers(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	private static void drag(View view, float fromX, float toX) {
		// Sends a down, then five moves 20 ms apart each covering a fifth of the distance, then an
		// up at 120 ms, all at y 300. idle runs the work the gesture queued before the caller
		// reads the drawer state.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 300, 0));
		AppStart.idle();
	}

	/** Products, My jobs from its drawer, then Back: the products screen shown again. */
	private ProductGroup productsAfterMyJobs(Instrumentation lifecycle, Runnable whileJobsShown) {
		// Pause and resume are called by hand through the Instrumentation, in the order the system
		// would use. whileJobsShown runs while JobGroup is on top, for example to add a job the
		// products screen must list once resumed.
		main = AppStart.mainMenu();
		ProductGroup products = productGroup();
		products.findViewById(R.id.txtMyJobs).performClick();
		lifecycle.callActivityOnPause(products);
		JobGroup jobs = AppStart.next(JobGroup.class);
		whileJobsShown.run();
		jobs.onBackPressed();
		// Back on the jobs group finishes it, so the products group is the screen shown again.
		assertTrue(jobs.isFinishing());
		lifecycle.callActivityOnPause(jobs);
		lifecycle.callActivityOnResume(products);
		return products;
	}

	@Test
	public void backAndTheMenuButtonWorkTheDrawerOfTheScreenShownAgain() {
		Instrumentation lifecycle = new Instrumentation();
		ProductGroup products = productsAfterMyJobs(lifecycle, () -> {
		});

		View window = products.getWindow().getDecorView();
		// Index 1 is the left drawer. Dragging from x 20 to 20 px short of the right edge opens
		// it.
		MenuDrawer left = drawers(window, new ArrayList<MenuDrawer>()).get(1);
		drag(window, 20, window.getWidth() - 20);
		assertEquals(MenuDrawer.STATE_OPEN, left.getDrawerState());
		// The first Back only closes the open drawer and keeps the screen. The second Back
		// finishes it.
		products.onBackPressed();
		assertEquals(MenuDrawer.STATE_CLOSED, left.getDrawerState());
		assertFalse(products.isFinishing());

		products.onBackPressed();
		assertTrue(products.isFinishing());
		lifecycle.callActivityOnPause(products);
		// main is resumed as the system would when products finishes. Its menu button must then
		// still work its own left drawer.
		lifecycle.callActivityOnResume(main);
		left = drawers(main.getWindow().getDecorView(), new ArrayList<MenuDrawer>()).get(1);
		main.findViewById(R.id.btnMenuDrawer).performClick();
		assertEquals(MenuDrawer.STATE_OPEN, left.getDrawerState());
		main.onBackPressed();
		assertEquals(MenuDrawer.STATE_CLOSED, left.getDrawerState());
		assertFalse(main.isFinishing());
	}

	@Test
	public void rightDrawerOfAGroupShownAgainListsAndOpensTheJobs() {
		ProjectInfo job = new ProjectInfo();
		job.projectName = "Maling stue";
		job.projectStatus = "active";
		ProductGroup products = productsAfterMyJobs(new Instrumentation(),
				() -> job.id = Utils.getDataSource().addProject(job));

		ListView list = (ListView) products.findViewById(R.id.mnuProjectListView);
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the row finishes the products group and opens JobGroup on JobDetailActivity,
		// with the job passed as the "project" extra.
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(products.isFinishing());
		Activity detail = AppStart.next(JobGroup.class).getLocalActivityManager().getCurrentActivity();
		assertEquals(job.id, ((ProjectInfo) ((JobDetailActivity) detail).getIntent().getSerializableExtra("project")).id);
	}

	@Test
	public void customerSupportDialsAndMails() {
		main = AppStart.mainMenu();
		ProductGroup products = productGroup();
		Activity[] screens = { main, products };
		// Each screen dials its own number: main the first, the product group the second.
		String[] phones = { "tel:01234", "tel:00000" };
		for (int i = 0; i < 2; i++) {
			Activity screen = screens[i];
			screen.findViewById(R.id.txtCustomerSupport).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(screen.getString(R.string.altCu), line1(dialog));
			click(dialog, R.id.btnCall);
			// Call closes the dialog before the dial intent is checked.
			assertFalse(dialog.isShowing());
			Intent dial = started(screen);
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals(phones[i], dial.getDataString());

			screen.findViewById(R.id.txtCustomerSupport).performClick();
			click(ShadowDialog.getLatestDialog(), R.id.btnEmail);
			Intent mail = started(screen);
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			// The mailto carries the support subject string and an empty body.
			assertEquals("mailto:support@store.example?subject=" + screen.getString(R.string.cus_sup_subject) + "&body=",
					mail.getDataString());
		}
	}

	@Test
	public void invoiceInquiryTakesPhotosAndMailsThemAll() {
		main = AppStart.mainMenu();
		main.findViewById(R.id.txtInInq).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.altIn), line1(dialog));
		click(dialog, R.id.btnCall);
		// Yes in the first dialog starts the camera. After a photo, a "take more" dialog appears
		// without a Close button, so only Yes or No remain.
		Uri first = photo(main, Activity.RESULT_OK);
		Dialog more = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.take_more_photo_text), line1(more));
		assertEquals(View.GONE, more.findViewById(R.id.btnClose).getVisibility());
		click(more, R.id.btnCall);
		Uri second = photo(main, Activity.RESULT_OK);
		click(ShadowDialog.getLatestDialog(), R.id.btnEmail);
		// Both photos are sent in one ACTION_SEND_MULTIPLE mail, in the order they were taken.
		Intent sent = mail(main, Intent.ACTION_SEND_MULTIPLE, "image/png");
		assertEquals(Arrays.asList(first, second), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// a new inquiry starts without the earlier photos; cancelling a further one mails those taken
		main.findViewById(R.id.txtInInq).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btnCall);
		Uri third = photo(main, Activity.RESULT_OK);
		click(ShadowDialog.getLatestDialog(), R.id.btnCall);
		// Cancelling the camera ends the inquiry and mails the one photo taken in it.
		photo(main, Activity.RESULT_CANCELED);
		sent = mail(main, Intent.ACTION_SEND_MULTIPLE, "image/png");
		assertEquals(Arrays.asList(third), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void invoiceInquiryWithoutPhotoMailsTextAndAGroupMailsItsOnePhoto() {
		main = AppStart.mainMenu();
		// No at once
		main.findViewById(R.id.txtInInq).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btnEmail);
		// No at once mails plain text with no EXTRA_STREAM.
		assertNull(mail(main, Intent.ACTION_SEND, "plain/text").getExtras().get(Intent.EXTRA_STREAM));
		// the camera cancelled
		main.findViewById(R.id.txtInInq).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btnCall);
		photo(main, Activity.RESULT_CANCELED);
		mail(main, Intent.ACTION_SEND, "plain/text");

		// a group's drawer mails its one photo, or none when the camera is cancelled; the scan
		// group keeps the drawer's camera result from its scanner screen
		main.findViewById(R.id.btnScanProduct).performClick();
		ScanGroup scan = AppStart.next(ScanGroup.class);
		// Opening the scan group starts the scanner for a result. Taking that request here leaves
		// the camera request as the next one for photo below.
		assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(scan).getNextStartedActivityForResult().requestCode);
		// Inside a group a single photo is mailed at once with ACTION_SEND, and no "take more"
		// dialog is left showing.
		for (Activity group : new Activity[] { productGroup(), scan }) {
			group.findViewById(R.id.txtInInq).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(group.getString(R.string.altIn), line1(dialog));
			click(dialog, R.id.btnCall);
			Uri shot = photo(group, Activity.RESULT_OK);
			assertEquals(shot, mail(group, Intent.ACTION_SEND, "image/png").getParcelableExtra(Intent.EXTRA_STREAM));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			group.findViewById(R.id.txtInInq).performClick();
			click(ShadowDialog.getLatestDialog(), R.id.btnCall);
			photo(group, Activity.RESULT_CANCELED);
			mail(group, Intent.ACTION_SEND, "plain/text");
			// Drains the remaining started intents and checks that none is another chooser, so
			// each inquiry is mailed only once.
			for (Intent next; (next = shadowOf(group).getNextStartedActivity()) != null;) {
				assertNotEquals(Intent.ACTION_CHOOSER, next.getAction());
			}
		}
	}

	@Test
	public void infoPagesOpenOnlineAndSayNoInternetOffline() {
		main = AppStart.mainMenu();
		Activity[] screens = { main, productGroup() };
		String[][] urls = { { "http://store.example/transportogpriser/", "http://tomtogtort.no", "http://store.example/oversikt-magasinet/" },
				{ "http://store.example/transport-prices/", "http://returns.example", "http://store.example/magazine-overview/" } };
		// Rounds 0 and 1 run online on main and on the product group. Rounds 2 and 3 run offline
		// on the same screens, chosen by i % 2.
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				offline();
			}
			for (int p = 0; p < PAGES.length; p++) {
				screens[i % 2].findViewById(PAGES[p]).performClick();
				Dialog dialog = ShadowDialog.getLatestDialog();
				assertTrue(dialog.isShowing());
				if (i < 2) {
					WebView web = (WebView) dialog.findViewById(R.id.fbscr);
					assertEquals(urls[i][p], shadowOf(web).getLastLoadedUrl());
					// the page shows once it has loaded
					shadowOf(web).getWebViewClient().onPageFinished(web, urls[i][p]);
					assertEquals(View.VISIBLE, dialog.findViewById(R.id.llBrowser).getVisibility());
					assertEquals(View.VISIBLE, web.getVisibility());
					assertEquals(View.GONE, dialog.findViewById(R.id.fbprogress).getVisibility());
				} else {
					// Offline the entry opens a plain message dialog instead of a WebViewDialog,
					// with Yes hidden so only Close remains.
					assertFalse(dialog instanceof WebViewDialog);
					assertEquals(app.getString(R.string.nointernet), line1(dialog));
					assertEquals(View.GONE, dialog.findViewById(R.id.btnYes).getVisibility());
				}
				click(dialog, R.id.btnClose);
				assertFalse(dialog.isShowing());
			}
		}
	}

	@Test
	public void rightDrawerOpensActiveJobsAndNewJob() {
		ProjectInfo job = new ProjectInfo();
		job.projectName = "Maling stue";
		job.projectAddress = "Storgata 1";
		job.projectStatus = "active";
		// One active job and one archived job are stored. Only the active job should appear in the
		// right drawer.
		job.id = Utils.getDataSource().addProject(job);
		ProjectInfo old = new ProjectInfo();
		old.projectStatus = "archive";
		Utils.getDataSource().addProject(old);
		main = AppStart.mainMenu();

		ListView list = (ListView) main.findViewById(R.id.mnuProjectListView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Maling stue", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertEquals("Storgata 1", ((TextView) row.findViewById(R.id.txtDesc)).getText().toString());
		row.performClick();
		Activity detail = AppStart.next(JobGroup.class).getLocalActivityManager().getCurrentActivity();
		assertEquals(job.id, ((ProjectInfo) ((JobDetailActivity) detail).getIntent().getSerializableExtra("project")).id);

		main.findViewById(R.id.mnuBtnNewJob).performClick();
		JobGroup add = AppStart.next(JobGroup.class);
		assertTrue(add.getLocalActivityManager().getCurrentActivity() instanceof JobAddActivity);

		// the group's right drawer: inside JobGroup the job opens in place
		list = (ListView) add.findViewById(R.id.mnuProjectListView);
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(add.getLocalActivityManager().getCurrentActivity() instanceof JobDetailActivity);
		// The detail opened inside JobGroup, so the group's history holds the add screen and then
		// the detail screen.
		assertEquals(2, add.history.size());
		// outside JobGroup it finishes the groups and starts JobGroup on the job
		ProductGroup products = productGroup();
		list = (ListView) products.findViewById(R.id.mnuProjectListView);
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(products.isFinishing());
		// Opening a job from outside JobGroup finishes both the product group and the earlier
		// JobGroup before starting a new JobGroup.
		assertTrue(add.isFinishing());
		Intent intent = started(products);
		assertEquals(JobGroup.class.getName(), intent.getComponent().getClassName());
		assertEquals(job.id, ((ProjectInfo) intent.getSerializableExtra("project")).id);
		products.findViewById(R.id.mnuBtnNewJob).performClick();
		// New job from a group's drawer passes a ProjectInfo whose id is the fixed value -111
		// instead of a stored row's id.
		assertEquals("-111", ((ProjectInfo) started(products).getSerializableExtra("project")).id);
	}

	private MapViewActivity map() {
		// Each call builds and fully sets up a fresh map screen, so it reads the location and
		// network state set just before.
		return Robolectric.buildActivity(MapViewActivity.class, new Intent(app, MapViewActivity.class)).setup().get();
	}

	@Test
	public void mapCentresOnTheKnownLocationOrSaysItIsOffline() {
		// The permissions are granted so the screen may read the last known GPS location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.9139);
		here.setLongitude(10.7522);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MapViewActivity map = map();
		MapView view = (MapView) map.findViewById(R.id.mapView);
		assertEquals(16, view.getZoomLevel());
		// The E6 values are degrees times 1,000,000: 59.9139 becomes 59913900 and 10.7522 becomes
		// 10752200.
		assertEquals(59913900, view.getMapCenter().getLatitudeE6());
		assertEquals(10752200, view.getMapCenter().getLongitudeE6());
		// The map holds one overlay with one pin, at the same point as the centre.
		assertEquals(1, view.getOverlays().size());
		LocationOverlay pin = (LocationOverlay) view.getOverlays().get(0);
		assertEquals(1, pin.size());
		GeoPoint point = pin.getItem(0).getPoint();
		assertEquals(59913900, point.getLatitudeE6());
		assertEquals(10752200, point.getLongitudeE6());
		map.findViewById(R.id.btnBack).performClick();
		assertTrue(map.isFinishing());

		// no location known: the map opens without a pin and without a message
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertEquals(0, ((MapView) map().findViewById(R.id.mapView)).getOverlays().size());
		assertNull(ShadowToast.getLatestToast());

		offline();
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Offline, even a known location gives no pin, and a toast explains the failed connection.
		assertEquals(0, ((MapView) map().findViewById(R.id.mapView)).getOverlays().size());
		assertEquals("Unable to connect\nPlease check your network connection.", ShadowToast.getTextOfLatestToast());
	}

	/** The group a tab holds, started in the tab screen as TabHost does when the tab is shown. */
	private static ActivityGroup show(BottomTab tabs, TabHost.TabSpec spec) {
		// The tab's content intent is started in the tab screen's LocalActivityManager under the
		// tab's tag, so the group can be fetched back by that tag.
		Intent content = shadowOf(spec).getContentAsIntent();
		tabs.getLocalActivityManager().startActivity(spec.getTag(), content);
		AppStart.idle();
		return (ActivityGroup) tabs.getLocalActivityManager().getActivity(spec.getTag());
	}

	@Test
	public void tabScreenHostsTheFiveGroups() {
		// Set before the tab screen is built, so it opens on tab 3, which holds the inbox group.
		Global.tabInitFlag = 3;
		BottomTab tabs = Robolectric.buildActivity(BottomTab.class, new Intent(app, BottomTab.class)).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals(3, host.getCurrentTab());
		ActivityGroup inbox = show(tabs, shadowOf(host).getCurrentTabSpec());
		assertTrue(inbox instanceof NewsGroup);
		int[] titles = { R.string.products, R.string.jobs, R.string.scan, R.string.news, R.string.stores };
		// Maps tab position to GROUPS index. Tab 0 holds products (GROUPS[1]) and tab 2 holds scan
		// (GROUPS[0]).
		int[] order = { 1, 3, 0, 4, 2 };
		for (int t = 0; t < 5; t++) {
			host.setCurrentTab(t);
			TabHost.TabSpec spec = shadowOf(host).getCurrentTabSpec();
			// The tab's title is read from the txtTabStore view in its indicator.
			TextView title = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.txtTabStore);
			assertEquals(tabs.getString(titles[t]), title.getText().toString());
			ActivityGroup group = show(tabs, spec);
			assertEquals(GROUPS[order[t]], group.getClass());
			assertEquals(FIRST[order[t]], group.getLocalActivityManager().getCurrentActivity().getClass());
		}
		AppStart.newsSettled(inbox);
	}
}
