package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.quadeto.malproff.app.MalProffApplication;
import com.quadeto.malproff.library.HourNoteInfo;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data layer as MalProffApplication sets it up at start. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Test
	public void startCopiesTheAssetDatabaseAndOpensIt() {
		MalProffApplication app = (MalProffApplication) RuntimeEnvironment.getApplication();
		File db = app.getDatabasePath("malproff.db");
		assertTrue(db.exists());

		MalProffDataSource ds = Utils.getDataSource();
		assertNotNull(ds);
		SQLiteDatabase database = ds.database;
		assertTrue(database.isOpen());
		assertEquals(2, database.getVersion());
		assertEquals(db.getAbsolutePath(), database.getPath());
		// tables the upgrade path would add are there, and the languages the sync maps to
		Cursor c = database.rawQuery("SELECT CODE FROM LANGUAGE ORDER BY ID", null);
		StringBuilder codes = new StringBuilder();
		while (c.moveToNext()) {
			codes.append(c.getString(0)).append(' ');
		}
		c.close();
		assertEquals("en nb pl ", codes.toString());
		assertEquals(1, ds.getActiveLanguage());
		database.rawQuery("SELECT maincat_id, sub_subcat_id FROM SUBSUBGROUP", null).close();
		database.rawQuery("SELECT PRODUCT_NAME, EAN, PRODUCT_QUANTITY FROM PROJECTPRODUCT", null).close();
		assertSame(ds, Utils.getDataSource());
	}

	@Test
	public void jobWithNotesIsWrittenAndReadBackAndDeletedWithItsNotes() {
		MalProffDataSource ds = Utils.getDataSource();
		ProjectInfo job = new ProjectInfo();
		job.projectName = "Facade Storgata 5";
		job.projectCustomer = "Hansen";
		job.projectAddress = "Storgata 5";
		job.projectCity = "Oslo";
		job.projectStatus = "active";
		String id = ds.addProject(job);

		ArrayList<ProjectInfo> active = ds.getProject("SELECT * FROM PROJECTS WHERE TYPE = 'active'");
		assertEquals(1, active.size());
		assertEquals(id, active.get(0).id);
		assertEquals("Facade Storgata 5", active.get(0).projectName);
		assertEquals("Oslo", active.get(0).projectCity);

		NoteInfo note = new NoteInfo();
		note.projectID = id;
		note.noteType = "text";
		note.noteName = "Primer";
		note.noteValue = "Two coats on the north wall";
		assertTrue(ds.addNote(note));
		HourNoteInfo hours = new HourNoteInfo();
		hours.projectId = id;
		hours.title = "Sanding";
		hours.interval = "3:30";
		hours.createAt = "01.Dec 2026 8:0";
		ds.addHourNote(hours);

		ArrayList<NoteInfo> notes = ds.getNotes("SELECT * FROM NOTES WHERE PROJECTROWID=" + id);
		assertEquals(1, notes.size());
		assertEquals("Primer", notes.get(0).noteName);
		assertEquals("Two coats on the north wall", notes.get(0).noteValue);
		assertEquals(1, ds.getNoteCount(id));
		assertEquals("3:30", ds.getHourNotes(id).get(0).path);

		assertEquals(1, ds.deleteProject(id));
		assertEquals(0, ds.getProject("SELECT * FROM PROJECTS").size());
		assertEquals(0, ds.getNoteCount(id));
		assertEquals(0, ds.getHourNotes(id).size());
	}
}
