/*
 * Holds one store's details as a Gson-mapped Serializable record and writes a JSON array of stores
 * into the local database. The annotated fields take their values from the matching server keys
 * when Gson fills them. The static parser builds no records: it reads each element's keys into
 * locals and hands them straight to the database manager's addOrUpdateStore.
 */
package com.quadeto.malproff.library;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialStoreInfo  implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
	//SpecialStoreInfo DB Table name 
	public static final String TABLE_STOREINFO = "storeinfo";  
	public static final String STR_RVNUM = "ROWVERSIONNUMBER";
	public static final String STR_ID = "ID";
	public static final String STR_TYPENAME = "TYPENAME";
	public static final String STR_STORE_ID = "STOREID";
	public static final String STR_PLACE = "PLACE";
    public static final String STR_CITY="CITY";
	public static final String STR_MONTHU="MONTHU";
	public static final String STR_FRI="FRI"; 
	public static final String STR_PHONE_NUMBER="PHONENUMBER";  
	public static final String STR_EMAIL ="EMAIL";
	public static final String STR_ADDRESS="ADDRESS";  
	public static final String STR_POST_NUMBER="POSTNUMBER";
	public static final String STR_SETASMYSTR="SETASMYSTORE";
	public static final String STR_IMAGEPATH="IMAGEPATH";
	public static final String STR_SHOW_OPENINGHOURS_BUTTON="SHOWOPENINGHOURSBUTTON";
	public static final String STR_IMAGEURL="IMAGEURL";
	public static final String STR_OPENINGHOURS_POPUP_CONTENT="OPENINGHOURSPOPUPCONTENT";	

	/**
	 * Gson fills Server_Version_No, but the parser below never reads that key.
	 */
	@SerializedName("Server_Version_No")
    public  String Server_Version_No;
    @SerializedName("row_version_number")
    public String row_version_number;
    /**
     * id, place, setMyStore and imagePath carry no annotation, so Gson matches them by field name;
     * id starts at 0 and place at an empty string when the JSON lacks them.
     */
    public int id = 0;
    
    @SerializedName("StoreID")
    public String storeID;    
    
    public String place = "";
    
    @SerializedName("Show_opening_hours_button")
    public String showOpenHoursButton;
    
    @SerializedName("Mon_Thu")
    public String Mon;    
      
    @SerializedName("City")
    public String City;      
    
    @SerializedName("Fri")
    public String Fri;  
	    
    @SerializedName("Phone_Number")
    public String phoneNumber;
    
    @SerializedName("Email")
    public String email;

    @SerializedName("Address")
    public String address;    
    
    @SerializedName("PostNumber")
    public String postNumber;
    
    @SerializedName("Opening_hours_popup_content")
    public String openHoursPopupContent;
    
    /**
     * Filled from image_url, the same key the parser below passes on as the image path.
     */
    @SerializedName("image_url")
    public String store_image;

    public String setMyStore;

    @SerializedName("store_type_name")
    public String store_type_name;
    
    public String imagePath;

    /**
     * Each element opens its own manager, writes one store and closes it before the next. Every
     * key read is required, because getString throws on a missing key. The single catch then ends
     * the loop, stores written before that element stay written, and nothing is reported to the
     * caller.
     */
    public static void parseStoreInfo(JSONArray storeList, Context context) {
		try {
		    for(int i=0; i<storeList.length(); i++) {
			JSONObject jObj = storeList.getJSONObject(i);
			
			// These empty initial values are all overwritten below; a store is written only after
			// every key was read.
			String row_version_number = "", storeId = "",city = "",Mon = "",Fri = "",phoneNumber = "",email = "",address = "",postNumber = "",showOpenHoursButton = "",openHoursPopupContent="",imagePath = "",store_type_name = "";
			
			// The key spelling here is StoreId, not the StoreID used by the annotation on storeID.
			storeId = jObj.getString("StoreId");
			city = jObj.getString("City");
			 
			Mon = jObj.getString("Mon_Thu");			
 
			Fri = jObj.getString("Fri");
			 
			phoneNumber = jObj.getString("Phone_Number");
			
			email = jObj.getString("Email");			
 
			address = jObj.getString("Address");
 
			postNumber = jObj.getString("PostNumber");
 
			showOpenHoursButton = jObj.getString("Show_opening_hours_button");
 
			openHoursPopupContent = jObj.getString("Opening_hours_popup_content");
			imagePath = jObj.getString("image_url");
 
			store_type_name = jObj.getString("store_type_name");
			row_version_number = jObj.getString("row_version_number");

			DatabaseManager_New dbManager= new DatabaseManager_New(context);
			// The thirteen arguments are all String values, so the compiler cannot catch a swapped
			// pair; their order must follow addOrUpdateStore's parameter order.
			dbManager.addOrUpdateStore(storeId, city, Mon, Fri, phoneNumber, email, address, postNumber, showOpenHoursButton, openHoursPopupContent,imagePath, store_type_name, row_version_number);					
			dbManager.close(); 
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}			

    }

	
}
