/*
 * Checks the app's SQLite data layer through the one MalProffDataSource that Utils hands out after
 * the application has started under Robolectric. Each test writes rows with the source's add and
 * addOrUpdate methods, or with the JSON parsers on the product and supplier types. It then reads
 * them back through the source's own queries, or through raw SQL with the rows helper, which
 * prints a row's columns separated by spaces and ends each row with "|". The values, job, note and
 * rows helpers come from sibling test classes. The last test marks the file as version 1 and
 * starts the application again, so the upgrade has to keep the stored jobs, notes and stores.
 */
package com.quadeto.malproff;

import static com.quadeto.malproff.JobsTest.job;
import static com.quadeto.malproff.JobsTest.note;
import static com.quadeto.malproff.NotesTest.values;
import static com.quadeto.malproff.SyncTest.rows;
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
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.SubGroupInfo;
import com.quadeto.malproff.library.SubSubGroupInfo;
import com.quadeto.malproff.library.SupplierInfo;
import com.quadeto.malproff.library.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data layer as MalProffApplication sets it up at start. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Test
	public void startCopiesTheAssetDatabaseAndOpensIt() {
		// The cast holds because the runner builds MalProffApplication as the application. Its
		// start has already placed malproff.db in the app's database directory.
		MalProffApplication app = (MalProffApplication) RuntimeEnvironment.getApplication();
		File db = app.getDatabasePath("malproff.db");
		assertTrue(db.exists());

		MalProffDataSource ds = Utils.getDataSource();
		assertNotNull(ds);
		// Reading the public field gives the test the same open connection the data source uses,
		// so raw SQL sees exactly its rows.
		SQLiteDatabase database = ds.database;
		assertTrue(database.isOpen());
		// Version 2 is what the file carries after the start. The upgrade test lowers it to 1 to
		// force the upgrade path on the next start.
		assertEquals(2, database.getVersion());
		assertEquals(db.getAbsolutePath(), database.getPath());
		// tables the upgrade path would add are there, and the languages the sync maps to
		Cursor c = database.rawQuery("SELECT CODE FROM LANGUAGE ORDER BY ID", null);
		// Codes are read in ID order, each followed by a space, so the three language rows give
		// the string "en nb pl ".
		StringBuilder codes = new StringBuilder();
		while (c.moveToNext()) {
			codes.append(c.getString(0)).append(' ');
		}
		c.close();
		assertEquals("en nb pl ", codes.toString());
		// Language 1 is the id that the subgroup and sub-subgroup rows in a later test store as
		// LANGUAGEID "1".
		assertEquals(1, ds.getActiveLanguage());
		// Nothing is read from these queries. Compiling them fails with an exception if the table
		// or a named column is missing, so getting past them proves the schema has them.
		database.rawQuery("SELECT maincat_id, sub_subcat_id FROM SUBSUBGROUP", null).close();
		database.rawQuery("SELECT PRODUCT_NAME, EAN, PRODUCT_QUANTITY FROM PROJECTPRODUCT", null).close();
		// Every call returns the same instance rather than a new source.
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
		// addProject returns the new row's id as a String. Later steps put that id into SQL and
		// compare it with ProjectInfo.id.
		String id = ds.addProject(job);

		// The filter on TYPE finds the job, so projectStatus is stored in the TYPE column.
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
		// For the hour note, the interval "3:30" comes back in the path field of the first entry.
		assertEquals("3:30", ds.getHourNotes(id).get(0).path);

		// One row is deleted. The checks that follow show that the job's notes and hour notes go
		// with it.
		assertEquals(1, ds.deleteProject(id));
		assertEquals(0, ds.getProject("SELECT * FROM PROJECTS").size());
		assertEquals(0, ds.getNoteCount(id));
		assertEquals(0, ds.getHourNotes(id).size());
	}

	@Test
	public void productsAndSuppliersSentAgainUpdateTheirRowsAndTheParsersWriteEveryRow() throws Exception {
		MalProffDataSource ds = Utils.getDataSource();
		// the sync's upsert, then the same product again with a new price
		ds.addOrUpdateProductInfo(values("ITEMNUMBER", "100101", "NAME", "Veggmaling", "WHOLESALEPRICE", "149,50"), "100101");
		// The same key "100101" a second time updates the existing row instead of adding one, so
		// the table holds one row with price 159,00.
		ds.addOrUpdateProductInfo(values("ITEMNUMBER", "100101", "NAME", "Veggmaling", "WHOLESALEPRICE", "159,00"), "100101");
		assertEquals("100101 159,00|", rows("SELECT ITEMNUMBER, WHOLESALEPRICE FROM productinfo"));

		String product = "{'Varenummer':'100101','EAN':'7041234100107','Hovedgruppe':'10','Varenavn':'Veggmaling','Storrelse':'2,7',"
				+ "'Enhet':'L','Engrospris':'169,00','Tilbud':'0','pallerabatt':'0','Lev.nr':'101','subgroup':'1',"
				+ "'row_version_number':'3','sub_subgroup':'1'}";
		// The parser maps Varenummer to ITEMNUMBER and Engrospris to WHOLESALEPRICE and upserts by
		// item number. The row count stays at one and the price becomes 169,00.
		ProductInfo.parseProductInfo(new JSONArray("[" + product + "]"), RuntimeEnvironment.getApplication());
		assertEquals("100101 169,00|", rows("SELECT ITEMNUMBER, WHOLESALEPRICE FROM productinfo"));

		SupplierInfo.parseSupplierInfo(new JSONArray("[{'Lev_Nr':'101','leverandorer':'Nordlys Maling AS','nett':'','mail':'','telefon':'22101010'},"
				+ "{'Lev_Nr':'102','leverandorer':'Penselverket AS','nett':'','mail':'','telefon':'55202020'}]"), RuntimeEnvironment.getApplication());
		// Each JSON object becomes its own row keyed by Lev_Nr, with telefon stored as telephone.
		assertEquals("101 22101010|102 55202020|", rows("SELECT levnr, telephone FROM supplierinfo ORDER BY levnr"));
	}

	@Test
	public void subgroupListsCountTheirProductsAndShowEverySubSubgroup() {
		MalProffDataSource ds = Utils.getDataSource();
		for (String s : "10,1,Interior paint;10,2,Exterior paint".split(";")) {
			String[] f = s.split(",");
			// Each entry splits into main group, subgroup and name. The key arguments are language
			// "1" and those two group numbers.
			ds.addOrUpdateSubCategory(values("HG", f[0], "UG", f[1], "NAVN", f[2], "LANGUAGEID", "1"), "1", f[0], f[1]);
		}
		for (String s : "10,1,1,Walls;10,1,2,Ceilings;10,2,3,Woodwork".split(";")) {
			String[] f = s.split(",");
			ds.addOrUpdateSubSubCategory(values("maincat_id", f[0], "subcat_id", f[1], "sub_subcat_id", f[2], "cat_name", f[3],
					"LANGUAGEID", "1"), "1", f[0], f[1], f[2]);
		}
		ds.addOrUpdateSupplierInfo(values("levnr", "101", "leverandorer", "Nordlys Maling AS"), "101");
		// Two products go under subgroup 1 (one each in sub-subgroups 1 and 2) and one under
		// subgroup 2. All of them are in main group 10 with supplier 101.
		for (String s : "100101,1,1,Veggmaling Hvit;100102,1,2,Takmaling Hvit;100201,2,3,Dekkbeis".split(";")) {
			String[] f = s.split(",");
			ds.addOrUpdateProductInfo(values("ITEMNUMBER", f[0], "MAINGROUP", "10", "SUBGROUP", f[1], "SUBSUBGROUP", f[2], "NAME", f[3],
					"LEVNR", "101"), f[0]);
		}

		// a search with no main group chosen
		StringBuilder found = new StringBuilder();
		// Main group 0 means no main group filter. "maling" matches Veggmaling Hvit and Takmaling
		// Hvit, both in subgroup 1, which gives Interior paint a count of 2. Dekkbeis does not
		// match, so Exterior paint is left out.
		for (SubGroupInfo g : ds.searchSubgroupProduct("maling", 0)) {
			found.append(g.NAVN).append(' ').append(g.TOTALPRO).append('|');
		}
		assertEquals("Interior paint 2|", found.toString());
		// a supplier's sub-subgroups within a subgroup, without and with a main group and a search
		assertEquals("Walls 1|Ceilings 1|", names(ds.getSubSubGroupBySupplier("", 101, 10, 1)));
		// The search text "Dekkbeis" in subgroup 2 leaves only Woodwork, which holds that one
		// product.
		assertEquals("Woodwork 1|", names(ds.getSubSubGroupBySupplierAndProductCategory("Dekkbeis", 101, 10, 2)));
	}

	@Test
	public void anUpgradeFromTheFirstVersionKeepsEachJobWithItsNotesAndTheStores() {
		MalProffDataSource ds = Utils.getDataSource();
		// job returns the stored id. The first job is deleted before the restart, so only the
		// second job and its note should survive it.
		String first = job("Facade Storgata 5", "active");
		String second = job("Fence Bakkeveien 2", "active");
		note(second, "Primer");
		ds.deleteProject(first);
		ds.addOrUpdateStore(values("STOREID", "1", "CITY", "Oslo"), "1");

		// the app starts again on a file written by the first version
		ds.database.setVersion(1);
		// The connection is closed before onCreate runs again, so the restart opens the file
		// afresh and sees version 1. idle runs the queued start work before anything is read.
		ds.closeOnce();
		RuntimeEnvironment.getApplication().onCreate();
		AppStart.idle();

		// The source is fetched again after the restart instead of reusing the one closed above.
		ds = Utils.getDataSource();
		ArrayList<ProjectInfo> jobs = ds.getProject("SELECT * FROM PROJECTS");
		assertEquals(1, jobs.size());
		assertEquals(second, jobs.get(0).id);
		assertEquals("Fence Bakkeveien 2", jobs.get(0).projectName);
		assertEquals(1, ds.getNoteCount(second));
		assertEquals("1 Oslo|", rows("SELECT STOREID, CITY FROM storeinfo"));
	}

	/**
	 * Formats each sub-subgroup as "name count|" so that a whole list can be compared as one
	 * string.
	 */
	private static String names(ArrayList<SubSubGroupInfo> list) {
		StringBuilder out = new StringBuilder();
		for (SubSubGroupInfo g : list) {
			out.append(g.subCatName).append(' ').append(g.TOTALPRO).append('|');
		}
		return out.toString();
	}

}
