/*
 * Keeps one SQLite database behind a MalProffHelper and offers methods that read and write
 * products, the three levels of categories, suppliers, stores, projects, customers, favorites and
 * the note tables of each project. The shared database field must be filled by openOnce() before
 * any query method runs, because every query uses that field directly and the open() and close()
 * calls inside the methods have empty bodies. Read methods walk a Cursor, copy each row into a
 * plain info object and return an ArrayList of them. Write methods pass ContentValues to update,
 * insert or delete. The addOrUpdate methods first call the matching is...Available check and then
 * choose update or insert, and several category lookups restrict rows to the language that
 * getActiveLanguage() reports as active.
 */
package com.quadeto.malproff.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.quadeto.malproff.BaseActivity;
import com.quadeto.malproff.activitygroup.GroupBaseActivity;
import com.quadeto.malproff.app.MalProffApplication;
import com.quadeto.malproff.log.Logger;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each instance builds its own helper in the constructor, so two instances hold separate helpers
 * and separate handles, even though both reach the same database through the application context.
 */
public class MalProffDataSource {
	
	/**
	 * Prefix put in front of every log message written here, so the lines from this class can be
	 * filtered out of the log.
	 */
	static final String TAG = "MalProffDataSource - ";

	/**
	 * Public and used by every method. It is null until openOnce() runs. closeOnce() closes it
	 * through the helper but does not set it back to null, so the isOpen() checks decide whether
	 * the handle is still usable.
	 */
	public SQLiteDatabase database;
	/**
	 * Set once in the constructor. It supplies the writable handle to openOnce() and the copy step
	 * to copyDatabase(), and closeOnce() closes through it.
	 */
	MalProffHelper helper;

	/**
	 * The helper is built from MalProffApplication.getContext(), so it is tied to the application
	 * context and not to whatever screen creates this object.
	 */
	public MalProffDataSource(Context context) {
		Global.logInfo(TAG + "MalProffDataSource" + " - ");
		if (helper == null) {
			helper = new MalProffHelper(MalProffApplication.getContext());
		}
	}

	// The database is kept open between calls; see openOnce()/closeOnce().
	public void open() throws SQLException {
	}

	public void close() {
	}

	/**
	 * Reopens instead of reusing: an open handle is first closed through closeOnce(), then a fresh
	 * writable handle is taken from the helper. Calling it twice therefore still leaves exactly
	 * one open handle in the field. Cursors taken before the call belong to the handle that was
	 * just closed.
	 */
	public void openOnce() throws SQLException {
		Global.logInfo(TAG + "open" + " - ");
		if (database != null && database.isOpen()) {
			closeOnce();
		}
		database = helper.getWritableDatabase();
	}

	/**
	 * Acts only when the field holds an open handle, so a second call, or a call before
	 * openOnce(), does nothing. It closes through the helper and not on the field itself.
	 */
	public void closeOnce() {
		Global.logInfo(TAG + "close" + " - ");
		if (database != null && database.isOpen()) {
			helper.close();
		}
	}

