/*
 * Gathers constants and mutable static state that the application's components share across the
 * process. It holds UI navigation flags and indexes, the current language code and its locale
 * strings, and the server endpoint URLs. It also defines the broadcast action strings, intent
 * extra and preference-style keys, and note type and project status codes. The non-final statics
 * are plain fields with no synchronization, so any component can overwrite them and every other
 * component then sees the new value. The two logging helpers pass messages straight to Logger.
 */
package com.quadeto.malproff.library;

import android.os.Environment;

import com.quadeto.malproff.log.Logger;

import java.io.File;

/**
 * Global class to keep all constants and to distribute among the components of application
 *
 */
public class Global {

    /**
     * Shared log tag.
     */
    public static final String TAG = "MalProff";


	//UI part
	public static int db_version = 0;

	/**
	 * Starts at 1, unlike the other flags here, which start at 0 or false.
	 */
	public static int tabInitFlag = 1;		//flag for product tab
    /**
     * Current language code, starting at Norwegian. Compare it against the LAG_CODE constants.
     */
    public static int lagFlag = Global.LAG_CODE_NORWEGIAN;
    /**
     * Starts at 0.
     */
    public static int storeFlag = 0;

	public static int productIndex = 0;		//for producgGallery index
	public static int productCate = 0;		//flag for product/category	
	public static int supplierIndex = 0;	//flag for supplierGrid index
	public static int storeIndex  = 0;		//flag for storeGrid index
	public static int jobIndex = 0;			//flag for jobjobGrid index
	public static int jobberIndex = 0;		//flag for jobjobberGrid index
	public static int customerFlag = 0;
    public static boolean noteViewFlag = false;

	/**
	 * Stays null until some component assigns it, so readers must not assume a path is set.
	 */
	public static String DATABASE_PATH = null;


    /**
     * Action strings, all under the com.quadeto.malproff prefix. Receivers must match them
     * exactly.
     */
    public static final String ACTION_SYNC_PRODUCT_TABLE = "com.quadeto.malproff.syncproducttable";
    public static final String ACTION_STOP_SYNCHRONIZATION_PROCESS = "com.quadeto.malproff.sync.stop";
    public static final String ACTION_START_SYNCHRONIZATION_PROCESS = "com.quadeto.malproff.sync.start";
    public static final String ACTION_LANGUAGE = "com.quadeto.malproff.language";
    public static final String ACTION_PRODUCT = "com.quadeto.malproff.product";
    public static final String ACTION_SUPPLIER = "com.quadeto.malproff.supplier";
    public static final String ACTION_STORE = "com.quadeto.malproff.store";

    /**
     * Built once when the class loads, from the external storage root plus a malproff folder.
     */
    public static final String STORE_IMAGE_PATH =
            Environment.getExternalStorageDirectory() + File.separator + "malproff";

    /**
     * Ends with a bare version_no= parameter, so the caller appends the version number before
     * requesting it.
     */
    public static String productListByVersion ="http://ws.shopapp.example/v3/product_list_version.php?version_no=";
	/**
	 * Latest-version endpoints are called without parameters.
	 */
	public static String storeLatestVersion ="http://ws.shopapp.example/v3/StoreLatestVersion.php";
	public static String productLatestVersion="http://ws.shopapp.example/v3/LatestVersion.php";
	public static String supplierLatestVersion = "http://ws.shopapp.example/v3/SuppliersLatestVersion.php";
    /**
     * These and the endpoints below are non-final, so they can be reassigned at runtime.
     */
    public static String newCustomerURL = "http://forms.example/pub/form";
    public static String newCustomerPList = "http://ws.shopapp.example/plists/newcustomerform.plist";
    public static String newStoreApi = "http://ws.shopapp.example/v4/newstoreapi.php";
	public static String feedbackPlist = "http://ws.shopapp.example/plists/feedbackform.plist";
	public static String supplierServiceURL = "http://ws.shopapp.example/v3/suppliers.php";
	/**
	 * Like productListByVersion, the version number is appended by the caller.
	 */
	public static String supplierByLatestVersionURL = "http://ws.shopapp.example/v3/supplier_list_version.php?version_no=";
	/**
	 * The item value is appended after the trailing equals sign.
	 */
	public static String URL_PRODUCT_PRICE = "http://ws.shopapp.example/v2/product.php?varenummer=";
	/**
	 * The deleted id is appended after the trailing equals sign.
	 */
	public static String deleteAPI = "http://ws.shopapp.example/v3/delete.php?deletedId=";
	/**
	 * Each pair is split in two: part 1 ends with a slash and part 2 begins with one, so something
	 * is expected between them, and the version number follows part 2.
	 */
	public static String subSub1 = "http://ws.shopapp.example/v3/";
	public static String subSub2 = "/sub_subcat.php?version_no=";
	public static String subCat1 = "http://ws.shopapp.example/v3/";
	public static String subCat2 = "/subcat.php?version_no=";
	public static String mainCat1 = "http://ws.shopapp.example/v3/";
	public static String mainCat2 = "/maincat.php?version_no=";
	/**
	 * Takes the version number appended at the end.
	 */
	public static String partnerStoreList = "http://ws.shopapp.example/v3/partner_stores_list_version.php?version_no=";

