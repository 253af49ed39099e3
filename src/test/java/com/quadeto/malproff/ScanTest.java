/*
 * Robolectric tests run the barcode scan flow in ScanGroup, which the main menu's Scan button
 * opens. The group's first screen, BarcodeActivity, asks the group to start the capture activity
 * for a result, and the test plays the scanner. scanRequest takes and checks that request, and
 * scanned answers it with the scanner's result extras. The tests then check what the scan screen
 * did: opened the product, showed a toast, opened a web dialog or changed nothing. Every answer
 * uses up one recorded request, so each further scan needs a Scan click first.
 */
package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.dialog.WebViewDialog;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.AddToJobActivity;
import com.quadeto.malproff.tabactivity.BarcodeActivity;
import com.quadeto.malproff.tabactivity.ProductActivity;

import jim.h.common.android.zxinglib.CaptureActivity;
import jim.h.common.android.zxinglib.integrator.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: scanning a barcode from the main menu's Scan button, in ScanGroup. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * The toast text is compared literally, so it must match the app's English message exactly.
	 */
	private static final String NOT_FOUND = "Did not find the product you were searching for";

	private ScanGroup group;

	@Before
	public void openScan() {
		PreferenceData.setFirstTimeAccess(RuntimeEnvironment.getApplication(), false);
		// The product the tests expect under EAN 7041234100107 (item 100101) is added before the
		// menu opens.
		NotesTest.product();

		MainActivity main = AppStart.mainMenu();
		main.findViewById(R.id.btnScanProduct).performClick();
		group = AppStart.next(ScanGroup.class);
	}

	/** The scan BarcodeActivity asked the group to start, which the test answers as the scanner. */
	private Intent scanRequest() {
		// The recorded request is removed when it is taken, so a second call without a new Scan
		// click fails. The check covers the capture class, the integrator's request code and the
		// capture layout extra.
		IntentForResult started = shadowOf(group).getNextStartedActivityForResult();
		assertNotNull("no scan was started", started);
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
		assertEquals(R.layout.capture, started.intent.getIntExtra(CaptureActivity.EXTRA_LAYOUT, 0));
		return started.intent;
	}

	private void scanned(String contents, String format) {
		Intent data = new Intent();
		data.putExtra("SCAN_RESULT", contents);
		data.putExtra("SCAN_RESULT_FORMAT", format);
		// The result reaches the group under the original request, and idling runs what the scan
		// screen does with it.
		shadowOf(group).receiveResult(scanRequest(), Activity.RESULT_OK, data);
		AppStart.idle();
	}

	private Activity current() {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void knownEanOpensItsProductInScanGroup() {
		BarcodeActivity barcode = (BarcodeActivity) current();
		scanned("7041234100107", "EAN_13");

		ProductActivity product = (ProductActivity) current();
		assertEquals("Veggmaling Helmatt Hvit", ((TextView) product.findViewById(R.id.txtProductName)).getText().toString());
		assertEquals("100101", ((TextView) product.findViewById(R.id.txtProductId)).getText().toString());
		assertEquals("7041234100107", ((TextView) barcode.findViewById(R.id.scan_result)).getText().toString());
		// The product screen marks its scan button selected because it was opened in the scan
		// group.
		assertTrue(product.buttonScan.isSelected());
		assertTrue(product.getWindow().getDecorView().isAttachedToWindow());

		// back on the product shows the scan screen again; Scan again asks for a new scan, Back leaves
		product.findViewById(R.id.btnBack).performClick();
		assertTrue(barcode.getWindow().getDecorView().isAttachedToWindow());
		assertTrue(!product.getWindow().getDecorView().isAttachedToWindow());
		// Scan again starts a new capture request, which scanRequest checks without answering.
		barcode.findViewById(R.id.btnScan).performClick();
		scanRequest();
		barcode.findViewById(R.id.btnBack).performClick();
		assertTrue(group.isFinishing());
	}

	@Test
	public void addToJobFromTheScannedProductSavesItToTheJobInScanGroup() {
		// The job is created first so that the add-to-job list can show it. The returned value is
		// the key used for the quantity check.
		String job = JobsTest.job("Facade", "active");
		scanned("7041234100107", "EAN_13");
		current().findViewById(R.id.btnAddJob).performClick();

		AddToJobActivity addToJob = (AddToJobActivity) current();
		ListView jobs = (ListView) addToJob.findViewById(R.id.activeJobList);
		JobsTest.row(jobs, 1).performClick();
		Dialog quantity = ShadowDialog.getLatestDialog();
		quantity.findViewById(R.id.btnIncrease).performClick();
		quantity.findViewById(R.id.btnAddToJob).performClick();
		// One tap on increase stores 2, so the dialog starts at 1.
		assertEquals(2, Utils.getDataSource().getProductNoteQuantity(job, "100101"));
		// back shows the product again, in the scan group
		addToJob.findViewById(R.id.btnBack).performClick();
		assertTrue(!addToJob.getWindow().getDecorView().isAttachedToWindow());
		assertTrue(!group.isFinishing());
	}

	@Test
	public void unknownEanShowsTheNotFoundMessage() {
		scanned("7041234999999", "EAN_13");

		assertEquals(NOT_FOUND, ShadowToast.getTextOfLatestToast());
		BarcodeActivity barcode = (BarcodeActivity) current();
		// Unlike a known code, an unknown code leaves the result text empty.
		assertEquals("", ((TextView) barcode.findViewById(R.id.scan_result)).getText().toString());
	}

	@Test
	public void webAddressOpensTheBrowserDialog() {
		scanned("http://store.example/news/101", "QR_CODE");

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebViewDialog);
		assertTrue(dialog.isShowing());
		WebView web = (WebView) dialog.findViewById(R.id.fbscr);
		// An http address is loaded unchanged in the web dialog.
		assertEquals("http://store.example/news/101", shadowOf(web).getLastLoadedUrl());
		BarcodeActivity barcode = (BarcodeActivity) current();

		// a secure address without www opens the same way
		dialog.dismiss();
		barcode.findViewById(R.id.btnScan).performClick();
		scanned("https://store.example/news/103", "QR_CODE");
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebViewDialog);
		assertEquals("https://store.example/news/103", shadowOf((WebView) dialog.findViewById(R.id.fbscr)).getLastLoadedUrl());

		// offline, the address is not opened and the no-internet message shows instead
		dialog.dismiss();
		ConnectivityManager cm = (ConnectivityManager) barcode.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		barcode.findViewById(R.id.btnScan).performClick();
		scanned("www.store.example/news/102", "QR_CODE");
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(!(dialog instanceof WebViewDialog));
		assertEquals(barcode.getString(R.string.nointernet), ((TextView) dialog.findViewById(R.id.tvLine1)).getText().toString());
	}

	@Test
	public void cancelledScanChangesNothing() {
		// A cancelled scan carries no data. The checks expect no toast, no dialog and the hint
		// text still in place.
		shadowOf(group).receiveResult(scanRequest(), Activity.RESULT_CANCELED, null);
		AppStart.idle();

		BarcodeActivity barcode = (BarcodeActivity) current();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(barcode.getString(R.string.lt_scan_hint),
				((TextView) barcode.findViewById(R.id.scan_result)).getText().toString());
	}
}
