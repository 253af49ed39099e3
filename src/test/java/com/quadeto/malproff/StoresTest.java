/*
 * Checks the store screens opened by the main menu's stores button inside StoreGroup. These are
 * the list, with the other store type under its own header; My store; the project-quote dialog;
 * the detail screen's texts, opening hours and call, map and mail intents; and which image the
 * detail shows. Before each test three stores are written into the shared data source, two of one
 * type and one of another. Each screen is looked up as the group's current child after every
 * click, and started intents are taken one at a time from the application's shadow. A static block
 * makes URL content come back as a stream, so image loading behaves as on a device.
 */
package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadeto.malproff.activitygroup.StoreGroup;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.StoreActivity;
import com.quadeto.malproff.tabactivity.StoreDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: the store list, My store and the store details, in StoreGroup from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StoresTest {

	/**
	 * Seven '|'-separated fields from Monday to Sunday. The detail test picks today's field by
	 * index; on a Friday, for example, that is index 4, "07-16".
	 */
	private static final String HOURS = "07-17|07-17|07-17|07-17|07-16|10-14|Stengt";

	static {
		// On Android URL.getContent() hands back the stream for an image; the JVM's own image
		// handlers would give an AWT image source, so the JVM is made to answer as Android does.
		try {
			// URLConnection accepts this factory only once per JVM and throws an Error on a second
			// call; the catch swallows that Error.
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				@Override
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						@Override
						public Object getContent(URLConnection connection) throws java.io.IOException {
							// Each MIME type gets the connection's raw input stream, so
							// getContent() returns an InputStream and not a decoded object.
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier class in this JVM
		}
	}

	/**
	 * Set by openStores and read by current() and by the image test's back(), so openStores must
	 * run before either of them.
	 */
	private StoreGroup group;

	@Before
	public void putStores() {
		// Marks the guide as seen, so the main menu opens without the user guide on top of it.
		PreferenceData.setFirstTimeAccess(RuntimeEnvironment.getApplication(), false);
		// Ids 1 and 2 share a type and 11 has the other, so the list should show three store rows
		// plus one header row.
		store("1", "Oslo", "Malerveien 1", "0150", "Mal Proff Butikk");
		store("2", "Bergen", "Fargegata 12", "5003", "Mal Proff Butikk");
		store("11", "Stavanger", "Kystveien 3", "4006", "Mal Proff Partner");
	}

	/** One row as MalProffService.SyncStore / SyncPartner write it. */
	private static void store(String id, String city, String address, String post, String type) {
		ContentValues v = new ContentValues();
		v.put("STOREID", id);
		v.put("CITY", city);
		v.put("MONTHU", "07-17");
		v.put("FRI", "07-16");
		// The phone number is derived from the id; store 1 gives 2200001, which the call intent is
		// expected to dial.
		v.put("PHONENUMBER", "220000" + id);
		v.put("ADDRESS", address);
		v.put("POSTNUMBER", post);
		v.put("PLACE", "");
		v.put("EMAIL", city.toLowerCase() + "@store.example");
		v.put("SHOWOPENINGHOURSBUTTON", "1");
		v.put("OPENINGHOURSPOPUPCONTENT", HOURS);
		v.put("IMAGEURL", "http://ws.shopapp.example/images/store_" + id + ".png");
		// The image path lies under Global.STORE_IMAGE_PATH, the directory where the image test
		// places store_1.png.
		v.put("IMAGEPATH", Global.STORE_IMAGE_PATH + "/store_" + id + ".png");
		v.put("TYPENAME", type);
		v.put("ROWVERSIONNUMBER", "2");
		v.put("SETASMYSTORE", "0");
		// Keyed by id; the image test calls it again for "11" with only IMAGEURL set, to point
		// that store at another URL.
		Utils.getDataSource().addOrUpdateStore(v, id);
	}

	/**
	 * Returns the group's first child, which is expected to be the StoreActivity list.
	 */
	private StoreActivity openStores() {
		MainActivity main = AppStart.mainMenu();
		main.findViewById(R.id.btnStores).performClick();
		group = AppStart.next(StoreGroup.class);
		return (StoreActivity) current();
	}

	private Activity current() {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row the list shows at position, as the list builds it. */
	private static View row(StoreActivity list, int position) {
		// The row is built straight from the adapter with no convertView, so it need not be laid
		// out. A performClick on it only reaches a listener set on the row view itself.
		ListView lv = (ListView) list.findViewById(R.id.storeListView);
		return lv.getAdapter().getView(position, null, lv);
	}

	private StoreDetailActivity openRow(StoreActivity list, int position) {
		row(list, position).performClick();
		// Lets the group swap in the detail screen before current() is read.
		AppStart.idle();
		return (StoreDetailActivity) current();
	}

	/**
	 * Polls for up to 10 seconds, sleeping 20 ms and running queued work each round, because the
	 * image arrives asynchronously. It fails with "no image shown" if nothing appears.
	 */
	private static Bitmap waitForImage(StoreDetailActivity detail) {
		ImageView image = (ImageView) detail.findViewById(R.id.imgAvatar);
		long end = System.currentTimeMillis() + 10000;
		while (image.getDrawable() == null && System.currentTimeMillis() < end) {
			AppStart.sleep(20);
			AppStart.idle();
		}
		assertNotNull("no image shown", image.getDrawable());
		// The cast assumes the ImageView holds a BitmapDrawable; the image test relies on this to
		// read the bitmap's origin.
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/**
	 * Each call removes the next started intent, so consecutive calls return the intents of
	 * consecutive clicks.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listShowsAllStoresWithPartnersUnderTheirHeaderAndARowOpensItsDetails() {
		StoreActivity list = openStores();
		ListView lv = (ListView) list.findViewById(R.id.storeListView);
		// Three stores plus one header row give 4 rows; row 2 is the header, which has no txtName
		// view.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("Oslo", ((TextView) row(list, 0).findViewById(R.id.txtName)).getText().toString());
		assertEquals("Bergen", ((TextView) row(list, 1).findViewById(R.id.txtName)).getText().toString());
		assertNull(row(list, 2).findViewById(R.id.txtName));
		assertEquals("Stavanger", ((TextView) row(list, 3).findViewById(R.id.txtName)).getText().toString());

		StoreDetailActivity detail = openRow(list, 1);
		assertEquals("Bergen", text(detail, R.id.txtCity));
		// The group shows one child window at a time: opening the detail detaches the list's
		// window, and Back attaches it again.
		assertTrue(detail.getWindow().getDecorView().isAttachedToWindow());
		assertTrue(!list.getWindow().getDecorView().isAttachedToWindow());
		detail.findViewById(R.id.btnBack).performClick();
		assertTrue(list.getWindow().getDecorView().isAttachedToWindow());
		assertTrue(!detail.getWindow().getDecorView().isAttachedToWindow());
	}

	@Test
	public void myStoreWithNoneSetShowsTheMessage() {
		StoreActivity list = openStores();
		list.findViewById(R.id.btnMyStore).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(list.getString(R.string.nomystorefound), ((TextView) dialog.findViewById(R.id.tvLine1)).getText().toString());
		// The message appears in a dialog, and the list stays the group's current child.
		assertSame(list, current());
	}

	@Test
	public void setAsMyStoreThenMyStoreShowsItAndRemoveClearsIt() {
		StoreActivity list = openStores();
		// Row 3 is Stavanger, the only store of the second type.
		StoreDetailActivity detail = openRow(list, 3);
		Button set = (Button) detail.findViewById(R.id.btnSetStore);
		assertEquals(detail.getString(R.string.setasmystore), set.getText().toString());
		set.performClick();
		assertEquals(detail.getString(R.string.removefrommystore), set.getText().toString());
		detail.findViewById(R.id.btnBack).performClick();

		list.findViewById(R.id.btnMyStore).performClick();
		AppStart.idle();
		StoreDetailActivity mine = (StoreDetailActivity) current();
		assertEquals("Stavanger", text(mine, R.id.txtCity));
		// The detail shows the store's TYPENAME in upper case.
		assertEquals("MAL PROFF PARTNER", text(mine, R.id.txtCompany));
		// The warning is visible for this store but GONE for store 1 in the detail test.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.txtWarningText).getVisibility());
		set = (Button) mine.findViewById(R.id.btnSetStore);
		assertEquals(mine.getString(R.string.removefrommystore), set.getText().toString());

		set.performClick();
		assertEquals(mine.getString(R.string.setasmystore), set.getText().toString());
		mine.findViewById(R.id.btnBack).performClick();
		// Once the store is removed, My store again finds none and shows the same message dialog.
		list.findViewById(R.id.btnMyStore).performClick();
		assertEquals(list.getString(R.string.nomystorefound),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvLine1)).getText().toString());
	}

	@Test
	public void projectQuoteCallsAndMailsTheOffice() {
		StoreActivity list = openStores();
		list.findViewById(R.id.btnPrjQuote).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnCall).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:01234", call.getDataString());
		// Choosing Call also dismisses the dialog.
		assertTrue(!dialog.isShowing());

		list.findViewById(R.id.btnPrjQuote).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnEmail).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email button wraps an ACTION_SEND in a chooser; the mail intent itself is the
		// chooser's EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(list.getString(R.string.malproffmailid), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(list.getString(R.string.emailsubjectsupplier), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void detailsShowTheStoreAndSendCallMapAndMail() {
		StoreDetailActivity detail = openRow(openStores(), 0);
		assertEquals("Oslo", text(detail, R.id.txtCity));
		assertEquals("MAL PROFF BUTIKK", text(detail, R.id.txtCompany));
		assertEquals("Malerveien 1", text(detail, R.id.txtAddress));
		assertEquals(View.GONE, detail.findViewById(R.id.txtWarningText).getVisibility());
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so day - 2 maps Monday to 0 and
		// Saturday to 5, and Sunday is sent to 6. On a Friday (6), for example, this picks
		// "07-16".
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String today = HOURS.split("\\|")[day == Calendar.SUNDAY ? 6 : day - 2];
		assertEquals(detail.getString(R.string.todays_opening_hour, today), text(detail, R.id.tvTodaysOpeningHour));

		detail.findViewById(R.id.btnShowAllOpeningHours).performClick();
		Dialog hours = ShadowDialog.getLatestDialog();
		String all = ((TextView) hours.findViewById(R.id.tvMsg)).getText().toString();
		// The first line uses ": " while the last uses ":\t" and has no trailing newline; both
		// lines take their values from the first and last fields of HOURS.
		assertTrue(all, all.startsWith(detail.getString(R.string.mon) + ": 07-17\n"));
		assertTrue(all, all.endsWith(detail.getString(R.string.sun) + ":\tStengt"));

		detail.findViewById(R.id.btnCall).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:2200001", call.getDataString());
		detail.findViewById(R.id.btnMap).performClick();
		Intent map = started();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The query joins address, city and post number with commas, and the space is left
		// unencoded.
		assertEquals("http://maps.google.com/maps?q=Malerveien 1,Oslo,0150", map.getDataString());
		detail.findViewById(R.id.btnSendMail).performClick();
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Only the subject is percent-encoded, and the body is empty.
		assertEquals("mailto:oslo@store.example?subject=Kontaktskjema%20Demo%20App&body=", mail.getDataString());
	}

	@Test
	public void imageIsTheSavedFileElseTheServersElseThePlaceholder() throws Exception {
		// store 1 has its image saved by the sync, store 2 is downloaded, store 11's is not on the server
		ContentValues v = new ContentValues();
		// Store 11 is pointed at an image URL that the existing comment describes as absent from
		// the server.
		v.put("IMAGEURL", "http://ws.shopapp.example/images/store_99.png");
		Utils.getDataSource().addOrUpdateStore(v, "11");
		File dir = new File(Global.STORE_IMAGE_PATH);
		dir.mkdirs();
		// the image path is fixed for the process, so files an earlier sync saved may be there
		for (File earlier : dir.listFiles()) {
			earlier.delete();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, "store_1.png"));
		// A 30x20 PNG. Its source path and the 96x64 size of the served image tell the three
		// sources apart.
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		StoreActivity list = openStores();
		Bitmap saved = waitForImage(openRow(list, 0));
		// getCreatedFromPath shows that the bitmap was decoded from the saved file rather than
		// fetched.
		assertEquals(Global.STORE_IMAGE_PATH + "/store_1.png", shadowOf(saved).getCreatedFromPath());
		// Returns to the list, so that the next openRow's current() is the new detail screen.
		group.back();
		Bitmap served = waitForImage(openRow(list, 1));
		// A bitmap decoded from a stream at 96x64 is the image the server sent for store 2.
		assertNotNull(shadowOf(served).getCreatedFromStream());
		assertEquals(96, served.getWidth());
		assertEquals(64, served.getHeight());
		group.back();
		Bitmap placeholder = waitForImage(openRow(list, 3));
		// With no saved file and no server image, the detail falls back to the test_img drawable.
		assertEquals(R.drawable.test_img, shadowOf(placeholder).getCreatedFromResId());
	}
}
