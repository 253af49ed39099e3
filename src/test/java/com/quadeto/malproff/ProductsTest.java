package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

	private ProductGroup group;
	/** The product list openProduct passed through. */
	private ProductListActivity productList;

	@Before
	public void openProducts() {
		PreferenceData.setFirstTimeAccess(RuntimeEnvironment.getApplication(), false);
		catalogue();
		MainActivity main = AppStart.mainMenu();
		main.findViewById(R.id.btnProducter).performClick();
		group = AppStart.next(ProductGroup.class);
	}

	/** The stand-in server's catalogue, written as MalProffService's Sync tasks write it (English, LANGUAGE ID 1). */
	private static void catalogue() {
		MalProffDataSource ds = Utils.getDataSource();
		// besides, the Norwegian name of Paint and a category without products, neither of which is listed
		String[][] main = { { "10", "Paint", "1" }, { "20", "Tools", "1" }, { "30", "Fillers", "1" }, { "10", "Maling", "2" },
				{ "40", "Ladders", "1" } };
		for (String[] m : main) {
			ContentValues v = new ContentValues();
			v.put("CATEGORYNAME", m[1]);
			v.put("CATEGORYKEY", m[0]);
			v.put("CATEGORYLEVEL", 1);
			v.put("LANGUAGEID", Integer.parseInt(m[2]));
			ds.addOrUpdateMainCategory(v, m[2], m[0]);
		}
		String[][] sub = { { "10", "1", "Interior paint" }, { "10", "2", "Exterior paint" }, { "20", "3", "Brushes" },
				{ "20", "4", "Rollers" }, { "30", "5", "Filler" } };
		for (String[] s : sub) {
			ContentValues v = new ContentValues();
			v.put("HG", s[0]);
			v.put("UG", s[1]);
			v.put("NAVN", s[2]);
			v.put("LANGUAGEID", 1);
			v.put("VERSION", "2");
			ds.addOrUpdateSubCategory(v, "1", s[0], s[1]);
		}
		String[][] subSub = { { "10", "1", "1", "Walls" }, { "10", "1", "2", "Ceilings" }, { "10", "2", "3", "Woodwork" },
				{ "20", "3", "4", "Flat brushes" }, { "20", "4", "5", "Paint rollers" }, { "30", "5", "6", "Lightweight filler" } };
		for (String[] s : subSub) {
			ContentValues v = new ContentValues();
			v.put("maincat_id", s[0]);
			v.put("subcat_id", s[1]);
			v.put("sub_subcat_id", s[2]);
			v.put("cat_name", s[3]);
			v.put("LANGUAGEID", 1);
			v.put("VERSION", "2");
			ds.addOrUpdateSubSubCategory(v, "1", s[0], s[1], s[2]);
		}
		String[][] suppliers = { { "101", "Nordlys Maling AS", "www.nordlys-maling.example", "post@nordlys-maling.example", "22101010" },
				{ "102", "Penselverket AS", "www.penselverket.example", "ordre@penselverket.example", "55202020" },
				{ "103", "Fjordsparkel AS", "www.fjordsparkel.example", "kundeservice@fjordsparkel.example", "73303030" } };
		for (String[] s : suppliers) {
			ContentValues v = new ContentValues();
			v.put("levnr", s[0]);
			v.put("leverandorer", s[1]);
			v.put("nett", s[2]);
			v.put("mail", s[3]);
			v.put("telephone", s[4]);
			ds.addOrUpdateSupplierInfo(v, s[0]);
		}
		String[][] products = { { "100101", "7041234100107", "10", "1", "1", "Veggmaling Helmatt Hvit", "2,7", "L", "149,50", "101" },
				{ "100102", "7041234100206", "10", "1", "2", "Takmaling Supermatt Hvit", "2,7", "L", "189,00", "101" },
				{ "100201", "7041234100305", "10", "2", "3", "Dekkbeis Rød", "10", "L", "899,00", "101" },
				{ "200301", "7041234200104", "20", "3", "4", "Flat pensel 50 mm", "1", "stk", "59,90", "102" },
				{ "200302", "7041234200203", "20", "3", "4", "Flat pensel 75 mm", "1", "stk", "79,90", "102" },
				{ "200401", "7041234200302", "20", "4", "5", "Malerrulle 18 cm", "1", "stk", "99,00", "102" },
				{ "300501", "7041234300101", "30", "5", "6", "Lettsparkel 0,5 L", "0,5", "L", "69,00", "103" },
				{ "300502", "7041234300200", "30", "5", "6", "Lettsparkel 3 L", "3", "L", "229,00", "103" } };
		for (String[] p : products) {
			product(ds, p);
		}
	}

	private static void product(MalProffDataSource ds, String[] p) {
		ContentValues v = new ContentValues();
		v.put("ITEMNUMBER", p[0]);
		v.put("EAN", p[1]);
		v.put("MAINGROUP", p[2]);
		v.put("SUBGROUP", p[3]);
		v.put("SUBSUBGROUP", p[4]);
		v.put("NAME", p[5]);
		v.put("SUREFACEAREA", p[6]);
		v.put("UNIT", p[7]);
		v.put("WHOLESALEPRICE", p[8]);
		v.put("LEVNR", p[9]);
		v.put("OFFER", "0");
		v.put("PALLETREBATE", "0");
		v.put("ROWVERSIONNUMBER", "2");
		v.put("VENDORS", "");
		v.put("ONLINE", "");
		v.put("MAIL", "");
		ds.addOrUpdateProductInfo(v, p[0]);
	}

	private Activity current() {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper until background loads have posted and the screen's spinner is gone. */
	private static void settle(Activity screen) {
		View progress = screen.findViewById(R.id.progress);
		long end = System.currentTimeMillis() + 5000;
		do {
			AppStart.sleep(30);
			AppStart.idle();
		} while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
		AppStart.sleep(30);
		AppStart.idle();
	}

	private static List<String> rows(Activity screen) {
		settle(screen);
		ListView list = (ListView) screen.findViewById(R.id.productListView);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.txtName)).getText().toString());
		}
		return out;
	}

	private static final String LOG = "stubs/run/requests.log";

	private static long logSize() {
		return new File(LOG).length();
	}

	/** The first request to this host and path that the server logged after the given size (other tests log too). */
	private static String request(long size, String host, String path) throws IOException {
		byte[] all = Files.readAllBytes(new File(LOG).toPath());
		String tail = new String(all, (int) size, all.length - (int) size, "UTF-8");
		for (String line : tail.split("\n")) {
			if (line.contains("\"host\": \"" + host + "\", \"path\": \"" + path + "\"")) {
				return line;
			}
		}
		throw new AssertionError("no request to " + host + path);
	}

	/** Polls until the condition holds, running the main looper meanwhile. */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			AppStart.sleep(30);
			AppStart.idle();
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static Intent startedIntent() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started", started);
		return started;
	}

	private static boolean shown(Activity screen) {
		return screen.getWindow().getDecorView().isAttachedToWindow();
	}

	private static void clickRow(Activity screen, int position) {
		settle(screen);
		ListView list = (ListView) screen.findViewById(R.id.productListView);
		View row = list.getAdapter().getView(position, null, list);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, position, position);
		}
		AppStart.idle();
	}

	private void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.etProductSearch)).setText(text);
		AppStart.idle();
	}

	/** Home > Paint > Interior paint > Walls > Veggmaling Helmatt Hvit, or another product by its path. */
	private ProductActivity openProduct(int category, int sub, int subSub, int product) {
		clickRow(current(), category + 2);
		clickRow(current(), sub);
		clickRow(current(), subSub);
		productList = (ProductListActivity) current();
		clickRow(productList, product);
		return (ProductActivity) current();
	}

	@Test
	public void categoriesOfTheActiveLanguageThatHoldProductsFollowFavouritesAndSuppliers() {
		HomeActivity home = (HomeActivity) current();
		assertEquals("[Favourites, Show by supplier, Paint, Tools, Fillers]", rows(home).toString());
		search(home, "pensel");
		assertEquals("[Favourites, Show by supplier, Tools]", rows(home).toString());
		search(home, "no such product");
		assertEquals("[Favourites, Show by supplier]", rows(home).toString());
	}

	@Test
	public void browseDownToAProductWithCountsAndSearchAndBackUp() {
		HomeActivity home = (HomeActivity) current();
		clickRow(home, 2);
		SubGroup sub = (SubGroup) current();
		assertEquals("Paint", text(sub, R.id.tvNavigationText));
		assertEquals("[Interior paint (2), Exterior paint (1)]", rows(sub).toString());
		search(sub, "tak");
		assertEquals("[Interior paint (1)]", rows(sub).toString());
		clickRow(sub, 0);
		SubSubGroup subSub = (SubSubGroup) current();
		assertEquals("Paint > Interior paint", text(subSub, R.id.tvNavigationText));
		assertEquals("[Ceilings (1)]", rows(subSub).toString());
		subSub.findViewById(R.id.btnCancel).performClick();
		assertEquals("[Walls (1), Ceilings (1)]", rows(subSub).toString());
		clickRow(subSub, 0);
		ProductListActivity list = (ProductListActivity) current();
		assertEquals("Paint > Interior paint > Walls", text(list, R.id.tvNavigationText));
		assertEquals("[Veggmaling Helmatt Hvit]", rows(list).toString());
		ListView listView = (ListView) list.findViewById(R.id.productListView);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("2,7 L", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());
		assertEquals("149,50 kr", ((TextView) row.findViewById(R.id.txtPrice)).getText().toString());
		search(list, "no such product");
		assertEquals("[]", rows(list).toString());

		list.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(subSub));
		assertEquals("[Walls (1), Ceilings (1)]", rows(subSub).toString());
		subSub.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(sub));
		assertEquals("[Interior paint (1)]", rows(sub).toString());
		sub.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(home));
		home.findViewById(R.id.btnBack).performClick();
		assertTrue(group.isFinishing());
	}

	@Test
	public void bySupplierBrowsesOneSuppliersProducts() {
		clickRow(current(), 1);
		SupplierListActivity suppliers = (SupplierListActivity) current();
		assertEquals("[Fjordsparkel AS, Nordlys Maling AS, Penselverket AS]", rows(suppliers).toString());
		clickRow(suppliers, 2);
		SubGroup sub = (SubGroup) current();
		assertEquals("Show by supplier > Penselverket AS", text(sub, R.id.tvNavigationText));
		assertEquals("Filtered on Penselverket AS", text(sub, R.id.tvFilterdOn));
		assertEquals(View.GONE, sub.findViewById(R.id.tvRemoveFilter).getVisibility());
		assertEquals("[Brushes (2), Rollers (1)]", rows(sub).toString());
		clickRow(sub, 0);
		assertEquals("[Flat brushes (2)]", rows(current()).toString());
		clickRow(current(), 0);
		assertEquals("[Flat pensel 50 mm, Flat pensel 75 mm]", rows(current()).toString());
	}

	@Test
	public void filterBarPicksASupplierForTheListAndRemoveFilterClearsIt() {
		clickRow(current(), 4);
		clickRow(current(), 0);
		SubSubGroup subSub = (SubSubGroup) current();
		clickRow(subSub, 0);
		ProductListActivity list = (ProductListActivity) current();
		assertEquals("[Lettsparkel 0,5 L, Lettsparkel 3 L]", rows(list).toString());
		assertEquals("Show by supplier", text(list, R.id.tvFilterdOn));
		assertEquals(View.GONE, list.findViewById(R.id.tvRemoveFilter).getVisibility());

		list.findViewById(R.id.llFilteredOn).performClick();
		SupplierListActivity suppliers = (SupplierListActivity) current();
		assertEquals("[Fjordsparkel AS]", rows(suppliers).toString());
		clickRow(suppliers, 0);
		ProductListActivity filtered = (ProductListActivity) current();
		assertEquals("Filtered on Fjordsparkel AS", text(filtered, R.id.tvFilterdOn));
		assertEquals("[Lettsparkel 0,5 L, Lettsparkel 3 L]", rows(filtered).toString());
		assertEquals(View.VISIBLE, filtered.findViewById(R.id.tvRemoveFilter).getVisibility());

		filtered.findViewById(R.id.tvRemoveFilter).performClick();
		assertEquals("Show by supplier", text(filtered, R.id.tvFilterdOn));
		assertEquals("[Lettsparkel 0,5 L, Lettsparkel 3 L]", rows(filtered).toString());
		assertEquals(View.GONE, filtered.findViewById(R.id.tvRemoveFilter).getVisibility());
		// back leaves the list for the sub-sub-groups it was reached from
		filtered.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(subSub));
	}

	@Test
	public void allProductsLoadAHundredAtATimeAsTheListScrolls() {
		MalProffDataSource ds = Utils.getDataSource();
		for (int i = 0; i < 150; i++) {
			product(ds, new String[] { String.valueOf(900000 + i), "", "30", "5", "6", String.format("Zz item %03d", i), "1", "stk", "10,00", "103" });
		}
		HomeActivity home = (HomeActivity) current();
		search(home, "pensel");
		home.findViewById(R.id.btnSearchAllProd).performClick();
		AllProductActivity all = (AllProductActivity) current();
		assertEquals("[Flat pensel 50 mm, Flat pensel 75 mm]", rows(all).toString());

		all.findViewById(R.id.btnCancel).performClick();
		ListView list = (ListView) all.findViewById(R.id.productListView);
		settle(all);
		assertEquals(100, list.getAdapter().getCount());
		list.setSelection(99);
		settle(all);
		assertEquals(158, list.getAdapter().getCount());
		assertEquals("Zz item 149", rows(all).get(157));

		search(all, "no such product");
		assertEquals("[]", rows(all).toString());
		search(all, "lettsparkel");
		assertEquals("[Lettsparkel 0,5 L, Lettsparkel 3 L]", rows(all).toString());
	}

	@Test
	public void favouritesAreAddedAndRemovedOnTheProductScreenAndListed() {
		ProductActivity product = openProduct(0, 0, 0, 0);
		Button fav = (Button) product.findViewById(R.id.btnFavourites);
		assertEquals(product.getString(R.string.addtofavourites), fav.getText().toString());
		fav.performClick();
		Dialog added = ShadowDialog.getLatestDialog();
		assertEquals(product.getString(R.string.addedtofavorite), text(added, R.id.tvLine1));
		added.findViewById(R.id.btnClose).performClick();
		assertEquals(product.getString(R.string.removefromfavourites), fav.getText().toString());
		assertTrue(Utils.getDataSource().isFavouriteProd("100101"));

		// back from the product, its list, the sub-sub-groups and the sub-groups
		for (int i = 0; i < 4; i++) {
			group.onBackPressed();
		}
		HomeActivity home = (HomeActivity) group.getLocalActivityManager().getActivity("HomeActivity");
		assertTrue(shown(home));
		clickRow(home, 0);
		FavouriteProdListActivity favourites = (FavouriteProdListActivity) current();
		assertEquals("[Veggmaling Helmatt Hvit]", rows(favourites).toString());

		clickRow(favourites, 0);
		product = (ProductActivity) current();
		fav = (Button) product.findViewById(R.id.btnFavourites);
		assertEquals(product.getString(R.string.removefromfavourites), fav.getText().toString());
		fav.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(product.getString(R.string.lt_remove_favourite_question), text(confirm, R.id.tvLine1));
		confirm.findViewById(R.id.btnYes).performClick();
		Dialog removed = ShadowDialog.getLatestDialog();
		assertEquals(product.getString(R.string.removeproductasfavoritesuccessfull), text(removed, R.id.tvLine1));
		assertEquals(product.getString(R.string.addtofavourites), fav.getText().toString());
		assertFalse(Utils.getDataSource().isFavouriteProd("100101"));

		product.findViewById(R.id.btnBack).performClick();
		assertTrue(shown(favourites));
		assertEquals("[]", rows(favourites).toString());
	}

	@Test
	public void productDetailsShowTheShopPriceFetchedForACustomer() throws Exception {
		PreferenceData.setCustomerCARD(RuntimeEnvironment.getApplication(), "7000123");
		long mark = logSize();
		final ProductActivity product = openProduct(0, 0, 0, 0);
		assertEquals("Veggmaling Helmatt Hvit", text(product, R.id.txtProductName));
		assertEquals("100101", text(product, R.id.txtProductId));
		assertEquals("2,7", text(product, R.id.txtSizeValue));
		assertEquals("L", text(product, R.id.txtUnitValue));
		assertEquals(View.VISIBLE, product.findViewById(R.id.txtWholeSaleValue).getVisibility());
		assertEquals(View.GONE, product.findViewById(R.id.btnNewCust).getVisibility());
		await("the shop price", new Callable<Boolean>() {
			public Boolean call() {
				return text(product, R.id.txtWholeSaleValue).equals("139.00");
			}
		});
		String request = request(mark, "ws.shopapp.example", "/v2/product.php");
		assertTrue(request, request.contains("\"query\": {\"varenummer\": \"100101\"}"));
	}

	@Test
	public void withoutACustomerCardOrIdThePriceIsHiddenAndTheCustomerButtonsShow() {
		ProductActivity product = openProduct(0, 0, 0, 0);
		assertEquals(View.GONE, product.findViewById(R.id.txtWholeSaleValue).getVisibility());
		assertEquals(View.VISIBLE, product.findViewById(R.id.btnNewCust).getVisibility());
		assertEquals(View.VISIBLE, product.findViewById(R.id.btnExistingCust).getVisibility());

		PreferenceData.setCustomerID(RuntimeEnvironment.getApplication(), "4711");
		product.findViewById(R.id.btnBack).performClick();
		clickRow(productList, 0);
		product = (ProductActivity) current();
		assertEquals(View.VISIBLE, product.findViewById(R.id.txtWholeSaleValue).getVisibility());
		assertEquals(View.GONE, product.findViewById(R.id.btnExistingCust).getVisibility());
	}

	@Test
	public void technicalQuestionsOfferTheSuppliersCallMailAndWeb() {
		ProductActivity product = openProduct(1, 0, 0, 0);
		product.findViewById(R.id.btnTechQuestions).performClick();
		TechnicalQuestionActivity tq = (TechnicalQuestionActivity) current();
		assertEquals("Penselverket AS", text(tq, R.id.tvSuppName));
		assertEquals(View.GONE, tq.findViewById(R.id.label_na).getVisibility());

		tq.findViewById(R.id.btnSuppCall).performClick();
		Intent call = startedIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:55202020", call.getDataString());
		tq.findViewById(R.id.btnSuppemail).performClick();
		Intent mail = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ordre@penselverket.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		tq.findViewById(R.id.btnSuppWeb).performClick();
		Intent web = startedIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.penselverket.example", web.getDataString());
	}

	@Test
	public void technicalQuestionsWithoutASupplierOfferTheShop() {
		product(Utils.getDataSource(), new String[] { "300503", "", "30", "5", "6", "Lettsparkel 10 L", "10", "L", "499,00", "199" });
		ProductActivity product = openProduct(2, 0, 0, 1);
		product.findViewById(R.id.btnTechQuestions).performClick();
		TechnicalQuestionActivity tq = (TechnicalQuestionActivity) current();
		assertEquals(View.VISIBLE, tq.findViewById(R.id.label_na).getVisibility());
		assertEquals(View.INVISIBLE, tq.findViewById(R.id.btnSuppCall).getVisibility());
		tq.findViewById(R.id.btnMPCall).performClick();
		assertEquals("tel:55501", startedIntent().getDataString());
		tq.findViewById(R.id.btnMPEmail).performClick();
		Intent mail = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(tq.getString(R.string.malproffmailid), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void dataSheetIsFetchedFromTheServiceAndShownWithItsPageCount() throws Exception {
		long mark = logSize();
		ProductActivity product = openProduct(0, 0, 0, 0);
		product.findViewById(R.id.btnProductSheet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnProdDataSheet).performClick();
		await("the data-sheet viewer", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent viewer = startedIntent();
		String url = "http://ws.shopapp.example/docs/7041234100107_F.pdf";
		assertEquals(PDFViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(url, viewer.getStringExtra("downloadUrl"));
		String soap = request(mark, "services.cobuilder.com", "/Product/ProductService.svc");
		assertTrue(soap, soap.contains("\"method\": \"POST\", \"scheme\": \"https\""));
		assertTrue(soap, soap.contains("<tem:gtinId>7041234100107</tem:gtinId>") && soap.contains("<tem:doktype>F</tem:doktype>"));
		request(mark, "ws.shopapp.example", "/docs/7041234100107_F.pdf");

		PDFViewActivity pdf = Robolectric.buildActivity(PDFViewActivity.class, viewer).setup().get();
		assertEquals("Page 1 of 2", text(pdf, R.id.tvPageCount));
		pdf.findViewById(R.id.btnOpen).performClick();
		Intent browser = startedIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		pdf.findViewById(R.id.btnDownload).performClick();
		await("the external viewer", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent external = startedIntent();
		assertEquals("application/pdf", external.getType());
		assertTrue(external.getDataString(), external.getDataString().endsWith("/MalProffPDF/ViewDocument.pdf"));
		assertTrue(new File(external.getData().getPath()).length() > 0);
	}

	@Test
	public void productWithoutADataSheetShowsTheNotAvailableMessage() throws Exception {
		final ProductActivity product = openProduct(0, 0, 1, 0);
		product.findViewById(R.id.btnProductSheet).performClick();
		final Dialog sheets = ShadowDialog.getLatestDialog();
		sheets.findViewById(R.id.btnProdDataSheet).performClick();
		await("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.tvLine1) != null;
			}
		});
		assertEquals(product.getString(R.string.altDocNotAvailable), text(ShadowDialog.getLatestDialog(), R.id.tvLine1));
		assertFalse(sheets.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
