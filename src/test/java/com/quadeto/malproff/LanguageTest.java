/*
 * Tests of the main menu's language flags: each flag stores a language code, the confirm dialog
 * finishes the menu, and the next menu, its drawers and the product group's category list then
 * come up in the chosen language, with the matching LANGUAGE row marked active. Setup seeds one
 * main category per language, all under the same key, and one product in that group, so the
 * category list shows the seeded name in whichever language is active. activeLanguage reads back
 * which LANGUAGE rows are active, and categories polls until the background category load has
 * filled the list.
 */
package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 12: choosing Norwegian, English or Polish on the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	/**
	 * Set in start before each test.
	 */
	private Application app;
	private MalProffDataSource ds;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		PreferenceData.setFirstTimeAccess(app, false);
		ds = Utils.getDataSource();
		// one category in each language (LANGUAGE ids 1 en, 2 nb, 3 pl) and a product in it
		String[] names = { "Paint", "Maling", "Farby" };
		// l from 0 to 2 gives LANGUAGEID 1, 2 and 3 and the names Paint, Maling and Farby, all
		// under key "10" at level 1.
		for (int l = 0; l < 3; l++) {
			ContentValues v = new ContentValues();
			v.put("CATEGORYNAME", names[l]);
			v.put("CATEGORYKEY", "10");
			v.put("CATEGORYLEVEL", 1);
			v.put("LANGUAGEID", l + 1);
			ds.addOrUpdateMainCategory(v, String.valueOf(l + 1), "10");
		}
		ContentValues p = new ContentValues();
		// The product is placed in main group "10", the key of the seeded categories.
		p.put("ITEMNUMBER", "100101");
		p.put("EAN", "7041234100107");
		p.put("MAINGROUP", "10");
		p.put("SUBGROUP", "1");
		p.put("NAME", "Veggmaling");
		p.put("LEVNR", "101");
		ds.addOrUpdateProductInfo(p, "100101");
	}

	private String activeLanguage() {
		Cursor c = ds.database.rawQuery("SELECT CODE FROM LANGUAGE WHERE ISACTIVE = 1", null);
		StringBuilder codes = new StringBuilder();
		while (c.moveToNext()) {
			// Codes of all active rows are concatenated, so one active language yields just its
			// code, such as "en".
			codes.append(c.getString(0));
		}
		c.close();
		return codes.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtName)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the category list HomeActivity loads in the background and returns it. */
	private static ListView categories(ProductGroup group) {
		HomeActivity home = (HomeActivity) group.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) home.findViewById(R.id.productListView);
		// Polls every 20 ms for up to 10 s; after that the list is returned even if it still has
		// no adapter.
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter() == null && System.currentTimeMillis() < end) {
			AppStart.sleep(20);
			AppStart.idle();
		}
		return list;
	}

	@Test
	public void eachLanguageChosenShowsOnTheNextStartAndBecomesTheActiveLanguage() {
		MainActivity main = AppStart.mainMenu();
		// Before any choice the menu shows English.
		assertEquals("Products", text(main, R.id.btnProducter));
		int[] flags = { R.id.btnNor, R.id.btnPol, R.id.btnEng };
		// Flags and codes pair by index: Norwegian 100, Polish 300 and English 200; the order nb,
		// pl, en makes every pass change the language.
		int[] codes = { 100, 300, 200 };
		String[][] expected = { { "nb", "Produkter", "Kundeservice", "Favoritter", "Maling" },
				{ "pl", "Produkty", "Obsługa klienta", "Ulubione", "Farby" },
				{ "en", "Products", "Customer support", "Favourites", "Paint" } };
		for (int l = 0; l < 3; l++) {
			main.findViewById(flags[l]).performClick();
			// The code is stored on the flag's tap, before the dialog is confirmed.
			assertEquals(codes[l], PreferenceData.getCurrentLanguage(app));
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.btnOk).performClick();
			assertFalse(dialog.isShowing());
			// Ok closes the dialog and finishes the menu, and the menu started next shows the new
			// language.
			assertTrue(main.isFinishing());

			main = AppStart.mainMenu();
			String[] e = expected[l];
			assertEquals(e[1], text(main, R.id.btnProducter));
			assertEquals(e[2], text(main, R.id.txtCustomerSupport));
			main.findViewById(R.id.btnProducter).performClick();
			ProductGroup group = AppStart.next(ProductGroup.class);
			// The active LANGUAGE row changes once the product group has been opened.
			assertEquals(e[0], activeLanguage());
			ListView list = categories(group);
			// Row 0 holds the favourites label and row 2 the seeded category in the chosen
			// language.
			assertEquals(3, list.getAdapter().getCount());
			assertEquals(e[3], row(list, 0));
			assertEquals(e[4], row(list, 2));
			assertEquals(e[2], text(group, R.id.txtCustomerSupport));
		}
	}

	@Test
	public void aNewProcessShowsTheStoredLanguageInTheDrawersAndTheGroupsScreens() {
		// the choice stored before the app's process ended
		PreferenceData.setCurrentLanguage(app, 300);
		MainActivity main = AppStart.mainMenu();
		assertEquals("Produkty", text(main, R.id.btnProducter));
		assertEquals("Obsługa klienta", text(main, R.id.txtCustomerSupport));
		assertEquals("Nowe zlecenie", text(main, R.id.mnuBtnNewJob));
		// The drawer's products entry opens the same product group as the menu button.
		main.findViewById(R.id.txtProducts).performClick();
		ProductGroup group = AppStart.next(ProductGroup.class);
		assertEquals("Obsługa klienta", text(group, R.id.txtCustomerSupport));
		assertEquals("Ulubione", row(categories(group), 0));
		assertEquals("Farby", row(categories(group), 2));
		assertEquals("pl", activeLanguage());
	}

	@Test
	public void closingTheDialogKeepsTheMenuAsItWas() {
		MainActivity main = AppStart.mainMenu();
		main.findViewById(R.id.btnPol).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Change language", text(dialog, R.id.tvPopupTitle));
		// btnClose dismisses without saving: the menu stays open, English strings stay in force
		// and en stays active.
		dialog.findViewById(R.id.btnClose).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		assertEquals("Products", text(main, R.id.btnProducter));
		assertEquals("Products", app.getString(R.string.products));
		assertEquals("en", activeLanguage());
	}
}
