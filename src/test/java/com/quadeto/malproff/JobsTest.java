/*
 * Robolectric tests that drive the job screens hosted in JobGroup from the main menu, checking
 * both the views shown and the rows left in the app's database tables. Each test seeds jobs, text
 * notes and hours directly through the data source with job, note and hours, then reaches the
 * screens by clicking from AppStart's main menu and reads the screen the group currently shows
 * through shown. Every click goes through click, which asserts that a listener took the click and
 * then idles the main looper so its effects are settled before the asserts. Started intents are
 * taken one at a time from the application shadow by sent, or by awaitSent when they come from
 * background work, and rows counts query results to check database effects.
 */
package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.HourNoteInfo;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.PictureNoteInfo;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.AudioNoteInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.JobAddActivity;
import com.quadeto.malproff.tabactivity.JobDetailActivity;
import com.quadeto.malproff.tabactivity.JobListActivity;
import com.quadeto.malproff.tabactivity.JobberActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: jobs in JobGroup, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Set fresh before each test; the static helpers call Utils.getDataSource() themselves because
	 * they cannot reach this field.
	 */
	private MalProffDataSource ds;

	@Before
	public void start() {
		// Marks the first access as already done before any screen starts, so the tests start on
		// the path of a later launch.
		PreferenceData.setFirstTimeAccess(RuntimeEnvironment.getApplication(), false);
		ds = Utils.getDataSource();
	}

	@Test
	public void jobsHomeCountsJobsAndProjectQuoteCallsAndMails() {
		// Two active jobs and one archived job give the counts 2 and 1 read below.
		job("Facade", "active");
		job("Stairs", "active");
		job("Old fence", "archive");
		MainActivity main = AppStart.mainMenu();
		// the left drawer's My jobs
		main.findViewById(R.id.txtMyJobs).performClick();
		// The drawer's click starts a new JobGroup, and the group's shown screen is the jobs home.
		JobberActivity home = (JobberActivity) shown(AppStart.next(JobGroup.class));
		assertEquals("Active jobs (2)", text(home, R.id.btnActiveJobs));
		assertEquals("Archived jobs (1)", text(home, R.id.btnArchived));

		click(home, R.id.btnProjectQuote);
		click(ShadowDialog.getLatestDialog(), R.id.btnCall);
		Intent dial = sent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent's data is a tel: URI; the mail intent below is a mailto: URI whose
		// subject has its spaces encoded as %20 and whose body is empty.
		assertEquals("tel:01234", dial.getDataString());
		// The quote dialog is opened again before its mail button is tried.
		click(home, R.id.btnProjectQuote);
		click(ShadowDialog.getLatestDialog(), R.id.btnEmail);
		Intent mail = sent();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:contact@shop.example?subject=Kontaktskjema%20Mal%20Proff%20App&body=", mail.getDataString());
	}

	@Test
	public void newJobFromTheDrawerNeedsNameAddressAndCustomerAndOpensItsDetails() {
		AppStart.mainMenu().findViewById(R.id.mnuBtnNewJob).performClick();
		JobGroup group = AppStart.next(JobGroup.class);
		JobAddActivity add = (JobAddActivity) shown(group);
		type(add, R.id.editJobName, "Facade");
		type(add, R.id.editCustomer, "Hansen");
		// Only the address is still empty here, so the save is refused with a toast and no
		// PROJECTS row is written.
		click(add, R.id.btnNext);
		assertEquals("Enter valid data", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("SELECT * FROM PROJECTS"));

		type(add, R.id.editAddress, "Storgata 5");
		click(add, R.id.btnNext);
		// A city never typed is stored as an empty string, and a new job is stored with TYPE
		// active.
		assertEquals(1, rows("SELECT * FROM PROJECTS WHERE PROJECTNAME='Facade' AND ADDRESS='Storgata 5'"
				+ " AND CUSTOMER='Hansen' AND CITY='' AND TYPE='active'"));
		JobDetailActivity detail = (JobDetailActivity) shown(group);
		assertEquals("Facade", text(detail, R.id.txtProjectName));
		// Address and city are joined with ", ", so an empty city leaves the trailing comma and
		// space.
		assertEquals("Storgata 5, ", text(detail, R.id.tvAddressCity));
		// a job without hours mails a zero total
		click(detail, R.id.btnEmail);
		// The mail is built in the background, so awaitSent polls for the chooser; the mail itself
		// is the chooser's EXTRA_INTENT.
		Intent mail = awaitSent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Total Hours: 00:00"));
	}

	@Test
	public void jobListsShowEmptyPanelsOpenJobsAndDeleteAfterConfirming() {
		// Both jobs are archived so the active list is empty; Stairs gets a note so that deleting
		// it can be checked against the NOTES table.
		job("Facade", "archive");
		String stairs = job("Stairs", "archive");
		note(stairs, "Sand first");
		JobGroup group = openJobs();
		click(shown(group), R.id.btnActiveJobs);
		JobListActivity list = (JobListActivity) shown(group);
		// The empty active list shows its own empty panel, and the archived empty panel stays
		// hidden.
		assertEquals(View.VISIBLE, find(list, R.id.noJobLayout).getVisibility());
		assertEquals(View.GONE, find(list, R.id.noArchivedJobLayout).getVisibility());
		click(list, R.id.btnAdd);
		assertTrue(shown(group) instanceof JobAddActivity);
		// The first back leaves the add screen and the second leaves the list, so the group shows
		// the jobs home again, where btnArchived is clicked.
		click(shown(group), R.id.btnBack);
		click(shown(group), R.id.btnBack);

		click(shown(group), R.id.btnArchived);
		list = (JobListActivity) shown(group);
		assertEquals(View.GONE, find(list, R.id.noArchivedJobLayout).getVisibility());
		ListView rows = (ListView) find(list, R.id.projectListView);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 is Stairs, as the confirm text below proves; the delete icon sits inside the bound
		// row.
		row(rows, 1).findViewById(R.id.imgDel).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("You are about to delete the job Stairs.", ((TextView) confirm.findViewById(R.id.tvLine1)).getText());
		// The confirm dialog's accept button carries the id btnCall.
		click(confirm, R.id.btnCall);
		// The adapter drops the row at once, and both the job and its notes are gone from the
		// database.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(0, rows("SELECT * FROM PROJECTS WHERE ID=?", stairs));
		assertEquals(0, rows("SELECT * FROM NOTES WHERE PROJECTROWID=?", stairs));

		row(rows, 0).performClick();
		// Opening the details from a row needs an extra idle before the group shows them.
		AppStart.idle();
		assertEquals("Facade", text(shown(group), R.id.txtProjectName));
		// the detail's back opens the jobs home in a new group
		click(shown(group), R.id.btnBack);
		// Back from the details does not pop the group's history; it starts a new JobGroup, which
		// is taken here.
		group = AppStart.next(JobGroup.class);
		click(shown(group), R.id.btnArchived);
		row((ListView) find(shown(group), R.id.projectListView), 0).findViewById(R.id.imgDel).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btnCall);
		// Deleting the last archived job brings back the archived empty panel.
		assertEquals(View.VISIBLE, find(shown(group), R.id.noArchivedJobLayout).getVisibility());
		assertEquals(0, rows("SELECT * FROM PROJECTS"));

		// a job archived meanwhile shows when the list is shown again, without the empty panel
		job("Roof", "archive");
		// Pausing and resuming the group makes the list load again, so Roof, added behind the
		// screen's back, appears and the empty panel is hidden.
		Instrumentation lifecycle = new Instrumentation();
		lifecycle.callActivityOnPause(group);
		lifecycle.callActivityOnResume(group);
		list = (JobListActivity) shown(group);
		assertEquals(View.GONE, find(list, R.id.noArchivedJobLayout).getVisibility());
		assertEquals(1, ((ListView) find(list, R.id.projectListView)).getAdapter().getCount());
	}

	@Test
	public void jobDetailsShowNoteCountsAndEditAndArchiveSaveTheJob() {
		String id = job("Facade", "active");
		note(id, "Sand first");
		// Two hours rows make the Hours category count 2; the created time is stored as given,
		// with hour and minute not padded.
		hours(id, "Painting", "15.Mar 2024 9:5", "1:30");
		hours(id, "Sanding", "16.Mar 2024 8:0", "0:45");
		// Facade is the only job, so it is the right drawer's first row.
		JobGroup group = openFromDrawer();
		JobDetailActivity detail = (JobDetailActivity) shown(group);
		// job stores name + " street 1" and the city Oslo, so "Facade" shows as "Facade street 1,
		// Oslo".
		assertEquals("Facade street 1, Oslo", text(detail, R.id.tvAddressCity));
		assertEquals("Hansen", text(detail, R.id.tvCustomer));
		// Each child of noteListView is one category row, in the fixed order asserted below; its
		// label carries its count.
		LinearLayout categories = (LinearLayout) find(detail, R.id.noteListView);
		StringBuilder counts = new StringBuilder();
		for (int i = 0; i < categories.getChildCount(); i++) {
			counts.append(((TextView) categories.getChildAt(i).findViewById(R.id.txtName)).getText()).append('|');
		}
		assertEquals("Text notes (1)|Audio notes (0)|Hours (2)|Pictures (0)|Colour codes (0)|Products (0)|", counts.toString());

		click(detail, R.id.btnEdit);
		Dialog edit = ShadowDialog.getLatestDialog();
		((TextView) edit.findViewById(R.id.editAddress)).setText("");
		click(edit, R.id.btnNext);
		assertEquals("Enter valid data", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("SELECT * FROM PROJECTS WHERE ADDRESS='Facade street 1'"));
		// The dialog stays open after a failed save, so it is dismissed here; the shown screen is
		// then read again from the group rather than reused.
		edit.dismiss();
		AppStart.idle();
		detail = (JobDetailActivity) shown(group);
		edit(detail, "Facade north", "Bergen");
		assertEquals(1, rows("SELECT * FROM PROJECTS WHERE ID=? AND PROJECTNAME='Facade north' AND CITY='Bergen'", id));
		detail = (JobDetailActivity) shown(group);
		assertEquals("Facade north", text(detail, R.id.txtProjectName));

		// The toggle on the details stores the job as archived straight away.
		find(detail, R.id.tbSwitch).performClick();
		assertEquals(1, rows("SELECT * FROM PROJECTS WHERE ID=? AND TYPE='archive'", id));
		// closing the edit dialog of an archived job
		edit(detail, "Facade south", "Bergen");
		assertEquals(1, rows("SELECT * FROM PROJECTS WHERE ID=? AND PROJECTNAME='Facade south' AND TYPE='archive'", id));
		detail = (JobDetailActivity) shown(group);
		assertEquals("Facade south", text(detail, R.id.txtProjectName));
		assertTrue(((ToggleButton) find(detail, R.id.tbSwitch)).isChecked());
		// A second tap on the toggle stores the job as active again.
		find(detail, R.id.tbSwitch).performClick();
		assertEquals(1, rows("SELECT * FROM PROJECTS WHERE ID=? AND TYPE='active'", id));
	}

	@Test
	public void jobDetailsMapMailAndDeleteTheJobWithItsNotes() throws Exception {
		String id = job("Facade", "active");
		note(id, "Sand first");
		hours(id, "Painting", "15.Mar 2024 9:5", "1:30");
		// The audio and picture notes carry file paths; these become the mail's attachments, in
		// the order asserted below.
		AudioNoteInfo audio = new AudioNoteInfo();
		audio.title = "Client wishes";
		audio.filepath = "/sdcard/MalProff/20240315_101500_.3gp";
		audio.projectID = id;
		ds.addAudioNote(audio);
		PictureNoteInfo picture = new PictureNoteInfo();
		picture.pic_title = "North wall";
		picture.pic_picturepath = "/sdcard/MalProff/20240315_101700_.png";
		picture.pic_projectrowid = id;
		ds.addPictureNote(picture);
		JobGroup group = openJobs();
		click(shown(group), R.id.btnActiveJobs);
		// Facade is the only active job, so it is row 0 of the active list.
		row((ListView) find(shown(group), R.id.projectListView), 0).performClick();
		AppStart.idle();
		JobDetailActivity detail = (JobDetailActivity) shown(group);

		click(detail, R.id.btnMap);
		Intent map = sent();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map query joins address and city with a comma and no space.
		assertEquals("http://maps.google.com/maps?q=Facade street 1,Oslo", map.getDataString());

		click(detail, R.id.btnEmail);
		// The mail is built in the background, so awaitSent polls until the chooser is started.
		Intent chooser = awaitSent();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Facade", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("[file:///sdcard/MalProff/20240315_101500_.3gp, file:///sdcard/MalProff/20240315_101700_.png]",
				files.toString());
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The body carries today's date in the "dd.MMM yyyy" pattern under the default locale, so
		// this expected text is made the same way.
		String today = "Date: " + new SimpleDateFormat("dd.MMM yyyy").format(new Date());
		// One title from each note kind, the hours row and the total must all appear in the body.
		for (String part : new String[] { "Sand first", "Client wishes", "1:30", "North wall", "Total Hours: 01:30", today }) {
			assertTrue(part + " in " + body, body.contains(part));
		}

		click(detail, R.id.imgDel);
		click(ShadowDialog.getLatestDialog(), R.id.btnCall);
		// Each entry completes the query, for example "SELECT * FROM PROJECTS WHERE ID=?", so
		// every table holding the job's rows is checked for none left.
		for (String table : new String[] { "PROJECTS WHERE ID", "NOTES WHERE PROJECTROWID", "HOURS WHERE PROJECTROWID",
				"AUDIONOTES WHERE PROJECTROWID", "PICTURES WHERE PROJECTROWID" }) {
			assertEquals(table, 0, rows("SELECT * FROM " + table + "=?", id));
		}
		// the jobs home opens again in a new group
		assertEquals(JobGroup.class.getName(), sent().getComponent().getClassName());
		assertTrue(group.isFinishing());
	}

	@Test
	public void hourLogMailsTheHoursOfADateRangeOrAllAsCsvAndSendsAnSms() throws Exception {
		String id = job("Facade", "active");
		// The Painting hours fall inside the month picked below and the Sanding hours fall before
		// it, so only Painting belongs to the range.
		hours(id, "Painting", "15.Mar 2024 9:5", "1:30");
		hours(id, "Sanding", "20.Feb 2024 10:0", "2:45");
		Dialog log = hourLog();
		// The range runs from day 1 to day 31 of the same month.
		pickDate(log, R.id.view_img_from_picker, 1);
		pickDate(log, R.id.view_img_to_picker, 31);
		String from = ((TextView) log.findViewById(R.id.view_text_from_date)).getText().toString();
		assertTrue(from, from.startsWith("01.Mar 2024 "));

		click(log, R.id.view_btn_generate);
		// Generate starts a chooser whose EXTRA_INTENT is an ACTION_SEND mail with the CSV file
		// attached.
		Intent range = ((Intent) sent().getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals(Intent.ACTION_SEND, range.getAction());
		assertTrue(range.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Hours for Facade - 01.Mar 2024 "));
		// The CSV has a header line and one line per hours row in the range; the interval "1:30"
		// is split into the zero-padded "01" and "30", and the empty description is kept as "".
		assertEquals("\"Title\";\"Hours\";\"Minutes\";\"Description\";\"Date\"\n"
				+ "\"Painting\";\"01\";\"30\";\"\";\"15.Mar 2024 9:5\"\n", csv(range));
		assertTrue(range.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Total hours: 01:30"));

		// Send all ignores the range: its subject names no dates, its CSV holds the header and
		// both rows (three lines), and its total is 1:30 + 2:45 = 04:15.
		click(log, R.id.view_btn_send_all);
		Intent all = ((Intent) sent().getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals("Hours for Facade", all.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(3, csv(all).split("\n").length);
		assertTrue(all.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Total hours: 04:15"));

		click(log, R.id.view_btn_sms);
		// The SMS is an ACTION_VIEW intent with the mms-sms type, also wrapped in a chooser, and
		// its text is in the sms_body extra.
		Intent sms = ((Intent) sent().getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		String body = sms.getStringExtra("sms_body");
		// the SMS names the range and lists its hours only
		assertTrue(body, body.contains("Painting") && !body.contains("Sanding") && body.contains("Total hours: 01:30"));
	}

	@Test
	public void hourLogRangesTakeWholeDaysAndNoMailIsMadeWithoutItsCsvFile() throws Exception {
		String id = job("Facade", "active");
		// The entries fall just after midnight on day 1, late on day 2 and on day 3, so a range of
		// days 1 to 2 takes the first two only: 1:00 + 2:00 = 03:00.
		hours(id, "Priming", "01.Mar 2024 0:5", "1:0");
		hours(id, "Painting", "02.Mar 2024 23:30", "2:0");
		hours(id, "Sanding", "03.Mar 2024 8:0", "0:45");
		Dialog log = hourLog();
		pickDate(log, R.id.view_img_from_picker, 1);
		// the day after the from date is a valid end
		pickDate(log, R.id.view_img_to_picker, 2);
		// The from date is set to 00:00 and the to date to 23:59, so both end days count whole.
		assertEquals("01.Mar 2024 00:00", ((TextView) log.findViewById(R.id.view_text_from_date)).getText().toString());
		assertEquals("02.Mar 2024 23:59", ((TextView) log.findViewById(R.id.view_text_to_date)).getText().toString());

		// a file stands where the app's folder should be, so the CSV file cannot be made
		File blocked = new File(Environment.getExternalStorageDirectory(), "MalProff");
		assertTrue(blocked.createNewFile());
		click(log, R.id.view_btn_generate);
		// With no CSV file nothing is started; once the file is removed, the same button sends the
		// mail.
		assertNull(sent());
		blocked.delete();
		click(log, R.id.view_btn_generate);
		Intent range = ((Intent) sent().getParcelableExtra(Intent.EXTRA_INTENT));
		assertTrue(range.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Total hours: 03:00"));
	}

	@Test
	public void aResultForTheGroupWhileNoNoteScreenIsShownIsHandled() {
		JobGroup group = openJobs();
		// the left drawer's invoice inquiry takes a picture for the mail
		group.findViewById(R.id.txtInInq).performClick();
		// The dialog's accept button carries the id btnCall, and it asks the camera for a picture
		// through startActivityForResult.
		click(ShadowDialog.getLatestDialog(), R.id.btnCall);
		IntentForResult camera = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The result is handed to the group with an empty data intent.
		shadowOf(group).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		AppStart.idle();
		// The mail's first recipient is the invoice address, and the group does not finish while
		// handling the result.
		Intent mail = sent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("invoice@store.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertFalse(group.isFinishing());
	}

	/** The job of the right drawer's first row, opened from the main menu. */
	static JobGroup openFromDrawer() {
		// The row is bound fresh from the adapter, so the drawer list needs no layout before it is
		// clicked.
		row((ListView) AppStart.mainMenu().findViewById(R.id.mnuProjectListView), 0).performClick();
		return AppStart.next(JobGroup.class);
	}

	/** The notes of a category, from its row on the details shown. */
	static void category(JobGroup group, int category) {
		((LinearLayout) find(shown(group), R.id.noteListView)).getChildAt(category).performClick();
		// Opening a category's notes needs an idle before the group shows them.
		AppStart.idle();
	}

	/** The hour log of the drawer's first job, from its hours' mail button. */
	private static Dialog hourLog() {
		JobGroup group = openFromDrawer();
		// Index 2 is the Hours category in the order asserted in
		// jobDetailsShowNoteCountsAndEditAndArchiveSaveTheJob.
		category(group, 2);
		click(shown(group), R.id.btnEmail);
		return ShadowDialog.getLatestDialog();
	}

	/** A day of March 2024 picked in the hour log's date picker. */
	private static void pickDate(Dialog log, int picker, int day) {
		click(log, picker);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March.
		dialog.updateDate(2024, 2, day);
		// The positive button applies the date; the idle after it lets the hour log update its
		// date text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle();
	}

	static String csv(Intent mail) throws Exception {
		// The attachment is a file URI; its path is read back whole and decoded as UTF-8.
		Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		return new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8");
	}

	private JobGroup openJobs() {
		// btnProjecter opens the jobs home in a new JobGroup.
		AppStart.mainMenu().findViewById(R.id.btnProjecter).performClick();
		return AppStart.next(JobGroup.class);
	}

	/** JobEditDialog from the detail's Edit, saved with a new name and city. */
	private static void edit(JobDetailActivity detail, String name, String city) {
		click(detail, R.id.btnEdit);
		Dialog edit = ShadowDialog.getLatestDialog();
		((TextView) edit.findViewById(R.id.editJobName)).setText(name);
		((TextView) edit.findViewById(R.id.editCity)).setText(city);
		click(edit, R.id.btnNext);
		// A successful save closes the dialog.
		assertFalse(edit.isShowing());
	}

	/** The screen the group shows: the owner of the top view of its history. */
	static Activity shown(JobGroup group) {
		// The last view of the group's history is the top one; the context of its content view is
		// the screen that owns it.
		View top = group.history.get(group.history.size() - 1);
		return (Activity) top.findViewById(android.R.id.content).getContext();
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row view, so this works even when the
		// list has not laid out its rows.
		return list.getAdapter().getView(position, null, list);
	}

	static String job(String name, String status) {
		ProjectInfo p = new ProjectInfo();
		p.projectName = name;
		// For example "Facade" is stored at "Facade street 1" in Oslo for the customer Hansen.
		p.projectAddress = name + " street 1";
		p.projectCity = "Oslo";
		p.projectCustomer = "Hansen";
		p.projectStatus = status;
		// The job's id as addProject returns it, used by the other helpers and in the WHERE
		// clauses of rows.
		return Utils.getDataSource().addProject(p);
	}

	static void note(String job, String title) {
		NoteInfo n = new NoteInfo();
		n.projectID = job;
		n.noteName = title;
		// An empty note text; only the title matters to these tests.
		n.noteValue = "";
		Utils.getDataSource().addNote(n);
	}

	static void hours(String job, String title, String createdAt, String interval) {
		HourNoteInfo h = new HourNoteInfo();
		h.projectId = job;
		h.title = title;
		// The interval and created time are stored as the strings given, in the forms "1:30" and
		// "15.Mar 2024 9:5".
		h.desc = "";
		h.interval = interval;
		h.createAt = createdAt;
		Utils.getDataSource().addHourNote(h);
	}

	/** A view of the screen's own layout first (the drawers' job rows hold ids of the same name). */
	static View find(Activity a, int id) {
		// A screen without main_container, or whose main_container lacks the id, is searched as a
		// whole.
		View own = a.findViewById(R.id.main_container);
		View v = own == null ? null : own.findViewById(id);
		return v != null ? v : a.findViewById(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) find(a, id)).setText(text);
	}

	static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a button with no listener
		// fails here.
		assertTrue(find(a, id).performClick());
		AppStart.idle();
	}

	static void click(Dialog d, int id) {
		assertTrue(d.findViewById(id).performClick());
		AppStart.idle();
	}

	static Intent sent() {
		// Takes the next started intent off the application's queue; returns null when none is
		// left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next intent sent after background work, polled for up to 10 s. */
	static Intent awaitSent() {
		// Polls every 20 ms, idling the main looper between tries, and fails with "nothing was
		// sent" after 10 s.
		long end = System.currentTimeMillis() + 10000;
		Intent i;
		while ((i = sent()) == null && System.currentTimeMillis() < end) {
			AppStart.sleep(20);
			AppStart.idle();
		}
		assertNotNull("nothing was sent", i);
		return i;
	}

	static int rows(String sql, String... args) {
		Cursor c = Utils.getDataSource().database.rawQuery(sql, args);
		int n = c.getCount();
		// The cursor is closed once its count is read.
		c.close();
		return n;
	}
}
