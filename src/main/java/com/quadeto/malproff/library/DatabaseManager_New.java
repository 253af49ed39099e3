/*
 * Keeps the app's local SQLite store: a settings key-value table, a product catalogue with
 * categories, subgroups and suppliers, store records with one chosen store, favourites, and
 * per-project notes of several kinds (text, audio, hours, pictures, colour codes and linked
 * products). A single helper opens a writable handle in its constructor and keeps it in a field
 * that most readers and writers share, while the settings methods and some upserts take an extra
 * reference on that handle and give it back with close. Readers copy cursor rows into plain info
 * objects and return lists, except two search methods that hand back a live cursor with an _id
 * column. The three upserts first look for exactly one row with the key, then update or insert,
 * and update again if anything in the try throws. Project-scoped rows carry a PROJECTROWID or
 * PROJECTID value, and a family of count methods reports how many rows a project has in each
 * table.
 */
package com.quadeto.malproff.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadeto.malproff.log.Logger;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper caches the handle it opens, so while that handle stays open every
 * getWritableDatabase call in this class returns the same object that the database field holds.
 */
public class DatabaseManager_New extends SQLiteOpenHelper {

	/**
	 * The writable handle opened in the constructor. Most queries run on it, while the settings
	 * methods and some writers fetch the same handle again, take a reference of their own on it
	 * and release that with close, so this field stays open.
	 */
	SQLiteDatabase database;
	private static final String TAG = "DatabaseManager_New - ";

	/**
	 * getSetting reads the value by column position 2, which holds only while setting_value stays
	 * the third column in the CREATE statement below (id, setting_name, setting_value).
	 */
	private static final String TABLE_SETTING = "tbl_settings";
	private static final String SETTING_ID = "id";
	private static final String SETTING_NAME = "setting_name";
	private static final String SETTING_VALUE = "setting_value";
	
	/**
	 * addMyStore clears this table before each insert, so in normal use it holds zero or one row
	 * naming the chosen store.
	 */
	private static final String TABLE_MY_STORE = "MYSTORE";
	private static final String MYSTORE_ID = "ID";
	private static final String MYSTORE_STORE_ID = "STORE_ID";
	private static final String TABLE_VERSION = "VERSION";
	private static final String VER_ID = "ID";
	private static final String VER_PRODUCT = "PRODUCT";
	private static final String VER_STORE = "STORE";
	private static final String TABLE_PROJPROD = "PROJECTPRODUCT";
	private static final String PRJPDT_ID = "ID";
	private static final String PRJPDT_PROJECTID = "PROJECTID";
	private static final String PRJPDT_PRODID = "PRODUCTID";
	
	/**
	 * CATEGORYKEY values are compared with productinfo MAINGROUP in searchProductCategory, and
	 * LANGUAGEID is filtered against the ID that getActiveLanguage returns, so each category
	 * appears once per language.
	 */
	private static final String TABLE_PRODCATEGORY= "PRODUCTCATEGORY";
	private static final String PDT_ID = "ID";
	private static final String PDT_CATNAME = "CATEGORYNAME";
	private static final String PDT_CATKEY = "CATEGORYKEY";
	private static final String PDT_CATLEVEL = "CATEGORYLEVEL";
	private static final String PDT_LANGID = "LANGUAGEID";
	
	/**
	 * getActiveLanguage picks the first row whose ISACTIVE is 1; with no such row it falls back to
	 * ID 1.
	 */
	private static final String TABLE_LANGUAGE= "LANGUAGE";
	private static final String LN_ID = "ID";
	private static final String LN_CODE = "CODE";
	private static final String LN_ISACTIVE = "ISACTIVE";
	
	private static final String TABLE_LEVEL= "LEVEL";
	private static final String LVL_ID = "ID";
	private static final String LVL_NAME = "NAME";
	
	/**
	 * PICTURE_CREATEDATE is filled with System.currentTimeMillis() on insert and on every update,
	 * and the TEXT column stores that number as text.
	 */
	public static final String TABLE_PICTURES= "PICTURES";
	private static final String PIC_ID = "ID";
	private static final String PIC_TITLE = "TITLE";
	private static final String PIC_PICTUREPATH = "PICTURE_PATH";
	private static final String PIC_PICTURECREATEDDATE = "PICTURE_CREATEDATE";
	private static final String PIC_PROJECTROWID = "PROJECTROWID";
	
	public static final String TABLE_NOTES= "NOTES";
	public static final String NT_ID = "ID";
	public static final String NT_TITLE = "TITLE";
	public static final String NT_DESCRIPTION = "DESCRIPTION";
	public static final String NT_FILEPATH = "FILEPATH";
	public static final String NT_TYPE = "TYPE";
	public static final String NT_CREATEDDATE = "CREATEDDATE";
	public static final String NT_PROJECTROWID = "PROJECTROWID";
	
	public static final String TABLE_AUDIONOTES= "AUDIONOTES";
	public static final String AN_ID = "ID";
	public static final String AN_TITLE = "TITLE";
	public static final String AN_DESCRIPTION = "DESCRIPTION";
	public static final String AN_FILEPATH = "FILEPATH";
	public static final String AN_CREATEDDATE = "CREATEDDATE";
	public static final String AN_PROJECTROWID = "PROJECTROWID";
	
	/**
	 * PRODUCTID holds whatever id the caller passes to addToFavourite; getFavouriteProduct matches
	 * these values against productinfo ITEMNUMBER, not against its ID column.
	 */
	private static final String TABLE_FAVORITES = "favorites";
	private static final String FAV_ID = "ID";
	private static final String FAV_PRODUCTID = "PRODUCTID";
	
	
	private static final String TABLE_COLORCODE = "COLORCODE";
	private static final String CLC_ID = "ID";
	private static final String CLC_TITLE = "TITLE";
	private static final String CLC_HEXCODE = "HEXCODE";
	private static final String CLC_DESCRIPTION = "DESCRIPTION";
	private static final String CLC_CREATEDDATE = "CREATEDATE";
	private static final String CLC_PROJECTROWID = "PROJECTROWID";
	
	public static final String TABLE_HOURS = "HOURS";
	public static final String HR_ID = "ID";
	public static final String HR_TITLE = "TITLE";
	public static final String HR_INTERVAL = "INTERVAL";
	public static final String HR_DESCRIPTION = "DESCRIPTION";
	public static final String HR_CREATEDDATE = "CREATEDATE";
	public static final String HR_PROJECTROWID = "PROJECTROWID";
	
