/*
 * Robolectric tests that open the job made in start through the main menu into JobGroup and work
 * through each note category: text, audio, hours, pictures, colour codes and products. Each test
 * adds, edits, mails and deletes notes, then checks the database with row counts and the screen
 * with the JobsTest helpers. openNotes must run first in each test, because it sets the jobs
 * controller and group fields that every other helper reads. The Media provider keeps image paths
 * in a static list by index, so picture uris handed to or returned by other apps resolve to real
 * files.
 */
package com.quadeto.malproff;

import static com.quadeto.malproff.JobsTest.category;
import static com.quadeto.malproff.JobsTest.click;
import static com.quadeto.malproff.JobsTest.csv;
import static com.quadeto.malproff.JobsTest.find;
import static com.quadeto.malproff.JobsTest.hours;
import static com.quadeto.malproff.JobsTest.job;
import static com.quadeto.malproff.JobsTest.row;
import static com.quadeto.malproff.JobsTest.rows;
import static com.quadeto.malproff.JobsTest.sent;
import static com.quadeto.malproff.JobsTest.shown;
import static com.quadeto.malproff.JobsTest.text;
import static com.quadeto.malproff.JobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.library.AudioNoteInfo;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.AddToJobActivity;
import com.quadeto.malproff.tabactivity.NoteActivity;
import com.quadeto.malproff.tabactivity.ProductActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Issues 10 and 16: the notes of a job, one screen per category, in JobGroup, and their dates. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	/**
	 * Same data source the app uses; tests insert notes, products and suppliers through it
	 * directly.
	 */
	private MalProffDataSource ds;
	/**
	 * Id of the "Facade" job; it is bound as PROJECTROWID or PROJECTID in row checks and is the
	 * audio note's projectID.
	 */
	private String job;
	/**
	 * Set by openNotes; the product test pauses and resumes it around the product screens.
	 */
	private ActivityController<JobGroup> jobs;
	/**
	 * Most helpers read the child activity this group currently shows, via shown(group).
	 */
	private JobGroup group;

	@Before
	public void start() {
		// Done before any screen is built, so the main menu opens for a user who has already been
		// through first access.
		PreferenceData.setFirstTimeAccess(RuntimeEnvironment.getApplication(), false);
		// the device's storage card, where photos, recordings and CSV files go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ds = Utils.getDataSource();
		// Each test starts with exactly this one job in the notes tables' PROJECTROWID checks.
		job = job("Facade", "active");
	}

	@Test
	public void textNotesAreAddedEditedMailedAndDeleted() {
		// Category 0 holds text notes; saving with no title only shows a toast.
		click(openNotes(0), R.id.btnAdd);
		Activity add = shown(group);
		click(add, R.id.btnSave);
		assertEquals("Please enter title.", ShadowToast.getTextOfLatestToast());
		// The padding spaces check that the stored title is trimmed, since the query expects
		// exactly 'Primer'.
		type(add, R.id.etTitle, " Primer ");
		type(add, R.id.etBody, "Two coats");
		click(add, R.id.btnSave);
		assertEquals(1, rows("SELECT * FROM NOTES WHERE PROJECTROWID=? AND TITLE='Primer' AND DESCRIPTION='Two coats'", job));

		ListView list = list(group);
		assertEquals(1, list.getAdapter().getCount());
		// Only the date prefix is compared, so the time after it does not matter.
		assertTrue(date(list, 0).startsWith(today("dd.MM yyyy ")));
		row(list, 0).performClick();
		Activity edit = shown(group);
		assertEquals("Primer", text(edit, R.id.etTitle));
		type(edit, R.id.etBody, "Three coats");
		click(edit, R.id.btnSave);
		assertEquals(1, rows("SELECT * FROM NOTES WHERE PROJECTROWID=? AND DESCRIPTION='Three coats'", job));
		// Editing updates the same row rather than adding one: still one row and one list entry.
		assertEquals(1, list(group).getAdapter().getCount());

		Intent mail = mail(shown(group));
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Notes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Facade") && body.contains("Primer") && body.contains("Three coats"));
		// The mail writes its date as dd.MMM yyyy, a different pattern from the list's dd.MM yyyy.
		assertTrue(body, body.contains("Date: " + today("dd.MMM yyyy")));

		delete(group);
		// Deleting removes the row from both the NOTES table and the list.
		assertEquals(0, rows("SELECT * FROM NOTES"));
		assertEquals(0, list(group).getAdapter().getCount());
	}

	@Test
	public void audioNotesAreRecordedPlayedSavedEditedMailedAndDeleted() {
		// Category 1 holds audio notes; a title alone cannot be saved without a recording.
		click(openNotes(1), R.id.btnAdd);
		Activity add = shown(group);
		type(add, R.id.etTitle, "Client wishes");
		click(add, R.id.btnSave);
		assertEquals("Please record audio.", ShadowToast.getTextOfLatestToast());
		click(add, R.id.btnRecord);
		// The recording's file is read from the activity's outputFile field; it lives in the
		// MalProff folder and its name ends in _.3gp.
		File file = ReflectionHelpers.getField(add, "outputFile");
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MalProff"), file.getParentFile());
		assertTrue(file.getName().endsWith("_.3gp"));
		// Play stays disabled while recording and is enabled once Stop is pressed.
		assertFalse(find(add, R.id.btnPlay).isEnabled());
		click(add, R.id.btnStop);
		assertTrue(find(add, R.id.btnPlay).isEnabled());
		// the device plays back a 3 s recording
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Collects the shadow of every MediaPlayer made from here on, so the first player's state
		// can be checked after playback.
		ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		click(add, R.id.btnPlay);
		// Record is disabled during playback; idling 4 s passes the 3000 ms clip, so completion
		// runs and Record comes back.
		assertFalse(find(add, R.id.btnRecord).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(find(add, R.id.btnRecord).isEnabled());
		// the finished clip gives back its player, and its countdown (ticking in real time) stops
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// A real 1.5 s wait between two idles would let any countdown still running change tvTime.
		AppStart.idle();
		String countdown = text(add, R.id.tvTime);
		AppStart.sleep(1500);
		AppStart.idle();
		assertEquals(countdown, text(add, R.id.tvTime));
		click(add, R.id.btnSave);
		// FILEPATH is the absolute path of the file that was recorded.
		assertEquals(1, rows("SELECT * FROM AUDIONOTES WHERE PROJECTROWID=? AND TITLE='Client wishes' AND FILEPATH=?", job,
				file.getAbsolutePath()));

		row(list(group), 0).performClick();
		Activity edit = shown(group);
		type(edit, R.id.etTitle, "Client wishes, north");
		click(edit, R.id.btnSave);
		// Renaming keeps the same clip path.
		assertEquals(1, rows("SELECT * FROM AUDIONOTES WHERE TITLE='Client wishes, north' AND FILEPATH=?", file.getAbsolutePath()));

		Intent mail = mail(shown(group));
		// Audio mails attach files, so they use SEND_MULTIPLE; the one-clip list prints as
		// "[uri]".
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("[" + Uri.fromFile(file) + "]", mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
		delete(group);
		assertEquals(0, rows("SELECT * FROM AUDIONOTES"));
	}

	@Test
	public void audioRecordingsStopOnDeleteOrSaveAndClipsOrStorageThatFailLeaveTheScreenUsable() {
		// An audio note whose clip path has no file behind it; the player raises
		// FileNotFoundException for that source.
		AudioNoteInfo gone = new AudioNoteInfo();
		gone.title = "Old wishes";
		gone.filepath = new File(Environment.getExternalStorageDirectory(), "MalProff/gone.3gp").getPath();
		gone.projectID = job;
		ds.addAudioNote(gone);
		// its clip is no longer on the storage card
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone.filepath), new FileNotFoundException(gone.filepath));
		openNotes(1);
		row(list(group), 0).performClick();
		Activity edit = shown(group);
		// Playing the missing clip leaves Record and Stop enabled, so the screen can still be
		// used.
		click(edit, R.id.btnPlay);
		assertTrue(find(edit, R.id.btnRecord).isEnabled());
		assertTrue(find(edit, R.id.btnStop).isEnabled());

		// This first click starts a recorder, which is read back from the activity's recorder
		// field.
		click(edit, R.id.btnRecord);
		MediaRecorder recorder = ReflectionHelpers.getField(edit, "recorder");
		// Delete while recording
		click(edit, R.id.btnRecord);
		// The second Record click has released that recorder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		// A third click starts a new recorder; saving while it runs releases it and stores its
		// output path under the unchanged title.
		click(edit, R.id.btnRecord);
		recorder = ReflectionHelpers.getField(edit, "recorder");
		// Save while recording
		click(edit, R.id.btnSave);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertEquals(1, rows("SELECT * FROM AUDIONOTES WHERE TITLE='Old wishes' AND FILEPATH=?", shadowOf(recorder).getOutputPath()));

		// With the storage card removed, Record does nothing: its label stays "Record", and saving
		// still asks for audio.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(shown(group), R.id.btnAdd);
		Activity add = shown(group);
		click(add, R.id.btnRecord);
		assertEquals("Record", text(add, R.id.btnRecord));
		type(add, R.id.etTitle, "Client wishes");
		click(add, R.id.btnSave);
		assertEquals("Please record audio.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hourNotesAreLoggedWithDateAndDurationTotalledEditedAndDeleted() {
		// Category 2 holds hours; its mail button is labelled "Send hours".
		assertEquals("Send hours", text(openNotes(2), R.id.btnEmail));
		// Two entries: 15 March 9:05 for 1:30 and 16 March 14:00 for 2:45; the total 1:30 + 2:45
		// is shown as 04:15.
		logHours("Painting", 15, 9, 5, 1, 30);
		logHours("Sanding", 16, 14, 0, 2, 45);
		// CREATEDATE and INTERVAL store hours and minutes without zero padding, e.g. 9:5 and 1:30.
		assertEquals(1, rows("SELECT * FROM HOURS WHERE PROJECTROWID=? AND TITLE='Painting' AND DESCRIPTION='North wall'"
				+ " AND CREATEDATE='15.Mar 2024 9:5' AND INTERVAL='1:30'", job));
		assertEquals("04:15", text(shown(group), R.id.txtTotalHr));

		// Row 0 is Painting, as its 1:30 duration shows; changing it to 2:00 stores '2:0' and
		// gives 2:00 + 2:45 = 04:45.
		row(list(group), 0).performClick();
		Activity edit = shown(group);
		assertEquals("1:30", text(edit, R.id.tvHour));
		click(edit, R.id.tvHour);
		TimePicker duration = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dpTime);
		assertEquals(1, duration.getHour());
		assertEquals(30, duration.getMinute());
		duration.setHour(2);
		duration.setMinute(0);
		click(ShadowDialog.getLatestDialog(), R.id.btnOk);
		click(edit, R.id.btnSave);
		assertEquals(1, rows("SELECT * FROM HOURS WHERE TITLE='Painting' AND INTERVAL='2:0'"));
		assertEquals("04:45", text(shown(group), R.id.txtTotalHr));

		// The first delete removes Painting, leaving 02:45; deleting the last row brings the total
		// to 00:00.
		delete(group);
		assertEquals(1, rows("SELECT * FROM HOURS"));
		assertEquals("02:45", text(shown(group), R.id.txtTotalHr));
		delete(group);
		assertEquals("00:00", text(shown(group), R.id.txtTotalHr));
	}

	@Test
	public void pictureNotesComeFromCameraOrGalleryAndAreEditedMailedAndDeleted() throws Exception {
		// Registered under the media store authority; its onCreate clears the path list, so ids
		// start at 0 in this test.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		click(openNotes(3), R.id.btnAdd);
		click(ShadowDialog.getLatestDialog(), R.id.btnCamera);
		// The camera request names its output uri, whose last segment is the index of the path in
		// Media.files.
		IntentForResult camera = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera app writes the picture to the file behind the output uri
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		String photo = Media.files.get(Integer.parseInt(output.getLastPathSegment()));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MalProff"), new File(photo).getParentFile());
		// A real PNG is written there before the answer, as the camera would, so the preview can
		// load it.
		picture(photo);
		// An empty result intent: the app takes the picture from the output file it named itself.
		answer(camera, new Intent());
		Activity add = shown(group);
		assertNotNull(((ImageView) find(add, R.id.imgPhoto)).getDrawable());
		type(add, R.id.etTitle, "North wall");
		click(add, R.id.btnSave);
		assertEquals(1, rows("SELECT * FROM PICTURES WHERE TITLE='North wall' AND PICTURE_PATH=?", photo));

		// The camera photo took id 0, so this added path gets id 1, the uri the gallery answer
		// returns below.
		String picked = new File(Environment.getExternalStorageDirectory(), "DCIM/door.png").getPath();
		picture(picked);
		Media.files.add(picked);
		click(shown(group), R.id.btnAdd);
		click(ShadowDialog.getLatestDialog(), R.id.btnGallery);
		IntentForResult gallery = shadowOf(group).getNextStartedActivityForResult();
		Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		answer(gallery, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		type(shown(group), R.id.etTitle, "Door");
		click(shown(group), R.id.btnSave);
		assertEquals(1, rows("SELECT * FROM PICTURES WHERE TITLE='Door' AND PICTURE_PATH=?", picked));

		// Row 1 is the Door picture; renaming keeps its path.
		row(list(group), 1).performClick();
		type(shown(group), R.id.etTitle, "Front door");
		click(shown(group), R.id.btnSave);
		assertEquals(1, rows("SELECT * FROM PICTURES WHERE TITLE='Front door' AND PICTURE_PATH=?", picked));
		assertTrue(date(list(group), 1).startsWith(today("dd.MM yyyy ")));

		Intent mail = mail(shown(group));
		// Both pictures are attached in list order, camera photo first.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("[" + Uri.fromFile(new File(photo)) + ", " + Uri.fromFile(new File(picked)) + "]",
				mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Date: " + today("dd.MMM yyyy")));
		// Deleting row 0 leaves one of the two pictures.
		delete(group);
		assertEquals(1, rows("SELECT * FROM PICTURES"));
	}

	@Test
	public void galleryFileUrisGiveFilePathsAndTheCameraNeedsTheStorageCard() throws Exception {
		String door = new File(Environment.getExternalStorageDirectory(), "DCIM/door.png").getPath();
		String wall = new File(Environment.getExternalStorageDirectory(), "DCIM/wall.png").getPath();
		picture(door);
		picture(wall);
		// a file manager answers the gallery request with file uris
		click(openNotes(3), R.id.btnAdd);
		click(ShadowDialog.getLatestDialog(), R.id.btnGallery);
		// A file uri answer is stored as that file's own path.
		answer(shadowOf(group).getNextStartedActivityForResult(), new Intent().setData(Uri.fromFile(new File(door))));
		type(shown(group), R.id.etTitle, "Door");
		click(shown(group), R.id.btnSave);
		assertEquals(1, rows("SELECT * FROM PICTURES WHERE TITLE='Door' AND PICTURE_PATH=?", door));
		// Tapping the photo of a saved note offers the same picker; choosing wall.png replaces the
		// path and keeps the title.
		row(list(group), 0).performClick();
		click(shown(group), R.id.imgPhoto);
		click(ShadowDialog.getLatestDialog(), R.id.btnGallery);
		answer(shadowOf(group).getNextStartedActivityForResult(), new Intent().setData(Uri.fromFile(new File(wall))));
		click(shown(group), R.id.btnSave);
		assertEquals(1, rows("SELECT * FROM PICTURES WHERE TITLE='Door' AND PICTURE_PATH=?", wall));

		// Storage removed: both camera buttons, in the add dialog and behind the edit screen's
		// photo, are tried.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(shown(group), R.id.btnAdd);
		click(ShadowDialog.getLatestDialog(), R.id.btnCamera);
		row(list(group), 0).performClick();
		click(shown(group), R.id.imgPhoto);
		click(ShadowDialog.getLatestDialog(), R.id.btnCamera);
		// neither camera button asks the camera app for a picture
		for (IntentForResult r; (r = shadowOf(group).getNextStartedActivityForResult()) != null;) {
			assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction()));
		}
	}

	@Test
	public void colourCodesAreAddedEditedMailedAndDeleted() {
		// Category 4 holds colour codes; a title without a code is refused.
		click(openNotes(4), R.id.btnAdd);
		Activity add = shown(group);
		type(add, R.id.etTitle, "Door frame");
		click(add, R.id.btnSave);
		assertEquals("Please enter colour code.", ShadowToast.getTextOfLatestToast());
		type(add, R.id.etColorCode, "S 0502-Y");
		type(add, R.id.etDesc, "Gloss");
		click(add, R.id.btnSave);
		// The code is stored in the HEXCODE column whatever its format.
		assertEquals(1, rows("SELECT * FROM COLORCODE WHERE PROJECTROWID=? AND TITLE='Door frame' AND HEXCODE='S 0502-Y'"
				+ " AND DESCRIPTION='Gloss'", job));
		// The list row shows the colour code in place of a date.
		assertEquals("S 0502-Y", ((TextView) row(list(group), 0).findViewById(R.id.txtDate)).getText());

		row(list(group), 0).performClick();
		type(shown(group), R.id.etColorCode, "S 1002-Y");
		click(shown(group), R.id.btnSave);
		assertEquals(1, rows("SELECT * FROM COLORCODE WHERE TITLE='Door frame' AND HEXCODE='S 1002-Y'"));

		Intent mail = mail(shown(group));
		// Colour code mails carry their own subject, with the code and the date in the body.
		assertEquals("Colour code", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("S 1002-Y") && body.contains("Date: " + today("dd.MMM yyyy")));
		delete(group);
		assertEquals(0, rows("SELECT * FROM COLORCODE"));
	}

	@Test
	public void productsAreAddedFromTheProductScreenAndTheirQuantityChangedMailedAsCsvAndRemoved() throws Exception {
		// Inserts product 100101 and its supplier 101 so the product screen can show it.
		product();
		click(openNotes(5), R.id.btnAdd);
		// JobGroup is paused while the product screens run; it is resumed before its list is
		// checked.
		jobs.pause();
		// The add button starts the product screens with iscomefromjob set to true.
		Intent browse = sent();
		assertTrue(browse.getBooleanExtra("iscomefromjob", false));
		ProductGroup products = Robolectric.buildActivity(ProductGroup.class, browse).setup().get();
		AppStart.idle();
		// the product list's row opens the product screen
		Intent open = new Intent(products, ProductActivity.class).putExtra("product", ds.getProductByItemNumber("100101"))
				.putExtra("iscomefromjob", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The product screen is started as a child under the id ProductListActivity and put in
		// place of the group's view.
		products.replaceView(products.getLocalActivityManager().startActivity("ProductListActivity", open).getDecorView());
		AppStart.idle();
		click(products.getLocalActivityManager().getCurrentActivity(), R.id.btnAddJob);
		AddToJobActivity addToJob = (AddToJobActivity) products.getLocalActivityManager().getCurrentActivity();
		ListView pick = (ListView) find(addToJob, R.id.activeJobList);
		// Row 1 of the active jobs is the one made in start, as the PROJECTID check below shows.
		assertEquals(3, pick.getAdapter().getCount());
		row(pick, 1).performClick();
		Dialog quantity = ShadowDialog.getLatestDialog();
		// Two increases take the quantity from 1 to 3.
		click(quantity, R.id.btnIncrease);
		click(quantity, R.id.btnIncrease);
		click(quantity, R.id.btnAddToJob);
		assertEquals(1, rows("SELECT * FROM PROJECTPRODUCT WHERE PROJECTID=? AND PRODUCTID='100101' AND PRODUCT_QUANTITY=3", job));
		// Adding to a job closes the product screens.
		assertTrue(products.isFinishing());

		jobs.resume();
		AppStart.idle();
		// After the resume, the job's product list shows the quantity 3.
		assertEquals("3", ((TextView) row(list(group), 0).findViewById(R.id.txtProdQty)).getText());
		// Tapping the quantity opens the same dialog; the typed 5 replaces 3 in the same row.
		row(list(group), 0).findViewById(R.id.txtProdQty).performClick();
		quantity = ShadowDialog.getLatestDialog();
		((TextView) quantity.findViewById(R.id.edtQuantity)).setText("5");
		click(quantity, R.id.btnAddToJob);
		assertEquals(1, rows("SELECT * FROM PROJECTPRODUCT WHERE PROJECTID=? AND PRODUCT_QUANTITY=5", job));

		Intent mail = mail(shown(group));
		assertEquals("Products", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The CSV uses semicolons, quoted fields and decimal commas; the total is 149,50 × 5 =
		// 747,5, on the first line and in the row.
		assertEquals("\"TOTALSUM FOR ALLE PRODUKTER\";\"747,5\"\n"
				+ "\"Product name\";\"Size\";\"Type\";\"Product ID\";\"Price\";\"Quantity\";\"Supplier ID\";\"Supplier\";"
				+ "\"Total price\";\"Job name\"\n"
				+ "\"Veggmaling Helmatt Hvit\";\"2,7\";\"L\";\"100101\";\"149,50\";\"5\";\"101\";\"Nordlys Maling AS\";\"747,5\";"
				+ "\"Facade\"\n", csv(mail));
		// Deleting the only product leaves PROJECTPRODUCT empty.
		delete(group);
		assertEquals(0, rows("SELECT * FROM PROJECTPRODUCT"));
	}

	@Test
	public void aProductMailIsNotMadeWithoutItsCsvFile() throws Exception {
		product();
		// Quantity 2 of the product is put on the job directly, without the product screens.
		ds.addProductNote(job, "100101", "Veggmaling Helmatt Hvit", "7041234100107", 2);
		// a file stands where the app's folder should be, so the CSV file cannot be made
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MalProff").createNewFile());
		click(openNotes(5), R.id.btnEmail);
		// Nothing is sent when the CSV file cannot be written.
		assertNull(sent());
	}

	/** Opens the job from the main menu's right drawer and the category's row of its details. */
	private NoteActivity openNotes(int category) {
		// Row 0 of the main menu's job list; sent() returns the intent it started, which builds
		// JobGroup.
		row((ListView) AppStart.mainMenu().findViewById(R.id.mnuProjectListView), 0).performClick();
		jobs = Robolectric.buildActivity(JobGroup.class, sent()).setup();
		group = jobs.get();
		AppStart.idle();
		// Index by the tests: 0 text, 1 audio, 2 hours, 3 pictures, 4 colour codes, 5 products.
		category(group, category);
		return (NoteActivity) shown(group);
	}

	private static ListView list(JobGroup group) {
		// The note list of whatever child the group shows now.
		return (ListView) find(shown(group), R.id.noteListView);
	}

	/** The date a row of the list shows. */
	private static String date(ListView list, int index) {
		return ((TextView) row(list, index).findViewById(R.id.txtDate)).getText().toString();
	}

	/** Now, as the app writes dates in the given pattern. */
	private static String today(String pattern) {
		// Uses the default locale and the current time, so it is meant to be compared at the
		// moment of the check.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The first row's delete icon, confirmed. */
	private static void delete(JobGroup group) {
		// The confirmation dialog must be the latest one shown for Yes to reach it.
		row(list(group), 0).findViewById(R.id.imgDelete).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btnYes);
	}

	/** The list's mail button; returns the mail inside the chooser it sends. */
	private static Intent mail(Activity notes) {
		click(notes, R.id.btnEmail);
		// The mail button starts a chooser; its wrapped EXTRA_INTENT is the real mail.
		Intent chooser = sent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * The other app's result, delivered as the device does for a request of a child: the group
	 * hands it to the activity under the id the request came from.
	 */
	private void answer(IntentForResult request, Intent data) {
		// The result goes to the current child, so it must be the activity that made the request.
		Activity child = group.getLocalActivityManager().getCurrentActivity();
		// Calls Activity.dispatchActivityResult on the group by reflection, with the child's
		// mEmbeddedID, the request code, RESULT_OK and the data, then idles so the result is
		// handled.
		ReflectionHelpers.callInstanceMethod(Activity.class, group, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(child, "mEmbeddedID")),
				ClassParameter.from(int.class, request.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		AppStart.idle();
	}

	/** AddHourNote from the list's add button: a day of March 2024 at h:m, lasting dh:dm. */
	private void logHours(String title, int day, int h, int m, int dh, int dm) {
		// DatePicker months count from 0, so 2 is March.
		click(shown(group), R.id.btnAdd);
		Activity add = shown(group);
		type(add, R.id.etTitle, title);
		type(add, R.id.etDesc, "North wall");
		click(add, R.id.tvDateTime);
		Dialog when = ShadowDialog.getLatestDialog();
		((DatePicker) when.findViewById(R.id.dpDate)).updateDate(2024, 2, day);
		((TimePicker) when.findViewById(R.id.dpTime)).setHour(h);
		((TimePicker) when.findViewById(R.id.dpTime)).setMinute(m);
		click(when, R.id.btnOk);
		click(add, R.id.tvHour);
		Dialog duration = ShadowDialog.getLatestDialog();
		((TimePicker) duration.findViewById(R.id.dpTime)).setHour(dh);
		((TimePicker) duration.findViewById(R.id.dpTime)).setMinute(dm);
		click(duration, R.id.btnOk);
		click(add, R.id.btnSave);
	}

	private static void picture(String path) throws Exception {
		// Creates missing folders, then writes a 640×480 ARGB_8888 PNG at quality 100.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A product and its supplier as the sync writes them (MalProffService.SyncProduct, SyncSupplier). */
	static void product() {
		// Column keys and values are given as the shown pairs, with prices and sizes written with
		// decimal commas.
		MalProffDataSource ds = Utils.getDataSource();
		ds.addOrUpdateProductInfo(values("ITEMNUMBER", "100101", "EAN", "7041234100107", "MAINGROUP", "10", "NAME",
				"Veggmaling Helmatt Hvit", "LEVNR", "101", "OFFER", "0", "ONLINE", "", "PALLETREBATE", "5",
				"ROWVERSIONNUMBER", "2", "WHOLESALEPRICE", "149,50", "SUREFACEAREA", "2,7", "SUBGROUP", "1", "UNIT", "L",
				"VENDORS", "Nordlys Maling AS", "MAIL", ""), "100101");
		ds.addOrUpdateSupplierInfo(values("levnr", "101", "leverandorer", "Nordlys Maling AS", "nett", "", "mail", "",
				"telephone", ""), "101");
	}

	static ContentValues values(String... pairs) {
		ContentValues v = new ContentValues();
		// Reads the strings two at a time, key then value; an odd count throws on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			v.put(pairs[i], pairs[i + 1]);
		}
		return v;
	}

	/**
	 * The device's media store: files it scanned or holds, by id (the camera's output file is
	 * scanned when the capture is asked for; the gallery hands back the uri of a held image).
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static and shared by all instances; a path's index in the list is its id in media uris.
		 */
		static final ArrayList<String> files = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			// Clearing here gives each registration of the provider a fresh list starting at id 0.
			files.clear();
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the path it is given and returns a uri whose id is its index, e.g. the first
			// call gives .../media/0.
			files.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (files.size() - 1)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores projection and selection; returns one row whose DATA is the path stored for
			// the uri's id, and an unknown id throws.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { files.get(Integer.parseInt(uri.getLastPathSegment())) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports image/png.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts, deletes and updates change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
