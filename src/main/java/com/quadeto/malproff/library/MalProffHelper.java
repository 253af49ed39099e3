/*
 * Manages the app's SQLite file malproff.db through SQLiteOpenHelper. It holds the table and
 * column names and the CREATE statements, and creates the tables when a new file is first opened.
 * createDatabase is the entry point. It opens an existing file, or lets the helper make a new one
 * and then overwrites it with the bundled asset malproff_150.db. On a version change, onUpgrade
 * adds missing columns to a version-1 file, copies the asset to a second file and carries the user
 * rows into the database opened through MalProffHelperDuplicate. It then deletes the old file,
 * renames the copy into its place and clears the stored version keys. The database field keeps the
 * handle createDatabase opens, and close releases it along with the helper's own.
 */
package com.quadeto.malproff.library;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadeto.malproff.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MalProffHelper extends SQLiteOpenHelper
{
	/**
	 * Prefix for every message this class sends to Global.logInfo, so each log line starts with
	 * the class name followed by the step.
	 */
	static final String TAG = "MalProffHelper - ";
	
	static final String DB_INTERNAL = "malproff";
	
	/**
	 * Kept from the constructor and used later for database paths, the assets, the "MalProff"
	 * preferences and to build the MalProffHelperDuplicate in onUpgrade.
	 */
	Context mContext;
	
	/**
	 * Database file name
	 */
	public static final String DATABASE_NAME 	= "malproff.db";
	
	// Database version
	public static final int DATABASE_VERSION = 2;
	
	// Table name
	public static final String TABLE_VERSION 			= "VERSION";
	/**
	 * These table names feed both the CREATE strings and the SELECT, insert and update calls in
	 * onUpgrade, so renaming one changes the schema for new files and also the table the upgrade
	 * reads and writes.
	 */
	public static final String TABLE_PRODCATEGORY 		= "PRODUCTCATEGORY";
	public static final String TABLE_MY_STORE			= "MYSTORE";
	public static final String TABLE_SUBGROUP			= "SUBGROUP";
	public static final String TABLE_SUBSUBGROUP		= "SUBSUBGROUP";
	public static final String TABLE_PROJECTS			= "PROJECTS";
	public static final String TABLE_PROJPROD			= "PROJECTPRODUCT";
	public static final String TABLE_NOTES				= "NOTES";
	public static final String TABLE_PICTURES			= "PICTURES";
	public static final String TABLE_LANGUAGE			= "LANGUAGE";
	public static final String TABLE_LEVEL				= "LEVEL";
	public static final String TABLE_HOURS				= "HOURS";
	public static final String TABLE_FAVORITES			= "favorites";
	public static final String TABLE_AUDIONOTES		= "AUDIONOTES";
	public static final String TABLE_CUSTOMER			= "CUSTOMER";
	public static final String TABLE_COLORCODE			= "COLORCODE";

	// Stored table
	public static final String TABLE_PRODINFO 		= "productinfo";
	public static final String TABLE_SUPPLIERINFO 	= "supplierinfo";
	public static final String TABLE_STOREINFO 		= "storeinfo";
	
	//CustomerInfo
	public static final String CUSTOMER_ID 			= "ID";
	public static final String CUSTOMER_NAME 		= "NAME";
	public static final String CUSTOMER_ADDRESS		= "ADDRESS";
	public static final String CUSTOMER_EMAIL 		= "MAIL_ADDRESS";
	public static final String CUSTOMER_PHONE 		= "PHONE_NUMBER";	
	
	public static final String VER_ID 			= "ID";
	public static final String VER_PRODUCT 		= "PRODUCT";
	public static final String VER_STORE 		= "STORE";
	    
    public static final String PDT_ID 			= "ID";
    public static final String PDT_CATKEY 		= "CATEGORYKEY";
    public static final String PDT_CATNAME 		= "CATEGORYNAME";
    public static final String PDT_CATLEVEL 	= "CATEGORYLEVEL";
    public static final String PDT_LANGID 		= "LANGUAGEID";
    public static final String PDT_VNUM 		= "VERSION";
    
    public static final String MYSTORE_ID 		= "ID";
    /**
     * Declared TEXT in MYSTORE, but onUpgrade reads it with getInt and writes it back as an
     * integer.
     */
    public static final String MYSTORE_STORE_ID 		= "STORE_ID";
    
    public static final String SUB_ID 		= "ID";
    public static final String SUB_HG 		= "HG";
    public static final String SUB_NAVN 	= "NAVN";
    public static final String SUB_UG 	= "UG";
    public static final String SUB_TOTALPRO  = "TOTALPRODUCTS";
    /**
     * VERSION and LANGUAGEID are in CREATE_TABLE_SUBGROUP and are also added by ALTER in onUpgrade
     * when the old version is 1.
     */
    public static final String SUB_VERSION 		= "VERSION";
    public static final String SUB_LANGID 		= "LANGUAGEID";
    
    public static final String SBSB_ID 			= "ID";
    public static final String SBSB_MCATID 		= "maincat_id";  
    public static final String SBSB_SBCATID 	= "subcat_id";
    public static final String SBSB_SBSBCTID 	= "sub_subcat_id";   
    public static final String SBSB_CATNM 		= "cat_name";    
    public static final String SBSB_VERSION 	= "VERSION";
    public static final String SBSB_LANGID 		= "LANGUAGEID";
        
	public static final String HR_ID 			= "ID";
	public static final String HR_TITLE 		= "TITLE";
	public static final String HR_INTERVAL  	= "INTERVAL";
    public static final String HR_DESCRIPTION 	= "DESCRIPTION";
	public static final String HR_CREATEDDATE  	= "CREATEDATE";
	/**
	 * Holds a project ID; the upgrade copies it unchanged, so it keeps pointing at the same
	 * PROJECTS row, whose ID is copied too.
	 */
	public static final String HR_PROJECTROWID     	= "PROJECTROWID";
	
    public static final String PRJ_ID 			= "ID";
	public static final String PRJ_ADD 			= "ADDRESS";
	public static final String PRJ_CITY  		= "CITY";
    public static final String PRJ_CUSTOMER 	= "CUSTOMER";
	public static final String PRJ_PROJNAME  	= "PROJECTNAME";
	public static final String PRJ_TYPE     	= "TYPE";
	
	public static final String NT_ID 			= "ID";
	public static final String NT_TITLE 		= "TITLE";
	public static final String NT_DESCRIPTION  	= "DESCRIPTION";
    public static final String NT_FILEPATH 		= "FILEPATH";
	public static final String NT_TYPE  		= "TYPE";
	public static final String NT_CREATEDDATE  	= "CREATEDDATE";
	public static final String NT_PROJECTROWID 	= "PROJECTROWID";
	
	public static final String AN_ID 			= "ID";
	public static final String AN_TITLE 		= "TITLE";
	public static final String AN_DESCRIPTION  	= "DESCRIPTION";
    public static final String AN_FILEPATH 		= "FILEPATH";
	public static final String AN_CREATEDDATE  	= "CREATEDDATE";
	/**
	 * Unlike the other PROJECTROWID columns, this one is TEXT in AUDIONOTES, and the upgrade reads
	 * and writes it as a string.
	 */
	public static final String AN_PROJECTROWID 	= "PROJECTROWID";
	
	public static final String PIC_ID 				= "ID";
	public static final String PIC_TITLE 			= "TITLE";
	public static final String PIC_PICTURECREATEDDATE 	= "PICTURE_CREATEDATE";
    public static final String PIC_PICTUREPATH 		= "PICTURE_PATH";
	public static final String PIC_PROJECTROWID  	= "PROJECTROWID";
	
	public static final String LN_ID 			= "ID";
	public static final String LN_CODE 			= "CODE";
	public static final String LN_ISACTIVE  	= "ISACTIVE";
	
	public static final String LVL_ID 			= "ID";
	public static final String LVL_NAME 		= "NAME";
	
	public static final String FAV_ID       = "ID";
	public static final String FAV_PRODUCTID   = "PRODUCTID";
	
	public static final String CLC_ID 			= "ID";
	public static final String CLC_TITLE 		= "TITLE";
	public static final String CLC_HEXCODE  	= "HEXCODE";
    public static final String CLC_DESCRIPTION 	= "DESCRIPTION";
	public static final String CLC_CREATEDDATE  	= "CREATEDATE";
	public static final String CLC_PROJECTROWID     	= "PROJECTROWID";
	
	/**
	 *   productsinfo table columns
	 */
	public static final String PRO_ID 			= "ID";
    public static final String PRO_ITEMNUMBER  	= "ITEMNUMBER";
    public static final String PRO_EAN 			= "EAN";
    public static final String PRO_MAINGROUP 	= "MAINGROUP";
    public static final String PRO_NAME 			= "NAME";
    
    public static final String PRO_SUBGROUP	= "SUBGROUP";
    // The added column
    public static final String PRO_SUBSUBG	= "SUBSUBGROUP";
    public static final String PRO_SURAREA	= "SUREFACEAREA";
    public static final String PRO_UNIT 			= "UNIT";
    public static final String PRO_PRICE 		= "WHOLESALEPRICE";
    public static final String PRO_OFFER 		= "OFFER";
    public static final String PRO_PALLETREBATE= "PALLETREBATE";
    public static final String PRO_LEVNUMBER 	= "LEVNR";
    public static final String PRO_VENDORS 		= "VENDORS";
    public static final String PRO_ONLINE 		= "ONLINE";
    public static final String PRO_MAIL 			= "MAIL";
    /**
     * Declared INTEGER in productinfo; it is not among the tables onUpgrade copies.
     */
    public static final String PRO_RVNUM 		= "ROWVERSIONNUMBER";

    /**
     *    supplierinfo table columns
     */
	public static final String SUP_ID 			= "ID";
	public static final String SUP_LEVNR 		= "levnr";
	public static final String SUP_LEVERANDORER = "leverandorer";
	public static final String SUP_NETT 		= "nett";
	public static final String SUP_MAIL 		= "mail";
	public static final String SUP_TELEPHONE 	= "telephone";
	
	/**
	 *  storeinfo table colummns
	 */
	public static final String STR_ID 			= "ID";
	public static final String STR_STORE_ID 	= "STOREID";
	public static final String STR_CITY 		= "CITY";
	public static final String STR_MONTHU 		= "MONTHU";
	public static final String STR_FRI 			= "FRI";
	public static final String STR_PHONE_NUMBER = "PHONENUMBER";
	public static final String STR_ADDRESS 		= "ADDRESS";
	public static final String STR_POST_NUMBER 	= "POSTNUMBER";
	public static final String STR_PLACE 		= "PLACE";
	public static final String STR_EMAIL 		= "EMAIL";
	public static final String STR_SHOW_OPENINGHOURS_BUTTON = "SHOWOPENINGHOURSBUTTON";
	public static final String STR_OPENINGHOURS_POPUP_CONTENT = "OPENINGHOURSPOPUPCONTENT";
	public static final String STR_IMAGEURL 	= "IMAGEURL";
	public static final String STR_IMAGEPATH 	= "IMAGEPATH";
	public static final String STR_TYPENAME 	= "TYPENAME";
	/**
	 * Declared TEXT in storeinfo, but the upgrade reads it with getInt, so a non-numeric value is
	 * read as a number, not as the original text.
	 */
	public static final String STR_RVNUM 		= "ROWVERSIONNUMBER";
	public static final String STR_SETASMYSTR	= "SETASMYSTORE";
	public static final String STR_OPENINGHOURS 	= "openinghours";

	/**
	 * Project product table columns
	 */
	public static final String PRJPDT_ID 			= "ID";
	/**
	 * PRODUCTID and PROJECTID are the only columns, besides ID, that CREATE_TABLE_PRJPRD makes.
	 */
	public static final String PRJPDT_PRODID		= "PRODUCTID";
	public static final String PRJPDT_PROJECTID		= "PROJECTID";
	
	/**
	 * These three columns are not in CREATE_TABLE_PRJPRD. They reach PROJECTPRODUCT through the
	 * ALTER statements onUpgrade runs for a version-1 file, and the upgrade copy reads all three.
	 */
	public static final String PRJPDT_QUANTITY	= "PRODUCT_QUANTITY";
	public static final String PRJPDT_EAN		= "EAN";
	public static final String PRJPDT_PRODNAME = "PRODUCT_NAME";

	 	  
	    
   	/**
   	 * Each CREATE string uses "if not exists", so running it against a file that already has the
   	 * table does nothing instead of throwing. onUpgrade relies on this when it runs
   	 * CREATE_TABLE_SUBSUBGROUP.
   	 */
   	String CREATE_MYSTORE_TABLE = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_MY_STORE+"(" 
			+MYSTORE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+MYSTORE_STORE_ID+" TEXT)";
   	
    String CREATE_HOURS_TABLE = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_HOURS+"(" 
			+HR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+HR_TITLE + " TEXT,"
			+HR_INTERVAL + " TEXT,"
			+HR_DESCRIPTION + " TEXT,"
			+HR_CREATEDDATE + " TEXT,"
			+HR_PROJECTROWID + " INTEGER)";

    String CREATE_FAV_TABLE = "" 
                +"CREATE TABLE if not exists " 
                +TABLE_FAVORITES+"("
                +FAV_ID +" INTEGER PRIMARY KEY AUTOINCREMENT," 
                +FAV_PRODUCTID +" INTEGER)";    
     
    String CREATE_TABLE_LANGUAGE = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_LANGUAGE+"(" 
			+LN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+LN_CODE + " TEXT,"
			+LN_ISACTIVE + " INTEGER)";
    
    String CREATE_TABLE_LEVEL = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_LEVEL+"(" 
			+ LVL_ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+LVL_NAME+ " TEXT)";
    
    String CREATE_TABLE_NOTES = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_NOTES+"(" 
			+NT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+NT_TITLE + " TEXT,"
			+NT_DESCRIPTION + " TEXT,"
			+NT_FILEPATH + " TEXT,"
			+NT_TYPE + " TEXT,"
			+NT_CREATEDDATE + " TEXT,"
			+NT_PROJECTROWID + " INTEGER)";
    
    String CREATE_TABLE_PICS = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_PICTURES+"(" 
			+PIC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+PIC_TITLE + " TEXT,"
			+PIC_PICTUREPATH + " TEXT,"
			+PIC_PICTURECREATEDDATE + " TEXT,"
			+PIC_PROJECTROWID + " INTEGER)";
 
    String CREATE_TABLE_PRDCAT = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_PRODCATEGORY+"("
			+PDT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+PDT_CATNAME + " TEXT,"
			+PDT_CATKEY + " INTEGER,"
			+PDT_CATLEVEL + " INTEGER,"
			+PDT_LANGID + " INTEGER,"
			+PDT_VNUM   + " INTEGER)";    
	
    /**
     * SUBSUBGROUP is the last column here, and onUpgrade also adds it by ALTER. For a file that
     * already has it, that ALTER throws and is caught.
     */
    String CREATE_TABLE_PRDINFO = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_PRODINFO+"("
			+PRO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+PRO_ITEMNUMBER + " TEXT,"
			+PRO_EAN + " TEXT,"
			+PRO_MAINGROUP + " INTEGER,"
			+PRO_NAME + " TEXT,"
			+PRO_SURAREA + " TEXT,"
			+PRO_UNIT + " TEXT,"
			+PRO_PRICE   + " TEXT,"
			+PRO_OFFER + " INTEGER,"
			+PRO_PALLETREBATE   + " TEXT,"
			+PRO_LEVNUMBER + " TEXT,"
			+PRO_SUBGROUP + " INTEGER,"
			+PRO_VENDORS   + " TEXT,"
			+PRO_ONLINE + " TEXT,"
			+PRO_MAIL   + " TEXT,"
			+PRO_RVNUM + " INTEGER,"
			+PRO_SUBSUBG   + " INTEGER)";
	
    /**
     * A table made by this statement has only ID, PRODUCTID and PROJECTID; see the note on the
     * PRJPDT_QUANTITY group.
     */
    String CREATE_TABLE_PRJPRD = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_PROJPROD+"("
			+PRJPDT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+PRJPDT_PRODID + " INTEGER,"
			+PRJPDT_PROJECTID + " INTEGER)";
    
    String CREATE_TABLE_PROJECTS = "" 
			+"CREATE TABLE if not exists " 
			+TABLE_PROJECTS+"("
			+PRJ_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+PRJ_ADD + " TEXT,"
			+PRJ_CITY + " TEXT,"
			+PRJ_CUSTOMER + " TEXT,"
			+PRJ_PROJNAME + " TEXT,"
			+PRJ_TYPE   + " TEXT)";            
    
    /**
     * ID here is a plain INTEGER, not an autoincrement key, so a row inserted without ID gets NULL
     * in a table made by this statement.
     */
    String CREATE_TABLE_STRINFO = ""
			+"CREATE TABLE if not exists " 
			+TABLE_STOREINFO+"(" 
			+STR_ID + " INTEGER,"
			+STR_STORE_ID + " INTEGER,"
			+STR_CITY + " TEXT,"
			+STR_MONTHU + " TEXT,"
			+STR_FRI + " TEXT,"
			+STR_PHONE_NUMBER + " TEXT,"
			+STR_ADDRESS   + " TEXT,"
			+STR_POST_NUMBER + " TEXT,"
			+STR_PLACE   + " TEXT,"
			+STR_EMAIL + " TEXT,"
			+STR_SHOW_OPENINGHOURS_BUTTON + " TEXT,"
			+STR_OPENINGHOURS_POPUP_CONTENT + " TEXT,"
			+STR_IMAGEURL + " TEXT,"
			+STR_IMAGEPATH + " TEXT,"
			+STR_TYPENAME + " TEXT,"
			+STR_RVNUM + " TEXT,"
			+STR_SETASMYSTR   + " TEXT)";    

    String CREATE_TABLE_SUBGROUP = ""
			+"CREATE TABLE if not exists " 
			+TABLE_SUBGROUP+"(" 
			+SUB_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+SUB_HG + " INTEGER,"
			+SUB_UG + " INTEGER,"
			+SUB_NAVN + " TEXT,"
			+SUB_VERSION + " INTEGER,"
			+SUB_LANGID   + " INTEGER)"; 
    
    /**
     * onUpgrade executes this for a version-1 file; onCreate does not run it.
     */
    String CREATE_TABLE_SUBSUBGROUP =""
			+"CREATE TABLE if not exists " 
			+TABLE_SUBSUBGROUP+"(" 
			+SBSB_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+SBSB_MCATID + " INTEGER,"
			+SBSB_SBCATID + " INTEGER,"
			+SBSB_SBSBCTID + " INTEGER,"
			+SBSB_CATNM + " TEXT,"
			+SBSB_VERSION + " INTEGER,"
			+SBSB_LANGID   + " INTEGER)";
    
    String CREATE_TABLE_SUPINFO = ""
			+"CREATE TABLE if not exists " 
			+TABLE_SUPPLIERINFO+" ("
			+SUP_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+SUP_LEVNR + " TEXT,"
			+SUP_LEVERANDORER + " TEXT,"
			+SUP_NETT + " TEXT,"
			+SUP_MAIL + " TEXT,"
			+SUP_TELEPHONE   + " TEXT)";   
    
    String CREATE_TABLE_VERSION = ""
			+"CREATE TABLE if not exists " 
			+TABLE_VERSION+" ("
			+VER_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+VER_PRODUCT + " INTEGER,"
			+VER_STORE + " INTEGER)";
    
    /**
     * PROJECTROWID is TEXT here, unlike the INTEGER PROJECTROWID in HOURS, NOTES, PICTURES and
     * COLORCODE.
     */
    String CREATE_TABLE_AUDIONOTES = ""
			+"CREATE TABLE if not exists " 
			+TABLE_AUDIONOTES+"("
			+AN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+AN_TITLE + " TEXT,"
			+AN_DESCRIPTION + " TEXT,"
			+AN_FILEPATH + " TEXT,"		
			+AN_CREATEDDATE + " TEXT,"
			+AN_PROJECTROWID + " TEXT)";
    
    String CREATE_CUSTOMER_TABLE = ""
        	+"CREATE TABLE if not exists "
    		+TABLE_CUSTOMER+"("
    		+CUSTOMER_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
    		+CUSTOMER_NAME+ " TEXT, "
    		+CUSTOMER_ADDRESS+ " TEXT, "
    		+CUSTOMER_EMAIL+ " TEXT, "
    		+CUSTOMER_PHONE+ " TEXT)";
    
    String CREATE_COLOR_TABLE = ""
			+"CREATE TABLE if not exists " 
			+TABLE_COLORCODE+"("
			+CLC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+CLC_TITLE + " TEXT,"
			+CLC_HEXCODE + " TEXT,"
			+CLC_DESCRIPTION + " TEXT,"
			+CLC_CREATEDDATE + " TEXT,"
			+CLC_PROJECTROWID + " INTEGER)";
   	    
	/**
	 * Set by createDatabase, so it is null until that method runs; close() closes it only when
	 * set.
	 */
	SQLiteDatabase database 		= null;
	
	/**
	 * Only passes the file name and version to SQLiteOpenHelper; no file is opened here. The first
	 * getReadableDatabase compares the stored version with DATABASE_VERSION and calls onCreate or
	 * onUpgrade as needed.
	 */
	public MalProffHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Global.logInfo(TAG+"MalProffHelper - ");
		this.mContext = context;
	}
	
	/**
	 * The statements run one after another. An exception from one stops the ones after it and
	 * propagates to the caller that opened the database.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		Global.logInfo(TAG+"onCreate - ");		
		database.execSQL(CREATE_MYSTORE_TABLE);
		database.execSQL(CREATE_FAV_TABLE);
		database.execSQL(CREATE_HOURS_TABLE);
		database.execSQL(CREATE_TABLE_AUDIONOTES);
		database.execSQL(CREATE_TABLE_LANGUAGE);
		database.execSQL(CREATE_TABLE_LEVEL);
		database.execSQL(CREATE_TABLE_NOTES);
		database.execSQL(CREATE_TABLE_PICS);
		database.execSQL(CREATE_TABLE_PRDCAT);
		database.execSQL(CREATE_TABLE_PRDINFO);
		database.execSQL(CREATE_TABLE_PRJPRD);
		database.execSQL(CREATE_TABLE_PROJECTS);
		database.execSQL(CREATE_TABLE_STRINFO);
		database.execSQL(CREATE_TABLE_SUBGROUP);
		database.execSQL(CREATE_TABLE_SUPINFO);
		database.execSQL(CREATE_TABLE_VERSION);
		database.execSQL(CREATE_CUSTOMER_TABLE);
		database.execSQL(CREATE_COLOR_TABLE);
	}

	/**
	 * Worked example: a file stored at version 1 opened with DATABASE_VERSION 2 runs case 1's
	 * ALTERs and then the copy. A file at 2 opened with 3 matches no case, so only the asset copy,
	 * row transfer and file swap run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{	
		String prodCategQueryVnum = null;
		String prodInfoQuerysbsbg = null;
		String prodNameQuery = null;
		String eanQuery = null;
		String prodQtyQuery = null;
		String subGrpQuerysvn = null;
		String subGrpQueryLngId = null;
		
		Global.logInfo(TAG+"onUpgrade - Old Version"+ oldVersion + " NewVersion " + newVersion);
		switch(oldVersion)
		{
		case 1:
			/* 
			 * Alter product category table and add one column 
			 */
			try
			{
				// Each ALTER has its own try, so a file that already has the column throws
				// SQLException (the SQLite exception extends it), which is printed, and the next
				// step still runs.
				prodCategQueryVnum = " ALTER TABLE " + TABLE_PRODCATEGORY + " ADD COLUMN VERSION INTEGER";
				database.execSQL(prodCategQueryVnum);
			}
			catch(SQLException e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				prodInfoQuerysbsbg = " ALTER TABLE " + TABLE_PRODINFO + " ADD COLUMN SUBSUBGROUP INTEGER";
				database.execSQL(prodInfoQuerysbsbg);
			}
			catch(SQLException e) 
			{
				e.printStackTrace();
			}
			/*
			 * Alter projectproduct table and add its new columns
			 */

			try 
			{
				// These three ALTERs share one try, so if PRODUCT_NAME already exists, that
				// exception also skips the EAN and PRODUCT_QUANTITY ALTERs.
				prodNameQuery = " ALTER TABLE " + TABLE_PROJPROD + " ADD COLUMN PRODUCT_NAME TEXT";
				eanQuery = " ALTER TABLE " + TABLE_PROJPROD + " ADD COLUMN EAN TEXT";
				prodQtyQuery = " ALTER TABLE " + TABLE_PROJPROD + " ADD COLUMN PRODUCT_QUANTITY INTEGER";
				
				database.execSQL(prodNameQuery);
				database.execSQL(eanQuery);
				database.execSQL(prodQtyQuery);
			}
			catch(SQLException e) 
			{
				e.printStackTrace();
			}

			try 
			{
				// Same shared-try pattern: an existing VERSION column makes the LANGUAGEID ALTER
				// be skipped as well.
				subGrpQuerysvn = " ALTER TABLE " + TABLE_SUBGROUP + " ADD COLUMN VERSION INTEGER";
				database.execSQL(subGrpQuerysvn);
				subGrpQueryLngId = " ALTER TABLE " + TABLE_SUBGROUP + " ADD COLUMN LANGUAGEID INTEGER";
				database.execSQL(subGrpQueryLngId);
			}
			catch(SQLException e) 
			{
				e.printStackTrace();
			}

			try
			{
				database.execSQL(CREATE_TABLE_SUBSUBGROUP);			
			}
			catch(SQLException e) 
			{
				e.printStackTrace();
			}
			break;
		}
		try
		{
			Global.logInfo(TAG+"Require copying DataBase");
			// Writes the asset to malproff_150.db beside malproff.db. An IOException becomes an
			// Error, which nothing here catches, so no rows are moved and no files are swapped.
			copyDatabase("malproff_150.db");
		} 
		catch (IOException e)
		{
			throw new Error("Error copying database");
		}
		
		Global.logInfo(TAG+"Before copying table");

		// Every row read below comes from the file being upgraded (the database parameter) and is
		// written through copyHelper.database. That handle stays open until all tables are copied.
		MalProffHelperDuplicate copyHelper = new MalProffHelperDuplicate(mContext);
		copyHelper.database = copyHelper.getReadableDatabase();

		String selectprojprod = "SELECT * FROM " + TABLE_PROJPROD ;
		Logger.info("malprof" + "SELECT QUERY " +selectprojprod);     
		Cursor myProducts = database.rawQuery(selectprojprod, null);
		// An empty table skips the loop. Otherwise moveToFirst and the do-while visit each row
		// exactly once.
		if ((myProducts != null) && (myProducts.getCount() > 0)) 
		{
			if (myProducts.moveToFirst())
			{
				do
				{                  
					// The copy loops leave out the ID column, so the target table assigns new IDs;
					// only PROJECTS keeps its IDs, which the other tables' project columns hold.
					// Only the columns put into values are carried over.
					ContentValues values 	= new ContentValues();
					// getColumnIndex returns -1 for a column the old table lacks, which is why the
					// version-1 ALTERs above run before this read.
					values.put(PRJPDT_PRODID, myProducts.getInt(myProducts.getColumnIndex(PRJPDT_PRODID)));
					values.put(PRJPDT_PROJECTID, myProducts.getInt(myProducts.getColumnIndex(PRJPDT_PROJECTID)));
					values.put(PRJPDT_QUANTITY, myProducts.getString(myProducts.getColumnIndex(PRJPDT_QUANTITY)));
					values.put(PRJPDT_EAN, myProducts.getString(myProducts.getColumnIndex(PRJPDT_EAN)));
					values.put(PRJPDT_PRODNAME, myProducts.getString(myProducts.getColumnIndex(PRJPDT_PRODNAME)));               
					// SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected,
					// so a failed row is passed over and the loop continues.
					copyHelper.database.insert(TABLE_PROJPROD, null, values);
					Logger.info("malprof" + "INSERTED data " +selectprojprod);   
				} while (myProducts.moveToNext());
			} 
		}
		myProducts.close();

		String selectFrmFav = "SELECT * FROM " + TABLE_FAVORITES ;
		Logger.info("malprof" + "SELECT QUERY " +selectFrmFav);      
		Cursor myFavs = database.rawQuery(selectFrmFav, null);

		if ((myFavs != null) && (myFavs.getCount() > 0)) 
		{
			if (myFavs.moveToFirst())
			{
				do
				{                            
					ContentValues values 	= new ContentValues();
					// Only PRODUCTID is carried, so each favorite gets a new ID in the target.
					values.put(FAV_PRODUCTID, myFavs.getInt(myFavs.getColumnIndex(FAV_PRODUCTID)));
					copyHelper.database.insert(TABLE_FAVORITES, null, values);
					Logger.info("malprof" + "INSERTED Fav data " +selectFrmFav);   
				} while (myFavs.moveToNext());
			} 
		}
		myFavs.close();


		String selecthrs = "SELECT * FROM " + TABLE_HOURS ;
		Logger.info("malprof" + "SELECT QUERY " +selecthrs);     
		Cursor myHours = database.rawQuery(selecthrs, null);
		if ((myHours != null) && (myHours.getCount() > 0)) 
		{
			if (myHours.moveToFirst())
			{
				do
				{                      
					ContentValues values 	= new ContentValues();
					values.put(HR_TITLE, myHours.getString(myHours.getColumnIndex(HR_TITLE)));
					values.put(HR_INTERVAL, myHours.getString(myHours.getColumnIndex(HR_INTERVAL)));
					values.put(HR_DESCRIPTION, myHours.getString(myHours.getColumnIndex(HR_DESCRIPTION)));
					values.put(HR_CREATEDDATE, myHours.getString(myHours.getColumnIndex(HR_CREATEDDATE)));
					// PROJECTROWID is carried as stored, so each hour row stays linked to its
					// project once PROJECTS is copied with its IDs.
					values.put(HR_PROJECTROWID, myHours.getInt(myHours.getColumnIndex(HR_PROJECTROWID)));                
					copyHelper.database.insert(TABLE_HOURS, null, values);
					Logger.info("malprof" + "INSERTED data " +selecthrs);   
				} while (myHours.moveToNext());
			} 
		}
		myHours.close();

		String selectlngs = "SELECT * FROM " + TABLE_LANGUAGE ;
		Logger.info("malprof" + "SELECT QUERY " +selectlngs);
		Cursor mylngs = database.rawQuery(selectlngs, null);
		if ((mylngs != null) && (mylngs.getCount() > 0)) 
		{
			if (mylngs.moveToFirst())
			{
				do
				{                          
					ContentValues values 	= new ContentValues();
					values.put(LN_CODE, mylngs.getString(mylngs.getColumnIndex(LN_CODE)));
					values.put(LN_ISACTIVE, mylngs.getInt(mylngs.getColumnIndex(LN_ISACTIVE)));                           
					// Languages are updated by ID, not inserted. An old row changes the target row
					// with the same ID (old ID 2 with ISACTIVE 1 sets ISACTIVE 1 on target row 2).
					// An old ID missing from the target changes nothing, and target-only rows keep
					// their values.
					copyHelper.database.update(TABLE_LANGUAGE, values, LN_ID + "=?", new String[]{Integer.toString(mylngs.getInt(mylngs.getColumnIndex(LN_ID)))});
					Logger.info("malprof" + "INSERTED data " +selectlngs);   
				} while (mylngs.moveToNext());
			} 
		}
		mylngs.close();

		String selectnotes = "SELECT * FROM " + TABLE_NOTES ;
		Logger.info("malprof" + "SELECT QUERY " +selectnotes);     
		Cursor mynotes = database.rawQuery(selectnotes, null);
		if ((mynotes != null) && (mynotes.getCount() > 0)) 
		{
			if (mynotes.moveToFirst())
			{
				do
				{                           
					ContentValues values 	= new ContentValues();
					values.put(NT_TITLE, mynotes.getString(mynotes.getColumnIndex(NT_TITLE)));
					values.put(NT_DESCRIPTION, mynotes.getString(mynotes.getColumnIndex(NT_DESCRIPTION)));
					values.put(NT_FILEPATH, mynotes.getString(mynotes.getColumnIndex(NT_FILEPATH)));
					values.put(NT_TYPE, mynotes.getString(mynotes.getColumnIndex(NT_TYPE)));
					values.put(NT_CREATEDDATE, mynotes.getString(mynotes.getColumnIndex(NT_CREATEDDATE)));
					// As with hours, the project link is copied unchanged while the note gets a
					// new ID.
					values.put(NT_PROJECTROWID, mynotes.getInt(mynotes.getColumnIndex(NT_PROJECTROWID)));                             
					copyHelper.database.insert(TABLE_NOTES, null, values);
					Logger.info("malprof" + "INSERTED data " +selectnotes);   
				} while (mynotes.moveToNext());
			} 
		}
		mynotes.close();

		String selectpics = "SELECT * FROM " + TABLE_PICTURES ;
		Logger.info("malprof" + "SELECT QUERY " +selectpics);     
		Cursor mypics = database.rawQuery(selectpics, null);
		if ((mypics != null) && (mypics.getCount() > 0)) 
		{
			if (mypics.moveToFirst())
			{
				do
				{                           
					ContentValues values 	= new ContentValues();
					values.put(PIC_TITLE, mypics.getString(mypics.getColumnIndex(PIC_TITLE)));
					values.put(PIC_PICTUREPATH, mypics.getString(mypics.getColumnIndex(PIC_PICTUREPATH)));
					values.put(PIC_PICTURECREATEDDATE, mypics.getString(mypics.getColumnIndex(PIC_PICTURECREATEDDATE)));
					values.put(PIC_PROJECTROWID, mypics.getInt(mypics.getColumnIndex(PIC_PROJECTROWID)));                                 
					copyHelper.database.insert(TABLE_PICTURES, null, values);
					Logger.info("malprof" + "INSERTED data " +selectpics);   
				} while (mypics.moveToNext());
			} 
		}
		mypics.close();

		String selectprjts = "SELECT * FROM " + TABLE_PROJECTS ;
		Logger.info("malprof" + "SELECT QUERY " +selectprjts);     
		Cursor myprjcts = database.rawQuery(selectprjts, null);
		if ((myprjcts != null) && (myprjcts.getCount() > 0)) 
		{
			if (myprjcts.moveToFirst())
			{
				do
				{                            
					ContentValues values 	= new ContentValues();
					// PRJ_ID is put in values, so the target keeps each project's ID. If the
					// target already has a row with that ID, the insert is rejected and returns
					// -1.
					values.put(PRJ_ID, myprjcts.getInt(myprjcts.getColumnIndex(PRJ_ID)));
					values.put(PRJ_ADD, myprjcts.getString(myprjcts.getColumnIndex(PRJ_ADD)));
					values.put(PRJ_CITY, myprjcts.getString(myprjcts.getColumnIndex(PRJ_CITY)));
					values.put(PRJ_CUSTOMER, myprjcts.getString(myprjcts.getColumnIndex(PRJ_CUSTOMER)));
					values.put(PRJ_PROJNAME, myprjcts.getString(myprjcts.getColumnIndex(PRJ_PROJNAME)));
					values.put(PRJ_TYPE, myprjcts.getString(myprjcts.getColumnIndex(PRJ_TYPE)));                                 
					copyHelper.database.insert(TABLE_PROJECTS, null, values);
					Logger.info("malprof" + "INSERTED data " +selectprjts);   
				} while (myprjcts.moveToNext());
			} 
		}
		myprjcts.close();

		String selectstrinfo = "SELECT * FROM " + TABLE_STOREINFO ;
		Logger.info("malprof" + "SELECT QUERY " +selectstrinfo);
		// The copy's store rows give way to this file's, which are copied next.
		copyHelper.database.execSQL("DELETE FROM " + TABLE_STOREINFO); 
		Cursor mystrinfo = database.rawQuery(selectstrinfo, null);

		if ((mystrinfo != null) && (mystrinfo.getCount() > 0)) 
		{
			if (mystrinfo.moveToFirst())
			{
				do
				{                         
					ContentValues values 	= new ContentValues();
					// STR_ID is not carried, so the copied store rows get whatever the target's ID
					// column gives them.
					values.put(STR_STORE_ID, mystrinfo.getInt(mystrinfo.getColumnIndex(STR_STORE_ID)));
					values.put( STR_CITY, mystrinfo.getString(mystrinfo.getColumnIndex(STR_CITY)));
					values.put( STR_MONTHU, mystrinfo.getString(mystrinfo.getColumnIndex(STR_MONTHU)));
					values.put( STR_FRI, mystrinfo.getString(mystrinfo.getColumnIndex(STR_FRI)));
					values.put( STR_PHONE_NUMBER, mystrinfo.getString(mystrinfo.getColumnIndex(STR_PHONE_NUMBER)));
					values.put( STR_ADDRESS, mystrinfo.getString(mystrinfo.getColumnIndex(STR_ADDRESS)));
					values.put( STR_POST_NUMBER, mystrinfo.getString(mystrinfo.getColumnIndex(STR_POST_NUMBER)));
					values.put( STR_PLACE, mystrinfo.getString(mystrinfo.getColumnIndex(STR_PLACE)));
					values.put( STR_EMAIL, mystrinfo.getString(mystrinfo.getColumnIndex(STR_EMAIL)));
					values.put( STR_SHOW_OPENINGHOURS_BUTTON, mystrinfo.getString(mystrinfo.getColumnIndex(STR_SHOW_OPENINGHOURS_BUTTON)));
					values.put( STR_OPENINGHOURS_POPUP_CONTENT, mystrinfo.getString(mystrinfo.getColumnIndex(STR_OPENINGHOURS_POPUP_CONTENT)));
					values.put( STR_IMAGEURL, mystrinfo.getString(mystrinfo.getColumnIndex(STR_IMAGEURL)));
					values.put( STR_IMAGEPATH, mystrinfo.getString(mystrinfo.getColumnIndex(STR_IMAGEPATH)));
					values.put( STR_TYPENAME, mystrinfo.getString(mystrinfo.getColumnIndex(STR_TYPENAME)));
					values.put( STR_RVNUM, mystrinfo.getInt(mystrinfo.getColumnIndex(STR_RVNUM)));
					values.put( STR_SETASMYSTR, mystrinfo.getString(mystrinfo.getColumnIndex(STR_SETASMYSTR)));                                 
					copyHelper.database.insert(TABLE_STOREINFO, null, values);
					Logger.info("malprof" + "INSERTED data " +selectstrinfo);   
				} while (mystrinfo.moveToNext());
			} 
		}
		mystrinfo.close();

		try 
		{
			// The whole MYSTORE block is inside one try. Any exception, such as a missing table or
			// a column index of -1, is printed and the upgrade goes on to the audio notes.
			String selectmystr = "SELECT * FROM " + TABLE_MY_STORE ;
			Logger.info("malprof" + "SELECT QUERY " +selectmystr);     
			Cursor mystr = database.rawQuery(selectmystr, null);
			if ((mystr != null) && (mystr.getCount() > 0)) 
			{
				if (mystr.moveToFirst())
				{
					do
					{                        
						ContentValues values 	= new ContentValues();
						// Only STORE_ID is carried, so the target assigns new MYSTORE IDs.
						values.put(MYSTORE_STORE_ID, mystr.getInt(mystr.getColumnIndex(MYSTORE_STORE_ID)));                                
						copyHelper.database.insert(TABLE_MY_STORE, null, values);
						Logger.info("malprof" + "INSERTED data " +selectmystr);   
					} while (mystr.moveToNext());
				} 
			}  
			mystr.close();   
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}

		try
		{
			// Same handling as MYSTORE: a failure anywhere in this block is printed, and the color
			// codes are still copied.
			String selectaudio = "SELECT * FROM " + TABLE_AUDIONOTES ;
			Logger.info("malprof" + "SELECT QUERY " +selectaudio);     
			Cursor myaudio = database.rawQuery(selectaudio, null);
			if ((myaudio != null) && (myaudio.getCount() > 0)) 
			{
				if (myaudio.moveToFirst())
				{
					do
					{                         
						ContentValues values 	= new ContentValues();
						values.put(AN_TITLE, myaudio.getString(myaudio.getColumnIndex(AN_TITLE)));
						values.put(AN_DESCRIPTION, myaudio.getString(myaudio.getColumnIndex(AN_DESCRIPTION)));
						values.put(AN_FILEPATH, myaudio.getString(myaudio.getColumnIndex(AN_FILEPATH)));
						values.put(AN_CREATEDDATE, myaudio.getString(myaudio.getColumnIndex(AN_CREATEDDATE)));
						// Read with getString to match the TEXT type this column has in
						// AUDIONOTES.
						values.put(AN_PROJECTROWID, myaudio.getString(myaudio.getColumnIndex(AN_PROJECTROWID)));                 
						copyHelper.database.insert(TABLE_AUDIONOTES, null, values);
						Logger.info("malprof" + "INSERTED data " +selectaudio);   
					} while (myaudio.moveToNext());
				} 
			}  
			myaudio.close();
		}	
		catch(Exception e) 
		{
			e.printStackTrace();
		}

		String selectcolor = "SELECT * FROM " + TABLE_COLORCODE ;
		Logger.info("malprof" + "SELECT QUERY " +selectcolor);
		Cursor myclrcd = database.rawQuery(selectcolor, null);
		if ((myclrcd != null) && (myclrcd.getCount() > 0)) 
		{
			if (myclrcd.moveToFirst())
			{
				do
				{                           
					ContentValues values 	= new ContentValues();
					values.put(CLC_TITLE, myclrcd.getString(myclrcd.getColumnIndex(CLC_TITLE)));
					values.put(CLC_HEXCODE, myclrcd.getString(myclrcd.getColumnIndex(CLC_HEXCODE)));
					values.put(CLC_DESCRIPTION, myclrcd.getString(myclrcd.getColumnIndex(CLC_DESCRIPTION)));
					values.put(CLC_CREATEDDATE, myclrcd.getString(myclrcd.getColumnIndex(CLC_CREATEDDATE)));
					// The last table copied; after this loop the copy handle is closed and the
					// files are swapped.
					values.put(CLC_PROJECTROWID, myclrcd.getInt(myclrcd.getColumnIndex(CLC_PROJECTROWID)));                             
					copyHelper.database.insert(TABLE_COLORCODE, null, values);
					Logger.info("malprof" + "INSERTED data " +selectcolor);   
				} while (myclrcd.moveToNext());
			} 
		}
		myclrcd.close();
		// Closes the copy before its file is renamed so the file is no longer held open through
		// this helper.
		copyHelper.database.close();
		Global.logInfo(TAG+"After copying table");
		// The malproff.db path is captured as a File before deletion, so renameTo can move the
		// copy to that same path.
		String newDbFilePath = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
		File oldDbFile = new File(newDbFilePath);
		// Context.deleteDatabase removes the database file along with its journal and related
		// files.
		mContext.deleteDatabase(DATABASE_NAME);
		newDbFilePath = mContext.getDatabasePath("malproff_150.db").getAbsolutePath();
		File renameDbFile = new File(newDbFilePath);
		// Moves malproff_150.db into the malproff.db path, so the next open of this helper reads
		// the file that holds the copied rows.
		renameDbFile.renameTo(oldDbFile);
		SharedPreferences sharedPref = mContext.getSharedPreferences("MalProff", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sharedPref.edit();
		// Removes these four keys from the "MalProff" preferences, so whatever reads them next
		// finds no stored value.
		ed.remove("productcurrentversion");
		ed.remove("storecurrentversion");
		ed.remove("suppliercurrentversion");
		ed.remove("prtnrstrcurrentversion");
		// commit writes synchronously, so the keys are gone before onUpgrade returns.
		ed.commit();
	}


	/**
	 * Opens the database so the field ends up holding a handle, or seeds a new install from the
	 * asset. The IOException in the signature is never thrown, because copy failures are turned
	 * into an Error.
	 */
	public final void createDatabase() throws IOException
	{
		Global.logInfo(TAG+"createDatabase - ");
		// Looks only at whether the file exists at the database path, not at what it contains.
		boolean dbExist = checkDatabase();
		if(dbExist)
		{
			// The first open may run onUpgrade, which deletes and renames the file. Closing and
			// reopening makes the kept handle point at whatever file sits at the path afterwards.
			database = this.getReadableDatabase();
			database.close();
			database = this.getReadableDatabase();
		}
		else
		{
			// Opening first makes the helper create the databases directory and an empty file with
			// its tables via onCreate. Closing it lets copyDatabase overwrite that file with the
			// asset.
			database = this.getReadableDatabase();
			database.close();
			try 
			{
				copyDatabase(DATABASE_NAME);
			}
			catch (IOException e)
			{
				// Turns a failed copy into an Error, which callers catching IOException do not
				// catch.
				throw new Error("Error copying database");
			}
		}

	}


	/**
	 * Returns true only when malproff.db exists in the app's database directory; nothing is
	 * opened.
	 */
	private boolean checkDatabase()
	{
		Global.logInfo(TAG+"checkDatabase - path - " + this.mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath());
		File dbFile = new File(this.mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath());
		return dbFile.exists();
	}

	/**
	 * This method will be used to copy the database from assets directory to OS system folder
	 */
	private void copyDatabase(String dbName) throws IOException
	{

		// The source is always the asset malproff_150.db. dbName only chooses the output file, so
		// createDatabase writes malproff.db and onUpgrade writes malproff_150.db.
		Global.logInfo(TAG+"copyDatabase - source path - " + this.mContext.getAssets().open("malproff_150.db"));
		//Open your local db as the input stream
		InputStream myInput = this.mContext.getAssets().open("malproff_150.db");

		// Path to the just created empty db
		String outFileName = mContext.getDatabasePath(dbName).getAbsolutePath();
		// FileOutputStream replaces any existing file at this path and needs the databases
		// directory to exist, which the earlier open in both callers ensures.
		Global.logInfo(TAG+"copyDatabase - outfilename - " + outFileName);
		//Open the empty db as the output stream
		OutputStream myoutput = new FileOutputStream(outFileName);


		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop. For example, a 2500-byte
		// asset is written as 1024, 1024 and then 452 bytes.
		while ((length = myInput.read(buffer)) > 0)
		{
			myoutput.write(buffer, 0, length);
		}

		//Close the streams
		myoutput.flush();
		// Flushing and closing the output before returning means the file is complete before the
		// caller opens or renames it.
		myoutput.close();
		myInput.close();

	}

	/**
	 *  Releases the database held by this helper
	 */
	@Override
	public synchronized void close() 
	{
		// Closes the handle createDatabase kept, if any, before SQLiteOpenHelper closes the
		// database it manages.
		if (database != null)
		{
			database.close();
		}
		super.close();
	}

}