	/**
	 * HG is compared with main-group numbers (productinfo MAINGROUP values passed in as
	 * productCategory) and UG with productinfo SUBGROUP values, which links subgroup names to
	 * products.
	 */
	private static final String TABLE_SUBGROUP = "SUBGROUP";
	private static final String SUB_ID = "ID";
	private static final String SUB_HG = "HG";
	private static final String SUB_UG = "UG";
	private static final String SUB_NAVN = "NAVN";
	
	
	/**
	 * Database name and version come from MalProffHelper, so this helper and any other helper
	 * using those constants open the same file.
	 */
	public DatabaseManager_New(Context context) {
		// constructor for super class
		super(context, MalProffHelper.DATABASE_NAME, null, MalProffHelper.DATABASE_VERSION);
		// Opening here runs onCreate on a fresh install, or onUpgrade when the version rose,
		// before any other method runs, and it does disk I/O on the calling thread.
		database = this.getWritableDatabase();
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file is first created; the "if not
	 * exists" clauses keep each statement harmless if a table is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String CREATE_MYSTORE_TABLE = "CREATE TABLE if not exists "
				+ TABLE_MY_STORE + "(" + MYSTORE_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MYSTORE_STORE_ID
				+ " TEXT)";
		db.execSQL(CREATE_MYSTORE_TABLE);
		
		
		
		String CREATE_SETTING_TABLE = "CREATE TABLE if not exists "
				+ TABLE_SETTING + "(" + SETTING_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + SETTING_NAME
				+ " TEXT, "+SETTING_VALUE+" TEXT)";
		db.execSQL(CREATE_SETTING_TABLE);
		
		String CREATE_CLC_TABLE = "CREATE TABLE if not exists "
				+ TABLE_COLORCODE + "("
				+ CLC_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ CLC_TITLE+ " TEXT,"
								+ CLC_HEXCODE+ " TEXT,"
										+ CLC_DESCRIPTION+ " TEXT,"
												+ CLC_CREATEDDATE+ " TEXT,"
                        +CLC_PROJECTROWID+ " INTEGER)";
		db.execSQL(CREATE_CLC_TABLE);
		

		String CREATE_HOURS_TABLE = "CREATE TABLE if not exists "
				+ TABLE_HOURS + "("
				+ HR_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ HR_TITLE+ " TEXT,"
								+ HR_INTERVAL+ " TEXT,"								
										+ HR_DESCRIPTION+ " TEXT,"
												+ HR_CREATEDDATE+ " TEXT,"	
                        +HR_PROJECTROWID+ " INTEGER)";
		db.execSQL(CREATE_HOURS_TABLE);
		
		
		String CREATE_FAV_TABLE = "CREATE TABLE if not exists "
				+ TABLE_FAVORITES + "("
				+ FAV_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + FAV_PRODUCTID
				+ " INTEGER)";
		db.execSQL(CREATE_FAV_TABLE);
		
		String CREATE_TABLE_LANGUAGE = "CREATE TABLE if not exists "
				+ TABLE_LANGUAGE + "(" + LN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + LN_CODE
				+ " TEXT," + LN_ISACTIVE + " INTEGER)";
		db.execSQL(CREATE_TABLE_LANGUAGE);
		
		String CREATE_TABLE_LEVEL = "CREATE TABLE if not exists "
				+ TABLE_LEVEL + "(" + LVL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + LVL_NAME
				+ " TEXT)";
		db.execSQL(CREATE_TABLE_LEVEL);
		
		String CREATE_TABLE_NOTES = "CREATE TABLE if not exists "
				+ TABLE_NOTES + "(" + NT_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + NT_TITLE
				+ " TEXT," + NT_DESCRIPTION
				+ " TEXT," + NT_FILEPATH
				+ " TEXT," + NT_TYPE
				+ " TEXT," + NT_CREATEDDATE
				+ " TEXT," + NT_PROJECTROWID
				+ " INTEGER)";
		db.execSQL(CREATE_TABLE_NOTES);
		
		String CREATE_TABLE_PICS = "CREATE TABLE if not exists "
				+ TABLE_PICTURES + "(" + PIC_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + PIC_TITLE
				+ " TEXT," + PIC_PICTUREPATH
				+ " TEXT," + PIC_PICTURECREATEDDATE
				+ " TEXT," + PIC_PROJECTROWID
				+ " INTEGER)";
		db.execSQL(CREATE_TABLE_PICS);
		
		//Add table to manage the product list

		 String CREATE_TABLE_PRDCAT =  "CREATE TABLE if not exists "
				+ TABLE_PRODCATEGORY + "(" + PDT_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + PDT_CATNAME
				+ " TEXT," + PDT_CATKEY
				+ " INTEGER," + PDT_CATLEVEL
				+ " INTEGER," + PDT_LANGID
				+ " INTEGER)";
		db.execSQL(CREATE_TABLE_PRDCAT);
		
		
		 // ITEMNUMBER is the key the product upsert and favourites use, yet it carries no UNIQUE
		 // constraint, so nothing in the schema stops two rows sharing one item number.
		 String CREATE_TABLE_PRDINFO =  "CREATE TABLE if not exists productinfo(ID INTEGER PRIMARY KEY AUTOINCREMENT,ITEMNUMBER TEXT,EAN TEXT,MAINGROUP INTEGER,NAME TEXT,SUREFACEAREA TEXT,UNIT TEXT,WHOLESALEPRICE TEXT,OFFER INTEGER,PALLETREBATE TEXT,LEVNR TEXT,SUBGROUP INTEGER,VENDORS TEXT,ONLINE TEXT,MAIL TEXT,ROWVERSIONNUMBER INTEGER)";
		db.execSQL(CREATE_TABLE_PRDINFO);
		
		
		 String CREATE_TABLE_PRJPRD =  "CREATE TABLE if not exists "
					+ TABLE_PROJPROD + "(" + PRJPDT_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + PRJPDT_PRODID
					+ " INTEGER," + PRJPDT_PROJECTID
					+ " INTEGER)";
			db.execSQL(CREATE_TABLE_PRJPRD);
		
		 // storeinfo has no primary key and ID is a plain INTEGER, which addOrUpdateStore fills
		 // with the same value as STOREID; the popup-content column name is taken from StoreInfo
		 // so reads and writes agree on it.
		 String CREATE_TABLE_STRINFO =  "CREATE TABLE if not exists storeinfo(ID INTEGER,STOREID INTEGER,CITY TEXT,MONTHU TEXT,FRI TEXT,PHONENUMBER TEXT,ADDRESS TEXT,POSTNUMBER TEXT,PLACE TEXT,EMAIL TEXT,SHOWOPENINGHOURSBUTTON TEXT,"
					+ StoreInfo.STR_OPENINGHOURS_POPUP_CONTENT
					+ " TEXT,IMAGEURL TEXT,IMAGEPATH TEXT,TYPENAME TEXT,ROWVERSIONNUMBER TEXT,SETASMYSTORE TEXT)";
		db.execSQL(CREATE_TABLE_STRINFO);
		
		String CREATE_TABLE_SUBGROUP = "CREATE TABLE if not exists "
				+ TABLE_SUBGROUP + "(" + SUB_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + SUB_HG
				+ " INTEGER," + SUB_UG
				+ " INTEGER," + SUB_NAVN
				+ " TEXT)";
		db.execSQL(CREATE_TABLE_SUBGROUP);
		
		
		 // levnr is the lookup key for supplier upserts and getSupplier; like productinfo's key it
		 // is not declared unique.
		 String CREATE_TABLE_SUPINFO =  "CREATE TABLE if not exists supplierinfo (ID INTEGER PRIMARY KEY AUTOINCREMENT,levnr TEXT,leverandorer TEXT,nett TEXT,mail TEXT,telephone TEXT)";
		db.execSQL(CREATE_TABLE_SUPINFO);
		
		
		String CREATE_TABLE_VERSION = "CREATE TABLE if not exists "
				+ TABLE_VERSION + " (" + VER_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + VER_PRODUCT
				+ " INTEGER," + VER_STORE
				+ " INTEGER)";
		db.execSQL(CREATE_TABLE_VERSION);
		
		// Unlike the other project-scoped tables, PROJECTROWID here has TEXT affinity, so values
		// bound as strings are compared as text.
		String CREATE_TABLE_AUDIONOTES = "CREATE TABLE if not exists "
				+ TABLE_AUDIONOTES + "(" + AN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ AN_TITLE + " TEXT," 
				+ AN_DESCRIPTION + " TEXT," 
				+ AN_FILEPATH + " TEXT," 
				+ AN_CREATEDDATE + " TEXT," 
				+ AN_PROJECTROWID + " TEXT)";
				
		db.execSQL(CREATE_TABLE_AUDIONOTES);
		
	}

