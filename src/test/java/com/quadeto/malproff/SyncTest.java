/*
 * Runs MalProffService the way the app's start asks for it, then checks the tables, saved
 * versions, broadcasts and the requests the service sent. Requests are read from a log file:
 * markLog records its length, and syncRequests parses what was added since then into "path
 * version" pairs. The version sent in each pair shows what the service already held. firstSync
 * starts the app, builds the requested service with Robolectric, and settles the main looper and
 * AsyncTask's serial executor until both are empty. Before each test the service's static counters
 * are reset by reflection and the guide is marked seen; after each test the default time zone is
 * restored.
 */
package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.quadeto.malproff.app.MalProffApplication;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.service.MalProffService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The catalogue sync: MalProffService run from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * The path is relative to the working directory. Only its growth since markLog is parsed, so
	 * older entries do no harm.
	 */
	private static final String LOG = "stubs/run/requests.log";
	/**
	 * Matches a logged request to the catalogue host. Group 1 is a /v3 or /v4 path and group 2 is
	 * the digits of the single query parameter. Entries with any other query shape are not
	 * counted.
	 */
	private static final Pattern SYNC_REQUEST = Pattern.compile(
			"\"host\": \"ws.shopapp.example\", \"path\": \"(/v[34]/[^\"]+)\", \"query\": \\{\"\\w+\": \"(\\d+)\"\\}");
	/**
	 * The requests of one complete pass, in the order the service sends them.
	 */
	private static final String FIRST_PASS = "/v3/en/maincat.php 1, /v3/en/subcat.php 1, /v3/en/sub_subcat.php 1, "
			+ "/v3/supplier_list_version.php 1, /v3/delete.php 0, /v3/product_list_version.php 1, /v4/newstoreapi.php 1, "
			+ "/v3/partner_stores_list_version.php 1";
	/**
	 * A pass on the same day ends after delete.php, with no product, store or partner-store
	 * request. Its versions are the first five values saved by the first pass.
	 */
	private static final String SAME_DAY_PASS = "/v3/en/maincat.php 4, /v3/en/subcat.php 6, /v3/en/sub_subcat.php 7, "
			+ "/v3/supplier_list_version.php 4, /v3/delete.php 2";

	private final MalProffApplication app = (MalProffApplication) RuntimeEnvironment.getApplication();
	/**
	 * The preference file the service saves its versions in; mode 0 is MODE_PRIVATE.
	 */
	private final SharedPreferences versions = app.getSharedPreferences("MalProff", 0);
	/**
	 * Captured at construction and restored after each test, because the next-day test changes the
	 * default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Byte offset into LOG where the requests of the current pass begin.
	 */
	private long logStart;

	@Before
	public void freshProcess() throws Exception {
		// the service's counters are per process: a new start begins with them unset
		setCount("productCount", 0);
		setCount("storeCount", 0);
		// The supplier counter starts at -1, unlike the other two, which start at 0.
		setCount("supplierCount", -1);
		PreferenceData.setFirstTimeAccess(app, false);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void syncFromStartFillsTheCatalogueAndStoresAndDeletesWhatTheServerNames() throws Exception {
		// Two local products and one supplier exist before the sync. The delete answer names
		// product 99999 and supplier 199, so 99998 shows that only the named rows go.
		ContentValues row = new ContentValues();
		row.put("ITEMNUMBER", "99999");
		Utils.getDataSource().database.insert("productinfo", null, row);
		row.put("ITEMNUMBER", "99998");
		Utils.getDataSource().database.insert("productinfo", null, row);
		row.clear();
		row.put("levnr", "199");
		Utils.getDataSource().database.insert("supplierinfo", null, row);

		firstSync();

		// rows() renders each row as its columns joined by spaces, followed by '|'; for example,
		// "10 Paint|".
		assertEquals("10 Paint|20 Tools|30 Fillers|", rows("SELECT CATEGORYKEY, CATEGORYNAME FROM PRODUCTCATEGORY WHERE LANGUAGEID = 1 ORDER BY 1"));
		assertEquals("10 1 Interior paint|10 2 Exterior paint|20 3 Brushes|20 4 Rollers|30 5 Filler|",
				rows("SELECT HG, UG, NAVN FROM SUBGROUP WHERE LANGUAGEID = 1 ORDER BY 1, 2"));
		assertEquals("1 Walls 2|2 Ceilings 3|3 Woodwork 4|4 Flat brushes 5|5 Paint rollers 6|6 Lightweight filler 7|",
				rows("SELECT sub_subcat_id, cat_name, VERSION FROM SUBSUBGROUP WHERE LANGUAGEID = 1 ORDER BY 1"));
		assertEquals("101 Nordlys Maling AS 22101010|102 Penselverket AS 55202020|103 Fjordsparkel AS 73303030|",
				rows("SELECT levnr, leverandorer, telephone FROM supplierinfo ORDER BY 1"));
		// the deletions name product 99999 and supplier 199; the other local row stays
		assertEquals("100101|100102|100201|200301|200302|200401|300501|300502|99998|",
				rows("SELECT ITEMNUMBER FROM productinfo ORDER BY 1"));
		// The query returns a single row, so removing its '|' terminator leaves just the
		// space-joined columns.
		assertEquals("Dekkbeis Rød 10 2 3 899,00 101 Nordlys Maling AS",
				rows("SELECT NAME, MAINGROUP, SUBGROUP, SUBSUBGROUP, WHOLESALEPRICE, LEVNR, VENDORS FROM productinfo WHERE ITEMNUMBER = '100201'").replace("|", ""));
		// The query orders by STOREID + 0, a numeric sort of the text ids, so that 11 and 12 come
		// after 3.
		assertEquals("1 Oslo Mal Proff Butikk|2 Bergen Mal Proff Butikk|3 Trondheim Mal Proff Butikk|"
				+ "11 Stavanger Mal Proff Partner|12 Tromsø Mal Proff Partner|",
				rows("SELECT STOREID, CITY, TYPENAME FROM storeinfo ORDER BY STOREID + 0"));
		assertStoreImagesSaved();
		// Versions in the order maincat, subcat, sub_subcat, supplier, delete, product, store and
		// partner store.
		assertVersions("4 6 7 4 2 9 4 3");

		// the app's end stops the service through the same receiver
		app.onTerminate();
		// Runs the stop broadcast's delivery before the stopped-service intent is read.
		AppStart.idle();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(MalProffService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void aStartOnTheSameDaySendsNoSyncAndARestartedServiceStopsBeforeProducts() throws Exception {
		ServiceController<MalProffService> service = firstSync();
		// The first pass stores a sync time, and the same-day decisions below depend on it.
		assertTrue(PreferenceData.getLastSyncedTimeStamp(app) > 0);
		// Counts taken now, so that later checks can show no further broadcasts of either action.
		int syncStarts = sent("com.quadeto.malproff.sync.start");
		int productSyncs = sent(Global.ACTION_SYNC_PRODUCT_TABLE);

		// an hour after its pass the service checks again, that day without the product table
		markLog();
		// Advances the main looper's clock by an hour, which runs the service's delayed recheck.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.HOURS);
		settle();
		assertEquals(SAME_DAY_PASS, syncRequests());
		assertEquals(productSyncs, sent(Global.ACTION_SYNC_PRODUCT_TABLE));

		// Calling onCreate again acts as a new start of the app on the same day; it must send no
		// sync.start and start no service.
		app.onCreate();
		AppStart.idle();
		assertEquals(syncStarts, sent("com.quadeto.malproff.sync.start"));
		assertNull(shadowOf(app).getNextStartedService());

		// a service started again that day runs the categories but sends no product table sync
		markLog();
		// A second start command, with startId 2, on the same service instance.
		service.startCommand(0, 2);
		settle();
		assertEquals(SAME_DAY_PASS, syncRequests());
		assertEquals(productSyncs, sent(Global.ACTION_SYNC_PRODUCT_TABLE));
	}

	@Test
	public void theNextDaysSyncAsksOnlyForNewerRowsAndItsEmptyAnswersKeepTheTables() throws Exception {
		// a clock at midday, after the server's 06:30 update
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The hours to add to UTC to reach noon, kept in the range 0 to 23. For example, at 15
		// UTC: ((12 - 15) % 24 + 24) % 24 = 21.
		int offset = ((12 - utcHour) % 24 + 24) % 24;
		// Offsets above 12 become negative, so 21 becomes -3 and gives "GMT-03:00". At 03 UTC the
		// offset is 9, giving "GMT+09:00"; %+03d always writes a sign and two digits.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
		ServiceController<MalProffService> service = firstSync();
		String[] tables = { "PRODUCTCATEGORY", "SUBGROUP", "SUBSUBGROUP", "supplierinfo", "productinfo", "storeinfo" };
		StringBuilder before = new StringBuilder();
		for (String table : tables) {
			before.append(rows("SELECT * FROM " + table)).append('\n');
		}
		// Moves the last sync back by 24 hours, so the next start counts as a new day.
		PreferenceData.setLastSyncedTimeStamp(app, System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
		// Destroyed first, so the next start builds a new service instance.
		service.destroy();

		markLog();
		app.onCreate();
		// On the next day every request sends the versions already saved, and the before and after
		// dumps show that the answers changed no table.
		service = runStartedService();
		assertEquals("/v3/en/maincat.php 4, /v3/en/subcat.php 6, /v3/en/sub_subcat.php 7, "
				+ "/v3/supplier_list_version.php 4, /v3/delete.php 2, /v3/product_list_version.php 9, "
				+ "/v4/newstoreapi.php 4, /v3/partner_stores_list_version.php 3", syncRequests());
		StringBuilder after = new StringBuilder();
		for (String table : tables) {
			after.append(rows("SELECT * FROM " + table)).append('\n');
		}
		assertEquals(before.toString(), after.toString());
		assertVersions("4 6 7 4 2 9 4 3");

		// an answer whose last row has a blank version (or deleted id) is dropped whole, and the
		// database stays free for the next reader
		String[][] answers = {
				{ "mainCatListener", "[{\"HG\": \"40\", \"Navn\": \"Tape\", \"row_version_number\": \"8\"}, "
						+ "{\"HG\": \"50\", \"Navn\": \"Glue\", \"row_version_number\": \"\"}]" },
				{ "subCatListener", "[{\"id\": \"6\", \"maincat_id\": \"10\", \"subcat_id\": \"6\", \"cat_name\": \"Primer\", "
						+ "\"row_version_number\": \"8\"}, {\"id\": \"7\", \"maincat_id\": \"10\", \"subcat_id\": \"7\", "
						+ "\"cat_name\": \"Stain\", \"row_version_number\": \"\"}]" },
				{ "supplierListener", "[{\"Lev_Nr\": \"104\", \"leverandorer\": \"Farge AS\", \"nett\": \"\", \"mail\": \"\", "
						+ "\"telefon\": \"\", \"row_version_number\": \"\"}]" },
				{ "deleteProductListener", "[{\"id\": \"100101\", \"typeOfData\": \"products\", \"deletedId\": \"3\"}, "
						+ "{\"id\": \"100102\", \"typeOfData\": \"products\", \"deletedId\": \"\"}]" } };
		// Each answer is handed straight to the service's private WebListener field of that name
		// through reflection, and then the work it queues is settled. Every answer ends with a row
		// whose version or deletedId is blank. The checks below expect both the tables and the
		// versions to be unchanged.
		for (String[] answer : answers) {
			Field listener = MalProffService.class.getDeclaredField(answer[0]);
			listener.setAccessible(true);
			((WebListener) listener.get(service.get())).getObject(answer[1]);
			settle();
		}
		FutureTask<String> again = new FutureTask<String>(() -> {
			StringBuilder now = new StringBuilder();
			for (String table : tables) {
				now.append(rows("SELECT * FROM " + table)).append('\n');
			}
			return now.toString();
		});
		// The read runs on a separate thread with a 10-second limit, so a database left held by
		// the listeners shows up as a timeout. The thread is a daemon so that a stuck read cannot
		// keep the JVM alive.
		Thread reader = new Thread(again);
		reader.setDaemon(true);
		reader.start();
		assertEquals(before.toString(), again.get(10, TimeUnit.SECONDS));
		assertVersions("4 6 7 4 2 9 4 3");
	}

	/** Starts the app, runs the service it asks for and checks the requests of one whole pass. */
	private ServiceController<MalProffService> firstSync() throws Exception {
		markLog();
		AppStart.mainMenu();
		ServiceController<MalProffService> service = runStartedService();
		assertEquals(FIRST_PASS, syncRequests());
		return service;
	}

	/** Brings up the service the app asked for, as the system would, and waits for its pass. */
	private ServiceController<MalProffService> runStartedService() throws Exception {
		// Runs the app's queued start work first, so the service request exists before it is
		// taken.
		AppStart.idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service was started", intent);
		assertEquals(MalProffService.class.getName(), intent.getComponent().getClassName());
		// Flags 0 and startId 1, as in the system's first delivery of the start intent.
		ServiceController<MalProffService> service = Robolectric.buildService(MalProffService.class, intent).create()
				.startCommand(0, 1);
		settle();
		return service;
	}

	/**
	 * Runs the first pass's delayed start, then alternates the main looper and the AsyncTasks' serial
	 * executor (requests, sync tasks, image downloads) until neither has work left.
	 */
	private void settle() throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idleFor(1, TimeUnit.SECONDS);
		long end = System.currentTimeMillis() + 60000;
		boolean busy = true;
		while (busy) {
			// All rounds together are bounded by 60 seconds.
			assertTrue("the sync did not finish", System.currentTimeMillis() < end);
			main.idle();
			CountDownLatch drained = new CountDownLatch(1);
			// The serial executor runs its tasks one at a time in order, so when this marker
			// counts down, every task queued before it has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
			assertTrue("background work did not finish", drained.await(30, TimeUnit.SECONDS));
			// Background tasks may post results back to the main looper, so the loop runs another
			// round until the looper stays idle.
			busy = !main.isIdle();
		}
	}

	private void assertStoreImagesSaved() {
		Cursor c = Utils.getDataSource().database.rawQuery("SELECT STOREID, IMAGEURL, IMAGEPATH FROM storeinfo", null);
		// Five stores in all: three of the first type and two partner stores.
		assertEquals(5, c.getCount());
		while (c.moveToNext()) {
			assertEquals("http://ws.shopapp.example/images/store_" + c.getString(0) + ".png", c.getString(1));
			assertEquals(Global.STORE_IMAGE_PATH + "/store_" + c.getString(0) + ".png", c.getString(2));
			// A non-empty file at each path shows that the image was downloaded and written.
			assertTrue(c.getString(2), new File(c.getString(2)).length() > 0);
		}
		c.close();
	}

	/** maincat, subcat, sub_subcat, supplier, delete, product, store and partner store versions. */
	private void assertVersions(String expected) {
		String[] keys = { "maincatcurverEN", "subcatcurverEN", "subsubcurverEN", "suppliercurrentversion",
				"deletedatacurrentversion", "productcurrentversion", "storecurrentversion", "prtnrstrcurrentversion" };
		StringBuilder got = new StringBuilder();
		for (String key : keys) {
			// An unset key reads as -1 in the joined string.
			got.append(got.length() > 0 ? " " : "").append(versions.getInt(key, -1));
		}
		assertEquals(expected, got.toString());
	}

	/** The rows of a query, columns joined by spaces, each row ended by '|'. */
	static String rows(String sql) {
		// Each column is read with getString, so numbers come back in their text form.
		Cursor c = Utils.getDataSource().database.rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				out.append(i > 0 ? " " : "").append(c.getString(i));
			}
			out.append('|');
		}
		c.close();
		return out.toString();
	}

	private int sent(String action) {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			n += action.equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}

	private void markLog() {
		// A log file that does not exist yet has length 0, so every later entry counts.
		logStart = new File(LOG).length();
	}

	/** The catalogue requests logged since markLog, as "path version" in order. */
	private String syncRequests() throws Exception {
		byte[] all = Files.readAllBytes(Paths.get(LOG));
		// Only the bytes from logStart to the end of the file are decoded as UTF-8.
		String text = new String(all, (int) logStart, all.length - (int) logStart, StandardCharsets.UTF_8);
		List<String> seen = new ArrayList<String>();
		Matcher m = SYNC_REQUEST.matcher(text);
		while (m.find()) {
			seen.add(m.group(1) + " " + m.group(2));
		}
		// With nothing logged the result is the empty string, which would fail any of the expected
		// passes.
		return String.join(", ", seen);
	}

	private static void setCount(String name, int value) throws Exception {
		Field field = MalProffService.class.getDeclaredField(name);
		field.setAccessible(true);
		// The fields are static, so the receiver is null.
		field.setInt(null, value);
	}
}
