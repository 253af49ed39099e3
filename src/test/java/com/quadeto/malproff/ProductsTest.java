/*
 * Robolectric tests drive the product catalogue screens that the main menu's Products button opens
 * inside a ProductGroup. Before each test a fixed catalogue of categories, sub-groups,
 * sub-sub-groups, suppliers and products is written to the data source, and then the group is
 * opened. The helpers always act on whichever child the group's LocalActivityManager shows now.
 * settle waits for that screen's background load, rows and clickRow read or tap rows through the
 * list adapter, and openProduct chains four taps down to a product. The tests then check row
 * names, navigation texts, dialogs, started intents and logged network requests.
 */
package com.quadeto.malproff;

import static com.quadeto.malproff.NotesTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.FavouriteProdListActivity;
import com.quadeto.malproff.tabactivity.PDFViewActivity;
import com.quadeto.malproff.tabactivity.ProductActivity;
import com.quadeto.malproff.tabactivity.ProductListActivity;
import com.quadeto.malproff.tabactivity.SubGroup;
import com.quadeto.malproff.tabactivity.SubSubGroup;
import com.quadeto.malproff.tabactivity.SupplierListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6: the product catalogue in ProductGroup, from the main menu's Products button. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {


	/**
	 * Set in openProducts. Every helper that calls current() reads the screen through this group,
	 * so it must be set before any navigation.
	 */
	private ProductGroup group;
	/** The list openProduct passed. */
	private ProductListActivity productList;

	@Before
	public void openProducts() {
		// The first start is marked as done before the menu is built, as StartApp does, so the
		// menu opens straight away.
		PreferenceData.setFirstTimeAccess(RuntimeEnvironment.getApplication(), false);
		// The catalogue is written before any screen exists, so the first load of every list
		// already sees it.
		catalogue();
		MainActivity main = AppStart.mainMenu();
		main.findViewById(R.id.btnProducter).performClick();
		// The ProductGroup that the click started becomes the root for current() and for the back
		// presses in the tests.
		group = AppStart.next(ProductGroup.class);
	}

	/** The server's English catalogue as the Sync tasks write it; besides, Paint's Norwegian name and an empty category. */
	private static void catalogue() {
		// Each main category entry is "key name language", split on spaces, so names can hold no
		// space. "10 Maling 2" adds Paint's key in language 2, and "40 Ladders 1" gets no
		// products; the home list expects neither of them.
		MalProffDataSource ds = Utils.getDataSource();
		for (String m : "10 Paint 1,20 Tools 1,30 Fillers 1,10 Maling 2,40 Ladders 1".split(",")) {
			String[] f = m.split(" ");
			ds.addOrUpdateMainCategory(values("CATEGORYNAME", f[1], "CATEGORYKEY", f[0], "CATEGORYLEVEL", "1", "LANGUAGEID", f[2]), f[2], f[0]);
		}
		// Each entry is "main,sub,name" in language 1. For example "20,3,Brushes" becomes
		// sub-group 3 under Tools (key 20).
		for (String s : "10,1,Interior paint;10,2,Exterior paint;20,3,Brushes;20,4,Rollers;30,5,Filler".split(";")) {
			String[] f = s.split(",");
			ds.addOrUpdateSubCategory(values("HG", f[0], "UG", f[1], "NAVN", f[2], "LANGUAGEID", "1", "VERSION", "2"), "1", f[0], f[1]);
		}
		// Each entry is "main,sub,sub-sub,name". "20,3,4,Flat brushes" nests under Tools and
		// Brushes and holds both flat brushes.
		for (String s : "10,1,1,Walls;10,1,2,Ceilings;10,2,3,Woodwork;20,3,4,Flat brushes;20,4,5,Paint rollers;30,5,6,Lightweight filler".split(";")) {
			String[] f = s.split(",");
			ds.addOrUpdateSubSubCategory(values("maincat_id", f[0], "subcat_id", f[1], "sub_subcat_id", f[2], "cat_name", f[3],
					"LANGUAGEID", "1", "VERSION", "2"), "1", f[0], f[1], f[2]);
		}
		// Suppliers are split on "|", which is escaped because split takes a regex and a bare |
		// would match the empty string. Fields are split on ";" as number, name, web, mail and
		// phone. The number is the key that each product's last field refers to.
		for (String s : ("101;Nordlys Maling AS;www.nordlys-maling.example;post@nordlys-maling.example;22101010|"
				+ "102;Penselverket AS;www.penselverket.example;ordre@penselverket.example;55202020|"
				+ "103;Fjordsparkel AS;www.fjordsparkel.example;kundeservice@fjordsparkel.example;73303030").split("\\|")) {
			String[] f = s.split(";");
			ds.addOrUpdateSupplierInfo(values("levnr", f[0], "leverandorer", f[1], "nett", f[2], "mail", f[3], "telephone", f[4]), f[0]);
		}
		// The group keys of each product fix the counts the tests expect. 100101 and 100102 both
		// sit under Paint and Interior paint, giving "Interior paint (2)", and 100201 alone gives
		// "Exterior paint (1)".
		product("100101;7041234100107;10;1;1;Veggmaling Helmatt Hvit;2,7;L;149,50;101");
		product("100102;7041234100206;10;1;2;Takmaling Supermatt Hvit;2,7;L;189,00;101");
		product("100201;7041234100305;10;2;3;Dekkbeis Rød;10;L;899,00;101");
		product("200301;7041234200104;20;3;4;Flat pensel 50 mm;1;stk;59,90;102");
		product("200302;7041234200203;20;3;4;Flat pensel 75 mm;1;stk;79,90;102");
		product("200401;7041234200302;20;4;5;Malerrulle 18 cm;1;stk;99,00;102");
		product("300501;7041234300101;30;5;6;Lettsparkel 0,5 L;0,5;L;69,00;103");
		product("300502;7041234300200;30;5;6;Lettsparkel 3 L;3;L;229,00;103");
	}

	/** item;EAN;main;sub;sub-sub;name;size;unit;price;supplier */
	private static void product(String row) {
		// Fields are split on ";" because sizes and prices use a comma as the decimal mark. For
		// example "2,7" and "149,50" stay whole. An empty EAN such as "900000;;30" gives an empty
		// second field.
		String[] f = row.split(";");
		Utils.getDataSource().addOrUpdateProductInfo(values("ITEMNUMBER", f[0], "EAN", f[1], "MAINGROUP", f[2], "SUBGROUP", f[3],
				"SUBSUBGROUP", f[4], "NAME", f[5], "SUREFACEAREA", f[6], "UNIT", f[7], "WHOLESALEPRICE", f[8], "LEVNR", f[9],
				"OFFER", "0", "PALLETREBATE", "0", "ROWVERSIONNUMBER", "2", "VENDORS", "", "ONLINE", "", "MAIL", ""), f[0]);
	}

	/**
	 * Navigation replaces the current child, so callers fetch this again after each click instead
	 * of keeping an old screen.
	 */
	private Activity current() {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper until the screen's background load has posted and hidden its spinner. */
	private static void settle(Activity screen) {
		// The first sleep and idle let the background load run and post before the spinner is
		// checked. The second pair flushes anything that was posted after the spinner was hidden.
		// The screen must hold a view with the progress id, or the wait fails with a null view.
		AppStart.sleep(30);
		AppStart.idle();
		AppStart.waitFor(() -> screen.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		AppStart.sleep(30);
		AppStart.idle();
	}

	private static String rows(Activity screen) {
		// Rows are built through the adapter's getView rather than read from laid-out children, so
		// rows outside the viewport are counted too. A screen with no adapter gives "[]". The
		// result is List.toString, for example "[Walls (1), Ceilings (1)]".
		settle(screen);
		ListView list = (ListView) screen.findViewById(R.id.productListView);
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)).getText().toString());
		}
		return out.toString();
	}

	private static void clickRow(Activity screen, int position) {
		settle(screen);
		ListView list = (ListView) screen.findViewById(R.id.productListView);
		// A row view that the adapter wired with its own click listener is clicked directly. Any
		// other row goes through performItemClick, with the position also used as the id.
		View row = list.getAdapter().getView(position, null, list);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, position, position);
		}
		// Idling runs the screen switch that the click posted, so current() afterwards returns the
		// new screen.
		AppStart.idle();
	}

	private static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.etProductSearch)).setText(text);
		// Only the main thread is idled here. rows() then waits for the filtered load.
		AppStart.idle();
	}

	/** Types a search and taps a shown row while the search runs, before its rows are shown. */
	private static void typeAndTap(Activity screen, String text, int position) {
		ListView list = (ListView) screen.findViewById(R.id.productListView);
		// The row is taken from the laid-out children before typing, so the tap hits the row as it
		// was shown. For example, on [Walls, Ceilings] the search "tak" would leave only Ceilings,
		// yet row 0 is still Walls, and the tests expect Walls to open.
		View row = list.getChildAt(position);
		((EditText) screen.findViewById(R.id.etProductSearch)).setText(text);
		// the search has run in the background; the main thread has not shown its rows yet
		AppStart.sleep(500);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, position, position);
		}
		// This idle runs both the posted search result and the tap's navigation.
		AppStart.idle();
	}

	/** Home > category > sub-group > sub-sub-group > product, by row positions. */
	private ProductActivity openProduct(int category, int sub, int subSub, int product) {
		// Adding 2 skips the Favourites and Show by supplier rows that head the home list, so
		// category 0 is Paint and category 2 is Fillers.
		clickRow(current(), category + 2);
		clickRow(current(), sub);
		clickRow(current(), subSub);
		productList = (ProductListActivity) current();
		clickRow(productList, product);
		return (ProductActivity) current();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity screen) {
		// The tests use attachment of the decor view to tell which screen a back press returned
		// to.
		return screen.getWindow().getDecorView().isAttachedToWindow();
	}

	private static Intent startedIntent() {
		// getNextStartedActivity removes the intent it returns, so consecutive calls give
		// consecutive started intents. A test fails here if nothing was started.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started", started);
		return started;
	}

	/** The first request to this host and path logged after mark (other tests log too). */
	private static JsonObject request(long mark, String host, String path) {
		// Entries logged after the mark are scanned in order, and host and path must match
		// exactly. The mark keeps requests from earlier steps or other tests out.
		for (JsonObject line : AppStart.requests(mark)) {
			if (host.equals(line.get("host").getAsString()) && path.equals(line.get("path").getAsString())) {
				return line;
			}
		}
		throw new AssertionError("no request to " + host + path);
	}

	@Test
	public void categoriesOfTheActiveLanguageThatHoldProductsFollowFavouritesAndSuppliers() {
		HomeActivity home = (HomeActivity) current();
		// Ladders (no products) and Maling (language 2) are absent. "pensel" matches only the two
		// brushes under Tools, and the two fixed rows stay even when nothing matches.
		assertEquals("[Favourites, Show by supplier, Paint, Tools, Fillers]", rows(home));
		search(home, "pensel");
		assertEquals("[Favourites, Show by supplier, Tools]", rows(home));
		search(home, "no such product");
		assertEquals("[Favourites, Show by supplier]", rows(home));
	}

	@Test
	public void browseDownToAProductWithCountsAndSearchAndBackUp() {
		HomeActivity home = (HomeActivity) current();
		clickRow(home, 2);
		SubGroup sub = (SubGroup) current();
		assertEquals("Paint", text(sub, R.id.tvNavigationText));
		assertEquals("[Interior paint (2), Exterior paint (1)]", rows(sub));
		// "tak" matches only Takmaling Supermatt Hvit, so Interior paint drops to (1) and Exterior
		// paint disappears.
		search(sub, "tak");
		assertEquals("[Interior paint (1)]", rows(sub));
		clickRow(sub, 0);
		SubSubGroup subSub = (SubSubGroup) current();
		assertEquals("Paint > Interior paint", text(subSub, R.id.tvNavigationText));
		assertEquals("[Ceilings (1)]", rows(subSub));
		// Cancel clears the search on the sub-sub-group screen only. The sub-group screen keeps
		// its "tak" filter, as the later check after going back shows.
		subSub.findViewById(R.id.btnCancel).performClick();
		assertEquals("[Walls (1), Ceilings (1)]", rows(subSub));
		clickRow(subSub, 0);
		ProductListActivity list = (ProductListActivity) current();
		assertEquals("Paint > Interior paint > Walls", text(list, R.id.tvNavigationText));
		assertEquals("[Veggmaling Helmatt Hvit]", rows(list));
		ListView listView = (ListView) list.findViewById(R.id.productListView);
		View row = listView.getAdapter().getView(0, null, listView);
		// The size and unit are joined by a space, and the stored price keeps its comma with " kr"
		// added.
		assertEquals("2,7 L", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());
		assertEquals("149,50 kr", ((TextView) row.findViewById(R.id.txtPrice)).getText().toString());

		list.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(subSub));
		assertEquals("[Walls (1), Ceilings (1)]", rows(subSub));
		subSub.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(sub));
		assertEquals("[Interior paint (1)]", rows(sub));
		sub.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(home));
		home.findViewById(R.id.btnBack).performClick();
		// Back on the home screen finishes the whole group, not just its child.
		assertTrue(group.isFinishing());
	}

	@Test
	public void aRowTappedWhileASearchRunsOpensTheRowShown() {
		clickRow(current(), 2);
		SubGroup sub = (SubGroup) current();
		clickRow(sub, 0);
		assertEquals("[Walls (1), Ceilings (1)]", rows(current()));
		// The tap opens Walls, the row shown before the search, not Ceilings, which the search
		// left.
		typeAndTap(current(), "tak", 0);
		assertEquals("Paint > Interior paint > Walls", text(current(), R.id.tvNavigationText));
		// Two back presses go from the product list to the sub-sub-groups and then to the
		// sub-groups, whose list is unfiltered because no search was typed there.
		group.onBackPressed();
		group.onBackPressed();
		assertEquals("[Interior paint (2), Exterior paint (1)]", rows(sub));
		// "dekk" would leave only Exterior paint, but the tapped row 0 was Interior paint.
		typeAndTap(sub, "dekk", 0);
		assertEquals("Paint > Interior paint", text(current(), R.id.tvNavigationText));
		group.onBackPressed();
		group.onBackPressed();
		// The home screen is looked up by the id it was started under, because no earlier
		// reference to it was kept.
		Activity home = group.getLocalActivityManager().getActivity("HomeActivity");

		clickRow(home, 1);
		// The suppliers are listed by name, not in the order they were added, so supplier 103
		// comes first.
		assertEquals("[Fjordsparkel AS, Nordlys Maling AS, Penselverket AS]", rows(current()));
		typeAndTap(current(), "pensel", 0);
		assertEquals("Show by supplier > Fjordsparkel AS", text(current(), R.id.tvNavigationText));
		group.onBackPressed();
		group.onBackPressed();

		// The favourite is stored directly through the data source, so this step does not depend
		// on the product screen.
		Utils.getDataSource().addToFavourite("100101");
		clickRow(home, 0);
		assertEquals("[Veggmaling Helmatt Hvit]", rows(current()));
		typeAndTap(current(), "pensel", 0);
		assertEquals("Veggmaling Helmatt Hvit", text(current(), R.id.txtProductName));
	}

	@Test
	public void bySupplierBrowsesOneSuppliersProducts() {
		clickRow(current(), 1);
		SupplierListActivity suppliers = (SupplierListActivity) current();
		assertEquals("[Fjordsparkel AS, Nordlys Maling AS, Penselverket AS]", rows(suppliers));
		// Position 2 is supplier 102, whose products lie only under Tools: two in Brushes and one
		// in Rollers.
		clickRow(suppliers, 2);
		SubGroup sub = (SubGroup) current();
		assertEquals("Show by supplier > Penselverket AS", text(sub, R.id.tvNavigationText));
		assertEquals("Filtered on Penselverket AS", text(sub, R.id.tvFilterdOn));
		assertEquals("[Brushes (2), Rollers (1)]", rows(sub));
		// The remove-filter link stays hidden when the filter comes from the supplier route.
		assertEquals(View.GONE, sub.findViewById(R.id.tvRemoveFilter).getVisibility());
		clickRow(sub, 0);
		assertEquals("[Flat brushes (2)]", rows(current()));
		clickRow(current(), 0);
		assertEquals("[Flat pensel 50 mm, Flat pensel 75 mm]", rows(current()));
	}

	@Test
	public void filterBarPicksASupplierForTheListAndRemoveFilterClearsIt() {
		// Home position 4 is Fillers, followed by its only sub-group and its only sub-sub-group.
		clickRow(current(), 4);
		clickRow(current(), 0);
		SubSubGroup subSub = (SubSubGroup) current();
		clickRow(subSub, 0);
		ProductListActivity list = (ProductListActivity) current();
		assertEquals("[Lettsparkel 0,5 L, Lettsparkel 3 L]", rows(list));
		assertEquals("Show by supplier", text(list, R.id.tvFilterdOn));

		list.findViewById(R.id.llFilteredOn).performClick();
		SupplierListActivity suppliers = (SupplierListActivity) current();
		// The filter bar lists only the suppliers of the products shown, and here both products
		// belong to supplier 103.
		assertEquals("[Fjordsparkel AS]", rows(suppliers));
		clickRow(suppliers, 0);
		ProductListActivity filtered = (ProductListActivity) current();
		assertEquals("Filtered on Fjordsparkel AS", text(filtered, R.id.tvFilterdOn));
		assertEquals("[Lettsparkel 0,5 L, Lettsparkel 3 L]", rows(filtered));
		assertEquals(View.VISIBLE, filtered.findViewById(R.id.tvRemoveFilter).getVisibility());

		filtered.findViewById(R.id.tvRemoveFilter).performClick();
		assertEquals("Show by supplier", text(filtered, R.id.tvFilterdOn));
		assertEquals("[Lettsparkel 0,5 L, Lettsparkel 3 L]", rows(filtered));
		assertEquals(View.GONE, filtered.findViewById(R.id.tvRemoveFilter).getVisibility());
		// the supplier list left the history: back returns to the sub-sub-groups
		filtered.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(subSub));
	}

	@Test
	public void allProductsLoadAHundredAtATimeAsTheListScrolls() {
		for (int i = 0; i < 150; i++) {
			// The 150 added rows plus the 8 catalogue products make 158. Zero padding such as "Zz
			// item 007" makes name order match number order, and all the added rows have an empty
			// EAN and supplier 103.
			product((900000 + i) + ";;30;5;6;" + String.format("Zz item %03d", i) + ";1;stk;10,00;103");
		}
		HomeActivity home = (HomeActivity) current();
		search(home, "pensel");
		home.findViewById(R.id.btnSearchAllProd).performClick();
		AllProductActivity all = (AllProductActivity) current();
		assertEquals("[Flat pensel 50 mm, Flat pensel 75 mm]", rows(all));

		// Cancel clears the "pensel" search, so the list reloads every product.
		all.findViewById(R.id.btnCancel).performClick();
		ListView list = (ListView) all.findViewById(R.id.productListView);
		settle(all);
		// Only the first 100 products load. Selecting row 99, the last loaded row, loads the
		// remaining 58, for a total of 158.
		assertEquals(100, list.getAdapter().getCount());
		list.setSelection(99);
		settle(all);
		assertEquals(158, list.getAdapter().getCount());
		assertTrue(rows(all).endsWith(", Zz item 149]"));

		search(all, "no such product");
		assertEquals("[]", rows(all));
		search(all, "lettsparkel");
		assertEquals("[Lettsparkel 0,5 L, Lettsparkel 3 L]", rows(all));
	}

	@Test
	public void favouritesAreAddedAndRemovedOnTheProductScreenAndListed() {
		// Positions 0, 0, 0, 0 lead to Paint, Interior paint, Walls and then Veggmaling Helmatt
		// Hvit.
		ProductActivity product = openProduct(0, 0, 0, 0);
		Button fav = (Button) product.findViewById(R.id.btnFavourites);
		assertEquals(product.getString(R.string.addtofavourites), fav.getText().toString());
		// The first tap adds the favourite and shows a dialog, and only after the dialog is closed
		// does the button read "remove".
		fav.performClick();
		Dialog added = ShadowDialog.getLatestDialog();
		assertEquals(product.getString(R.string.addedtofavorite), text(added, R.id.tvLine1));
		added.findViewById(R.id.btnClose).performClick();
		assertEquals(product.getString(R.string.removefromfavourites), fav.getText().toString());

		// back from the product, its list, the sub-sub-groups and the sub-groups
		for (int i = 0; i < 4; i++) {
			group.onBackPressed();
		}
		clickRow(group.getLocalActivityManager().getActivity("HomeActivity"), 0);
		FavouriteProdListActivity favourites = (FavouriteProdListActivity) current();
		assertEquals("[Veggmaling Helmatt Hvit]", rows(favourites));

		clickRow(favourites, 0);
		product = (ProductActivity) current();
		fav = (Button) product.findViewById(R.id.btnFavourites);
		assertEquals(product.getString(R.string.removefromfavourites), fav.getText().toString());
		// Removing asks first. Yes then shows a success dialog and switches the button text back.
		fav.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(product.getString(R.string.lt_remove_favourite_question), text(confirm, R.id.tvLine1));
		confirm.findViewById(R.id.btnYes).performClick();
		assertEquals(product.getString(R.string.removeproductasfavoritesuccessfull), text(ShadowDialog.getLatestDialog(), R.id.tvLine1));
		assertEquals(product.getString(R.string.addtofavourites), fav.getText().toString());

		product.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(favourites));
		// The favourites list reloads after back and is now empty.
		assertEquals("[]", rows(favourites));
	}

	@Test
	public void productDetailsShowTheShopPriceOnlyForACustomer() throws Exception {
		ProductActivity product = openProduct(0, 0, 0, 0);
		assertEquals("Veggmaling Helmatt Hvit", text(product, R.id.txtProductName));
		assertEquals("100101", text(product, R.id.txtProductId));
		assertEquals("2,7", text(product, R.id.txtSizeValue));
		assertEquals("L", text(product, R.id.txtUnitValue));
		// Without a stored customer, the price is hidden and the new-customer and
		// existing-customer buttons are offered instead.
		assertEquals(View.GONE, product.findViewById(R.id.txtWholeSaleValue).getVisibility());
		assertEquals(View.VISIBLE, product.findViewById(R.id.btnNewCust).getVisibility());
		assertEquals(View.VISIBLE, product.findViewById(R.id.btnExistingCust).getVisibility());

		// a stored customer ID (or card) shows the price, which the shop's server answers for the item number
		PreferenceData.setCustomerID(RuntimeEnvironment.getApplication(), "4711");
		// The mark is taken before the product is reopened, so only the price request of the
		// reopening is matched.
		long mark = AppStart.logMark();
		product.findViewById(R.id.btnBack).performClick();
		clickRow(productList, 0);
		ProductActivity again = (ProductActivity) current();
		assertEquals(View.VISIBLE, again.findViewById(R.id.txtWholeSaleValue).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btnNewCust).getVisibility());
		// The shop's answered price, "139.00", replaces the local wholesale price (149,50), and it
		// is written with a dot.
		AppStart.waitFor(() -> text(again, R.id.txtWholeSaleValue).equals("139.00"));
		JsonObject request = request(mark, "ws.shopapp.example", "/v2/product.php");
		assertEquals("100101", request.getAsJsonObject("query").get("varenummer").getAsString());
	}

	@Test
	public void technicalQuestionsOfferTheSuppliersCallMailAndWeb() {
		// Tools, Brushes, Flat brushes, row 0 is a flat brush from supplier 102.
		ProductActivity product = openProduct(1, 0, 0, 0);
		product.findViewById(R.id.btnTechQuestions).performClick();
		TechnicalQuestionActivity tq = (TechnicalQuestionActivity) current();
		assertEquals("Penselverket AS", text(tq, R.id.tvSuppName));

		tq.findViewById(R.id.btnSuppCall).performClick();
		Intent call = startedIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:55202020", call.getDataString());
		tq.findViewById(R.id.btnSuppemail).performClick();
		// The started intent carries the mail intent under EXTRA_INTENT, as a chooser does.
		Intent mail = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ordre@penselverket.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		tq.findViewById(R.id.btnSuppWeb).performClick();
		Intent web = startedIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.penselverket.example", web.getDataString());
	}

	@Test
	public void technicalQuestionsWithoutASupplierOfferTheShop() {
		// Supplier 199 is in no supplier row. With this product added, row 1 of the list is
		// expected to be the 10 L filler that has no supplier.
		product("300503;;30;5;6;Lettsparkel 10 L;10;L;499,00;199");
		ProductActivity product = openProduct(2, 0, 0, 1);
		product.findViewById(R.id.btnTechQuestions).performClick();
		TechnicalQuestionActivity tq = (TechnicalQuestionActivity) current();
		assertEquals(View.VISIBLE, tq.findViewById(R.id.label_na).getVisibility());
		assertEquals(View.INVISIBLE, tq.findViewById(R.id.btnSuppCall).getVisibility());
		tq.findViewById(R.id.btnMPCall).performClick();
		// The shop's own call button dials a fixed number instead of the missing supplier's.
		assertEquals("tel:55501", startedIntent().getDataString());
	}

	@Test
	public void dataSheetIsFetchedFromTheServiceAndShownWithItsPageCount() throws Exception {
		long mark = AppStart.logMark();
		ProductActivity product = openProduct(0, 0, 0, 0);
		product.findViewById(R.id.btnProductSheet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnProdDataSheet).performClick();
		AppStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent viewer = startedIntent();
		String url = "http://ws.shopapp.example/docs/7041234100107_F.pdf";
		assertEquals(PDFViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(url, viewer.getStringExtra("downloadUrl"));
		// The sheet is looked up by a SOAP POST over https that carries the product's EAN as
		// gtinId and F as the document type. The PDF is then fetched from the shop host under the
		// name of the EAN plus "_F.pdf".
		JsonObject soap = request(mark, "services.cobuilder.com", "/Product/ProductService.svc");
		assertEquals("POST https", soap.get("method").getAsString() + " " + soap.get("scheme").getAsString());
		String body = soap.get("body").getAsString();
		assertTrue(body, body.contains("<tem:gtinId>7041234100107</tem:gtinId>") && body.contains("<tem:doktype>F</tem:doktype>"));
		request(mark, "ws.shopapp.example", "/docs/7041234100107_F.pdf");

		// The started intent is only recorded, not launched, so the viewer is built separately
		// from that same intent.
		PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class, viewer).setup().get();
		assertEquals("Page 1 of 2", text(pdf, R.id.tvPageCount));
		pdf.findViewById(R.id.btnOpen).performClick();
		assertEquals(url, startedIntent().getDataString());
		// Download saves the file and then starts an external PDF viewer on it, which is why the
		// saved file must be non-empty.
		pdf.findViewById(R.id.btnDownload).performClick();
		AppStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent external = startedIntent();
		assertEquals("application/pdf", external.getType());
		assertTrue(external.getDataString(), external.getDataString().endsWith("/MalProffPDF/ViewDocument.pdf"));
		assertTrue(new File(external.getData().getPath()).length() > 0);
	}

	@Test
	public void productWithoutADataSheetShowsTheNotAvailableMessage() throws Exception {
		// Sub-sub position 1 is Ceilings, whose product has no data sheet.
		ProductActivity product = openProduct(0, 0, 1, 0);
		product.findViewById(R.id.btnProductSheet).performClick();
		Dialog sheets = ShadowDialog.getLatestDialog();
		sheets.findViewById(R.id.btnProdDataSheet).performClick();
		AppStart.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvLine1) != null);
		assertEquals(product.getString(R.string.altDocNotAvailable), text(ShadowDialog.getLatestDialog(), R.id.tvLine1));
		// The sheet choice dialog closes and nothing is started when the message is shown.
		assertFalse(sheets.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