	/**
	 * Left empty, so a rise in DATABASE_VERSION changes no table; an existing database only has
	 * the tables onCreate made when it was first built.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Each call appends a new row, even when the name already exists; getSetting then returns the
	 * value of whichever matching row the query yields first.
	 */
	public boolean addSettings(String settingName, String settingValue){
		SQLiteDatabase database = this.getWritableDatabase();
		// The extra reference is what the close calls below release, so the shared field keeps its
		// own reference and stays usable.
		database.acquireReference();
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put(SETTING_NAME, settingName);
			cv.put(SETTING_VALUE, settingValue);
			// SQLiteDatabase.insert reports a failed write by returning -1 rather than throwing,
			// and that value is not checked, so true here means no exception was raised.
			database.insert(TABLE_SETTING, null, cv);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			database.close();
		}
		return result;
	}
	
	/**
	 * Returns "" when no row has this name or the query throws, so callers cannot tell a stored
	 * empty value from a missing one.
	 */
	public String getSetting(String settingName){
		String returnSettingValue = "";
		SQLiteDatabase database = this.getWritableDatabase();
		database.acquireReference();
		try {
			String selectQuery = "SELECT  * FROM " + TABLE_SETTING + " WHERE "+SETTING_NAME+"=?";
			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(settingName) });
			if (cursor.moveToFirst()) {
				// Position 2 of SELECT * is setting_value; for a row (5, "lang", "no") this
				// returns "no".
				returnSettingValue = cursor.getString(2);			
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try in both outcomes, releasing the reference taken above exactly once.
		database.close();
		return returnSettingValue;
	}
	
	
	/**
	 * Deletes every row with this name, so duplicates left by addSettings all go in one call; a
	 * name with no rows still returns true.
	 */
	public boolean deleteSetting(String settingName){
		SQLiteDatabase database = this.getWritableDatabase();
		database.acquireReference();
		boolean result = true;
		try {
			database.delete(TABLE_SETTING, SETTING_NAME + " = ?", new String[] { settingName });
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			database.close();
		}
		return result;
	}	
	
	/**
	 * Changes only existing rows and never inserts: for a name with no row the update touches zero
	 * rows and the method still returns true, so a first value must go in through addSettings.
	 */
	public boolean updateSetting(String settingName, String settingValue){
		SQLiteDatabase database = this.getWritableDatabase();
		database.acquireReference();
		boolean result = true;
		ContentValues data = new ContentValues();
		data.put(SETTING_VALUE, settingValue);		
		try{
			database.update(TABLE_SETTING, data, SETTING_NAME + " = ?", new String[] { String.valueOf(settingName) });
			database.close();
		}catch(Exception e){
			e.printStackTrace();
			result = false;
			database.close();
		}
		
		return result;
	}
	
	/**
	 * Empties storeinfo only; MYSTORE keeps its store id, so getMyStore finds no matching store
	 * until that store is written again.
	 */
	public boolean deleteAllStore(){
		boolean result = true;
		SQLiteDatabase database = this.getWritableDatabase();
		database.acquireReference();
		try {
			database.delete("storeinfo", null, null);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			database.close();
		}
		return result;
	}
	
	/**
	 * Writes one storeinfo row keyed by STOREID, updating it when exactly one such row exists and
	 * inserting otherwise; the reference taken here is released in finally.
	 */
	public void addOrUpdateStore(String storeId, String city, String Mon_Thu,
										String Fri, String PhoneNumber,
										String Email, String Address,
										String PostNumber,
										String Show_opening_hours_button,
										String Opening_hours_popup_content,
										String image_url,
										String store_type_name, 
										String row_version_number) {
		
		SQLiteDatabase database = this.getWritableDatabase();
		database.acquireReference();
		ContentValues data = new ContentValues();
		try{
            data.put("STOREID", storeId);
            // ID mirrors STOREID, since storeinfo has no autoincrement key of its own.
            data.put("ID", storeId);
			data.put("CITY", city);
			data.put("MONTHU", Mon_Thu);
			data.put("FRI", Fri);
			data.put("PHONENUMBER", PhoneNumber);
			data.put("ADDRESS", Address);
			data.put("POSTNUMBER", PostNumber);
			// PLACE, IMAGEPATH and SETASMYSTORE get empty strings on every call, so an update
			// overwrites whatever those columns held before.
			data.put("PLACE", "");
			data.put("EMAIL", Email);
			data.put("SHOWOPENINGHOURSBUTTON", Show_opening_hours_button);
			data.put(StoreInfo.STR_OPENINGHOURS_POPUP_CONTENT, Opening_hours_popup_content);
			data.put("IMAGEURL", image_url);
			data.put("IMAGEPATH", "");
			data.put("TYPENAME", store_type_name);
			data.put("ROWVERSIONNUMBER", row_version_number);
			data.put("SETASMYSTORE", "");

			// isStoreAvailable needs exactly one matching row; with two rows sharing a STOREID it
			// returns false and insertOrThrow adds a third, since storeinfo has no key that would
			// make the insert throw.
			if (isStoreAvailable(storeId)) {
				database.update("storeinfo", data, "STOREID=?",
						new String[] { storeId});
			} else {
				database.insertOrThrow("storeinfo", null, data);
			}

		}
		catch(Exception e){
			// Any exception in the try lands here and the same update is retried; if this update
			// throws too, the exception leaves the method, but finally still releases the
			// reference.
			database.update("storeinfo", data, "STOREID=?",
					new String[] { storeId});
			e.printStackTrace();
		} finally {
			// Releases the reference taken at the start; the shared field stays open through its
			// own reference.
			database.close();
		}
	}
	
	/**
	 * Counts matching rows through the shared field: one row gives true, while zero rows, several
	 * rows or a failed query give false.
	 */
	public boolean isStoreAvailable(String storeId) {
		boolean result = false;
		try {
			String selectQuery = "SELECT  * FROM storeinfo WHERE STOREID=?";

			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(storeId) });
			if (cursor.getCount() == 1) {
				result = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * Upserts one productinfo row keyed by ITEMNUMBER on the shared field without taking or
	 * releasing a reference, and reports the outcome only through log lines.
	 */
	public void addOrUpdateProductInfo(ContentValues data,String itemNum) {
		try{
			// Zero or several existing rows with this item number both lead to the insert branch.
			boolean isAvailable = isProductAvailable(itemNum);
			if(isAvailable){
				int rowId = database.update("productinfo", data, "ITEMNUMBER=?",
						new String[] { itemNum});
				if (rowId > 0) {
					Logger.info("Product info" + "update");
				} else{
					Logger.info("Product info" + "update fail");
				}
			}else{
				// insertOrThrow returns the new row ID, which starts at 1 under AUTOINCREMENT, so
				// id > 0 marks a written row.
				long id = database.insertOrThrow("productinfo", null, data);
				if (id > 0) {
					Logger.info("Product info" + "insert");
				} else{
					Logger.info("Product info" + "insert fail");
				}				
				Logger.info("Product info" + "available");
			}
		}catch(Exception e){
			// Fallback when the check, update or insert threw; an update that matches nothing
			// returns 0 and logs "update fail", and an exception thrown here leaves the method.
			int rowId = database.update("productinfo", data, "ITEMNUMBER=?",
					new String[] { itemNum});
			if (rowId > 0) {
				Logger.info("Product info" + "update");
			} else {
				Logger.info("Product info" + "update fail");
			}
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns true only when exactly one productinfo row has this ITEMNUMBER value. Zero rows,
	 * several rows, or an exception give false.
	 */
	public boolean isProductAvailable(String prodId) {
		boolean result = false;
		try {
			String selectQuery = "SELECT  * FROM productinfo WHERE ITEMNUMBER=?";

			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(prodId) });
			if (cursor.getCount() == 1) {
				result = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Writes through the shared database field. Whichever branch runs, the finally block releases
	 * the reference taken here, so the field stays open.
	 */
	public void addOrUpdateSupplierInfo(ContentValues data,String levnr) {

		this.getWritableDatabase().acquireReference();
		try{
			if(isSupAvailable(levnr)){
				database.update("supplierinfo", data, "levnr=?",
						new String[] { levnr});

			}else{
				Logger.info("Supplier info" + "insert");
				database.insertOrThrow("supplierinfo", null, data);
			}
				
		}catch(Exception e){
			Logger.info("Supplier info" + "update");
			database.update("supplierinfo", data, "levnr=?",
					new String[] {levnr});
			
			e.printStackTrace();
		}finally{
			database.close();
		}
	}

	/**
	 * Exactly one supplierinfo row with this levnr gives true; zero, several or a failed query
	 * give false.
	 */
	public boolean isSupAvailable(String levnr) {
		boolean result = false;
		try {
			String selectQuery = "SELECT  * FROM supplierinfo WHERE levnr=?";

			Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(levnr) });
			if (cursor.getCount() == 1) {
				result = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	
	
	/**
	 * Builds one SupplierInfo per row with this levnr, returning an empty list when none match;
	 * there is no try, so a query failure propagates to the caller.
	 */
	public ArrayList<SupplierInfo> getSupplier(String levnr) {
		ArrayList<SupplierInfo> suppList = new ArrayList<SupplierInfo>();
		Cursor cursor = database.query("supplierinfo", null,
				"levnr=?", new String[] { levnr }, null, null,
				null);
		if(cursor != null){
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					 SupplierInfo supplier = new SupplierInfo();
					 supplier.vendor = cursor.getString(cursor
								.getColumnIndex("leverandorer"));
					 supplier.levNumber = cursor.getString(cursor
								.getColumnIndex("telephone"));
					 supplier.mail = cursor.getString(cursor
								.getColumnIndex("mail"));
					 supplier.online = cursor.getString(cursor
								.getColumnIndex("nett"));
					 suppList.add(supplier);
					cursor.moveToNext();
				}
			}	
		}
		
		cursor.close();
		return suppList;

	}

	/**
	 * Both numbers are joined into the SQL text, and being ints they can only add digits and a
	 * minus sign: (3, 12) gives "... WHERE MAINGROUP=3 AND SUBGROUP = 12".
	 */
	public ArrayList<ProductInfo> getProductListByCategoryAndSubCategory(int productCategory,int productSubCategory)
	{

		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
		try
		{
			String selectQuery = "SELECT  * FROM productinfo WHERE MAINGROUP="+productCategory+" AND SUBGROUP = "+productSubCategory;
			Cursor cursor = database.rawQuery(selectQuery, null);

			// On an empty result isAfterLast is already true, so the loop is skipped and an empty
			// list comes back.
			cursor.moveToFirst();

			while ( !cursor.isAfterLast() ) {

				 ProductInfo product = new ProductInfo();
				 product.mPRO_EAN = cursor.getString(cursor.getColumnIndex("EAN"));
				 product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				 product.mPRO_ITEMNUMBER = cursor.getString(cursor.getColumnIndex("ITEMNUMBER"));
				 product.mPRO_LEVNUMBER = cursor.getString(cursor.getColumnIndex("LEVNR"));
				 product.mPRO_MAIL = cursor.getString(cursor.getColumnIndex("MAIL"));
				 product.mPRO_MAINGROUP = cursor.getString(cursor.getColumnIndex("MAINGROUP"));
				 product.mPRO_NAME = cursor.getString(cursor.getColumnIndex("NAME"));
				 product.mPRO_OFFER = cursor.getString(cursor.getColumnIndex("OFFER"));
				 product.mPRO_ONLINE = cursor.getString(cursor.getColumnIndex("ONLINE"));
				 product.mPRO_PALLETREBATE = cursor.getString(cursor.getColumnIndex("PALLETREBATE"));
				 product.mPRO_PRICE = cursor.getString(cursor.getColumnIndex("WHOLESALEPRICE"));
				 product.mPRO_RVNUM = cursor.getString(cursor.getColumnIndex("ROWVERSIONNUMBER"));
				 product.mPRO_SUBGROUP = cursor.getString(cursor.getColumnIndex("SUBGROUP"));
				 product.mPRO_SURAREA = cursor.getString(cursor.getColumnIndex("SUREFACEAREA"));
				 product.mPRO_UNIT = cursor.getString(cursor.getColumnIndex("UNIT"));
				 product.mPRO_VENDORS = cursor.getString(cursor.getColumnIndex("VENDORS"));

				 productList.add(product);
				 cursor.moveToNext();
			}

			cursor.close();
			return productList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return productList;
	}
	
	/**
	 * The name goes in as a bound LIKE pattern while the two ints are joined into the text; for
	 * ("wall", 3, 12) the pattern is "%wall%", matching any NAME containing "wall",
	 * case-insensitively for ASCII letters in SQLite.
	 */
	public ArrayList<ProductInfo> searchProductListByCategoryAndSubCategory(String prodName,int productCategory, int productSubCategory) {
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
		try {
			String selectQuery = "SELECT  * FROM productinfo"
					+ " WHERE NAME LIKE ? AND "
					+ "MAINGROUP=" + productCategory
					+ " AND SUBGROUP = "
					+ productSubCategory;
			Global.logInfo("DatabaseManager_New - searchProductListByCategoryAndSubCategory - selectQuery - "+selectQuery);
			Cursor cursor = database.rawQuery(selectQuery, new String[] { "%" + prodName + "%" });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				ProductInfo product = new ProductInfo();
				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor
						.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor.getString(cursor
						.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor.getString(cursor
						.getColumnIndex("NAME"));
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
			return productList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productList;
	}
	
	/**
	 * A non-empty name filters by LIKE "%name%", an empty name returns every product, and a null
	 * name throws at length() inside the try, so an empty list comes back.
	 */
	public ArrayList<ProductInfo> getAllProducts(String productName) {
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
		try {
			String selectQuery;
			String[] selectionArgs = null;
			if(productName.length()>0){
				selectQuery = "SELECT  * FROM productinfo"
						+" WHERE NAME LIKE ?";
				selectionArgs = new String[] { "%" + productName + "%" };
			}else{
				selectQuery = "SELECT  * FROM productinfo";
			}
			Global.logInfo("DatabaseManager_New - searchProductListByCategoryAndSubCategory - selectQuery - "+selectQuery);
			Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				ProductInfo product = new ProductInfo();
				product.mPRO_EAN = cursor.getString(cursor
						.getColumnIndex("EAN"));
				product.mPRO_ID = cursor.getString(cursor
						.getColumnIndex("ID"));
				product.mPRO_ITEMNUMBER = cursor.getString(cursor
						.getColumnIndex("ITEMNUMBER"));
				product.mPRO_LEVNUMBER = cursor.getString(cursor
						.getColumnIndex("LEVNR"));
				product.mPRO_MAIL = cursor.getString(cursor
						.getColumnIndex("MAIL"));
				product.mPRO_MAINGROUP = cursor.getString(cursor
						.getColumnIndex("MAINGROUP"));
				product.mPRO_NAME = cursor.getString(cursor
						.getColumnIndex("NAME"));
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
			return productList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productList;
	}

	/**
	 * Returns the SUBGROUP rows whose HG equals the given category; the int is joined into the
	 * SQL, so 4 gives "WHERE HG=4".
	 */
	public ArrayList<SubGroupInfo> getSubGroupByCategory(int productCategory)
	{
		ArrayList<SubGroupInfo> subgroupList = new ArrayList<SubGroupInfo>();

		try
		{
			String selectQuery = "SELECT  * FROM " + TABLE_SUBGROUP +" WHERE "+SUB_HG+"="+productCategory;
			Cursor cursor = database.rawQuery(selectQuery, null);

			cursor.moveToFirst();

			while ( !cursor.isAfterLast() ) {
				 SubGroupInfo subgroup = new SubGroupInfo();
				 subgroup.ID = cursor.getString(cursor.getColumnIndex(SUB_ID));
				 subgroup.HG = cursor.getString(cursor.getColumnIndex(SUB_HG));
				 subgroup.UG = cursor.getString(cursor.getColumnIndex(SUB_UG));
				 subgroup.NAVN = cursor.getString(cursor.getColumnIndex(SUB_NAVN));

				 subgroupList.add(subgroup);
				 cursor.moveToNext();
			}

			cursor.close();
			return subgroupList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return subgroupList;
	}
	
	/**
	 * ID is renamed to _id because Android's CursorAdapter needs a column of that name; the live
	 * cursor passes to the caller, who must close it, and null comes back if the query throws.
	 */
	public Cursor getAllProduct()
	{
		Cursor prodCursor = null;
		try {
			String selQuery = "SELECT ID as _id, NAME,SUREFACEAREA,UNIT FROM productinfo";
			
			prodCursor = database.rawQuery(selQuery, null);
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prodCursor;		
	}
	
	/**
	 * Lists categories for the active language only, reading just ID, CATEGORYNAME and
	 * CATEGORYKEY.
	 */
	public ArrayList<ProductCategoryInfo> getProductCategories()
	{
		ArrayList<ProductCategoryInfo> catList = new ArrayList<ProductCategoryInfo>();
		String[] columns = { PDT_ID, PDT_CATNAME, PDT_CATKEY };
		// Looked up before the try, so a failure in getActiveLanguage propagates instead of
		// yielding an empty list.
		int actLan = getActiveLanguage();
		try {
			Cursor cursor = database.query(TABLE_PRODCATEGORY, columns,
					PDT_LANGID + " = ?", new String[] { String.valueOf(actLan) }, null, null, null);

			if (cursor != null) {
				if (cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						ProductCategoryInfo catName = new ProductCategoryInfo();
						catName.PDT_ID = cursor.getString(cursor
								.getColumnIndex(PDT_ID));
						catName.PDT_CATNAME = cursor.getString(cursor
								.getColumnIndex(PDT_CATNAME));
						catName.PDT_CATKEY = cursor.getString(cursor
								.getColumnIndex(PDT_CATKEY));

						catList.add(catName);
						cursor.moveToNext();
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return catList;
	}
	
	/**
	 * Keeps categories of the active language that have at least one product whose NAME contains
	 * the text: for "wall", every distinct MAINGROUP of products matching "%wall%" is taken and
	 * matched against CATEGORYKEY.
	 */
	public ArrayList<ProductCategoryInfo> searchProductCategory(String productName)
	{
		ArrayList<ProductCategoryInfo> catList = new ArrayList<ProductCategoryInfo>();
		int actLan = getActiveLanguage();
		String selectQuery = "SELECT CATEGORYNAME, ID, CATEGORYKEY FROM " + TABLE_PRODCATEGORY +
				" WHERE CATEGORYKEY IN (SELECT DISTINCT MAINGROUP FROM productinfo WHERE NAME LIKE ?) AND " +
						PDT_LANGID + " = "+actLan;
		Logger.info("malprofQUERY "+selectQuery);
		
		Cursor catNames = database.rawQuery(selectQuery,new String[] { "%" + productName + "%" });
		
		if(catNames!=null)
		{
			if(catNames.getCount()>0)
			{
				catNames.moveToFirst();
				while(!catNames.isAfterLast())
				{ 
					ProductCategoryInfo catName = new ProductCategoryInfo();
					catName.PDT_CATNAME = catNames.getString(catNames.getColumnIndex(PDT_CATNAME));							
					catName.PDT_ID = catNames.getString(catNames.getColumnIndex(PDT_ID));
					catName.PDT_CATKEY = catNames.getString(catNames.getColumnIndex(PDT_CATKEY));
					
					catList.add(catName);
					catNames.moveToNext();
				}
			}
		}
		catNames.close();
		return catList;
	}

	/**
	 * DISTINCT works over the selected columns, so rows differing in ID stay separate; the cursor
	 * exposes _id for adapters and the caller must close it.
	 */
	public Cursor searchProduct(String productName)
	{
		String columnList = "ID as _id,NAME,SUREFACEAREA,UNIT";
		
		String selectQuery = "SELECT DISTINCT "+columnList+" FROM productinfo WHERE NAME LIKE ?";
		Logger.info("malprofQUERY "+selectQuery);
		
		return database.rawQuery(selectQuery,new String[] { "%" + productName + "%" });
	}
	
	/**
	 * Returns subgroups of one main group (HG) whose UG appears as SUBGROUP on a product whose
	 * NAME contains the text; ID is not copied into the results.
	 */
	public ArrayList<SubGroupInfo> searchSubgroupProduct(String productName, int productCategory)
	{
		ArrayList<SubGroupInfo> catList = new ArrayList<SubGroupInfo>();
		String selectQuery = "SELECT * FROM " + TABLE_SUBGROUP +" WHERE " +
				"UG IN (SELECT SUBGROUP FROM productinfo WHERE NAME LIKE ?) AND "+SUB_HG+" = "+productCategory;
		Logger.info("malprofQUERY "+selectQuery);

		Cursor catNames = database.rawQuery(selectQuery,new String[] { "%" + productName + "%" });

		if(catNames!=null)
		{
			if(catNames.getCount()>0)
			{
				catNames.moveToFirst();
				while(!catNames.isAfterLast())
				{ 
					SubGroupInfo catName = new SubGroupInfo();

					catName.NAVN = catNames.getString(catNames.getColumnIndex(SUB_NAVN));
					catName.HG = catNames.getString(catNames.getColumnIndex(SUB_HG));
					catName.UG = catNames.getString(catNames.getColumnIndex(SUB_UG));

					catList.add(catName);
					catNames.moveToNext();
				}
			}
		}
		catNames.close();
		return catList;
	}
	
	/**
	 * Starts from 1 so callers get a usable language id when no LANGUAGE row is active; with
	 * several active rows, the first one the query yields wins.
	 */
	public int getActiveLanguage()
	{
		int active = 1;
		Cursor actLan = database.query(TABLE_LANGUAGE, 
				new String[] {LN_ID}, LN_ISACTIVE+"=1", 
				null, null, null, null);
        if(actLan != null ) 
        {
        	if(actLan.getCount() > 0)
        	{
        		actLan.moveToFirst();
        		active = actLan.getInt(actLan.getColumnIndex(LN_ID));
        	}
        }
        actLan.close();
		return active;
	}
	
	/**
	 * Favourites are matched to products through ITEMNUMBER, so a favourite id with no matching
	 * item number contributes nothing to the list.
	 */
	public ArrayList<ProductInfo> getFavouriteProduct()
	{
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
		try
		{
			String selectFav = "SELECT PRODUCTID FROM favorites";
			
			String selectQuery = "SELECT  * FROM productinfo"
					+" WHERE ITEMNUMBER IN( "+selectFav+")";
			
			Cursor cursor = database.rawQuery(selectQuery, null);

			cursor.moveToFirst();

			while ( !cursor.isAfterLast() ) {

				 ProductInfo product = new ProductInfo();
				 product.mPRO_EAN = cursor.getString(cursor.getColumnIndex("EAN"));
				 product.mPRO_ID = cursor.getString(cursor.getColumnIndex("ID"));
				 product.mPRO_ITEMNUMBER = cursor.getString(cursor.getColumnIndex("ITEMNUMBER"));
				 product.mPRO_LEVNUMBER = cursor.getString(cursor.getColumnIndex("LEVNR"));
				 product.mPRO_MAIL = cursor.getString(cursor.getColumnIndex("MAIL"));
				 product.mPRO_MAINGROUP = cursor.getString(cursor.getColumnIndex("MAINGROUP"));
				 product.mPRO_NAME = cursor.getString(cursor.getColumnIndex("NAME"));
				 product.mPRO_OFFER = cursor.getString(cursor.getColumnIndex("OFFER"));
				 product.mPRO_ONLINE = cursor.getString(cursor.getColumnIndex("ONLINE"));
				 product.mPRO_PALLETREBATE = cursor.getString(cursor.getColumnIndex("PALLETREBATE"));
				 product.mPRO_PRICE = cursor.getString(cursor.getColumnIndex("WHOLESALEPRICE"));
				 product.mPRO_RVNUM = cursor.getString(cursor.getColumnIndex("ROWVERSIONNUMBER"));
				 product.mPRO_SUBGROUP = cursor.getString(cursor.getColumnIndex("SUBGROUP"));
				 product.mPRO_SURAREA = cursor.getString(cursor.getColumnIndex("SUREFACEAREA"));
				 product.mPRO_UNIT = cursor.getString(cursor.getColumnIndex("UNIT"));
				 product.mPRO_VENDORS = cursor.getString(cursor.getColumnIndex("VENDORS"));

				 productList.add(product);
				 cursor.moveToNext();
			}

			cursor.close();
			return productList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return productList;
	}
	
	/**
	 * Reads every storeinfo row but copies only the displayed fields; POSTNUMBER, PLACE,
	 * IMAGEPATH, TYPENAME, ROWVERSIONNUMBER and SETASMYSTORE are not read.
	 */
	public ArrayList<StoreInfo> getAllStores()
	{
		ArrayList<StoreInfo> storeList = new ArrayList<StoreInfo>();
		try 
		{
			Cursor cursor = database.query("storeinfo", 
					null, null, 
					null, null, null, null);

			if (cursor != null) 
			{
				if (cursor.getCount() > 0) 
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						StoreInfo store = new StoreInfo();
						store.storeID = cursor.getString(cursor.getColumnIndex("STOREID"));
						store.City = cursor.getString(cursor.getColumnIndex("CITY"));
						store.address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
						store.email = cursor.getString(cursor.getColumnIndex("EMAIL"));
						store.store_image = cursor.getString(cursor.getColumnIndex("IMAGEURL"));
						store.Mon = cursor.getString(cursor.getColumnIndex("MONTHU"));
						store.Fri = cursor.getString(cursor.getColumnIndex("FRI"));
						store.phoneNumber = cursor.getString(cursor.getColumnIndex("PHONENUMBER"));
						store.showOpenHoursButton = cursor.getString(cursor.getColumnIndex("SHOWOPENINGHOURSBUTTON"));
						store.openHoursPopupContent = cursor.getString(cursor.getColumnIndex(StoreInfo.STR_OPENINGHOURS_POPUP_CONTENT));
						storeList.add(store);
						cursor.moveToNext();
					}

					cursor.close();	
					return storeList;				
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return storeList;
	}
	
	// -------------favourite-----------
	public void addToFavourite(String id)
	{
		try 
		{
			ContentValues cv = new ContentValues();
			cv.put(FAV_PRODUCTID, id);

			// Nothing checks for an existing row, so adding the same id twice stores two rows.
			database.insert(TABLE_FAVORITES, null, cv);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every favourite row with this id, so duplicates left by addToFavourite go in one
	 * call.
	 */
	public void removeFromFavourite(String id)
	{
		try {
			database.delete(TABLE_FAVORITES, FAV_PRODUCTID + "=?",
					new String[] { id });
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Any count above zero counts as a favourite, so duplicate favourite rows give the same answer
	 * as one.
	 */
	public boolean isFavouriteProd(String id)
	{
		boolean fav=false;
		Cursor c = database.query(TABLE_FAVORITES, null, FAV_PRODUCTID+"=?", new String[]{id}, null, null, null);
		if(c!=null)
		{
			if(c.getCount()>0)
			{
				fav = true;
			}
			c.close();
		}
		return fav;
	}
	
	/**
	 * Keeps a single chosen store by clearing MYSTORE and then inserting the new id.
	 */
	public void addMyStore(String storeId) {
		try {
			// Delete and insert run without a transaction, so if the insert fails the table stays
			// empty and getMyStore returns a StoreInfo with no fields set.
			database.delete(TABLE_MY_STORE, null, null);
			ContentValues cv = new ContentValues();
			cv.put(MYSTORE_STORE_ID, storeId);
			database.insert(TABLE_MY_STORE, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes only when the chosen store id equals this one; another id leaves the choice in
	 * place.
	 */
	public void removeMyStore(String id)
	{
		try 
		{
			database.delete(TABLE_MY_STORE, MYSTORE_STORE_ID+"=?", new String[]{id});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a new StoreInfo even when MYSTORE is empty or its id has no storeinfo row, leaving
	 * every field unset, so callers test storeID rather than null; with several matches the first
	 * row is used.
	 */
	public StoreInfo getMyStore()
	{		
		String selectQuery = "SELECT * FROM storeinfo WHERE STOREID IN( SELECT "+MYSTORE_STORE_ID+" FROM " + TABLE_MY_STORE + ")";
		Cursor cur = database.rawQuery(selectQuery, null);
		StoreInfo store = new StoreInfo();
		
		if(cur != null)
		{
			if(cur.getCount() > 0)
			{
				cur.moveToFirst();
				store.storeID = cur.getString(cur.getColumnIndex("STOREID"));
				store.City = cur.getString(cur.getColumnIndex("CITY"));
				store.address = cur.getString(cur.getColumnIndex("ADDRESS"));
				store.email = cur.getString(cur.getColumnIndex("EMAIL"));
				store.store_image = cur.getString(cur.getColumnIndex("IMAGEURL"));
				store.Mon = cur.getString(cur.getColumnIndex("MONTHU"));
				store.Fri = cur.getString(cur.getColumnIndex("FRI"));
				store.phoneNumber = cur.getString(cur.getColumnIndex("PHONENUMBER"));
				store.showOpenHoursButton = cur.getString(cur.getColumnIndex("SHOWOPENINGHOURSBUTTON"));
				// Guarded separately so a failure reading the popup-content column leaves that one
				// field unset instead of losing the rest of the store.
				try {
					store.openHoursPopupContent = cur.getString(cur.getColumnIndex(StoreInfo.STR_OPENINGHOURS_POPUP_CONTENT));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		cur.close();
		return store;
	}
	
	/**
	 * Any matching MYSTORE row counts.
	 */
	public boolean isMyStore(String id)
	{
		boolean isMyStore=false;
		Cursor cur = database.query(TABLE_MY_STORE, null, MYSTORE_STORE_ID+"=?", new String[]{id}, null, null, null);
		if(cur!=null)
		{
			if(cur.getCount()>0)
			{
				isMyStore = true;
			}
			cur.close();
		}
		return isMyStore;
	}

	/**
	 * Inserts a text note for noteInfo.projectID and returns true when no exception is raised;
	 * FILEPATH is not set here.
	 */
	public boolean addNote(NoteInfo noteInfo)
	{
		boolean result = false;
		try 
		{
			// Creation time is stored as a decimal string of epoch milliseconds, e.g.
			// "1700000000000".
			long date = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put(NT_PROJECTROWID, noteInfo.projectID);
			values.put(NT_TYPE, noteInfo.noteCate);
			values.put(NT_TYPE, noteInfo.noteType);
			values.put(NT_TITLE, noteInfo.noteName);
			values.put(NT_CREATEDDATE, date + "");
			values.put(NT_DESCRIPTION, noteInfo.noteValue);
			database.insert(TABLE_NOTES, null, values);	
			result = true;
		} 
		catch (Exception e) 
		{
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Runs whatever SQL the caller passes, so the result must include the ID, PROJECTROWID, TYPE,
	 * TITLE, DESCRIPTION, CREATEDDATE and FILEPATH columns; if one is missing, getColumnIndex
	 * returns -1 and getString throws.
	 */
	public ArrayList<NoteInfo> getNotes(String strSQL) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		Cursor cursor = database.rawQuery(strSQL, null);
		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex(NT_ID));
				tempNote.projectID = cursor.getString(cursor.getColumnIndex(NT_PROJECTROWID));
				tempNote.noteCate = cursor.getString(cursor.getColumnIndex(NT_TYPE));
				tempNote.noteType = cursor.getString(cursor.getColumnIndex(NT_TYPE));
				tempNote.noteName = cursor.getString(cursor.getColumnIndex(NT_TITLE));
				tempNote.noteValue = cursor.getString(cursor.getColumnIndex(NT_DESCRIPTION));
				tempNote.createAt = cursor.getString(cursor.getColumnIndex(NT_CREATEDDATE));
				tempNote.path = cursor.getString(cursor.getColumnIndex(NT_FILEPATH));
				noteList.add(tempNote);
			} while (cursor.moveToNext()); // move to next record
		}
		cursor.close();

		return noteList;
	}
	
	/**
	 * Audio notes for one project; noteCate and noteType are left unset, and the id is compared as
	 * text because this table's PROJECTROWID is TEXT.
	 */
	public ArrayList<NoteInfo> getAudioNotes(String id) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		String query = "SELECT * FROM " + TABLE_AUDIONOTES + " WHERE "
				+ AN_PROJECTROWID + "=?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });

		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex(AN_ID));
				tempNote.projectID = cursor.getString(cursor.getColumnIndex(AN_PROJECTROWID));
				tempNote.noteName = cursor.getString(cursor.getColumnIndex(AN_TITLE));
				tempNote.noteValue = cursor.getString(cursor.getColumnIndex(AN_DESCRIPTION));
				tempNote.createAt = cursor.getString(cursor.getColumnIndex(AN_CREATEDDATE));
				tempNote.path = cursor.getString(cursor.getColumnIndex(AN_FILEPATH));
				noteList.add(tempNote);
			} while (cursor.moveToNext()); // move to next record
		}
		cursor.close();

		return noteList;
	}
	
	/**
	 * Hour entries reuse NoteInfo: INTERVAL goes into path and DESCRIPTION into noteValue; SQLite
	 * applies the column's integer affinity to the bound string, so "7" matches a stored 7.
	 */
	public ArrayList<NoteInfo> getHourNotes(String id) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		String query = "SELECT * FROM " + TABLE_HOURS + " WHERE "
				+ HR_PROJECTROWID + "=?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });

		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex(HR_ID));
				tempNote.projectID = cursor.getString(cursor.getColumnIndex(HR_PROJECTROWID));
				tempNote.noteName = cursor.getString(cursor.getColumnIndex(HR_TITLE));
				tempNote.noteValue = cursor.getString(cursor.getColumnIndex(HR_DESCRIPTION));
				tempNote.createAt = cursor.getString(cursor.getColumnIndex(HR_CREATEDDATE));
				tempNote.path = cursor.getString(cursor.getColumnIndex(HR_INTERVAL));
				noteList.add(tempNote);
			} while (cursor.moveToNext()); // move to next record
		}
		cursor.close();

		return noteList;
	}
	
	/**
	 * projectId is joined into the SQL unquoted: "7" gives "PROJECTROWID=7", null gives
	 * "PROJECTROWID=null", which matches no row, and an empty string makes invalid SQL whose
	 * exception is caught, so both of those return 0.
	 */
	public int getNoteCount(String projectId)
	{
		int noteCount = 0;
		String query ="SELECT * FROM NOTES WHERE PROJECTROWID="+ projectId;
		try 
		{
			Cursor cursor = database.rawQuery(query, null);
			noteCount = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return noteCount;
	}
	
	/**
	 * Same counting as getNoteCount; an unquoted number compared with this TEXT column is
	 * converted to text, so 7 matches a stored "7".
	 */
	public int getAudioNoteCount(String projectId)
	{
		int noteCount = 0;
		String query ="SELECT * FROM AUDIONOTES WHERE PROJECTROWID="+ projectId;
		try 
		{
			Cursor cursor = database.rawQuery(query, null);
			noteCount = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return noteCount;
	}
	
	/**
	 * Counts HOURS rows for the project, with the same handling of null and empty ids as
	 * getNoteCount.
	 */
	public int getHoursCount(String projectId)
	{
		int noteCount = 0;
		String query ="SELECT * FROM HOURS WHERE PROJECTROWID="+ projectId;
		try 
		{
			Cursor cursor = database.rawQuery(query, null);
			noteCount = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return noteCount;
	}
	
	/**
	 * Counts PICTURES rows for the project in the same way.
	 */
	public int getPicturesCount(String projectId)
	{
		int noteCount = 0;
		String query ="SELECT * FROM PICTURES WHERE PROJECTROWID="+ projectId;
		try 
		{
			Cursor cursor = database.rawQuery(query, null);
			noteCount = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return noteCount;
	}
	
	/**
	 * Counts COLORCODE rows for the project in the same way.
	 */
	public int getColourCodeCount(String projectId)
	{
		int noteCount = 0;
		String query ="SELECT * FROM COLORCODE WHERE PROJECTROWID="+ projectId;
		try 
		{
			Cursor cursor = database.rawQuery(query, null);
			noteCount = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return noteCount;
	}
	
	/**
	 * Counts product links for the project; this table names its column PROJECTID rather than
	 * PROJECTROWID.
	 */
	public int getProductNoteCount(String projectId)
	{
		int noteCount = 0;
		String query ="SELECT * FROM PROJECTPRODUCT WHERE PROJECTID="+ projectId;
		try 
		{
			Cursor cursor = database.rawQuery(query, null);
			noteCount = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return noteCount;
	}
	
	/**
	 * Returns the number of rows changed (0 when no note has that id) or -100 if the update threw;
	 * CREATEDDATE and FILEPATH keep their stored values.
	 */
	public int updateNote(NoteInfo noteInfo) {
		int returnValue = -100;
		try 
		{
			ContentValues values = new ContentValues();
			values.put(NT_PROJECTROWID, noteInfo.projectID);
			values.put(NT_TYPE, noteInfo.noteCate);
			values.put(NT_TYPE, noteInfo.noteType);
			values.put(NT_TITLE, noteInfo.noteName);
			values.put(NT_DESCRIPTION, noteInfo.noteValue);
			returnValue = database.update(TABLE_NOTES, values, NT_ID+ " = ?",
					new String[] { String.valueOf(noteInfo.id) }); 
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return returnValue;
	}

	/**
	 * No try here, so a failed delete propagates; an unknown id deletes nothing.
	 */
	public void deleteNote(String noteID) {
		database.delete(TABLE_NOTES, NT_ID + " = ?",
				new String[] { noteID });
	}
	
	/**
	 * Clears notes for every project at once, not just one.
	 */
	public boolean deleteAllNotes(){
		boolean result = true;
		try {
			database.delete(TABLE_NOTES, null, null);
			
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
		
	}
	
	/**
	 * Stores the creation time as a millisecond string, like addNote; failures are printed and not
	 * reported to the caller.
	 */
	public void addAudioNote(AudioNoteInfo audioNote) {
		try {
			
			Logger.info("malproffDB name "+audioNote.title);
			ContentValues cv = new ContentValues();
			cv.put(AN_TITLE, audioNote.title);
			cv.put(AN_DESCRIPTION, audioNote.desc);
			cv.put(AN_FILEPATH, audioNote.filepath);
			cv.put(AN_CREATEDDATE, System.currentTimeMillis()+"");
			cv.put(AN_PROJECTROWID, audioNote.projectID);
			database.insert(TABLE_AUDIONOTES, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other note writers, the creation time comes from hourNote.createAt rather than
	 * the clock, and there is no try, so exceptions reach the caller.
	 */
	public void addHourNote(HourNoteInfo hourNote) {
		ContentValues cv = new ContentValues();
		cv.put(HR_TITLE, hourNote.title);
		cv.put(HR_CREATEDDATE, hourNote.createAt);
		cv.put(HR_INTERVAL, hourNote.interval);
		cv.put(HR_DESCRIPTION, hourNote.desc);
		cv.put(HR_PROJECTROWID, hourNote.projectId);
		database.insert(TABLE_HOURS, null, cv);
	}
	
	/**
	 * Rewrites every column from the object, including CREATEDATE; returns rows changed, or -100
	 * if the update threw.
	 */
	public int updateHourNote(HourNoteInfo hourNote) {
		int returnValue = -100;
		try {
			ContentValues cv = new ContentValues();
			cv.put(HR_TITLE, hourNote.title);
			cv.put(HR_CREATEDDATE, hourNote.createAt);
			cv.put(HR_INTERVAL, hourNote.interval);
			cv.put(HR_DESCRIPTION, hourNote.desc);
			cv.put(HR_PROJECTROWID, hourNote.projectId);
			
			returnValue = database.update(TABLE_HOURS, cv, HR_ID+ " = ?",
					new String[] { String.valueOf(hourNote.id) });

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	public void deleteHourNote(String noteID) {
		database.delete(TABLE_HOURS, HR_ID + " = ?",
				new String[] { noteID });
	}
	
	/**
	 * Only project, title and file path change; DESCRIPTION and CREATEDDATE keep their stored
	 * values; returns rows changed or -100 on an exception.
	 */
	public int updateAudioNote(AudioNoteInfo noteInfo) {
		
		int returnValue = -100;
		try {
			ContentValues values = new ContentValues();
			values.put(AN_PROJECTROWID, noteInfo.projectID);
			values.put(AN_TITLE, noteInfo.title);
			values.put(AN_FILEPATH, noteInfo.filepath);
			returnValue = database.update(TABLE_AUDIONOTES, values, AN_ID
					+ " = ?", new String[] { String.valueOf(noteInfo.id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	public void deleteAudioNote(String noteID) {
		database.delete(TABLE_AUDIONOTES, AN_ID + " = ?",
				new String[] { noteID });
	}
	
	/**
	 * Picture notes for one project, with the image path in path; noteValue is left unset because
	 * pictures have no description column.
	 */
	public ArrayList<NoteInfo> getPictureNotes(String prjId) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		String query = "SELECT * FROM " + TABLE_PICTURES + " WHERE "
				+ PIC_PROJECTROWID + "=?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(prjId) });

		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex(PIC_ID));
				tempNote.projectID = cursor.getString(cursor
						.getColumnIndex(PIC_PROJECTROWID));

				tempNote.noteName = cursor.getString(cursor
						.getColumnIndex(PIC_TITLE));
				tempNote.createAt = cursor.getString(cursor
						.getColumnIndex(PIC_PICTURECREATEDDATE));
				tempNote.path = cursor.getString(cursor
						.getColumnIndex(PIC_PICTUREPATH));
				noteList.add(tempNote);
			} while (cursor.moveToNext()); // move to next record
		}
		cursor.close();

		return noteList;
	}

	/**
	 * Passes the clock value as a long; the TEXT column stores it as its decimal text.
	 */
	public void addPictureNote(PictureNoteInfo picNote) {
		ContentValues cv = new ContentValues();
		cv.put(PIC_TITLE, picNote.pic_title);
		cv.put(PIC_PICTURECREATEDDATE, System.currentTimeMillis());
		cv.put(PIC_PICTUREPATH, picNote.pic_picturepath);
		cv.put(PIC_PROJECTROWID, picNote.pic_projectrowid);
		database.insert(TABLE_PICTURES, null, cv);
	}

	/**
	 * The creation date is reset to the current time on each update, so it records the last edit;
	 * returns rows changed or -100.
	 */
	public int updatePictureNote(PictureNoteInfo picNote) {
		int returnValue = -100;
		try {
			ContentValues cv = new ContentValues();
			cv.put(PIC_TITLE, picNote.pic_title);
			cv.put(PIC_PICTURECREATEDDATE, System.currentTimeMillis());
			cv.put(PIC_PICTUREPATH, picNote.pic_picturepath);
			cv.put(PIC_PROJECTROWID, picNote.pic_projectrowid);
			returnValue = database.update(TABLE_PICTURES, cv, PIC_ID + " = ?",
					new String[] { String.valueOf(picNote.pic_id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public void deletePictureNote(String noteID) {
		database
				.delete(TABLE_PICTURES, PIC_ID + " = ?", new String[] { noteID });
	}

	/**
	 * Colour notes reuse NoteInfo: the hex code goes into path and DESCRIPTION into noteValue.
	 */
	public ArrayList<NoteInfo> getColourNotes(String prjId) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		String query = "SELECT * FROM " + TABLE_COLORCODE + " WHERE "
				+ CLC_PROJECTROWID + "=?";
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(prjId) });

		if (cursor.moveToFirst()) {
			do {
				NoteInfo tempNote = new NoteInfo();
				tempNote.id = cursor.getString(cursor.getColumnIndex(CLC_ID));
				tempNote.projectID = cursor.getString(cursor
						.getColumnIndex(CLC_PROJECTROWID));
				tempNote.noteName = cursor.getString(cursor
						.getColumnIndex(CLC_TITLE));
				tempNote.createAt = cursor.getString(cursor
						.getColumnIndex(CLC_CREATEDDATE));
				tempNote.noteValue = cursor.getString(cursor
						.getColumnIndex(CLC_DESCRIPTION));
				tempNote.path = cursor.getString(cursor
						.getColumnIndex(CLC_HEXCODE));
				noteList.add(tempNote);
			} while (cursor.moveToNext()); // move to next record
		}
		cursor.close();
		return noteList;
	}
	
	/**
	 * Like addPictureNote, the creation time is the current clock value and exceptions reach the
	 * caller.
	 */
	public void addColourNote(ColourCodeInfo colNote) {
		ContentValues cv = new ContentValues();
		cv.put(CLC_TITLE, colNote.clc_title);
		cv.put(CLC_CREATEDDATE, System.currentTimeMillis());
		cv.put(CLC_DESCRIPTION, colNote.clc_description);
		cv.put(CLC_HEXCODE, colNote.clc_hexcode);
		cv.put(CLC_PROJECTROWID, colNote.clc_projectrowid);

		database.insert(TABLE_COLORCODE, null, cv);
	}
	
	/**
	 * As with pictures, each update moves the creation date to now; returns rows changed or -100.
	 */
	public int updateColourNote(ColourCodeInfo colNote) {
		int returnValue = -100;
		try {
			ContentValues cv = new ContentValues();
			cv.put(CLC_TITLE, colNote.clc_title);
			cv.put(CLC_CREATEDDATE, System.currentTimeMillis());
			cv.put(CLC_DESCRIPTION, colNote.clc_description);
			cv.put(CLC_HEXCODE, colNote.clc_hexcode);
			cv.put(CLC_PROJECTROWID, colNote.clc_projectrowid);
			returnValue = database.update(TABLE_COLORCODE, cv, CLC_ID
					+ " = ?", new String[] { String.valueOf(colNote.clc_id) });

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	public void deleteColourNote(String noteID) {
		database.delete(TABLE_COLORCODE, CLC_ID + " = ?",
				new String[] { noteID });
	}

	/**
	 * Links a product to a project as one PROJECTPRODUCT row; the same pair can be linked more
	 * than once.
	 */
	public void addProductNote(String projectId, String productId) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(PRJPDT_PROJECTID, projectId);
			cv.put(PRJPDT_PRODID, productId);
			database.insert(TABLE_PROJPROD, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The PROJECTPRODUCT row whose ID is the first argument gets productId as its product.
	 */
	public int updateProductNote(String noteID, String productId) {
		int returnValue = -100;
		try {
			ContentValues cv = new ContentValues();
			cv.put(PRJPDT_PRODID, productId);
			returnValue = database.update(TABLE_PROJPROD, cv, PRJPDT_ID
					+ " = ?", new String[] { String.valueOf(noteID) });

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * noteID is the link row's own ID, as returned in NoteInfo.id by getProductNotes, not a
	 * product number.
	 */
	public void deleteProductNote(String noteID) {
		database.delete(TABLE_PROJPROD, PRJPDT_ID + " = ?",
				new String[] { noteID });
	}
	
	/**
	 * Lists the products linked to one project, joining each link's PRODUCTID to productinfo
	 * ITEMNUMBER; links with no matching item number are dropped.
	 */
	public ArrayList<NoteInfo> getProductNotes(String prjId) {
		ArrayList<NoteInfo> noteList = new ArrayList<NoteInfo>();
		// ID is qualified because both tables have one; SQLite still names the result column "ID",
		// which is what getColumnIndex(PRJPDT_ID) finds.
		String query = "SELECT NAME,WHOLESALEPRICE,UNIT,SUREFACEAREA,"+TABLE_PROJPROD +"."+ PRJPDT_ID+",ITEMNUMBER FROM productinfo," + TABLE_PROJPROD + 
				" WHERE "
				+PRJPDT_PRODID +"=ITEMNUMBER AND "+PRJPDT_PROJECTID+"=?";
		try{
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(prjId) });

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NoteInfo product = new NoteInfo();
			// NoteInfo fields are reused: id holds the link row ID, projectID the item number,
			// noteValue the wholesale price, noteCate the surface area and noteType the unit.
			product.id = cursor.getString(cursor.getColumnIndex(PRJPDT_ID));			
			product.noteName = cursor.getString(cursor.getColumnIndex("NAME"));
			product.projectID = cursor.getString(cursor.getColumnIndex("ITEMNUMBER"));
			product.noteValue = cursor.getString(cursor.getColumnIndex("WHOLESALEPRICE"));	
			product.noteCate = cursor.getString(cursor.getColumnIndex("SUREFACEAREA"));
			product.noteType = cursor.getString(cursor.getColumnIndex("UNIT"));
			noteList.add(product);
			cursor.moveToNext();
		}
		cursor.close();

		return noteList;}
		catch(Exception e){
			e.printStackTrace();
		}
		return noteList;
	}
	
}