	/**
	 * The download and open file names are distinct, so the two files do not replace each other.
	 */
	public static final String DOWNLOAD_FILE = "ViewDocument.pdf"; 
	public static final String OPEN_FILE = "OpenDocument.pdf";
	

    /**
     * Codes are not in declaration order: English is 200 and Polish is 300.
     */
    public static final int LAG_CODE_NORWEGIAN = 100;
    public static final int LAG_CODE_POLISH = 300;
    public static final int LAG_CODE_ENGLISH = 200;

    /**
     * Locale strings in language_COUNTRY form.
     */
    public static final String LAG_VAL_NORWEGIAN = "nb_NO";
    public static final String LAG_VAL_POLISH = "pl_PL";
    public static final String LAG_VAL_ENGLISH = "en_GB";


    /**
     * Starts at -1 while the name beside it starts empty.
     */
    public static int SUB_SUPPLIER_NUMBER = -1;
	public static String SUB_SUPPLIERNAME = "";
	public static boolean SUB_SUPP_BACK = false;
	public static boolean PROD_SUPP_BACK = false;
	public static String PROD_CAT_NAME = "";
	public static String PROD_SUBCAT_NAME = "";
	/**
	 * Mutable navigation state shared between screens, overwritten by whichever component sets it
	 * last.
	 */
	public static String NEVIGATION_TEXT ="";

    //Intent extras
    public static final String SUPPLIER_ID = "supplier_ID";
    /**
     * Keys used to put and read intent extras, so the sender and receiver must use the same
     * constant.
     */
    public static final String SUPPLIER_NAME = "supplier_name";
    public static final String IS_FRM_PRDT_LIST = "isFromPrdtList";
    public static final String IS_FRM_ALL_PRDT_LIST = "isFromAllPrdtList";
    public static final String IS_FRM_SBSBGRP = "isFromSubSubGroup";
    public static final String IS_FRM_SGRP = "isFromSubGroup";
    public static final String IS_COME_FROM_SCAN = "iscomefromscan";
    public static final String IS_COME_FROM_JOB = "iscomefromjob";
    public static final String SEARCH_PRODUCT_NAME = "searchproductname";
    public static final String JSON_DATA = "jsondata";
    public static final String TIME_MILLIS = "timemillis";
    public static final String SUPPLIER_CURRENT_VERSION = "suppliercurrentversion";
    public static final String PRODUCT_CURRENT_VERSION = "productcurrentversion";
    public static final String STORE_CURRENT_VERSION = "storecurrentversion";
    public static final String PRTNR_STR_CURRENT_VERSION = "prtnrstrcurrentversion";
    public static final String STORE_IMAGE = "storeimage";
    public static final String DELETEDATA_CURRENT_VERSION = "deletedatacurrentversion";
    public static final String CHECKPOINT_SUPPLIER = "checkpoint_supplier";
    public static final String BARCODE_CUSTOMER_ID = "customerid";
    public static final String BARCODE_CUSTOMER_CARD = "customercard";