	/**
	 * Hands the work to helper.createDatabase(). An IOException is logged and printed but not
	 * passed on, so the caller gets no signal that the copy failed.
	 */
	public void copyDatabase() {
		try {
			helper.createDatabase();
		} catch (IOException e) {
			Global.logError(TAG + "copyDatabase - " + "IOException - "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Pair it with endTransaction() on the same open handle. Every call made through the shared
	 * field between the two joins the transaction.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}

	/**
	 * The transaction is marked successful before it ends, so each transaction closed here
	 * commits, and this class has no way to end one with a rollback. An exception thrown by
	 * endTransaction is printed and swallowed.
	 */
	public void endTransaction() {
		database.setTransactionSuccessful();
		try {
			database.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// checking product is available or not before adding to product table
	public boolean isProductAvailable(String prodId) {
		boolean isAvailable = true;
		try {
			String selectQuery = "SELECT  * FROM productinfo WHERE ITEMNUMBER = ?";

			// String.valueOf on a null prodId yields the text null, so a null key searches for
			// that literal item number and the bind does not fail.
			Cursor cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(prodId) });
			// Exactly one matching row counts as present. Zero rows, two or more rows with the
			// same ITEMNUMBER, and any exception (for example a null handle because openOnce() has
			// not run) all return false.
			if (cursor.getCount() == 1) {
				cursor.close();
				isAvailable = true;

			} else {
				cursor.close();
				isAvailable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return isAvailable;

	}

	/**
	 * Chooses between update and insert with isProductAvailable(itemNum). itemNum is used only in
	 * the WHERE clause of the update, so for an insert the values must carry ITEMNUMBER
	 * themselves, or later lookups by item number will not find the row.
	 */
	public void addOrUpdateProductInfo(ContentValues values, String itemNum) {
		int result = 0;

		boolean isAvailable = isProductAvailable(itemNum);
		if (isAvailable) {
			// update returns the number of rows it changed. A result of 0 only writes a log line
			// and is not reported to the caller.
			result = database.update("productinfo", values,
					"ITEMNUMBER = ?", new String[] { itemNum });

			if (result > 0) {
				Global.logInfo(TAG + "update");
			} else {
				Global.logInfo(TAG + "update fail");
			}
		} else {
			// insertOrThrow is not wrapped in a try here, so a constraint or other SQL error is
			// passed to the caller, unlike the category versions below.
			long insert = database.insertOrThrow("productinfo", null,
					values);

			if (insert > 0) {
				Global.logInfo(TAG + "insert");
			} else {
				Global.logInfo(TAG + "insert fail");
			}
			Global.logInfo(TAG + "available");

		}
	}

	// checking maincategory is available or not before adding to main group
	// table
	public boolean isMainCategoryAvailable(String langId, String catKey) {
		boolean isAvailable = true;
		try {
			String selectQuery = "SELECT  * FROM PRODUCTCATEGORY WHERE LANGUAGEID = ? AND CATEGORYKEY = ?";

			Global.logInfo(TAG + " Query " + selectQuery);

			Cursor cursor = database.rawQuery(selectQuery, new String[] {
					String.valueOf(langId), String.valueOf(catKey) });
			// The key is the pair of LANGUAGEID and CATEGORYKEY, so the same category key can
			// exist once for each language. As with products, only exactly one match returns true.
			if (cursor.getCount() == 1) {
				cursor.close();
				isAvailable = true;

			} else {
				cursor.close();
				isAvailable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return isAvailable;

	}

	// checking subcategory is available or not before adding to Sub group table
	public boolean isSubCategoryAvailable(String langId, String HGKey,
			String UGKey) {
		boolean isAvailable = true;
		try {
			String selectQuery = "SELECT  * FROM SUBGROUP WHERE LANGUAGEID = ? AND HG = ? AND UG = ?";

			Global.logInfo(TAG + " Query " + selectQuery);

			Cursor cursor = database.rawQuery(selectQuery, new String[] {
					String.valueOf(langId), String.valueOf(HGKey),
					String.valueOf(UGKey) });
			// The triple LANGUAGEID, HG and UG identifies a SUBGROUP row. Duplicates of that
			// triple make this return false, and the caller then tries to insert.
			if (cursor.getCount() == 1) {
				cursor.close();
				isAvailable = true;

			} else {
				cursor.close();
				isAvailable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return isAvailable;
	}

	/**
	 * Uses the same one-row rule. HGKey and UGKey are matched against the maincat_id and subcat_id
	 * columns of SUBSUBGROUP, and sbsbkey against sub_subcat_id.
	 */
	public boolean isSubSubCategoryAvailable(String langId, String HGKey,
			String UGKey, String sbsbkey) {
		boolean isAvailable = true;
		try {
			String selectQuery = "SELECT  * FROM SUBSUBGROUP WHERE LANGUAGEID = ?"
					+ " AND maincat_id = ?"
					+ " AND subcat_id = ?"
					+ " AND sub_subcat_id = ?";

			Global.logInfo(TAG + " Query " + selectQuery);

			Cursor cursor = database.rawQuery(selectQuery, new String[] {
					String.valueOf(langId), String.valueOf(HGKey),
					String.valueOf(UGKey), String.valueOf(sbsbkey) });
			if (cursor.getCount() == 1) {
				cursor.close();
				isAvailable = true;

			} else {
				cursor.close();
				isAvailable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return isAvailable;
	}

	/**
	 * The update matches the same pair that the check used. On the insert path a
	 * SQLiteConstraintException is printed and leaves insert at 0, so the method logs a failure
	 * and returns normally. Other SQLExceptions still reach the caller.
	 */
	public void addOrUpdateMainCategory(ContentValues values, String langId,
			String catKey) {
		int result = 0;
		boolean isAvailable = isMainCategoryAvailable(langId, catKey);
		if (isAvailable) {
			Global.logInfo(TAG + " maincate available");
			result = database.update("PRODUCTCATEGORY", values,
					"LANGUAGEID = ? AND CATEGORYKEY = ?", new String[] {
							langId, catKey });
			Global.logInfo(TAG + " " + "addOrUpdateMainCategory update"
					+ result);
			if (result > 0) {
				Global.logInfo(TAG + " " + "addOrUpdateMainCategory update");
			} else {
				Global.logInfo(TAG + "addOrUpdateMainCategory update fail");
			}
		} else {
			long insert = 0;
			try {
				Global.logInfo(TAG + "insert or throw");
				insert = database.insertOrThrow("PRODUCTCATEGORY", null,
						values);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}

			if (insert > 0) {
				Global.logInfo(TAG + "insert");

			} else {
				Global.logInfo(TAG + "insert fail");
			}
		}

	}

	/**
	 * Follows the same update-or-insert pattern over the LANGUAGEID, HG and UG triple. A
	 * constraint violation on insert is caught and logged as an insert failure.
	 */
	public void addOrUpdateSubCategory(ContentValues values, String langId,
			String HGKey, String UGkey) {
		int result = 0;
		boolean isAvailable = isSubCategoryAvailable(langId, HGKey, UGkey);
		if (isAvailable) {
			Global.logInfo(TAG + " Subcat available");
			result = database.update("SUBGROUP", values,
					"LANGUAGEID = ? AND HG = ? AND UG = ?", new String[] {
							langId, HGKey, UGkey });
			Global.logInfo(TAG + " " + "addOrUpdateSubCategory update" + result);
			if (result > 0) {
				Global.logInfo(TAG + " " + "addOrUpdateSubCategory update");
			} else {
				Global.logInfo(TAG + "addOrUpdateSubCategory update fail");
			}
		} else {
			long insert = 0;
			try {
				Global.logInfo(TAG + "insert or throw");
				insert = database.insertOrThrow("SUBGROUP", null, values);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}

			if (insert > 0) {
				Global.logInfo(TAG + "insert");
			} else {
				Global.logInfo(TAG + "insert fail");
			}
		}

	}

	/**
	 * Follows the same pattern over the four SUBSUBGROUP key columns. The where clause of the
	 * update repeats the column order of the check, so the four bind values must stay in that
	 * order.
	 */
	public void addOrUpdateSubSubCategory(ContentValues values, String langId,
			String HGKey, String UGkey, String sbsbKy) {
		int result = 0;
		boolean isAvailable = isSubSubCategoryAvailable(langId, HGKey, UGkey,
				sbsbKy);
		if (isAvailable) {
			Global.logInfo(TAG + " SubSubcat available");
			result = database
					.update("SUBSUBGROUP",
							values,
							"LANGUAGEID = ? AND maincat_id = ? AND subcat_id = ? AND sub_subcat_id = ?",
							new String[] { langId, HGKey, UGkey, sbsbKy });
			Global.logInfo(TAG + " " + "addOrUpdateSubSubCategory update"
					+ result);
			if (result > 0) {
				Global.logInfo(TAG + " " + "addOrUpdateSubSubCategory update");
			} else {
				Global.logInfo(TAG + "addOrUpdateSubSubCategory update fail");
			}
		} else {
			long insert = 0;
			try {
				Global.logInfo(TAG + "insert or throw");
				insert = database.insertOrThrow("SUBSUBGROUP", null, values);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}

			if (insert > 0) {
				Global.logInfo(TAG + "insert");
			} else {
				Global.logInfo(TAG + "insert fail");
			}
		}

	}

	/**
	 * Returns the categories of the active language that contain at least one product whose NAME
	 * or ITEMNUMBER contains productName. The correlated subquery ties productinfo.MAINGROUP to
	 * the CATEGORYKEY of each category row. For example, the search text lak is bound twice as the
	 * pattern %lak%. A % or _ typed by the user keeps its LIKE meaning.
	 */
	public ArrayList<ProductCategoryInfo> searchProductCategory(String productName) {
		ArrayList<ProductCategoryInfo> catList = new ArrayList<ProductCategoryInfo>();

		String likeName = "%" + productName + "%";
		String selectQuery = "SELECT CATEGORYNAME, ID, CATEGORYKEY FROM PRODUCTCATEGORY AS pc  WHERE CATEGORYKEY IN (SELECT DISTINCT MAINGROUP FROM productinfo WHERE MAINGROUP= pc.CATEGORYKEY AND ((NAME LIKE ?"
				+ ") OR (ITEMNUMBER LIKE ?"
				+ "))) AND LANGUAGEID IN (SELECT ID FROM LANGUAGE WHERE ISACTIVE = ?)";
		Global.logInfo(TAG + "QUERY " + selectQuery);
		open();
		// The bind values follow the placeholder order: the name pattern, the item-number pattern,
		// then 1 for the ISACTIVE subquery.
		Cursor catNames = database.rawQuery(selectQuery, new String[] {
				likeName, likeName, "1" });
		if (catNames != null) {
			if (catNames.getCount() > 0) {
				catNames.moveToFirst();
				while (!catNames.isAfterLast()) {
					ProductCategoryInfo catName = new ProductCategoryInfo();
					catName.PDT_CATNAME = catNames.getString(catNames
							.getColumnIndex("CATEGORYNAME"));
					catName.PDT_ID = catNames.getString(catNames
							.getColumnIndex("ID"));
					catName.PDT_CATKEY = catNames.getString(catNames
							.getColumnIndex("CATEGORYKEY"));

					catList.add(catName);
					catNames.moveToNext();
				}
				catNames.close();
				close();
				return catList;
			} else {
				return catList;
			}
		} else {
			return catList;
		}
	}

	/**
	 * Reads every category of the active language, then keeps only those for which productinfo has
	 * at least one row whose MAINGROUP equals the category key. That check runs one extra query
	 * per category, so the work grows with the number of categories. Any exception ends the loop
	 * and returns the categories collected so far.
	 */
	public ArrayList<ProductCategoryInfo> getProductCategories() {
		ArrayList<ProductCategoryInfo> catList = new ArrayList<ProductCategoryInfo>();
		try {
			open();

			Cursor cursor = database
					.rawQuery(
							"SELECT * FROM PRODUCTCATEGORY WHERE LANGUAGEID IN (SELECT ID FROM LANGUAGE WHERE ISACTIVE = ?)",
							new String[] { "1" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ProductCategoryInfo catName = new ProductCategoryInfo();
					catName.PDT_ID = cursor.getString(cursor
							.getColumnIndex("ID"));
					catName.PDT_CATNAME = cursor.getString(cursor
							.getColumnIndex("CATEGORYNAME"));
					catName.PDT_CATKEY = cursor.getString(cursor
							.getColumnIndex("CATEGORYKEY"));
					String query = "SELECT * FROM productinfo WHERE MAINGROUP="
							+ catName.PDT_CATKEY;
					Cursor tempC = database.rawQuery(query, null);
					// only categories that contain products are listed
					if (tempC != null && tempC.getCount() > 0) {
						catList.add(catName);
					}
					cursor.moveToNext();
				}

			}
			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return catList;
	}

	/**
	 * Only the name pattern is bound. The category, subcategory, sub-subcategory and supplier
	 * numbers are ints written into the SQL text, so they cannot contain quotes. A supplierNumber
	 * above 0 adds the supplier filter; 0 or less leaves suppliers out. Rows come back sorted by
	 * NAME.
	 */
	public ArrayList<ProductInfo> searchProductListByCategoryAndSubCategory(
			String prodName, int productCategory, int productSubCategory,
			int productSubSubCategory, int supplierNumber) {
		Global.logInfo(TAG + "searchProductListByCategoryAndSubCategory" + " - ");
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();

		try {
			String selectQuery;
			String likeName = "%" + prodName + "%";

			if (supplierNumber > 0) {

				// supInfo is fixed to one levnr, so each product row pairs with the supplierinfo
				// rows that have that number. If supplierinfo has no such row, the result is empty
				// even when matching products exist.
				selectQuery = "SELECT  * FROM productinfo AS prdInfo, supplierinfo AS supInfo "
						+ " WHERE ((NAME LIKE ?"
						+ ") OR (ITEMNUMBER LIKE ?"
						+ "))"
						+ " AND prdInfo.MAINGROUP="
						+ productCategory
						+ " AND prdInfo.SUBGROUP = "
						+ productSubCategory
						+ " AND prdInfo.LEVNR = "
						+ supplierNumber
						+ " AND supInfo.levnr = "
						+ supplierNumber
						+ " AND SUBSUBGROUP = "
						+ productSubSubCategory + " ORDER BY NAME";
				Logger.info(TAG + "if searchProdListByCat&subCat&supplier \n" + selectQuery);

			} else {

				selectQuery = "SELECT  * FROM productinfo WHERE ((NAME LIKE ?"
						+ ") OR (ITEMNUMBER LIKE ?"
						+ "))"
						+ " AND MAINGROUP="
						+ productCategory
						+ " AND SUBGROUP = "
						+ productSubCategory
						+ " AND SUBSUBGROUP = "
						+ productSubSubCategory + " ORDER BY NAME";
				Logger.info(TAG + "else searchProdListByCat&subCat&supplier \n" + selectQuery);
			}
			open();
			Cursor cursor = database.rawQuery(selectQuery, new String[] {
					likeName, likeName });

			// For an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ProductInfo product = new ProductInfo();

				// Every ProductInfo field is filled from a column by name. WHOLESALEPRICE goes to
				// mPRO_PRICE, and SUREFACEAREA, spelled as in the schema, goes to mPRO_SURAREA.
				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor
						.getString(cursor.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor
						.getString(cursor.getColumnIndex("NAME"));
				product.mPRO_OFFER = cursor.getString(cursor
						.getColumnIndex("OFFER"));
				product.mPRO_ONLINE = cursor.getString(cursor
						.getColumnIndex("ONLINE"));
				product.mPRO_PALLETREBATE = cursor.getString(cursor
						.getColumnIndex("PALLETREBATE"));
				product.mPRO_PRICE = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.mPRO_RVNUM = cursor.getString(cursor
						.getColumnIndex("ROWVERSIONNUMBER"));
				product.mPRO_SUBGROUP = cursor.getString(cursor
						.getColumnIndex("SUBGROUP"));
				product.mPRO_SURAREA = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.mPRO_UNIT = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.mPRO_VENDORS = cursor.getString(cursor
						.getColumnIndex("VENDORS"));

				productList.add(product);

				cursor.moveToNext();
			}
			cursor.close();

			close();
		} catch (Exception e) {
			// Any failure, including a column missing from the result, is printed, and the
			// products read before it are returned.
			e.printStackTrace();
		}
		return productList;
	}

	/**
	 * Makes the same selection as the search variant without the name filter, so rawQuery gets no
	 * bind arguments. Example: category 3, sub 7, sub-sub 2 and supplier 0 give WHERE MAINGROUP=3
	 * AND SUBGROUP = 7 AND SUBSUBGROUP = 2 ORDER BY NAME.
	 */
	public ArrayList<ProductInfo> getProductListByCategoryAndSubCategory(
			int productCategory, int productSubCategory, int productSubSubCategory, int supplierNumber) {
		Global.logInfo(TAG + "getProductListByCategoryAndSubCategory" + " - ");
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();

		try {
			String selectQuery;
			if (supplierNumber > 0) {
				selectQuery = "SELECT  * FROM productinfo AS prdInfo, supplierinfo AS supInfo "
						+ " WHERE"
						+ " prdInfo.MAINGROUP="
						+ productCategory
						+ " AND prdInfo.SUBGROUP = "
						+ productSubCategory
						+ " AND prdInfo.LEVNR = "
						+ supplierNumber
						+ " AND supInfo.levnr = "
						+ supplierNumber
						+ " AND prdInfo.SUBSUBGROUP = "
						+ productSubSubCategory
						+ " ORDER BY NAME";
				Logger.info(TAG + "getProdListByCat&subCat " + selectQuery);
			} else {

				selectQuery = "SELECT  * FROM productinfo WHERE" + " MAINGROUP="
						+ productCategory + " AND SUBGROUP = " + productSubCategory
						+ " AND SUBSUBGROUP = " + productSubSubCategory + " ORDER BY NAME";
				Logger.info(TAG + "getProdListByCat&subCat " + selectQuery);
			}
			open();
			Cursor cursor = database.rawQuery(selectQuery, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ProductInfo product = new ProductInfo();

				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor
						.getString(cursor.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor
						.getString(cursor.getColumnIndex("NAME"));
				product.mPRO_OFFER = cursor.getString(cursor
						.getColumnIndex("OFFER"));
				product.mPRO_ONLINE = cursor.getString(cursor
						.getColumnIndex("ONLINE"));
				product.mPRO_PALLETREBATE = cursor.getString(cursor
						.getColumnIndex("PALLETREBATE"));
				product.mPRO_PRICE = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.mPRO_RVNUM = cursor.getString(cursor
						.getColumnIndex("ROWVERSIONNUMBER"));
				product.mPRO_SUBGROUP = cursor.getString(cursor
						.getColumnIndex("SUBGROUP"));
				product.mPRO_SURAREA = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.mPRO_UNIT = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.mPRO_VENDORS = cursor.getString(cursor
						.getColumnIndex("VENDORS"));
				// Of all the product-list methods here, only this one also fills mPRO_SUBSUBGROUP.
				product.mPRO_SUBSUBGROUP = cursor
						.getString(cursor.getColumnIndex("SUBSUBGROUP"));
				productList.add(product);

				cursor.moveToNext();
			}
			cursor.close();

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productList;
	}

	/**
	 * favorites.PRODUCTID is compared with productinfo.ITEMNUMBER, so favorites are stored by item
	 * number. addToFavourite, isFavouriteProd and removeFromFavourite must receive item numbers
	 * for this list to find them. A favorite whose item number has no product row does not appear.
	 */
	public ArrayList<ProductInfo> getFavouriteProduct() {

		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
		try {
			String selectFav = "SELECT PRODUCTID FROM favorites";

			String selectQuery = "SELECT  * FROM productinfo" + " WHERE ITEMNUMBER IN( " + selectFav
					+ ")";

			open();
			Cursor cursor = database.rawQuery(selectQuery, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ProductInfo product = new ProductInfo();

				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor
						.getString(cursor.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor
						.getString(cursor.getColumnIndex("NAME"));
				product.mPRO_OFFER = cursor.getString(cursor
						.getColumnIndex("OFFER"));
				product.mPRO_ONLINE = cursor.getString(cursor
						.getColumnIndex("ONLINE"));
				product.mPRO_PALLETREBATE = cursor.getString(cursor
						.getColumnIndex("PALLETREBATE"));
				product.mPRO_PRICE = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.mPRO_RVNUM = cursor.getString(cursor
						.getColumnIndex("ROWVERSIONNUMBER"));
				product.mPRO_SUBGROUP = cursor.getString(cursor
						.getColumnIndex("SUBGROUP"));
				product.mPRO_SURAREA = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.mPRO_UNIT = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.mPRO_VENDORS = cursor.getString(cursor
						.getColumnIndex("VENDORS"));

				productList.add(product);

				cursor.moveToNext();
			}
			cursor.close();

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productList;
	}

	/**
	 * Finds SUBGROUP rows whose UG occurs as the SUBGROUP of a product that matches the name. When
	 * productCategory is above 0, only rows with HG equal to it are kept. No LANGUAGEID condition
	 * is applied here.
	 */
	public ArrayList<SubGroupInfo> searchSubgroupProduct(String productName, int productCategory) {
		Logger.info(TAG + "searchSubgroupProduct");
		ArrayList<SubGroupInfo> catList = new ArrayList<SubGroupInfo>();
		String likeName = "%" + productName + "%";
		String selectQuery;
		if (productCategory > 0) {
			selectQuery = "SELECT * FROM SUBGROUP WHERE UG IN (SELECT SUBGROUP FROM productinfo WHERE ((NAME LIKE ?"
					+ ") OR (ITEMNUMBER LIKE ?"
					+ "))) AND HG = " + productCategory;
		} else {
			selectQuery = "SELECT * FROM SUBGROUP WHERE UG IN (SELECT SUBGROUP FROM productinfo WHERE ((NAME LIKE ?"
					+ ") OR (ITEMNUMBER LIKE ?"
					+ ")))";
		}

		Global.logInfo(TAG + "QUERY " + selectQuery);
		open();
		Cursor catNames = database.rawQuery(selectQuery, new String[] {
				likeName, likeName });
		if (catNames != null) {
			if (catNames.getCount() > 0) {
				catNames.moveToFirst();
				while (!catNames.isAfterLast()) {
					SubGroupInfo catName = new SubGroupInfo();
					catName.NAVN = catNames.getString(catNames
							.getColumnIndex("NAVN"));
					catName.HG = catNames.getString(catNames
							.getColumnIndex("HG"));
					catName.UG = catNames.getString(catNames
							.getColumnIndex("UG"));
					// For each candidate, a second query counts the matching products in that
					// exact pair of HG and UG. HG and UG are written into the SQL as read from the
					// row, and the name pattern is bound again.
					String countQuery = "SELECT COUNT(*) AS TOTALPRODUCTS FROM productinfo WHERE ((NAME LIKE ?"
							+ ") OR (ITEMNUMBER LIKE ?"
							+ ")) AND MAINGROUP = "
							+ catName.HG
							+ " AND SUBGROUP = "
							+ catName.UG;
					Cursor countCursor = database.rawQuery(countQuery,
							new String[] { likeName, likeName });
					Logger.info(TAG + " CountQuery " + countQuery
							+ " Result Count " + countCursor.getCount());
					// COUNT(*) always returns one row, so TOTALPRO is set whenever the count query
					// succeeds. The value is a number in text form and is read back with
					// Integer.parseInt below.
					if (countCursor != null) {
						if (countCursor.getCount() > 0) {
							countCursor.moveToFirst();
							catName.TOTALPRO = countCursor.getString(countCursor
									.getColumnIndex("TOTALPRODUCTS"));
							countCursor.close();
						}
					}

					// Only subgroups with a positive count are kept. The UG test in the first
					// query ignores HG, so this count is what removes subgroups whose matching
					// products belong to another main group.
					if (Integer.parseInt(catName.TOTALPRO) > 0) {
						catList.add(catName);
					}
					catNames.moveToNext();
				}
			}
		}
		catNames.close();
		close();
		return catList;
	}

	/**
	 * productName must not be null, because length() is called on it. A non-empty name binds the
	 * pattern four times: twice in the count in the select list, then twice in the IN subquery. An
	 * empty name uses a query without placeholders and passes null as the arguments.
	 */
	public ArrayList<SubSubGroupInfo> searchSubSubgroupProduct(String productName, int productCategory, int subCategory) {
		Logger.info(TAG + "searchSUBSubgroupProduct");
		ArrayList<SubSubGroupInfo> catList = new ArrayList<SubSubGroupInfo>();
		String query;
		String[] args = null;
		// getActiveLanguage() runs on the shared handle before open(), so the handle from
		// openOnce() must already be open at this point.
		int langId = getActiveLanguage();
		if (productName.length() > 0) {
			String likeName = "%" + productName + "%";
			args = new String[] { likeName, likeName, likeName, likeName };
			// The correlated subquery computes TOTALPRODUCTS for each row by matching the
			// product's SUBGROUP, MAINGROUP and SUBSUBGROUP against the row's own ids. No per-row
			// query is needed, as it is in searchSubgroupProduct.
			query = "SELECT ID,maincat_id,subcat_id,sub_subcat_id,cat_name,(SELECT COUNT(*)"
                    + " FROM productinfo WHERE SUBGROUP=t1.subcat_id AND MAINGROUP=t1.maincat_id"
                    + " AND SUBSUBGROUP=t1.sub_subcat_id AND ((NAME LIKE ?"
                    + ") OR (ITEMNUMBER LIKE ?" + "))) AS TOTALPRODUCTS "
                    + "FROM SUBSUBGROUP as t1 WHERE sub_subcat_id IN (SELECT SUBSUBGROUP FROM productinfo WHERE ((NAME LIKE ?"
					+ ") OR (ITEMNUMBER LIKE ?"
					+ ")) AND MAINGROUP = "
					+ productCategory
					+ ") AND maincat_id = "
					+ productCategory
					+ " AND subcat_id = "
					+ subCategory
					+ " AND maincat_id IN (SELECT CATEGORYKEY FROM PRODUCTCATEGORY WHERE LANGUAGEID="
					+ langId + ") AND LANGUAGEID=" + langId;
		} else {
			query = "SELECT ID,maincat_id,subcat_id,sub_subcat_id,cat_name,(SELECT COUNT(*)"
                    + " FROM productinfo WHERE SUBGROUP=t1.subcat_id AND MAINGROUP=t1.maincat_id"
                    + " AND SUBSUBGROUP=t1.sub_subcat_id) AS TOTALPRODUCTS FROM SUBSUBGROUP as t1 WHERE sub_subcat_id"
                    + " IN (SELECT SUBSUBGROUP FROM productinfo WHERE MAINGROUP = "
					+ productCategory
					+ ") AND maincat_id = "
					+ productCategory
					+ " AND subcat_id = "
					+ subCategory
					+ " AND maincat_id IN (SELECT CATEGORYKEY FROM PRODUCTCATEGORY WHERE LANGUAGEID="
					+ langId + ") AND LANGUAGEID=" + langId;
		}

		Global.logInfo(TAG + "QUERY " + query);

		open();
		Cursor cursorC = database.rawQuery(query, args);
		if (cursorC != null && cursorC.getCount() > 0) {
			cursorC.moveToFirst();
			while (!cursorC.isAfterLast()) {
				SubSubGroupInfo subgroup = new SubSubGroupInfo();
				subgroup.ID = cursorC.getString(cursorC.getColumnIndex("ID"));
				subgroup.mainCatId = cursorC.getString(cursorC.getColumnIndex("maincat_id"));
				subgroup.subCatId = cursorC.getString(cursorC.getColumnIndex("subcat_id"));
				subgroup.subSubCatId = cursorC.getString(cursorC.getColumnIndex("sub_subcat_id"));
				subgroup.subCatName = cursorC.getString(cursorC.getColumnIndex("cat_name"));
				subgroup.TOTALPRO = cursorC.getString(cursorC
						.getColumnIndex("TOTALPRODUCTS"));

				// Rows with a count of 0 are dropped. The IN test checks only the sub-subgroup id
				// within the main group, so a row can pass it while its own subgroup holds no
				// matching product.
				if (Integer.parseInt(subgroup.TOTALPRO) > 0) {
					catList.add(subgroup);
				}
				cursorC.moveToNext();
			}
			cursorC.close();
		} else {
			Logger.info(TAG + " Cursor null");
		}

		close();
		return catList;
	}

	// for subgroup category
	public ArrayList<SubGroupInfo> getSubGroupByCategory(int productCategory) {
		Logger.info(TAG + "getSubGroupByCategory");

		ArrayList<SubGroupInfo> subgroupList = new ArrayList<SubGroupInfo>();

		try {
			String query = "SELECT * FROM productinfo WHERE MAINGROUP="
					+ productCategory;
			int activeLanguage = getActiveLanguage();
			Logger.info(TAG + "query " + query + "  activeLang "
					+ activeLanguage);
			String selectQuery = "SELECT  * FROM SUBGROUP WHERE HG = "
					+ productCategory + " AND LANGUAGEID = " + activeLanguage;

			Logger.info(TAG + "SelectSubQuery " + selectQuery);
			open();
			Cursor cursorC = database.rawQuery(query, null);
			if (cursorC != null) {
				if (cursorC.getCount() > 0) {
					cursorC.close();
					Cursor cursor = database.rawQuery(selectQuery, null);
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						SubGroupInfo subgroup = new SubGroupInfo();
						subgroup.ID = cursor.getString(cursor
								.getColumnIndex("ID"));
						subgroup.HG = cursor.getString(cursor
								.getColumnIndex("HG"));
						subgroup.UG = cursor.getString(cursor
								.getColumnIndex("UG"));
						subgroup.NAVN = cursor.getString(cursor
								.getColumnIndex("NAVN"));

						// One count query runs per subgroup, and its result decides at the
						// parseInt check whether the subgroup is listed. Example: a UG with 0
						// products under the given main group is left out.
						String countQuery = "SELECT COUNT(*) AS TOTALPRODUCTS FROM productinfo WHERE MAINGROUP = "
								+ productCategory
								+ " AND SUBGROUP = "
								+ subgroup.UG;
						Logger.info(TAG + "SelectSubQuery " + countQuery);

						Cursor countCursor = database.rawQuery(countQuery, null);

						if (countCursor != null) {
							if (countCursor.getCount() > 0) {

								countCursor.moveToFirst();
								subgroup.TOTALPRO = countCursor
										.getString(countCursor
												.getColumnIndex("TOTALPRODUCTS"));
								countCursor.close();
							}
						}

						if (Integer.parseInt(subgroup.TOTALPRO) > 0) {
							subgroupList.add(subgroup);
						}
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subgroupList;
	}

	// for sub-subgroup category
	public ArrayList<SubSubGroupInfo> getSubSubGroupByCategory(int productCategory, int subCategory) {
		Logger.info(TAG + "getSubSubGroupByCategory");
		ArrayList<SubSubGroupInfo> subgroupList = new ArrayList<SubSubGroupInfo>();

		try {
			int langId = getActiveLanguage();
			String query = "SELECT * FROM productinfo WHERE MAINGROUP="
					+ productCategory + " AND SUBGROUP=" + subCategory + " AND MAINGROUP IN (SELECT CATEGORYKEY FROM PRODUCTCATEGORY WHERE LANGUAGEID=" + langId +")";
			Logger.info(TAG + "query " + query);
			String selectQuery = "SELECT  * FROM SUBSUBGROUP WHERE maincat_id = "
					+ productCategory + " AND subcat_id = " + subCategory +" AND LANGUAGEID IN (SELECT ID FROM LANGUAGE WHERE ISACTIVE = ?)";

			Logger.info(TAG + "SelectSubSubQuery " + selectQuery);
			open();
			Cursor cursorC = database.rawQuery(query, null);
			if (cursorC != null) {
				if (cursorC.getCount() > 0) {
					cursorC.close();
					Cursor cursor = database.rawQuery(selectQuery, new String[] { "1" });
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						SubSubGroupInfo subgroup = new SubSubGroupInfo();
						subgroup.ID = cursor.getString(cursor.getColumnIndex("ID"));
						subgroup.mainCatId = cursor.getString(cursor.getColumnIndex("maincat_id"));
						subgroup.subCatId = cursor.getString(cursor.getColumnIndex("subcat_id"));
						subgroup.subSubCatId = cursor.getString(cursor.getColumnIndex("sub_subcat_id"));
						subgroup.subCatName = cursor.getString(cursor.getColumnIndex("cat_name"));

						String countQuery = "SELECT COUNT(*) AS TOTALPRODUCTS FROM productinfo WHERE MAINGROUP = "
								+ productCategory
								+ " AND SUBGROUP = "
								+ subgroup.subCatId + " AND SUBSUBGROUP = "
								+ subgroup.subSubCatId;

						Cursor countCursor = database.rawQuery(countQuery, null);

						if (countCursor != null) {
							if (countCursor.getCount() > 0) {

								countCursor.moveToFirst();
								subgroup.TOTALPRO = countCursor.getString(countCursor.getColumnIndex("TOTALPRODUCTS"));
								countCursor.close();
							}
						}

						if (Integer.parseInt(subgroup.TOTALPRO) > 0) {
							subgroupList.add(subgroup);
						}
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subgroupList;
	}

	// Store DB

	public void deleteStoreData() {
		try {

			 open();
			 // A null where clause deletes every row of storeinfo. Errors are printed and
			 // swallowed.
			 database.delete("storeinfo", null, null);
			 close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses update or insert with isStoreAvailable. An SQLException from insertOrThrow is not
	 * caught here and reaches the caller.
	 */
	public void addOrUpdateStore(ContentValues values, String storeId) {

		if (isStoreAvailable(storeId)) {
			open();
			database.update("storeinfo", values, "STOREID = ?",
					new String[] { storeId });
			close();
		} else {
			open();
			database.insertOrThrow("storeinfo", null, values);
			close();
		}
	}

	public boolean isStoreAvailable(String storeID) {
		boolean isAvailable = true;
		try {
			String selectQuery = "SELECT  * FROM storeinfo WHERE STOREID=?";
			open();
			Cursor cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(storeID) });
			// Exactly one row with the given STOREID counts as present. Duplicates and errors both
			// return false, which sends addOrUpdateStore down the insert path.
			if (cursor.getCount() == 1) {
				cursor.close();
				isAvailable = true;
				close();
			} else {
				cursor.close();
				isAvailable = false;
				close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return isAvailable;

	}

	/**
	 * Any exception in the try block, from the check or the insert, leads to a second attempt as
	 * an update of the row with that levnr. An exception in that fallback update is not caught.
	 */
	public void addOrUpdateSupplierInfo(ContentValues values, String levnr) {

		try {
			if (isSupAvailable(levnr)) {
				open();
				database.update("supplierinfo", values, "levnr=?",
						new String[] { levnr });
				close();
			} else {
				Global.logInfo(TAG + "insert");
				open();
				database.insertOrThrow("supplierinfo", null, values);
				close();
			}
		} catch (Exception e) {
			Global.logInfo(TAG + "update");
			open();
			database.update("supplierinfo", values, "levnr=?",
					new String[] { levnr });
			close();
			e.printStackTrace();
		}

	}

	public boolean isSupAvailable(String levnr) {
		boolean isAvailable = true;
		try {
			String selectQuery = "SELECT  * FROM supplierinfo WHERE levnr=?";
			open();
			Cursor cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(levnr) });
			// Uses the same one-row rule as the other checks: only a single match for the levnr
			// returns true.
			if (cursor.getCount() == 1) {
				cursor.close();
				isAvailable = true;
				close();
			} else {
				cursor.close();
				isAvailable = false;
				close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return isAvailable;

	}

	// ////////// Project ///////////////
	public ArrayList<ProjectInfo> getProject(String strSQL) {

		ArrayList<ProjectInfo> projectList = new ArrayList<ProjectInfo>();
		open();
		// rawQuery runs outside the try, so an error in the SQL text is thrown to the caller.
		// Errors while reading rows are caught, and the rows read so far are returned.
		Cursor cursor = database.rawQuery(strSQL, null);
		try {
			if (cursor.moveToFirst()) {
				do {

					ProjectInfo tempProject = new ProjectInfo();
					tempProject.id = ""
							+ cursor.getString(cursor.getColumnIndex("ID"));
					tempProject.projectName = cursor.getString(cursor
							.getColumnIndex("PROJECTNAME"));
					tempProject.projectCustomer = ""
							+ cursor.getString(cursor
									.getColumnIndex("CUSTOMER"));
					tempProject.projectAddress = ""
							+ cursor.getString(cursor.getColumnIndex("ADDRESS"));
					tempProject.projectStatus = ""
							+ cursor.getString(cursor.getColumnIndex("TYPE"));
					tempProject.projectCity = ""
							+ cursor.getString(cursor.getColumnIndex("CITY"));
					projectList.add(tempProject);
				} while (cursor.moveToNext());
			}
			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return projectList;
	}

	/**
	 * Does nothing and returns 0 when no handle has ever been opened. tableName and columnName are
	 * written into the SQL text, so they must be known identifiers; only id is bound. The return
	 * value is the number of rows deleted.
	 */
	public int deleteDataByServer(final String tableName,
			final String columnName, String id) {
		int no = 0;

		if (database != null) {
			try {
				open();
				no = database.delete(tableName, columnName + "=?",
						new String[] { id });
				System.out.println("Delete Size : " + tableName + " : "
						+ columnName + " : " + no + " : Deleted ID => " + id);
				close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return no;
	}

	/**
	 * Removes the project row and, by the same id, its rows in AUDIONOTES, NOTES, HOURS,
	 * COLORCODE, PICTURES and PROJECTPRODUCT. The return value counts only the PROJECTS rows. The
	 * deletes are separate statements, so an exception partway through leaves the earlier deletes
	 * done unless the caller wraps the call in beginTransaction() and endTransaction().
	 */
	public int deleteProject(String id) {
		int no = 0;
		try {
			open();
			no = database.delete("PROJECTS", "ID=?", new String[] { id });
			database.delete("AUDIONOTES", "PROJECTROWID=?", new String[] { id });
			database.delete("NOTES", "PROJECTROWID=?", new String[] { id });
			database.delete("HOURS", "PROJECTROWID=?", new String[] { id });
			database.delete("COLORCODE", "PROJECTROWID=?", new String[] { id });
			database.delete("PICTURES", "PROJECTROWID=?", new String[] { id });
			database.delete("PROJECTPRODUCT", "PROJECTID=?", new String[] { id });
			close();
			// Both static flags are set only after every delete has run without an SQLException.
			BaseActivity.isProjectChangedBase = true;
			GroupBaseActivity.isProjectChangedGroup = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return no;
	}

	/**
	 * After the insert, the whole PROJECTS table is read and the ID of its last row is returned as
	 * the new project's ID. This relies on the new row coming last in the table's default order.
	 * An empty string is returned when the table is empty or an exception was caught.
	 */
	public String addProject(ProjectInfo projectInfo) {
		String id = "";
		try {
			ContentValues values = new ContentValues();
			values.put("PROJECTNAME", projectInfo.projectName);
			values.put("CUSTOMER", projectInfo.projectCustomer);
			values.put("ADDRESS", projectInfo.projectAddress);
			values.put("TYPE", projectInfo.projectStatus);
			values.put("CITY", projectInfo.projectCity);
			open();
			// insert reports failure by returning -1, not by throwing. Its result is not used; the
			// ID comes from the query that follows.
			database.insert("PROJECTS", null, values);
			Cursor c = database.query("PROJECTS", null, null, null, null, null,
					null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToLast();
					id = c.getString(c.getColumnIndex("ID"));
				}
			}
			c.close();
			close();
			BaseActivity.isProjectChangedBase = true;
			GroupBaseActivity.isProjectChangedGroup = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;

	}

	/**
	 * Returns the number of updated rows as text: 0 when no row has that ID, and -100 when an
	 * exception was caught. The two change flags are set only on the path without an exception.
	 */
	public String updateProject(ProjectInfo projectInfo) {
		int returnValue = -100;
		try {
			ContentValues values = new ContentValues();
			values.put("PROJECTNAME", projectInfo.projectName);
			values.put("CUSTOMER", projectInfo.projectCustomer);
			values.put("ADDRESS", projectInfo.projectAddress);
			values.put("TYPE", projectInfo.projectStatus);
			values.put("CITY", projectInfo.projectCity);
			open();
			returnValue = database.update("PROJECTS", values, "ID = ?",
					new String[] { String.valueOf(projectInfo.id) });
			close();
			BaseActivity.isProjectChangedBase = true;
			GroupBaseActivity.isProjectChangedGroup = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "" + returnValue;
	}

	/**
	 * The ID column is not written, so the table assigns it. Errors are printed and the call
	 * returns normally.
	 */
	public void addCustomer(CustomerInfo customerInfo) {
		try {
			ContentValues values = new ContentValues();
			values.put("NAME", customerInfo.name);
			values.put("ADDRESS", customerInfo.address);
			values.put("MAIL_ADDRESS", customerInfo.email);
			values.put("PHONE_NUMBER", customerInfo.phone);
			open();
			database.insert("CUSTOMER", null, values);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same convention as updateProject, but returns an int: the number of rows changed,
	 * or -100 after an exception.
	 */
	public int updateCustomer(CustomerInfo customerInfo) {
		int returnValue = -100;
		try {
			ContentValues values = new ContentValues();
			values.put("NAME", customerInfo.name);
			values.put("ADDRESS", customerInfo.address);
			values.put("MAIL_ADDRESS", customerInfo.email);
			values.put("PHONE_NUMBER", customerInfo.phone);
			open();
			returnValue = database.update("CUSTOMER", values, "ID = ?",
					new String[] { String.valueOf(customerInfo.id) });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Returns true when the delete ran without an exception, even if the table was already empty.
	 */
	public boolean deleteAllCustomer() {
		boolean success;
		try {
			open();
			database.delete("CUSTOMER", null, null);
			close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * Reads columns by position, so the caller's SQL must select the ID (as an integer), name,
	 * address, mail and phone as its first five columns, in that order. An empty result returns an
	 * empty list.
	 */
	public ArrayList<CustomerInfo> getCustomers(String strSQL) {

		ArrayList<CustomerInfo> customerList = new ArrayList<CustomerInfo>();
		open();
		Cursor cursor = database.rawQuery(strSQL, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CustomerInfo tempCustomer = new CustomerInfo();
					tempCustomer.id = cursor.getInt(0);
					tempCustomer.name = cursor.getString(1);
					tempCustomer.address = cursor.getString(2);
					tempCustomer.email = cursor.getString(3);
					tempCustomer.phone = cursor.getString(4);
					customerList.add(tempCustomer);
					cursor.moveToNext();
				}
				cursor.close();
				close();
			}
		}
		return customerList;
	}

	// ////////////Projects Ends /////////////

	public boolean isFavouriteProd(String id) {
		boolean fav = false;
		open();
		Cursor c = database
				.query("favorites", null, "PRODUCTID= ? ", new String[] { id },
						null, null, null);
		if (c != null && c.getCount() > 0)
			fav = true;
		c.close();
		close();
		return fav;
	}

	/**
	 * Deletes every favorites row with this PRODUCTID, so duplicate entries are removed together.
	 */
	public void removeFromFavourite(String id) {
		try {
			open();
			database.delete("favorites", "PRODUCTID=?", new String[] { id });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts without checking isFavouriteProd first, so two calls with the same id can leave two
	 * rows unless the table forbids it. removeFromFavourite clears them all.
	 */
	public void addToFavourite(String id) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("PRODUCTID", id);
			open();
			database.insert("favorites", null, cv);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every product sorted by NAME, without any filter.
	 */
	public ArrayList<ProductInfo> getAllProducts(String productName) {
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();

		try {

			String selectQuery = "SELECT  * FROM productinfo ORDER BY NAME";
			Global.logInfo(TAG + "searchProductListByCategoryAndSubCategory"
					+ " - " + "selectQuery" + " - " + selectQuery);

			open();
			Cursor cursor = database.rawQuery(selectQuery, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ProductInfo product = new ProductInfo();

				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor
						.getString(cursor.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor
						.getString(cursor.getColumnIndex("NAME"));
				product.mPRO_OFFER = cursor.getString(cursor
						.getColumnIndex("OFFER"));
				product.mPRO_ONLINE = cursor.getString(cursor
						.getColumnIndex("ONLINE"));
				product.mPRO_PALLETREBATE = cursor.getString(cursor
						.getColumnIndex("PALLETREBATE"));
				product.mPRO_PRICE = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.mPRO_RVNUM = cursor.getString(cursor
						.getColumnIndex("ROWVERSIONNUMBER"));
				product.mPRO_SUBGROUP = cursor.getString(cursor
						.getColumnIndex("SUBGROUP"));
				product.mPRO_SURAREA = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.mPRO_UNIT = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.mPRO_VENDORS = cursor.getString(cursor
						.getColumnIndex("VENDORS"));

				productList.add(product);

				cursor.moveToNext();
			}
			cursor.close();

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return productList;
	}

	/**
	 * Four conditions pick the query. A non-blank name with a supplier above 0 filters by both. An
	 * empty name with a supplier filters by supplier. Any other non-empty name filters by name
	 * only. Everything else, including a null name, lists all products. Example: limit 20 and
	 * offset 40 return rows 41 to 60 in NAME order.
	 */
	public ArrayList<ProductInfo> getAllProducts(String productName,
			int supplierNumber, int limit, int offset) {
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();

		try {
			String selectQuery;
			String[] args = null;
			// Built before the null checks, so a null name gives the pattern %null%. No branch
			// binds it in that case.
			String likeName = "%" + productName + "%";
			if (productName != null && productName.trim().length() > 0
					&& supplierNumber > 0) {
				selectQuery = "SELECT  * FROM productinfo WHERE LEVNR = "
						+ supplierNumber
						+ " AND ((NAME LIKE ?"
						+ ") OR (ITEMNUMBER LIKE ?"
						+ ")) ORDER BY NAME LIMIT " + limit + " OFFSET "
						+ offset;
				args = new String[] { likeName, likeName };
			} else if (productName != null && productName.length() == 0
					&& supplierNumber > 0) {
				selectQuery = "SELECT  * FROM productinfo WHERE LEVNR = "
						+ supplierNumber + " ORDER BY NAME LIMIT " + limit
						+ " OFFSET " + offset;
			} else if (productName != null && productName.length() > 0) {
				selectQuery = "SELECT  * FROM productinfo WHERE ((NAME LIKE ?"
						+ ") OR (ITEMNUMBER LIKE ?"
						+ ")) ORDER BY NAME LIMIT " + limit
						+ " OFFSET " + offset;
				args = new String[] { likeName, likeName };
			} else {
				selectQuery = "SELECT  * FROM productinfo ORDER BY NAME LIMIT "
						+ limit + " OFFSET " + offset;
			}

			Global.logInfo(TAG + "getAllProducts 2" + " - " + "selectQuery"
					+ " - " + selectQuery);

			open();
			Cursor cursor = database.rawQuery(selectQuery, args);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ProductInfo product = new ProductInfo();

				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor
						.getString(cursor.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor
						.getString(cursor.getColumnIndex("NAME"));
				product.mPRO_OFFER = cursor.getString(cursor
						.getColumnIndex("OFFER"));
				product.mPRO_ONLINE = cursor.getString(cursor
						.getColumnIndex("ONLINE"));
				product.mPRO_PALLETREBATE = cursor.getString(cursor
						.getColumnIndex("PALLETREBATE"));
				product.mPRO_PRICE = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.mPRO_RVNUM = cursor.getString(cursor
						.getColumnIndex("ROWVERSIONNUMBER"));
				product.mPRO_SUBGROUP = cursor.getString(cursor
						.getColumnIndex("SUBGROUP"));
				product.mPRO_SURAREA = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.mPRO_UNIT = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.mPRO_VENDORS = cursor.getString(cursor
						.getColumnIndex("VENDORS"));

				productList.add(product);

				cursor.moveToNext();
			}
			cursor.close();

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return productList;
	}

	/**
	 * Uses the same four conditions as the paged getAllProducts, so for the same name and supplier
	 * the count equals the number of rows those pages cover. count(*) yields one row, read from
	 * ResultCount. Example: 45 matches at 20 per page means three pages.
	 */
	public int getAllProductsCount(String productName, int supplierNumber) {
		int resultCount = 0;

		try {
			String selectQuery;
			String[] args = null;
			String likeName = "%" + productName + "%";
			if (productName != null && productName.trim().length() > 0
					&& supplierNumber > 0) {
				selectQuery = "SELECT  count(*) AS ResultCount FROM productinfo WHERE LEVNR = "
						+ supplierNumber
						+ " AND ((NAME LIKE ?"
						+ ") OR (ITEMNUMBER LIKE ?"
						+ ")) ORDER BY NAME";
				args = new String[] { likeName, likeName };
			} else if (productName != null && productName.length() == 0
					&& supplierNumber > 0) {
				selectQuery = "SELECT  count(*) AS ResultCount FROM productinfo WHERE LEVNR = "
						+ supplierNumber + " ORDER BY NAME";
			} else if (productName != null && productName.length() > 0) {
				selectQuery = "SELECT  count(*)  AS ResultCount FROM productinfo WHERE ((NAME LIKE ?"
						+ ") OR (ITEMNUMBER LIKE ?"
						+ ")) ORDER BY NAME";
				args = new String[] { likeName, likeName };
			} else {
				selectQuery = "SELECT  count(*)  AS ResultCount FROM productinfo ORDER BY NAME";
			}

			Global.logInfo(TAG + "getAllProducts count " + selectQuery);

			open();
			Cursor cursor = database.rawQuery(selectQuery, args);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					resultCount = cursor.getInt(cursor
							.getColumnIndex("ResultCount"));

					cursor.moveToNext();
				}

				Global.logInfo(TAG + "getAllProducts count " + resultCount);
			}
			cursor.close();

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultCount;
	}

	/**
	 * Inserts the pair of project and product into PROJECTPRODUCT only when no row holds it yet,
	 * so repeated calls keep one row. The check uses the shared handle before open(), so
	 * openOnce() must already have run.
	 */
	public void addProductNote(String projectId, String productId) {
		try {

			String selectQuery = "SELECT * FROM PROJECTPRODUCT WHERE PROJECTID=?"
					+ " AND PRODUCTID = ?";
			Cursor c = database.rawQuery(selectQuery, new String[] {
					String.valueOf(projectId), String.valueOf(productId) });

			boolean isAvailable = false;
			if (c != null && c.getCount() > 0) {
				isAvailable = true;
				c.close();
			}

			if (!isAvailable) {
				ContentValues cv = new ContentValues();
				cv.put("PROJECTID", projectId);
				cv.put("PRODUCTID", productId);
				open();
				database.insert("PROJECTPRODUCT", null, cv);
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the same duplicate check. A new row also stores the name, EAN and quantity. An existing
	 * pair is left as it is, including its quantity, which only updateProductNote with a quantity
	 * changes.
	 */
	public void addProductNote(String projectId, String productId,
			String productName, String ean, int quantity) {
		try {

			String selectQuery = "SELECT * FROM PROJECTPRODUCT WHERE PROJECTID=?"
					+ " AND PRODUCTID = ?";
			Cursor c = database.rawQuery(selectQuery, new String[] {
					String.valueOf(projectId), String.valueOf(productId) });

			boolean isAvailable = false;
			if (c != null && c.getCount() > 0) {
				isAvailable = true;
				c.close();
			}

			if (!isAvailable) {
				ContentValues cv = new ContentValues();
				cv.put("PROJECTID", projectId);
				cv.put("PRODUCTID", productId);
				cv.put("PRODUCT_NAME", productName);
				cv.put("EAN", ean);
				cv.put("PRODUCT_QUANTITY", quantity);
				open();
				database.insert("PROJECTPRODUCT", null, cv);
			}

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getProductNoteQuantity(String projectId, String productId) {
		// Starts at 1, so a pair with no row, or an error, yields 1. When several rows exist for
		// the pair, the last one read wins.
		int quantity = 1;

		try {
			String selectQuery = "SELECT PRODUCT_QUANTITY FROM PROJECTPRODUCT WHERE PRODUCTID = ?"
					+ " AND PROJECTID = ?";
			Cursor c = database.rawQuery(selectQuery, new String[] {
					String.valueOf(productId), String.valueOf(projectId) });

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					quantity = c.getInt(c.getColumnIndex("PRODUCT_QUANTITY"));
					c.moveToNext();
				}
			}

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return quantity;
	}

	public void updateProductNote(String projectId, String productId,
			int quantity) {
		try {
			// quantity is an int written into the SQL text, and the two ids are bound. Every row
			// of the pair gets the new quantity.
			String updateQuery = "UPDATE PROJECTPRODUCT " + "SET "
					+ "PRODUCT_QUANTITY = " + quantity + " WHERE "
					+ "PRODUCTID = ? AND PROJECTID = ?";

			database.execSQL(updateQuery, new Object[] {
					String.valueOf(productId), String.valueOf(projectId) });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when at least one PROJECTPRODUCT row links the project and the product.
	 */
	public boolean isProductNoteExist(String projectId, String productId) {
		boolean isAvailable = false;
		try {
			String selectQuery = "SELECT * FROM PROJECTPRODUCT WHERE PROJECTID=?"
					+ " AND PRODUCTID = ?";
			Logger.info(TAG + "ProjectId " + projectId + " ProductId "
					+ productId);
			Cursor c = database.rawQuery(selectQuery, new String[] {
					String.valueOf(projectId), String.valueOf(productId) });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				isAvailable = true;
			}
			c.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}

	/**
	 * Adds the three columns used by the five-argument addProductNote and the quantity methods.
	 * The ALTERs run one after another without a transaction. If one fails, for example because
	 * the column already exists, the later ones are skipped and 0 is returned, while columns added
	 * before it stay.
	 */
	public int updateProjectProductTable() {
		int result = 0;
		try {
			String prodNameQuery = " ALTER TABLE PROJECTPRODUCT ADD COLUMN PRODUCT_NAME TEXT";
			String eanQuery = " ALTER TABLE PROJECTPRODUCT ADD COLUMN EAN TEXT";
			String prodQtyQuery = " ALTER TABLE PROJECTPRODUCT ADD COLUMN PRODUCT_QUANTITY INTEGER";
			database.execSQL(prodNameQuery);
			database.execSQL(eanQuery);
			database.execSQL(prodQtyQuery);
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * Returns every supplierinfo row with this levnr, with the selection bound and not written
	 * into the SQL.
	 */
	public ArrayList<SupplierInfo> getSupplier(String levnr) {

		ArrayList<SupplierInfo> suppList = new ArrayList<SupplierInfo>();
		open();
		Cursor cursor = database.query("supplierinfo", null, "levnr=?",
				new String[] { levnr }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SupplierInfo supplier = new SupplierInfo();
					supplier.vendor = cursor.getString(cursor.getColumnIndex("leverandorer"));
					supplier.levNumber = cursor.getString(cursor.getColumnIndex("telephone"));
					supplier.mail = cursor.getString(cursor.getColumnIndex("mail"));
					supplier.online = cursor.getString(cursor.getColumnIndex("nett"));

					suppList.add(supplier);
					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		close();
		return suppList;
	}

	/**
	 * A non-blank name lists each supplier once when it has a product whose name or item number
	 * contains that text. GROUP BY levnr folds the many products of one supplier into one row, and
	 * the result is ordered by leverandorer. A blank name lists all suppliers in table order. Only
	 * SQLException is caught, so a null name throws.
	 */
	public ArrayList<SupplierInfo> getSupplierInfo(String productName) {

		ArrayList<SupplierInfo> suppList = new ArrayList<SupplierInfo>();
		try{
			open();
			Cursor cursor;
			if (productName.trim().length() > 0) {
				String likeName = "%" + productName + "%";
				String query = "SELECT sup.ID,sup.levnr,sup.leverandorer,sup.nett,sup.mail,sup.telephone"
						+ " FROM supplierinfo AS sup, productinfo AS pt WHERE ((pt.NAME LIKE ?"
						+ ") OR (ITEMNUMBER LIKE ?"
						+ ")) AND (pt.LEVNR  = sup.levnr) GROUP BY sup.levnr ORDER BY leverandorer";

				Logger.info(TAG + "supplierinfo by product name or number query" + query);
				cursor = database.rawQuery(query, new String[] { likeName, likeName });

			} else {
				cursor = database.query("supplierinfo", new String[] { "*" },
						null, null, null, null, null);
			}

			if (cursor != null
					&& cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SupplierInfo supplier = new SupplierInfo();
					supplier.vendor = cursor.getString(cursor
							.getColumnIndex("leverandorer"));
					supplier.levNumber = cursor.getString(cursor
							.getColumnIndex("levnr"));
					supplier.mail = cursor.getString(cursor
							.getColumnIndex("mail"));
					
					supplier.online = cursor.getString(cursor
							.getColumnIndex("nett"));
					supplier.telefon = cursor.getString(cursor
							.getColumnIndex("telephone"));

					suppList.add(supplier);
					cursor.moveToNext();
				}
			}
			cursor.close();
			close();
		}catch(SQLException e){
			e.printStackTrace();
		}
		return suppList;
	}

	/**
	 * Lists every supplier, sorted by leverandorer, with the same column mapping as the search
	 * variant.
	 */
	public ArrayList<SupplierInfo> getSupplierInfo() {

		ArrayList<SupplierInfo> suppList = new ArrayList<SupplierInfo>();
		try {
			open();
			Cursor cursor = database.query("supplierinfo", new String[] { "*" },
					null, null, null, null, "leverandorer");

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SupplierInfo supplier = new SupplierInfo();
					supplier.vendor = cursor.getString(cursor
							.getColumnIndex("leverandorer"));
					supplier.levNumber = cursor.getString(cursor
							.getColumnIndex("levnr"));
					supplier.mail = cursor.getString(cursor
							.getColumnIndex("mail"));
					supplier.online = cursor.getString(cursor
							.getColumnIndex("nett"));
					supplier.telefon = cursor.getString(cursor
							.getColumnIndex("telephone"));

					suppList.add(supplier);
					cursor.moveToNext();
				}
			}
			cursor.close();
			close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return suppList;
	}

	/**
	 * Lists the subgroups that hold products of one supplier. The join on HG and UG, grouped by
	 * the product's main group and subgroup, gives one row per pair, and the subquery in the
	 * select list counts that supplier's products in the pair. With a name, the binds go to the
	 * count pattern twice, then to the join pattern twice.
	 */
	public ArrayList<SubGroupInfo> getSubGroupBySupplier(String productName, int supplierNumber) {

		ArrayList<SubGroupInfo> subgroupList = new ArrayList<SubGroupInfo>();

		try {
			String query;
			String[] args = null;
			if (productName.length() > 0) {
				Logger.info(TAG + " Supplier with product name");
				String likeName = "%" + productName + "%";
				args = new String[] { likeName, likeName, likeName, likeName };
				query = "SELECT s.ID,s.HG,s.UG,s.NAVN,(SELECT COUNT(*) FROM productinfo WHERE" +
						" LEVNR = " + supplierNumber +" AND MAINGROUP = s.HG AND SUBGROUP = s.UG" +
						" AND ((NAME LIKE ?" +
						") OR (ITEMNUMBER LIKE ?" +
						"))) AS TOTALPRODUCTS" +
						" FROM SUBGROUP AS s, productinfo AS p WHERE p.LEVNR = " + supplierNumber + " AND p.SUBGROUP = s.UG" +
						" AND p.MAINGROUP = s.HG AND  ((p.NAME LIKE ?" + ") OR (p.ITEMNUMBER LIKE ?" +
						"))" +
						" GROUP BY p.MAINGROUP , p.SUBGROUP";
			} else {
				query = "SELECT s.ID,s.HG,s.UG,s.NAVN,(SELECT COUNT(*) FROM productinfo WHERE" +
						" LEVNR = " + supplierNumber +" AND MAINGROUP = s.HG AND SUBGROUP = s.UG) AS TOTALPRODUCTS" +
						" FROM SUBGROUP AS s, productinfo AS p WHERE p.LEVNR = " + supplierNumber + " AND p.SUBGROUP = s.UG" +
						" AND p.MAINGROUP = s.HG GROUP BY p.MAINGROUP , p.SUBGROUP";

			}

			Logger.info(TAG + " Query " + query);

			open();
			Cursor cursorC = database.rawQuery(query, args);

			if (cursorC != null && cursorC.getCount() > 0) {
				cursorC.moveToFirst();
				while (!cursorC.isAfterLast()) {
					SubGroupInfo subgroup = new SubGroupInfo();
					subgroup.ID = cursorC.getString(cursorC
							.getColumnIndex("ID"));
					subgroup.HG = cursorC.getString(cursorC
							.getColumnIndex("HG"));
					subgroup.UG = cursorC.getString(cursorC
							.getColumnIndex("UG"));
					subgroup.NAVN = cursorC.getString(cursorC
							.getColumnIndex("NAVN"));
					subgroup.TOTALPRO = cursorC
							.getString(cursorC
									.getColumnIndex("TOTALPRODUCTS"));

					// The join already requires a matching product of the supplier, so every count
					// added here is at least 1 and no filter on it is needed.
					subgroupList.add(subgroup);
					cursorC.moveToNext();
				}
				cursorC.close();
			} else {
				Logger.info(TAG + " Cursor null");
			}
			Logger.info(TAG + " Supplier Subgroup Size" + subgroupList.size());
			close();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return subgroupList;
	}

	/**
	 * SUBSUBGROUP is tied to products only through the fixed main group and supplier. GROUP BY
	 * levnr and sub_subcat_id therefore yields each sub-subgroup of the given subgroup once as
	 * soon as the supplier has any fitting product in the main group. TOTALPRODUCTS holds the
	 * exact count.
	 */
	public ArrayList<SubSubGroupInfo> getSubSubGroupBySupplier(String productName, int supplierNumber, int productCategory, int productSubCategory) {

		ArrayList<SubSubGroupInfo> subgroupList = new ArrayList<SubSubGroupInfo>();
		try {
			String query;
			String[] args = null;
			if (productName.length() > 0) {
				Logger.info(TAG + " Supplier with product name");
				String likeName = "%" + productName + "%";
				args = new String[] { likeName, likeName, likeName, likeName };
				query = "SELECT ssg.ID,ssg.maincat_id,ssg.subcat_id,ssg.cat_name,ssg.sub_subcat_id,(SELECT COUNT(*) " +
						"FROM productinfo WHERE LEVNR = " + supplierNumber +" AND SUBGROUP = " + productSubCategory + " AND SUBSUBGROUP = ssg.sub_subcat_id AND MAINGROUP = " + productCategory +
						" AND ((NAME LIKE ?" +
						") OR (ITEMNUMBER LIKE ?" +
						"))) AS TOTALPRODUCTS " +
						"FROM SUBSUBGROUP AS ssg, productinfo AS p, supplierinfo AS st " +
						"WHERE p.LEVNR = " + supplierNumber + " AND st.levnr = " + supplierNumber + "" +
						" AND p.MAINGROUP = " + productCategory + " AND ssg.maincat_id = " + productCategory + " AND ssg.subcat_id = " + productSubCategory +
						" AND  ((p.NAME LIKE ?" + ") OR (p.ITEMNUMBER LIKE ?" +
						"))" +
						" GROUP BY p.LEVNR , ssg.sub_subcat_id";
			} else {
				query = "SELECT ssg.ID,ssg.maincat_id,ssg.subcat_id,ssg.cat_name,ssg.sub_subcat_id,(SELECT COUNT(*) " +
						"FROM productinfo WHERE LEVNR = " + supplierNumber +" AND MAINGROUP = " + productCategory +
						" AND SUBGROUP = " + productSubCategory + " AND SUBSUBGROUP = ssg.sub_subcat_id ) AS TOTALPRODUCTS" +
						" FROM SUBSUBGROUP AS ssg, productinfo AS p, supplierinfo AS st WHERE p.LEVNR = " + supplierNumber + " AND st.levnr = " + supplierNumber + "" +
						" AND p.MAINGROUP = " + productCategory + " AND ssg.maincat_id = " + productCategory  + " AND ssg.subcat_id = " +  productSubCategory +
						" GROUP BY p.LEVNR , ssg.sub_subcat_id";

			}

			Logger.info(TAG + " Query " + query);

			open();
			Cursor cursorC = database.rawQuery(query, args);

			if (cursorC != null && cursorC.getCount() > 0) {
				cursorC.moveToFirst();
				while (!cursorC.isAfterLast()) {
					SubSubGroupInfo subgroup = new SubSubGroupInfo();
					subgroup.ID = cursorC.getString(cursorC.getColumnIndex("ID"));
					subgroup.mainCatId = cursorC.getString(cursorC.getColumnIndex("maincat_id"));
					subgroup.subCatId = cursorC.getString(cursorC.getColumnIndex("subcat_id"));
					subgroup.subCatName = cursorC.getString(cursorC.getColumnIndex("cat_name"));
					subgroup.subSubCatId = cursorC.getString(cursorC.getColumnIndex("sub_subcat_id"));
					subgroup.TOTALPRO = cursorC.getString(cursorC.getColumnIndex("TOTALPRODUCTS"));

					// Rows are added without a check on TOTALPRODUCTS, so a listed sub-subgroup
					// can carry a count of 0.
					subgroupList.add(subgroup);
					cursorC.moveToNext();
				}
				cursorC.close();
			} else {
				Logger.info(TAG + " Cursor null");
			}
			Logger.info(TAG + " Supplier SubSubgroup Size" + subgroupList.size());
			close();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return subgroupList;
	}
	
	/**
	 * Reads the stores sorted by TYPENAME. One marker StoreInfo with store_type_name Header and no
	 * other fields set is inserted before the first store whose type name contains Partner.
	 * TYPENAME must not be null, because contains is called on it. Any exception returns the
	 * stores gathered so far.
	 */
	public ArrayList<StoreInfo> getAllStores() {
		ArrayList<StoreInfo> storeList = new ArrayList<StoreInfo>();
		try {
			boolean headerAdded = false;
			open();
			Cursor cursor = database.query("storeinfo", null, null, null,
					null, null, "TYPENAME");

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					StoreInfo store = new StoreInfo();
					store.storeID = cursor.getString(cursor
							.getColumnIndex("STOREID"));
					store.City = cursor.getString(cursor
							.getColumnIndex("CITY"));
					store.address = cursor.getString(cursor
							.getColumnIndex("ADDRESS"));
					store.email = cursor.getString(cursor
							.getColumnIndex("EMAIL"));
					store.store_image = cursor.getString(cursor
							.getColumnIndex("IMAGEURL"));
					store.Mon = cursor.getString(cursor
							.getColumnIndex("MONTHU"));
					store.Fri = cursor.getString(cursor
							.getColumnIndex("FRI"));
					store.phoneNumber = cursor.getString(cursor
							.getColumnIndex("PHONENUMBER"));
					store.showOpenHoursButton = cursor.getString(cursor
							.getColumnIndex("SHOWOPENINGHOURSBUTTON"));

					// The empty-string prefix turns a null popup content into the text null, so
					// the field is never a real null.
					String openingHours = ""
							+ cursor
									.getString(cursor
											.getColumnIndex("OPENINGHOURSPOPUPCONTENT"));
					store.openHoursPopupContent = openingHours;

					store.store_type_name = cursor.getString(cursor
							.getColumnIndex("TYPENAME"));

					store.postNumber = cursor.getString(cursor
							.getColumnIndex("POSTNUMBER"));
					store.imagePath = cursor.getString(cursor
							.getColumnIndex("IMAGEPATH"));

					if (store.store_type_name.contains("Partner")) {
						if (!headerAdded) {
							StoreInfo storeHD = new StoreInfo();
							storeHD.store_type_name = "Header"; // header row for the list view
							storeList.add(storeHD);
							headerAdded = true;
						}
					}

					storeList.add(store);
					cursor.moveToNext();

				}

				cursor.close();
				close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return storeList;
	}

	/**
	 * Returns null when MYSTORE names no existing store. With several matches only the first row
	 * is used. OPENINGHOURSPOPUPCONTENT is read inside its own try, so a failure there leaves only
	 * that field unset and the rest still filled.
	 */
	public StoreInfo getMyStore() {
		StoreInfo store = null;
		String selectQuery = "SELECT * FROM storeinfo WHERE STOREID IN ( SELECT STORE_ID FROM MYSTORE)";
		open();
		Cursor cur = database.rawQuery(selectQuery, null);
		Global.logInfo(TAG + "getMyStore" + " - " + "count" + " - " + cur.getCount());

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			store = new StoreInfo();
			store.storeID = cur.getString(cur.getColumnIndex("STOREID"));
			store.City = cur.getString(cur.getColumnIndex("CITY"));
			store.address = cur.getString(cur.getColumnIndex("ADDRESS"));
			store.email = cur.getString(cur.getColumnIndex("EMAIL"));
			store.store_image = cur.getString(cur.getColumnIndex("IMAGEURL"));
			store.Mon = cur.getString(cur.getColumnIndex("MONTHU"));
			store.Fri = cur.getString(cur.getColumnIndex("FRI"));
			store.phoneNumber = cur.getString(cur.getColumnIndex("PHONENUMBER"));
			store.showOpenHoursButton = cur.getString(cur.getColumnIndex("SHOWOPENINGHOURSBUTTON"));
			try {
				store.openHoursPopupContent = cur.getString(cur.getColumnIndex("OPENINGHOURSPOPUPCONTENT"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			store.postNumber = cur.getString(cur.getColumnIndex("POSTNUMBER"));
			store.store_type_name = cur.getString(cur.getColumnIndex("TYPENAME"));
			store.imagePath = cur.getString(cur.getColumnIndex("IMAGEPATH"));

		}
		cur.close();
		close();
		return store;
	}

	/**
	 * Returns true when MYSTORE holds the given id, whether or not a storeinfo row with that
	 * STOREID exists.
	 */
	public boolean isMyStore(String id) {
		Global.logInfo(TAG + "isMyStore" + " - " + "id" + " - " + id);
		boolean isMyStore = false;
		open();
		Cursor cur = database.query("MYSTORE", null, "STORE_ID=?",
				new String[] { id }, null, null, null);

		if (cur != null && cur.getCount() > 0) {
			isMyStore = true;
		}
		cur.close();
		close();
		return isMyStore;
	}

	/**
	 * Clears MYSTORE before inserting, so after this call the table holds only the given id, which
	 * getMyStore then resolves to a store.
	 */
	public void addMyStore(String storeId) {
		try {
			open();
			database.delete("MYSTORE", null, null);
			ContentValues cv = new ContentValues();
			cv.put("STORE_ID", storeId);
			database.insert("MYSTORE", null, cv);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only the MYSTORE row with this id. Other stores, if any, remain.
	 */
	public void removeMyStore(String id) {
		try {
			open();
			database.delete("MYSTORE", "STORE_ID=?", new String[] { id });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///// NOTE ///////

	public boolean addNote(NoteInfo noteInfo) {
		// Returns true once the insert call completes without an exception. insert signals failure
		// by returning -1 instead of throwing, and that value is not checked.
		boolean success;
		try {
			// Epoch milliseconds, as every note but the hour notes stores its date.
			long date = System.currentTimeMillis();

			ContentValues values = new ContentValues();
			values.put("PROJECTROWID", noteInfo.projectID);
			values.put("TYPE", noteInfo.noteCate);
			values.put("TYPE", noteInfo.noteType);
			values.put("TITLE", noteInfo.noteName);
			// The time is stored as text, for example a 13-digit millisecond count. Pictures,
			// colour codes and audio notes store the long value itself.
			values.put("CREATEDDATE", "" + date);
			values.put("DESCRIPTION", noteInfo.noteValue);
			open();
			database.insert("NOTES", null, values);
			close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;

	}

	/**
	 * Runs caller SQL, whose result must contain ID, PROJECTROWID, TYPE, TITLE, DESCRIPTION,
	 * CREATEDDATE and FILEPATH; a missing column makes getString fail. The single TYPE column
	 * fills both noteCate and noteType.
	 */
	public ArrayList<NoteInfo> getNotes(String strSQL) {

		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		open();
		Cursor cursor = database.rawQuery(strSQL, null);
		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex("ID"));
				tempNote.projectID = cursor.getString(cursor.getColumnIndex("PROJECTROWID"));
				tempNote.noteCate = cursor.getString(cursor.getColumnIndex("TYPE"));
				tempNote.noteType = cursor.getString(cursor.getColumnIndex("TYPE"));
				tempNote.noteName = cursor.getString(cursor.getColumnIndex("TITLE"));
				tempNote.noteValue = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
				tempNote.createAt = cursor.getString(cursor.getColumnIndex("CREATEDDATE"));
				tempNote.path = cursor.getString(cursor.getColumnIndex("FILEPATH"));

				noteList.add(tempNote);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return noteList;
	}

	/**
	 * Counts the rows by fetching all of them and taking the cursor size. An error gives 0.
	 */
	public int getNoteCount(String projectId) {

		int noteCount = 0;
		String query = "SELECT * FROM NOTES WHERE PROJECTROWID=?";
		try {
			open();
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(projectId) });

			noteCount = cursor.getCount();

			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noteCount;
	}

	/**
	 * CREATEDDATE is not written, so an edited note keeps its creation time. Returns the number of
	 * rows changed, or -100 after an exception.
	 */
	public int updateNote(NoteInfo noteInfo) {
		int returnValue = -100;
		try {
			ContentValues values = new ContentValues();
			values.put("PROJECTROWID", noteInfo.projectID);
			values.put("TYPE", noteInfo.noteCate);
			values.put("TYPE", noteInfo.noteType);
			values.put("TITLE", noteInfo.noteName);
			values.put("DESCRIPTION", noteInfo.noteValue);
			open();
			returnValue = database.update("NOTES", values, "ID = ?",
					new String[] { String.valueOf(noteInfo.id) });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Has no try block, so a null handle or an SQL error reaches the caller.
	 */
	public void deleteNote(String noteID) {
		open();
		database.delete("NOTES", "ID = ?", new String[] { noteID });
		close();
	}

	/**
	 * Deletes the notes of every project, not only one. Returns false only when an exception was
	 * caught.
	 */
	public boolean deleteAllNotes() {
		boolean success;
		try {
			open();
			database.delete("NOTES", null, null);
			close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;

	}

	// ///////////// HOUR NOTE

	public ArrayList<NoteInfo> getHourNotes(String id) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		String query = "SELECT * FROM HOURS WHERE PROJECTROWID=?";
		open();
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex("ID"));
				tempNote.projectID = cursor.getString(cursor
						.getColumnIndex("PROJECTROWID"));
				tempNote.noteName = cursor.getString(cursor
						.getColumnIndex("TITLE"));
				tempNote.noteValue = cursor.getString(cursor
						.getColumnIndex("DESCRIPTION"));
				tempNote.createAt = cursor.getString(cursor
						.getColumnIndex("CREATEDATE"));
				tempNote.path = cursor.getString(cursor
						.getColumnIndex("INTERVAL"));
				noteList.add(tempNote);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return noteList;
	}

	/**
	 * Both ends are included. CREATEDATE is text such as "5.Mar 2024 9:5", which does not sort as
	 * text, so the range is checked on the parsed dates.
	 */
	public ArrayList<NoteInfo> getHoursByDate(String sDate, String eDate,
			String id) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		String query = "SELECT * FROM HOURS WHERE PROJECTROWID=?";
		// The pattern uses month abbreviations from the default locale, so the stored text and
		// sDate and eDate must be written in that locale. Hours and minutes with one digit parse
		// as well.
		SimpleDateFormat format = new SimpleDateFormat("dd.MMM yyyy H:m");
		open();
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });
		Global.logInfo(TAG + "getHoursByDate - " + "QUERY: " + query);
		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex("ID"));
				tempNote.projectID = cursor.getString(cursor
						.getColumnIndex("PROJECTROWID"));
				tempNote.noteName = cursor.getString(cursor
						.getColumnIndex("TITLE"));
				tempNote.noteValue = cursor.getString(cursor
						.getColumnIndex("DESCRIPTION"));
				tempNote.createAt = cursor.getString(cursor
						.getColumnIndex("CREATEDATE"));
				tempNote.path = cursor.getString(cursor
						.getColumnIndex("INTERVAL"));
				try {
					Date date = format.parse(tempNote.createAt);
					// sDate and eDate are parsed again for each row. If either cannot be parsed,
					// every row ends in the catch and the list comes back empty. A row whose own
					// date cannot be parsed is skipped.
					if (!date.before(format.parse(sDate)) && !date.after(format.parse(eDate))) {
						noteList.add(tempNote);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return noteList;
	}

	/**
	 * Counts all HOURS rows of the project from the cursor size. An error gives 0.
	 */
	public int getHoursCount(String projectId) {
		int noteCount = 0;
		String query = "SELECT * FROM HOURS WHERE PROJECTROWID=?";
		try {

			open();
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(projectId) });

			noteCount = cursor.getCount();

			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return noteCount;
	}

	/**
	 * CREATEDATE is stored exactly as the caller supplies it. It must follow the pattern dd.MMM
	 * yyyy H:m for getHoursByDate to include the row. Without a try block, failures reach the
	 * caller.
	 */
	public void addHourNote(HourNoteInfo hrNote) {
		ContentValues cv = new ContentValues();
		cv.put("TITLE", hrNote.title);
		cv.put("CREATEDATE", hrNote.createAt);
		cv.put("INTERVAL", hrNote.interval);
		cv.put("DESCRIPTION", hrNote.desc);
		cv.put("PROJECTROWID", hrNote.projectId);
		open();
		database.insert("HOURS", null, cv);
		close();
	}

	/**
	 * Rewrites every column, including CREATEDATE. Returns the number of rows changed, or -100
	 * after an exception.
	 */
	public int updateHourNote(HourNoteInfo hrNote) {
		int returnValue = -100;
		try {
			ContentValues cv = new ContentValues();
			cv.put("TITLE", hrNote.title);
			cv.put("CREATEDATE", hrNote.createAt);
			cv.put("INTERVAL", hrNote.interval);
			cv.put("DESCRIPTION", hrNote.desc);
			cv.put("PROJECTROWID", hrNote.projectId);
			open();
			returnValue = database.update("HOURS", cv, "ID = ?",
					new String[] { String.valueOf(hrNote.id) });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	public void deleteHourNote(String noteID) {
		open();
		database.delete("HOURS", "ID = ?", new String[] { noteID });
		close();
	}

	// /////// PICTURE NOTE ///////////////

	public int getPicturesCount(String projectId) {
		// Counts the picture rows of the project from the cursor size. An error gives 0.
		int noteCount = 0;
		String query = "SELECT * FROM PICTURES WHERE PROJECTROWID=?";
		try {

			open();
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(projectId) });

			noteCount = cursor.getCount();

			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return noteCount;
	}

	/**
	 * PICTURES uses PICTURE_CREATEDATE and PICTURE_PATH. The path goes to the path field, and
	 * noteValue is not set.
	 */
	public ArrayList<NoteInfo> getPictureNotes(String prjId) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		String query = "SELECT * FROM PICTURES WHERE PROJECTROWID=?";
		open();
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(prjId) });
		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex("ID"));
				tempNote.projectID = cursor.getString(cursor
						.getColumnIndex("PROJECTROWID"));
				tempNote.noteName = cursor.getString(cursor
						.getColumnIndex("TITLE"));
				tempNote.createAt = cursor.getString(cursor
						.getColumnIndex("PICTURE_CREATEDATE"));
				tempNote.path = cursor.getString(cursor
						.getColumnIndex("PICTURE_PATH"));
				noteList.add(tempNote);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return noteList;
	}

	public void addPictureNote(PictureNoteInfo picNote) {
		ContentValues cv = new ContentValues();
		cv.put("TITLE", picNote.pic_title);
		// The creation time is the current millisecond count, stored as a long.
		cv.put("PICTURE_CREATEDATE", System.currentTimeMillis());
		cv.put("PICTURE_PATH", picNote.pic_picturepath);
		cv.put("PROJECTROWID", picNote.pic_projectrowid);
		open();
		database.insert("PICTURES", null, cv);
		close();

	}

	/**
	 * Also sets PICTURE_CREATEDATE to the current time on every edit, unlike updateNote, which
	 * keeps the creation time.
	 */
	public int updatePictureNote(PictureNoteInfo picNote) {
		int returnValue = -100;
		try {

			ContentValues cv = new ContentValues();
			cv.put("TITLE", picNote.pic_title);
			cv.put("PICTURE_CREATEDATE", System.currentTimeMillis());
			cv.put("PICTURE_PATH", picNote.pic_picturepath);
			cv.put("PROJECTROWID", picNote.pic_projectrowid);
			open();
			returnValue = database.update("PICTURES", cv, "ID = ?",
					new String[] { String.valueOf(picNote.pic_id) });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public void deletePictureNote(String noteID) {

		open();
		database.delete("PICTURES", "ID = ?", new String[] { noteID });
		close();
	}

	// ///////////// COLOUR CODE NOTES
	
	public int getColourCodeCount(String projectId){
		// Counts the COLORCODE rows of the project from the cursor size. An error gives 0.
		int noteCount = 0;
		String query = "SELECT * FROM COLORCODE WHERE PROJECTROWID=?";
		try {

			open();
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(projectId) });

			noteCount = cursor.getCount();

			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noteCount;
	}

	/**
	 * The HEXCODE value is returned in the path field, and the description goes to noteValue.
	 */
	public ArrayList<NoteInfo> getColourNotes(String prjId) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		String query = "SELECT * FROM COLORCODE WHERE PROJECTROWID=?";
		open();
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(prjId) });
		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex("ID"));
				tempNote.projectID = cursor.getString(cursor
						.getColumnIndex("PROJECTROWID"));
				tempNote.noteName = cursor.getString(cursor
						.getColumnIndex("TITLE"));
				tempNote.createAt = cursor.getString(cursor
						.getColumnIndex("CREATEDATE"));
				tempNote.noteValue = cursor.getString(cursor
						.getColumnIndex("DESCRIPTION"));
				tempNote.path = cursor.getString(cursor
						.getColumnIndex("HEXCODE"));
				noteList.add(tempNote);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return noteList;
	}

	/**
	 * CREATEDATE is stored as the current millisecond count. Without a try block, failures reach
	 * the caller.
	 */
	public void addColourNote(ColourCodeInfo colNote) {
		ContentValues cv = new ContentValues();
		cv.put("TITLE", colNote.clc_title);
		cv.put("CREATEDATE", System.currentTimeMillis());
		cv.put("DESCRIPTION", colNote.clc_description);
		cv.put("HEXCODE", colNote.clc_hexcode);
		cv.put("PROJECTROWID", colNote.clc_projectrowid);
		open();
		database.insert("COLORCODE", null, cv);
		close();
	}

	/**
	 * Like updatePictureNote, it sets CREATEDATE to the current time whenever a colour note is
	 * edited.
	 */
	public int updateColourNote(ColourCodeInfo colNote) {
		int returnValue = -100;
		try {

			ContentValues cv = new ContentValues();
			cv.put("TITLE", colNote.clc_title);
			cv.put("CREATEDATE", System.currentTimeMillis());
			cv.put("DESCRIPTION", colNote.clc_description);
			cv.put("HEXCODE", colNote.clc_hexcode);
			cv.put("PROJECTROWID", colNote.clc_projectrowid);

			open();
			returnValue = database.update("COLORCODE", cv, "ID = ?",
					new String[] { String.valueOf(colNote.clc_id) });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	public void deleteColourNote(String noteID) {
		open();
		database.delete("COLORCODE", "ID = ?", new String[] { noteID });
		close();
	}

	// //////////////AUDIO NOTE ///////////////

	public ArrayList<NoteInfo> getAudioNotes(String id) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		String query = "SELECT * FROM AUDIONOTES WHERE PROJECTROWID=?";
		open();
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex("ID"));
				tempNote.projectID = cursor.getString(cursor
						.getColumnIndex("PROJECTROWID"));
				tempNote.noteName = cursor.getString(cursor
						.getColumnIndex("TITLE"));
				tempNote.noteValue = cursor.getString(cursor
						.getColumnIndex("DESCRIPTION"));
				tempNote.createAt = cursor.getString(cursor
						.getColumnIndex("CREATEDDATE"));
				tempNote.path = cursor.getString(cursor
						.getColumnIndex("FILEPATH"));
				noteList.add(tempNote);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return noteList;
	}

	public int getAudioNoteCount(String projectId) {
		int noteCount = 0;
		String query = "SELECT * FROM AUDIONOTES WHERE PROJECTROWID=?";
		try {

			open();
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(projectId) });

			noteCount = cursor.getCount();

			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return noteCount;
	}

	/**
	 * Stores the current millisecond count as CREATEDDATE. Errors are printed and the call returns
	 * normally.
	 */
	public void addAudioNote(AudioNoteInfo audioNote) {

		try {
			Global.logInfo(TAG + "DB name " + audioNote.title);
			ContentValues cv = new ContentValues();
			cv.put("TITLE", audioNote.title);
			cv.put("DESCRIPTION", audioNote.desc);
			cv.put("FILEPATH", audioNote.filepath);
			cv.put("CREATEDDATE", System.currentTimeMillis());
			cv.put("PROJECTROWID", audioNote.projectID);
			open();
			database.insert("AUDIONOTES", null, cv);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites only the project, the title and the file path. DESCRIPTION and CREATEDDATE keep
	 * their stored values.
	 */
	public int updateAudioNote(AudioNoteInfo noteInfo) {
		int returnValue = -100;
		try {
			ContentValues values = new ContentValues();
			values.put("PROJECTROWID", noteInfo.projectID);
			values.put("TITLE", noteInfo.title);
			values.put("FILEPATH", noteInfo.filepath);
			open();
			returnValue = database.update("AUDIONOTES", values, "ID = ?",
					new String[] { String.valueOf(noteInfo.id) });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public void deleteAudioNote(String noteID) {
		open();
		database.delete("AUDIONOTES", "ID = ?", new String[] { noteID });
		close();
	}

	/**
	 * Counts the PROJECTPRODUCT rows of the project, so each linked product adds one, whatever its
	 * quantity.
	 */
	public int getProductNoteCount(String projectId) {
		int noteCount = 0;
		String query = "SELECT * FROM PROJECTPRODUCT WHERE PROJECTID=?";
		try {

			open();
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(projectId) });

			noteCount = cursor.getCount();

			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return noteCount;
	}

	/**
	 * The PROJECTPRODUCT row whose ID is the first argument gets productId as its product.
	 */
	public int updateProductNote(String noteID, String productId) {

		int returnValue = -100;
		try {
			ContentValues cv = new ContentValues();
			cv.put("PRODUCTID", productId);
			open();
			// Returns the number of rows changed, or -100 after an exception.
			returnValue = database.update("PROJECTPRODUCT", cv, "ID = ?",
					new String[] { String.valueOf(noteID) });
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * The product id comes first in the arguments. Every row of that pair is deleted, and there is
	 * no try block.
	 */
	public void deleteProductNote(String productId, String projectId) {
		open();
		database.delete("PROJECTPRODUCT", "PRODUCTID = ? AND PROJECTID = ?",
				new String[] { productId, projectId });
		close();

	}

	// ///////////////// PRODUCT NOTE ///////////
	public ArrayList<NoteInfo> getProductNotes(String prjId) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();

		String prodAlias = "prd.";
		String ppAlias = "pp.";
		String query = "SELECT DISTINCT "
				+ prodAlias
				+ "NAME,"
				+ prodAlias
				+ "WHOLESALEPRICE,"
				+ prodAlias
				+ "UNIT,"
				+ prodAlias
				+ "SUREFACEAREA,"
				+ prodAlias
				+ "ITEMNUMBER,"
				+ ppAlias
				+ "PRODUCT_QUANTITY,"
				+ prodAlias
				+ "LEVNR FROM productinfo AS prd ,PROJECTPRODUCT AS pp ,supplierinfo AS sup WHERE "
				+ ppAlias + "PROJECTID = ? AND " + ppAlias
				+ "PRODUCTID = " + prodAlias + "ITEMNUMBER";

		Logger.info(TAG + "Query " + query);
		try {
			open();
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(prjId) });
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NoteInfo product = new NoteInfo();
				product.noteName = cursor.getString(cursor
						.getColumnIndex("NAME"));
				product.projectID = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));

				product.noteValue = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.noteCate = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.noteType = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.productQuantity = cursor.getInt(cursor
						.getColumnIndex("PRODUCT_QUANTITY"));
				product.levnr = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				// The supplier name is looked up for each row by levnr. With several names the
				// last one read wins, and with none leverandorer becomes an empty string.
				String supQuery = "SELECT DISTINCT leverandorer FROM supplierinfo WHERE levnr = ?";
				Cursor supCursor = database.rawQuery(supQuery,
						new String[] { String.valueOf(product.levnr) });
				if (supCursor.getCount() > 0) {
					supCursor.moveToFirst();
					while (!supCursor.isAfterLast()) {
						product.leverandorer = supCursor.getString(supCursor
								.getColumnIndex("leverandorer"));
						supCursor.moveToNext();
					}
					supCursor.close();
				} else {
					product.leverandorer = "";
				}
				Logger.info(TAG + "ProductName " + product.noteName + "  productQuantity " + product.productQuantity);
				Logger.info(TAG + "ProductName " + product.noteName + "  leverandorer " + product.leverandorer);

				noteList.add(product);
				cursor.moveToNext();
			}
			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noteList;
	}

	// for checking whether the EAN is saved or not
	public boolean isEANAvailable(String ean) {
		// Returns true when any product has this EAN, including when several products share it.
		String query = "SELECT * FROM productinfo WHERE EAN = ?";
		open();
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(ean) });
		if (cursor.getCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	// for getting product by EAN code
	public ProductInfo getProductByEAN(String ean) {
		// Never returns null. With no match the result is a fresh ProductInfo with unset fields,
		// and with several matches the fields hold the last row read. isEANAvailable tells these
		// cases apart.
		ProductInfo product = new ProductInfo();
		String query = "SELECT * FROM productinfo WHERE EAN = ?";
		try {

			open();
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(ean) });

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor
						.getString(cursor.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor
						.getString(cursor.getColumnIndex("NAME"));
				product.mPRO_OFFER = cursor.getString(cursor
						.getColumnIndex("OFFER"));
				product.mPRO_ONLINE = cursor.getString(cursor
						.getColumnIndex("ONLINE"));
				product.mPRO_PALLETREBATE = cursor.getString(cursor
						.getColumnIndex("PALLETREBATE"));
				product.mPRO_PRICE = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.mPRO_RVNUM = cursor.getString(cursor
						.getColumnIndex("ROWVERSIONNUMBER"));
				product.mPRO_SUBGROUP = cursor.getString(cursor
						.getColumnIndex("SUBGROUP"));
				product.mPRO_SURAREA = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.mPRO_UNIT = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.mPRO_VENDORS = cursor.getString(cursor
						.getColumnIndex("VENDORS"));

				cursor.moveToNext();
			}
			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return product;
	}

	public ProductInfo getProductByItemNumber(String itemnumber) {
		// Uses the same rules as getProductByEAN, keyed on ITEMNUMBER: the result is never null,
		// its fields are empty when nothing matches, and the last row wins when several match.
		ProductInfo product = new ProductInfo();
		String query = "SELECT * FROM productinfo WHERE ITEMNUMBER = ?";
		try {

			open();
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(itemnumber) });

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor
						.getString(cursor.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor
						.getString(cursor.getColumnIndex("NAME"));
				product.mPRO_OFFER = cursor.getString(cursor
						.getColumnIndex("OFFER"));
				product.mPRO_ONLINE = cursor.getString(cursor
						.getColumnIndex("ONLINE"));
				product.mPRO_PALLETREBATE = cursor.getString(cursor
						.getColumnIndex("PALLETREBATE"));
				product.mPRO_PRICE = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.mPRO_RVNUM = cursor.getString(cursor
						.getColumnIndex("ROWVERSIONNUMBER"));
				product.mPRO_SUBGROUP = cursor.getString(cursor
						.getColumnIndex("SUBGROUP"));
				product.mPRO_SURAREA = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.mPRO_UNIT = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.mPRO_VENDORS = cursor.getString(cursor
						.getColumnIndex("VENDORS"));

				cursor.moveToNext();
			}
			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return product;
	}

	/**
	 * Runs two updates. The row with the matching CODE is set active, then every other code is set
	 * inactive. An unknown code leaves no language active, and getActiveLanguage then falls back
	 * to ID 1. If only the second update fails, two languages can stay active.
	 */
	public void updateLanguage(String languageCode) {
		try {
			ContentValues values = new ContentValues();
			values.put("ISACTIVE", 1);
			open();
			database.update("LANGUAGE", values, "CODE = ?",
					new String[] { languageCode });
			close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ContentValues values = new ContentValues();
			values.put("ISACTIVE", 0);
			open();
			database.update("LANGUAGE", values, "CODE <> ?",
					new String[] { languageCode });
			close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Filters by supplier and subgroup only, without a main-group condition. Products of that
	 * supplier with the same SUBGROUP number under different main groups are all returned.
	 */
	public ArrayList<ProductInfo> searchProductListBySupplierAndSubCategory(String prodName, int supplierNumber, int productSubCategory) {
		Global.logInfo(TAG + "searchProductListByCategoryAndSubCategory" + " - ");
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();

		try {
			String selectQuery;
			String likeName = "%" + prodName + "%";
			selectQuery = "SELECT  * FROM productinfo WHERE ((NAME LIKE ?"
					+ ") OR (ITEMNUMBER LIKE ?"
					+ ")) AND LEVNR="
					+ supplierNumber
					+ " AND SUBGROUP = "
					+ productSubCategory + " ORDER BY NAME";
			Global.logInfo(TAG + "searchProductListByCategoryAndSubCategory" + " - " + "selectQuery" + " - " + selectQuery);

			open();
			Cursor cursor = database.rawQuery(selectQuery, new String[] {
					likeName, likeName });

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ProductInfo product = new ProductInfo();

				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor
						.getString(cursor.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor
						.getString(cursor.getColumnIndex("NAME"));
				product.mPRO_OFFER = cursor.getString(cursor
						.getColumnIndex("OFFER"));
				product.mPRO_ONLINE = cursor.getString(cursor
						.getColumnIndex("ONLINE"));
				product.mPRO_PALLETREBATE = cursor.getString(cursor
						.getColumnIndex("PALLETREBATE"));
				product.mPRO_PRICE = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.mPRO_RVNUM = cursor.getString(cursor
						.getColumnIndex("ROWVERSIONNUMBER"));
				product.mPRO_SUBGROUP = cursor.getString(cursor
						.getColumnIndex("SUBGROUP"));
				product.mPRO_SURAREA = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.mPRO_UNIT = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.mPRO_VENDORS = cursor.getString(cursor
						.getColumnIndex("VENDORS"));

				productList.add(product);

				cursor.moveToNext();
			}
			cursor.close();

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productList;
	}

	public ArrayList<ProductInfo> getProductListBySupplierAndSubCategory(int supplierNumber,
			int productCategory, int productSubCategory, int productSubSubCategory) {
		Global.logInfo(TAG + "getProductListBySupplierAndSubCategory" + " - ");
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();

		try {
			String selectQuery;

			// All four numbers are written into the SQL text, so rawQuery gets no bind arguments.
			// Rows come back sorted by NAME.
			selectQuery = "SELECT  * FROM productinfo WHERE " + "LEVNR="
					+ supplierNumber + " AND MAINGROUP = " + productCategory
					+ " AND SUBGROUP = " + productSubCategory + " AND SUBSUBGROUP = " + productSubSubCategory + " ORDER BY NAME";
			Logger.info(TAG + "getProdListBySup&subCat " + selectQuery);

			open();
			Cursor cursor = database.rawQuery(selectQuery, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ProductInfo product = new ProductInfo();

				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor
						.getString(cursor.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor
						.getString(cursor.getColumnIndex("NAME"));
				product.mPRO_OFFER = cursor.getString(cursor
						.getColumnIndex("OFFER"));
				product.mPRO_ONLINE = cursor.getString(cursor
						.getColumnIndex("ONLINE"));
				product.mPRO_PALLETREBATE = cursor.getString(cursor
						.getColumnIndex("PALLETREBATE"));
				product.mPRO_PRICE = cursor.getString(cursor
						.getColumnIndex("WHOLESALEPRICE"));
				product.mPRO_RVNUM = cursor.getString(cursor
						.getColumnIndex("ROWVERSIONNUMBER"));
				product.mPRO_SUBGROUP = cursor.getString(cursor
						.getColumnIndex("SUBGROUP"));
				product.mPRO_SURAREA = cursor.getString(cursor
						.getColumnIndex("SUREFACEAREA"));
				product.mPRO_UNIT = cursor.getString(cursor
						.getColumnIndex("UNIT"));
				product.mPRO_VENDORS = cursor.getString(cursor
						.getColumnIndex("VENDORS"));

				productList.add(product);

				cursor.moveToNext();
			}
			cursor.close();

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productList;
	}



	/**
	 * With a blank name the category is not applied, and every supplier is listed sorted by
	 * leverandorer. Otherwise only suppliers with a matching product in that main group are
	 * listed, each once through GROUP BY levnr.
	 */
	public ArrayList<SupplierInfo> getSupplierInfoByProductCategory(String productName, int productCategory) {

		ArrayList<SupplierInfo> suppList = new ArrayList<SupplierInfo>();
		try{
			open();
			Cursor cursor;
			if (productName.trim().length() > 0) {
				String likeName = "%" + productName + "%";
				String query = "SELECT sup.ID,sup.levnr,sup.leverandorer,sup.nett,sup.mail,sup.telephone"
						+ " FROM supplierinfo AS sup, productinfo AS pt WHERE ((pt.NAME LIKE ?"
						+ ") OR (pt.ITEMNUMBER LIKE ?"
						+ ")) AND MAINGROUP = "
						+ productCategory
						+ " AND (pt.LEVNR  = sup.levnr) GROUP BY sup.levnr ORDER BY leverandorer";

				cursor = database.rawQuery(query, new String[] { likeName, likeName });
			} else {
				cursor = database.query("supplierinfo", new String[] { "*" },null, null, null, null, "leverandorer");
			}

			if (cursor != null
					&& cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SupplierInfo supplier = new SupplierInfo();
					supplier.vendor = cursor.getString(cursor
							.getColumnIndex("leverandorer"));
					supplier.levNumber = cursor.getString(cursor
							.getColumnIndex("levnr"));
					supplier.mail = cursor.getString(cursor
							.getColumnIndex("mail"));
					supplier.online = cursor.getString(cursor
							.getColumnIndex("nett"));
					supplier.telefon = cursor.getString(cursor
							.getColumnIndex("telephone"));

					suppList.add(supplier);
					cursor.moveToNext();
				}
			}

			cursor.close();
			close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return suppList;
	}

	/**
	 * Follows the same rule as the category-only version, with the subgroup added to the product
	 * filter. A blank name again ignores both numbers.
	 */
	public ArrayList<SupplierInfo> getSupplierInfoByProductCategoryAndSubCategory(String productName,
																				  int productCategory, int subCategory) {

		ArrayList<SupplierInfo> suppList = new ArrayList<SupplierInfo>();
		try{
			open();
			Cursor cursor;
			if (productName.trim().length() > 0) {
				String likeName = "%" + productName + "%";
				String query = "SELECT sup.ID,sup.levnr,sup.leverandorer,sup.nett,sup.mail,sup.telephone"
						+ " FROM supplierinfo AS sup, productinfo AS pt WHERE ((pt.NAME LIKE ?"
						+ ") OR (ITEMNUMBER LIKE ?"
						+ ")) AND MAINGROUP = "
						+ productCategory
						+ " AND SUBGROUP = "
						+ subCategory
						+ " AND (pt.LEVNR  = sup.levnr) GROUP BY sup.levnr ORDER BY leverandorer";

				cursor = database.rawQuery(query, new String[] { likeName, likeName });
			} else {
				cursor = database.query("supplierinfo", new String[] { "*" },
						null, null, null, null, "leverandorer");
			}

			if (cursor != null
					&& cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SupplierInfo supplier = new SupplierInfo();
					supplier.vendor = cursor.getString(cursor
							.getColumnIndex("leverandorer"));
					supplier.levNumber = cursor.getString(cursor
							.getColumnIndex("levnr"));
					supplier.mail = cursor.getString(cursor
							.getColumnIndex("mail"));
					supplier.online = cursor.getString(cursor
							.getColumnIndex("nett"));
					supplier.telefon = cursor.getString(cursor
							.getColumnIndex("telephone"));

					suppList.add(supplier);
					cursor.moveToNext();
				}
			}


			cursor.close();
			close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return suppList;
	}

	/**
	 * A productCategory of 0 or below lists every supplier. A positive one lists, once each, the
	 * suppliers with any product in that main group, sorted by leverandorer.
	 */
	public ArrayList<SupplierInfo> getSupplierInfoByProductCategory(int productCategory) {

		ArrayList<SupplierInfo> suppList = new ArrayList<SupplierInfo>();
		try{
			open();

			Cursor cursor;

			if (productCategory > 0) {

				String query = "SELECT sup.ID,sup.levnr,sup.leverandorer,sup.nett,sup.mail,sup.telephone"
						+ " FROM supplierinfo AS sup, productinfo AS pt WHERE pt.MAINGROUP="
						+ productCategory
						+ " AND (pt.LEVNR  = sup.levnr) GROUP BY sup.levnr ORDER BY leverandorer";

				cursor = database.rawQuery(query,null);
			} else {
				cursor = database.query("supplierinfo", new String[] { "*" },
						null, null, null, null, "leverandorer");
			}

			if (cursor != null
					&& cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SupplierInfo supplier = new SupplierInfo();
					supplier.vendor = cursor.getString(cursor
							.getColumnIndex("leverandorer"));
					supplier.levNumber = cursor.getString(cursor
							.getColumnIndex("levnr"));
					supplier.mail = cursor.getString(cursor
							.getColumnIndex("mail"));
					supplier.online = cursor.getString(cursor
							.getColumnIndex("nett"));
					supplier.telefon = cursor.getString(cursor
							.getColumnIndex("telephone"));

					suppList.add(supplier);
					cursor.moveToNext();
				}
			}

			cursor.close();
			close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return suppList;
	}

	public ArrayList<SupplierInfo> getSupplierInfoByProductCategoryAndSubCategory(int productCategory,
																				  int productSubCategory) {

		ArrayList<SupplierInfo> suppList = new ArrayList<SupplierInfo>();
		try{
			open();

			Cursor cursor;

			// The branch tests only productCategory. With a positive category both the main group
			// and the subgroup filter the rows; otherwise all suppliers come back unsorted.
			if (productCategory > 0) {

				String query = "SELECT sup.ID,sup.levnr,sup.leverandorer,sup.nett,sup.mail,sup.telephone"
						+ " FROM supplierinfo AS sup, productinfo AS pt WHERE pt.MAINGROUP="
						+ productCategory
						+ " AND pt.SUBGROUP = "
						+ productSubCategory
						+ " AND (pt.LEVNR  = sup.levnr) GROUP BY sup.levnr ORDER BY leverandorer";

				cursor = database.rawQuery(query,null);
			} else {
				cursor = database.query("supplierinfo", new String[] { "*" },
						null, null, null, null, null);
			}

			if (cursor != null
					&& cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SupplierInfo supplier = new SupplierInfo();
					supplier.vendor = cursor.getString(cursor
							.getColumnIndex("leverandorer"));
					supplier.levNumber = cursor.getString(cursor
							.getColumnIndex("levnr"));
					supplier.mail = cursor.getString(cursor
							.getColumnIndex("mail"));
					supplier.online = cursor.getString(cursor
							.getColumnIndex("nett"));
					supplier.telefon = cursor.getString(cursor
							.getColumnIndex("telephone"));

					suppList.add(supplier);
					cursor.moveToNext();
				}
			}

			cursor.close();
			close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return suppList;
	}

	/**
	 * Grouping by supplier and subgroup gives one row per subgroup of the main group, limited to
	 * the active language. TOTALPRODUCTS counts that supplier's products in the main group and
	 * subgroup, matching the name when one is given. getActiveLanguage() runs while the SQL is
	 * built, before open(), so the handle must already be open.
	 */
	public ArrayList<SubGroupInfo> getSubGroupBySupplierAndProductCategory(String productName, int supplierNumber, int productCategory) {

		ArrayList<SubGroupInfo> subgroupList = new ArrayList<SubGroupInfo>();
		try {
			String query;
			String[] args = null;
			if (productName.length() > 0) {
				String likeName = "%" + productName + "%";
				args = new String[] { likeName, likeName, likeName, likeName };
				query = "SELECT s.ID,s.HG,s.UG,s.NAVN,(SELECT COUNT(*) FROM productinfo WHERE" +
						" MAINGROUP = " + productCategory +
						" AND LEVNR = " + supplierNumber + " AND SUBGROUP = s.UG" +
						" AND  ((NAME LIKE ?" +
						") OR (ITEMNUMBER LIKE ?" +
						"))) AS TOTALPRODUCTS" +
						" FROM SUBGROUP AS s, productinfo AS p, supplierinfo AS sp WHERE p.MAINGROUP = " + productCategory + " AND s.HG = " + productCategory
						+ " AND p.LEVNR = " + supplierNumber + " AND sp.levnr = " + supplierNumber
						+ " AND p.SUBGROUP = s.UG"
						+ " AND ((p.NAME LIKE ?" +
						") OR (p.ITEMNUMBER LIKE ?" +
						")) AND s.LANGUAGEID = " + getActiveLanguage() +
						" GROUP BY p.levnr,p.subgroup";
			} else {
				query =  "SELECT s.ID,s.HG,s.UG,s.NAVN,(SELECT COUNT(*) FROM productinfo WHERE" +
						" MAINGROUP = " + productCategory + " AND LEVNR = " + supplierNumber +" AND SUBGROUP = s.UG) AS TOTALPRODUCTS" +
						" FROM SUBGROUP AS s, productinfo AS p, supplierinfo AS sp WHERE p.MAINGROUP = " + productCategory
						+ " AND s.HG = " + productCategory + " AND p.LEVNR = " + supplierNumber
						+ " AND sp.levnr = " + supplierNumber + " AND p.SUBGROUP = s.UG"
						+ " AND s.LANGUAGEID = " + getActiveLanguage() +" GROUP BY p.levnr,p.subgroup";

			}

			open();
			Cursor cursorC = database.rawQuery(query, args);

			if (cursorC != null && cursorC.getCount() > 0) {
				cursorC.moveToFirst();
				while (!cursorC.isAfterLast()) {
					SubGroupInfo subgroup = new SubGroupInfo();
					subgroup.ID = cursorC.getString(cursorC
							.getColumnIndex("ID"));
					subgroup.HG = cursorC.getString(cursorC
							.getColumnIndex("HG"));
					subgroup.UG = cursorC.getString(cursorC
							.getColumnIndex("UG"));
					subgroup.NAVN = cursorC.getString(cursorC
							.getColumnIndex("NAVN"));
					subgroup.TOTALPRO = cursorC
							.getString(cursorC
									.getColumnIndex("TOTALPRODUCTS"));

					subgroupList.add(subgroup);
					cursorC.moveToNext();
				}
				cursorC.close();
			} else {
				Logger.info(TAG + " Cursor null");
			}
			close();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return subgroupList;
	}

	public ArrayList<SubSubGroupInfo> getSubSubGroupBySupplierAndProductCategory(String productName, int supplierNumber,
																				 int productCategory, int subCategory) {

		ArrayList<SubSubGroupInfo> subsubgroupList = new ArrayList<SubSubGroupInfo>();
		try {
			String query;
			String[] args = null;
			if (productName.length() > 0) {
				String likeName = "%" + productName + "%";
				args = new String[] { likeName, likeName, likeName, likeName };
				// The bind order is the count pattern twice, then the join pattern twice. Only
				// this branch links p.SUBSUBGROUP to s.sub_subcat_id in the join.
				query = "SELECT s.ID,s.maincat_id,s.subcat_id,s.cat_name,s.sub_subcat_id,(SELECT COUNT(*) FROM productinfo WHERE" +
						" MAINGROUP = " + productCategory +
						" AND LEVNR = " + supplierNumber + " AND SUBGROUP = " + subCategory + " AND SUBSUBGROUP = s.sub_subcat_id" +
						" AND  ((NAME LIKE ?" +
						") OR (ITEMNUMBER LIKE ?" +
						"))) AS TOTALPRODUCTS" +
						" FROM SUBSUBGROUP AS s, productinfo AS p, supplierinfo AS sp WHERE p.MAINGROUP = " + productCategory + " AND s.maincat_id = " + productCategory
						+ " AND p.SUBGROUP=" + subCategory + " AND p.SUBSUBGROUP=s.sub_subcat_id"
						+ " AND s.subcat_id = " + subCategory + " AND p.LEVNR = " + supplierNumber + " AND sp.levnr = " + supplierNumber
						+ " AND ((p.NAME LIKE ?"
						+ ") OR (p.ITEMNUMBER LIKE ?" +
						")) AND s.LANGUAGEID = " + getActiveLanguage() +
						" GROUP BY p.LEVNR,s.sub_subcat_id";
				Logger.info(TAG + " getSubSubGroupBySupplierAndProductCategory query " + query);
			} else {
				// Without a name, the join does not tie products to the sub-subgroup id, so
				// sub-subgroups with no product of the supplier can appear here with a count of 0.
				query =  "SELECT s.ID,s.maincat_id,s.subcat_id,s.cat_name,s.sub_subcat_id,(SELECT COUNT(*) FROM productinfo WHERE"
						+ " MAINGROUP = " + productCategory + " AND LEVNR = " + supplierNumber +" AND SUBGROUP = " + subCategory
						+ " AND SUBSUBGROUP = s.sub_subcat_id) AS TOTALPRODUCTS" +
						" FROM SUBSUBGROUP AS s, productinfo AS p, supplierinfo AS sp WHERE p.MAINGROUP = " + productCategory
						+ " AND s.maincat_id = " + productCategory + " AND s.subcat_id = " + subCategory
						+ " AND p.LEVNR = " + supplierNumber + " AND sp.levnr = " + supplierNumber
						+ " AND s.LANGUAGEID = " + getActiveLanguage() +" GROUP BY p.LEVNR,s.sub_subcat_id";
				Logger.info(TAG + " getSubSubGroupBySupplierAndProductCategory query " + query);

			}

			open();
			Cursor cursorC = database.rawQuery(query, args);

			if (cursorC != null && cursorC.getCount() > 0) {
				cursorC.moveToFirst();
				while (!cursorC.isAfterLast()) {
					SubSubGroupInfo subgroup = new SubSubGroupInfo();
					subgroup.ID = cursorC.getString(cursorC
							.getColumnIndex("ID"));
					subgroup.mainCatId = cursorC.getString(cursorC
							.getColumnIndex("maincat_id"));
					subgroup.subCatId = cursorC.getString(cursorC
							.getColumnIndex("subcat_id"));
					subgroup.subSubCatId = cursorC.getString(cursorC
							.getColumnIndex("sub_subcat_id"));
					subgroup.subCatName = cursorC.getString(cursorC
							.getColumnIndex("cat_name"));
					subgroup.TOTALPRO = cursorC
							.getString(cursorC
									.getColumnIndex("TOTALPRODUCTS"));

					// This check drops the rows with a count of 0 that the query without a name
					// can return.
					if (Integer.parseInt(subgroup.TOTALPRO) > 0) {
						subsubgroupList.add(subgroup);
					}
					cursorC.moveToNext();
				}
				cursorC.close();
			} else {
				Logger.info(TAG + " Cursor null");
			}
			close();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return subsubgroupList;
	}

	/**
	 * Returns the ID of the first LANGUAGE row with ISACTIVE equal to 1, or 1 when none is active.
	 * It uses the shared handle without calling open(), so openOnce() must have run. Several query
	 * builders call it while building their SQL.
	 */
	public int getActiveLanguage() {
		int active = 1;
		Cursor actLan = database.query("LANGUAGE", new String[] { "ID" },
				"ISACTIVE=1", null, null, null, null);
		if (actLan != null) {
			if (actLan.getCount() > 0) {
				actLan.moveToFirst();
				active = actLan.getInt(actLan.getColumnIndex("ID"));
			}
		}
		actLan.close();
		return active;
	}

}
