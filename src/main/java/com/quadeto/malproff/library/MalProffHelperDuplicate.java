/*
 * Opens the SQLite file "malproff_150.db" at schema version 2 through Android's SQLiteOpenHelper.
 * It also gathers table names, column names and CREATE TABLE statements for product, store,
 * supplier, project, note and related data. Each constant gives a name once, and SQL sees the
 * string value, not the constant's name; for example, PRO_PRICE is the column WHOLESALEPRICE. The
 * statements are instance strings built when a helper is constructed, and onCreate and onUpgrade
 * here only log, so this class runs none of them itself. close releases the optional database
 * field before the helper's own connection.
 */
package com.quadeto.malproff.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MalProffHelperDuplicate extends SQLiteOpenHelper {
	
	Context mContext;
	/**
	 * Prefix for log lines, giving for example "MalProffHelperDuplicate - onCreate - ".
	 */
	static final String TAG = "MalProffHelperDuplicate" + " - ";
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file on open; a file stored at
	 * 1 triggers onUpgrade(db, 1, 2), and the stored version then becomes 2, while a stored
	 * version above 2 makes the default open fail.
	 */
	public static final int DATABASE_VERSION = 2;
    /**
     * File name inside the app's database directory; any helper given the same name opens the same
     * file.
     */
    public static final String DATABASE_NAME = "malproff_150.db";
    
    /**
     * Column values such as "ID" repeat across tables, so a column constant names a column only
     * together with its table.
     */
    public static final String TABLE_SUBGROUP = "SUBGROUP"; 
    public static final String SUB_ID = "ID";
    public static final String SUB_HG = "HG";
    public static final String SUB_UG = "UG";
    public static final String SUB_TOTALPRO = "TOTALPRODUCTS";
    public static final String SUB_NAVN = "NAVN";

    /**
     * This table name is lowercase, as are storeinfo and productinfo; SQLite matches identifiers
     * without regard to case, so "SUPPLIERINFO" reaches the same table.
     */
    public static final String TABLE_SUPPLIERINFO  = "supplierinfo";
    public static final String SUP_ID = "ID";
    public static final String SUP_LEVNR = "levnr";
    public static final String SUP_LEVERANDORER = "leverandorer";
    public static final String SUP_NETT = "nett";
    public static final String SUP_MAIL = "mail";
    public static final String SUP_TELEPHONE= "telephone";
    
    public static final String TABLE_STOREINFO  = "storeinfo";
    public static final String STR_ID = "ID";
    public static final String STR_STORE_ID = "STOREID";
    public static final String STR_CITY = "CITY";
    public static final String STR_MONTHU = "MONTHU";
    public static final String STR_FRI = "FRI";
    public static final String STR_PHONE_NUMBER = "PHONENUMBER";
    public static final String STR_ADDRESS = "ADDRESS";
    public static final String STR_POST_NUMBER = "POSTNUMBER";
    public static final String STR_PLACE = "PLACE";
    public static final String STR_EMAIL = "EMAIL";
    public static final String STR_SHOW_OPENINGHOURS_BUTTON = "SHOWOPENINGHOURSBUTTON";
    public static final String STR_OPENINGHOURS_POPUP_CONTENT = "OPENINGHOURSPOPUPCONTENT";
    public static final String STR_IMAGEURL = "IMAGEURL";
    public static final String STR_IMAGEPATH = "IMAGEPATH";
    public static final String STR_TYPENAME = "TYPENAME";
    public static final String STR_RVNUM = "ROWVERSIONNUMBER";
    public static final String STR_SETASMYSTR = "SETASMYSTORE";
    
    public static final String TABLE_PRODINFO  = "productinfo";
    public static final String PRO_ID = "ID";
    public static final String PRO_ITEMNUMBER = "ITEMNUMBER";
    public static final String PRO_EAN = "EAN";
    public static final String PRO_MAINGROUP = "MAINGROUP";
    public static final String PRO_NAME = "NAME";
    /**
     * The column text is spelled "SUREFACEAREA", and SQL must use exactly that string, which this
     * constant supplies.
     */
    public static final String PRO_SURAREA= "SUREFACEAREA";
    public static final String PRO_UNIT= "UNIT";
    public static final String PRO_PRICE= "WHOLESALEPRICE";
    public static final String PRO_OFFER= "OFFER";
    public static final String PRO_PALLETREBATE= "PALLETREBATE";
    public static final String PRO_LEVNUMBER= "LEVNR";
    public static final String PRO_SUBGROUP= "SUBGROUP";
    public static final String PRO_VENDORS= "VENDORS";
    public static final String PRO_ONLINE= "ONLINE";
    public static final String PRO_MAIL= "MAIL";
    public static final String PRO_RVNUM= "ROWVERSIONNUMBER";
        
    
    public static final String TABLE_VERSION = "VERSION";
    public static final String VER_ID = "ID";
    public static final String VER_PRODUCT = "PRODUCT";
    public static final String VER_STORE = "STORE";    
       
    public static final String TABLE_PRJPROD = "PROJECTPRODUCT";
    public static final String PRJPDT_ID = "ID";
    public static final String PRJPDT_PROJECTID = "PROJECTID";
    public static final String PRJPDT_PRODID = "PRODUCTID";
    public static final String PRJPDT_PRODNAME = "PRODUCT_NAME";
    public static final String PRJPDT_QUANTITY = "PRODUCT_QUANTITY";
    public static final String PRJPDT_EAN = "EAN";
    
    public static final String TABLE_FAVORITES = "favorites";
    public static final String FAV_ID = "ID";
    public static final String FAV_PRODUCTID = "PRODUCTID";
    
    public static final String TABLE_PROJECTS = "PROJECTS";
    public static final String PRJ_ID = "ID";
    public static final String PRJ_ADD = "ADDRESS";
    public static final String PRJ_CITY = "CITY";
    public static final String PRJ_CUSTOMER = "CUSTOMER";
    public static final String PRJ_TYPE = "TYPE";
    public static final String PRJ_PROJNAME = "PROJECTNAME";
    
    public static final String TABLE_HOURS = "HOURS";
    public static final String HR_ID = "ID";
    public static final String HR_TITLE = "TITLE";
    public static final String HR_INTERVAL = "INTERVAL";
    public static final String HR_DESCRIPTION = "DESCRIPTION";
    public static final String HR_CREATEDDATE = "CREATEDATE";
    public static final String HR_PROJECTROWID = "PROJECTROWID";
    
    public static final String TABLE_NOTES = "NOTES";
    public static final String NT_ID = "ID";
    public static final String NT_TITLE = "TITLE";
    public static final String NT_DESCRIPTION = "DESCRIPTION";
    public static final String NT_FILEPATH = "FILEPATH";
    public static final String NT_TYPE = "TYPE";
    public static final String NT_CREATEDDATE = "CREATEDDATE";
    public static final String NT_PROJECTROWID = "PROJECTROWID";
    
    public static final String TABLE_AUDIONOTES = "AUDIONOTES";
    public static final String AN_ID = "ID";
    public static final String AN_TITLE = "TITLE";
    public static final String AN_DESCRIPTION = "DESCRIPTION";
    public static final String AN_FILEPATH = "FILEPATH";
    public static final String AN_CREATEDDATE = "CREATEDDATE";
    public static final String AN_PROJECTROWID = "PROJECTROWID";
    
    public static final String TABLE_COLORCODE = "COLORCODE";
    public static final String CLC_ID = "ID";
    public static final String CLC_TITLE = "TITLE";
    public static final String CLC_HEXCODE = "HEXCODE";
    public static final String CLC_DESCRIPTION = "DESCRIPTION";
    public static final String CLC_CREATEDDATE = "CREATEDATE";
    public static final String CLC_PROJECTROWID = "PROJECTROWID";
    
    public static final String TABLE_LEVEL = "LEVEL";
    public static final String LVL_ID = "ID";
    public static final String LVL_NAME = "NAME";
    
    public static final String TABLE_LANGUAGE = "LANGUAGE";
    public static final String LN_ID = "ID";
    public static final String LN_CODE = "CODE";
    public static final String LN_ISACTIVE = "ISACTIVE";
    
    public static final String TABLE_PRODCATEGORY = "PRODUCTCATEGORY";
    public static final String PDT_ID = "ID";
    public static final String PDT_CATKEY = "CATEGORYKEY";
    public static final String PDT_CATNAME = "CATEGORYNAME";
    public static final String PDT_CATLEVEL = "CATEGORYLEVEL";
    public static final String PDT_LANGID = "LANGUAGEID";
    
    public static final String TABLE_PICTURES = "PICTURES";
    public static final String PIC_ID = "ID";
    public static final String PIC_TITLE = "TITLE";
    public static final String PIC_PICTUREPATH = "PICTURE_PATH";
    public static final String PIC_PICTURECREATEDDATE = "PICTURE_CREATEDATE";
    public static final String PIC_PROJECTROWID = "PROJECTROWID";
    
    public static final String TABLE_CUSTOMER = "CUSTOMER";
    public static final String CUSTOMER_ID = "ID";
    public static final String CUSTOMER_NAME = "NAME";
    public static final String CUSTOMER_ADDRESS = "ADDRESS";
    public static final String CUSTOMER_EMAIL = "MAIL_ADDRESS";
    public static final String CUSTOMER_PHONE = "PHONE_NUMBER";
    
    public static final String TABLE_MY_STORE = "MYSTORE";
    public static final String MYSTORE_ID = "ID";
    public static final String MYSTORE_STORE_ID = "STORE_ID";
    
    
    /**
     * Every statement below uses "if not exists", so running one against a file that already has
     * the table leaves that table, its rows and its older column layout unchanged; editing a
     * column list here does not alter an existing table.
     */
    String CREATE_MYSTORE_TABLE = "CREATE TABLE if not exists " + TABLE_MY_STORE + "("
    		+ MYSTORE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MYSTORE_STORE_ID + " TEXT" + ")";
    
    /**
     * PROJECTROWID links an entry to a project row only by number; no REFERENCES clause is
     * declared, so SQLite does not check that the project exists or remove entries when it is
     * deleted.
     */
    String CREATE_HOURS_TABLE = "CREATE TABLE if not exists " + TABLE_HOURS + "("
    		+ HR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + HR_TITLE + " TEXT,"
    		+ HR_INTERVAL + " TEXT,"
            + HR_DESCRIPTION + " TEXT,"           
            + HR_CREATEDDATE + " TEXT,"
            + HR_PROJECTROWID + " INTEGER" + ")";
    
    String CREATE_FAV_TABLE = "CREATE TABLE if not exists " + TABLE_FAVORITES + "("
    		+ FAV_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FAV_PRODUCTID + " INTEGER" + ")";
    
    String CREATE_TABLE_LANGUAGE = "CREATE TABLE if not exists " + TABLE_LANGUAGE + "("
    		+ LN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + LN_CODE + " TEXT,"
    		+ LN_ISACTIVE + " INTEGER" + ")";
    
    String CREATE_TABLE_LEVEL = "CREATE TABLE if not exists " + TABLE_LEVEL + "("
    		+ LVL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + LVL_NAME + " TEXT" + ")";
    
    String CREATE_TABLE_NOTES = "CREATE TABLE if not exists " + TABLE_NOTES + "("
    		+ NT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
              + NT_TITLE + " TEXT,"
              + NT_DESCRIPTION + " TEXT,"
              + NT_FILEPATH + " TEXT,"    		
              + NT_TYPE + " TEXT,"
              + NT_CREATEDDATE + " TEXT,"
              + NT_PROJECTROWID + " INTEGER" + ")";
    
    String CREATE_TABLE_PICS = "CREATE TABLE if not exists " + TABLE_PICTURES + "("
    		+ PIC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
              + PIC_TITLE + " TEXT,"
              + PIC_PICTUREPATH + " TEXT,"
              + PIC_PICTURECREATEDDATE + " TEXT,"           
              + PIC_PROJECTROWID + " INTEGER" + ")";
    
    /**
     * CATEGORYKEY has INTEGER affinity, so if text such as "12" is inserted it is stored as the
     * integer 12, while non-numeric text stays text.
     */
    String CREATE_TABLE_PRDCAT = "CREATE TABLE if not exists " + TABLE_PRODCATEGORY + "("
    		+ PDT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
              + PDT_CATNAME + " TEXT,"
              + PDT_CATKEY + " INTEGER,"
              + PDT_CATLEVEL + " INTEGER,"
              + PDT_LANGID + " INTEGER" + ")";
    
    /**
     * AUTOINCREMENT makes SQLite hand out ids above the largest ever used and never reuse ids of
     * deleted rows; MAINGROUP, OFFER and SUBGROUP have INTEGER affinity, although the matching
     * ProductInfo values arrive from JSON as strings.
     */
    String CREATE_TABLE_PRDINFO = "CREATE TABLE if not exists " + TABLE_PRODINFO + "("
              + PRO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
              + PRO_ITEMNUMBER + " TEXT,"
              + PRO_EAN + " TEXT,"
              + PRO_MAINGROUP + " INTEGER,"
              + PRO_NAME + " TEXT,"
              + PRO_SURAREA + " TEXT,"
              + PRO_UNIT + " TEXT,"
              + PRO_PRICE + " TEXT,"
              + PRO_OFFER + " INTEGER,"
              + PRO_PALLETREBATE + " TEXT,"
              + PRO_LEVNUMBER + " TEXT,"
              + PRO_SUBGROUP + " INTEGER,"
              + PRO_VENDORS + " TEXT,"
              + PRO_ONLINE + " TEXT,"
              + PRO_MAIL + " TEXT,"
              + PRO_RVNUM + " INTEGER" + ")";
                        
    /**
     * Unlike every other table here, ID is a plain INTEGER with no key, so SQLite keeps its own
     * hidden rowid and two rows may share an ID or STOREID; ROWVERSIONNUMBER is TEXT here but
     * INTEGER in productinfo.
     */
    String CREATE_TABLE_STRINFO = "CREATE TABLE if not exists " + TABLE_STOREINFO + "("
    		    + STR_ID + " INTEGER,"
                + STR_STORE_ID + " INTEGER,"
                + STR_CITY + " TEXT,"
                + STR_MONTHU + " TEXT,"
                + STR_FRI + " TEXT,"
                + STR_PHONE_NUMBER + " TEXT,"
                + STR_ADDRESS + " TEXT,"
                + STR_POST_NUMBER + " TEXT,"
                + STR_PLACE + " TEXT,"
                + STR_EMAIL + " TEXT,"
                + STR_SHOW_OPENINGHOURS_BUTTON + " TEXT,"
                + STR_OPENINGHOURS_POPUP_CONTENT + " TEXT,"
                + STR_IMAGEURL + " TEXT,"
                + STR_IMAGEPATH + " TEXT,"
                + STR_TYPENAME + " TEXT,"
                + STR_RVNUM + " TEXT,"
                + STR_SETASMYSTR + " TEXT" + ")";
    
	 String CREATE_TABLE_SUPINFO = "CREATE TABLE if not exists " + TABLE_SUPPLIERINFO + " ("
			 	  + SUP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	              + SUP_LEVNR + " TEXT,"
	              + SUP_LEVERANDORER + " TEXT,"
	              + SUP_NETT + " TEXT,"
	              + SUP_MAIL + " TEXT,"
	              + SUP_TELEPHONE + " TEXT" + ")";
	
	 String CREATE_TABLE_SUBGROUP = "CREATE TABLE if not exists " + TABLE_SUBGROUP + "("
			  	  + SUB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	              + SUB_HG + " INTEGER,"
	              + SUB_UG + " INTEGER,"
	              + SUB_NAVN + " TEXT" + ")";
	 
	/**
	 * Only ID is unique, so the same product and project pair can be inserted more than once.
	 */
	String CREATE_TABLE_PRJPRD = "CREATE TABLE if not exists " + TABLE_PRJPROD + "(" 
			+ PRJPDT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT default 0,"
		           + PRJPDT_PRODID + " INTEGER,"
		           + PRJPDT_PROJECTID + " INTEGER" + ")";
	
	String CREATE_TABLE_PROJECTS = "CREATE TABLE if not exists " + TABLE_PROJECTS + "("
			  + PRJ_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	          + PRJ_ADD + " TEXT,"
	          + PRJ_CITY + " TEXT,"
	          + PRJ_CUSTOMER + " TEXT,"
	          + PRJ_PROJNAME + " TEXT,"
	          + PRJ_TYPE + " TEXT" + ")";
	        
	String CREATE_TABLE_VERSION = "CREATE TABLE if not exists " + TABLE_VERSION + " ("  
    		+ VER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + VER_PRODUCT + " INTEGER,"
            + VER_STORE + " INTEGER" + ")";
	
	/**
	 * PROJECTROWID is TEXT here, unlike the INTEGER column of that name in HOURS, NOTES, PICTURES
	 * and COLORCODE; with TEXT affinity a number inserted as 7 is stored as the text "7".
	 */
	String CREATE_TABLE_AUDIONOTES = "CREATE TABLE if not exists " + TABLE_AUDIONOTES + "(" 
	        + AN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	        + AN_TITLE + " TEXT,"
	        + AN_DESCRIPTION + " TEXT,"
	        + AN_FILEPATH + " TEXT,"
	        + AN_CREATEDDATE + " TEXT,"
	        + AN_PROJECTROWID + " TEXT" + ")";
	       
	String CREATE_CUSTOMER_TABLE = "CREATE TABLE if not exists " + TABLE_CUSTOMER + "("
			  + CUSTOMER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	          + CUSTOMER_NAME + " TEXT, " 
	          + CUSTOMER_ADDRESS + " TEXT, " 
	          + CUSTOMER_EMAIL + " TEXT, " 
	          + CUSTOMER_PHONE + " TEXT" + ")";
	
	String CREATE_COLOR_TABLE = "CREATE TABLE if not exists " + TABLE_COLORCODE + "("
			+ CLC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
            + CLC_TITLE + " TEXT,"
            + CLC_HEXCODE + " TEXT,"           
            + CLC_DESCRIPTION + " TEXT,"           
            + CLC_CREATEDDATE + " TEXT,"
            + CLC_PROJECTROWID + " INTEGER" + ")";
		
	/**
	 * Handle released by close when set; the connection the superclass opens is separate and is
	 * closed by super.close().
	 */
	SQLiteDatabase database = null;
	//------------------Constructor----------------------------
	
	public MalProffHelperDuplicate(Context context)
	{
		// Passes a null CursorFactory, so queries use the default cursor; the file is not opened
		// until getReadableDatabase or getWritableDatabase is first called.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Global.logInfo(TAG + "MalProffHelper" + " - ");
        mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// SQLiteOpenHelper calls this only when the file has no schema version yet; it executes
		// none of the CREATE strings above.
		Global.logInfo(TAG + "onCreate" + " - ");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Global.logInfo(TAG + "onUpgrade" + " - ");
		// Delegating to onCreate means an upgrade from 1 to 2 only writes two log lines, after
		// which SQLiteOpenHelper records version 2.
		onCreate(db);
	}
	
	@Override
    public synchronized void close() 
	{
		// Closes the field only if it was set; super.close then closes the connection the helper
		// opened itself, if any.
		if(database != null)
			database.close();
        super.close();
    }
}