    //Note type
    public static final int TEXTNOTE = 0;
    /**
     * Two separate numbering sets: 0 to 5 and 1001 to 1003. Their ranges do not overlap, so a
     * value from one set never equals a value from the other.
     */
    public static final int AUDIONOTE = 1;
    public static final int HOURNOTE = 2;
    public static final int PICTURENOTE = 3;
    public static final int COLOURNOTE = 4;
    public static final int PRODUCTNOTE = 5;
    public static final int NOTE_TYPE_TEXT = 1001;
    public static final int NOTE_TYPE_PHOTO = 1002;
    public static final int NOTE_TYPE_SOUND = 1003;

    //Status of Project
    public static final int PROJECT_STATUS_ACTIVE = 1101;
    /**
     * Statuses use 1101 and 1102, outside both note type ranges.
     */
    public static final int PROJECT_STATUS_ARCHIVED = 1102;

    //Info string
    public static final String CATEGORY_INDEX = "categoryindex";
    /**
     * Keys for passing the category indexes at each level.
     */
    public static final String SUBCATEGORY_INDEX = "subcategoryindex";
    public static final String SUBSUBCATEGORY_INDEX = "subsubcategoryindex";

    public static final String NEWCUSTOMER_URL = "newcustomerurl";
    /**
     * Key names for new customer form values.
     */
    public static final String NEWCUSTOMER_FIELD_1 = "newcustomerfield1";
    public static final String NEWCUSTOMER_FIELD_2 = "newcustomerfield2";
    public static final String NEWCUSTOMER_FIELD_3 = "newcustomerfield3";
    public static final String NEWCUSTOMER_FIELD_3_CONTENT = "newcustomerfield3content";

    //Constants for project
    public static final String PROJECT = "project";
    /**
     * Tags naming the kinds of project entries.
     */
    public static final String PROJECT_TEXT = "project_text";
    public static final String PROJECT_HOUR = "project_hour";
    public static final String PROJECT_COLOR = "project_color";
    public static final String PRODUCT = "product";
    public static final String STORE = "store";
    public static final String PROJECT_AUDIO = "project_audio";
    public static final String PROJECT_PHOTO = "project_photo";
    public static final String NOTE = "note";

    //status of the products
    public static final String ARCHIVED = "archive";
    /**
     * The archived status string is archive, not archived, so comparisons should use this constant
     * rather than a typed literal.
     */
    public static final String ACTIVE = "active";

    //main category, subcategory and subsubcategory current version
    public static final String MAINCAT_CURVER_NW = "maincatcurverNW";
    /**
     * Nine version keys: three category levels, each with a Norwegian, English and Polish suffix.
     */
    public static final String MAINCAT_CURVER_EN = "maincatcurverEN";
    public static final String MAINCAT_CURVER_PL = "maincatcurverPL";
    public static final String SUBCAT_CURVER_NW = "subcatcurverNW";
    public static final String SUBCAT_CURVER_EN = "subcatcurverEN";
    public static final String SUBCAT_CURVER_PL = "subcatcurverPL";
    public static final String SUBSUB_CURVER_NW = "subsubcurverNW";
    public static final String SUBSUB_CURVER_EN = "subsubcurverEN";
    public static final String SUBSUB_CURVER_PL = "subsubcurverPL";



    //Contacts
    public static final String CONTACT_CALL = "01234";
    /**
     * Fixed external page links.
     */
    public static final String TRPRURL = "http://www.shop.example/transportogpriser/";
    public static final String DMPMURL = "http://www.shop.example/magazine-overview/";
    public static final String RETPURL = "http://partner.example";

    /**
     * Logs message as info.
     */
    public static void logInfo(String message) {
        // Delegates directly to Logger.info.
        Logger.info(message);
    }

    /**
     * Logs message as error.
     */
    public static void logError(String message) {
        // Delegates directly to Logger.error.
        Logger.error(message);
    }
}
