/*
 * Holds the same store record and Gson mapping as SpecialStoreInfo and offers two ways to consume
 * a JSON array of stores. parseStoreList builds StoreInfo objects in memory and returns them as a
 * StoreList without touching the database. parseStoreInfo writes each element through the database
 * manager instead. The two methods read the same keys, except for the spelling of the store id and
 * the way they take the opening-hours popup content.
 */
package com.quadeto.malproff.library;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreInfo  implements Serializable {
    private static final long serialVersionUID = 1L;
	//StoreInfo DB Table name 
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
	/**
	 * Not final, unlike its neighbours, so its value can be reassigned at run time.
	 */
	public static String STR_OPENINGHOURS_POPUP_CONTENT="OPENINGHOURSPOPUPCONTENT";	

	@SerializedName("Server_Version_No")
    public  String Server_Version_No;
    @SerializedName("row_version_number")
    public String row_version_number;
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
     * Holds the image_url value; parseStoreList fills this field, not imagePath.
     */
    @SerializedName("image_url")
    public String store_image;

    public String setMyStore;

    @SerializedName("store_type_name")
    public String store_type_name;
    
    public String imagePath;
    
      /**
       * The returned list is never null. Every key read below must be present, or getString
       * throws. The catch then returns the stores parsed so far, so an array that fails at element
       * 3 yields a list holding elements 0 to 2.
       */
      public static StoreList parseStoreList(JSONArray storeList, Context context) {
		StoreList sList = new StoreList();
		
		try {
		    for(int i=0; i<storeList.length(); i++) {
			JSONObject jObj = storeList.getJSONObject(i);
			// A fresh record per element. Fields not set below keep their initial values: id stays
			// 0, place stays empty and Server_Version_No stays null.
			StoreInfo sInfo= new StoreInfo();	
			
		      sInfo.storeID = jObj.getString("StoreID");
		      sInfo.City = jObj.getString("City");
		      sInfo.Mon = jObj.getString("Mon_Thu");			
		      sInfo.Fri = jObj.getString("Fri");			 
		      sInfo.phoneNumber = jObj.getString("Phone_Number");			
		      sInfo.email = jObj.getString("Email");			
		      sInfo.address = jObj.getString("Address");	 
		      sInfo.postNumber = jObj.getString("PostNumber");	            
	 
		      sInfo.showOpenHoursButton = jObj.getString("Show_opening_hours_button");	            
		      // the popup content may arrive as a JSON object or as plain text
		      Object json = jObj.get("Opening_hours_popup_content");
		      // An object is stored as its JSON text through string concatenation, so {"a":1}
		      // becomes the string {"a":1}; any other value goes through getString.
		      if (json instanceof JSONObject) {
		    	  sInfo.openHoursPopupContent = 	""+jObj.getJSONObject("Opening_hours_popup_content");
		      } else {
		    	  sInfo.openHoursPopupContent = 	jObj.getString("Opening_hours_popup_content");
		      }
		      sInfo.store_image = jObj.getString("image_url");
	 
		      sInfo.store_type_name = jObj.getString("store_type_name");
		      sInfo.row_version_number = jObj.getString("row_version_number");
		      // Added only after every key was read, so a failing element never appears half
		      // filled.
		      sList.add(sInfo);
		    }
		      // Normal exit; the later return is reached only through the catch.
		      return sList;
		} catch (Exception e) {
		    e.printStackTrace();
		}			
		return sList;
    }
	
    /**
     * Writes each element through its own database manager, opened and closed per store. An
     * exception from any element ends the loop; earlier stores stay written and nothing is
     * reported to the caller.
     */
    public static void parseStoreInfo(JSONArray storeList, Context context) { 
		try {
		    for(int i=0; i<storeList.length(); i++) {
			JSONObject jObj = storeList.getJSONObject(i);
			
			String row_version_number = "", storeId = "",city = "",Mon = "",Fri = "",phoneNumber = "",email = "",address = "",postNumber = "",showOpenHoursButton = "",openHoursPopupContent="",imagePath = "",store_type_name = "";
			
			// Reads StoreId, while parseStoreList above reads StoreID.
			storeId = 			jObj.getString("StoreId");
			city = 				jObj.getString("City");
			
			Mon = 				jObj.getString("Mon_Thu");			
			Fri = 				jObj.getString("Fri");
			phoneNumber = 		jObj.getString("Phone_Number");			
			email = 			jObj.getString("Email");			
			address = 			jObj.getString("Address");
			postNumber = 		jObj.getString("PostNumber"); 
			showOpenHoursButton = jObj.getString("Show_opening_hours_button");
			// Here the popup content must be a JSON array. getJSONArray throws for an object or
			// plain text, which ends the loop at this element. The array is stored as its JSON
			// text.
			openHoursPopupContent = "" + jObj.getJSONArray("Opening_hours_popup_content");
			imagePath = 		jObj.getString("image_url");
			store_type_name = 	jObj.getString("store_type_name");
			row_version_number = jObj.getString("row_version_number");
	
			DatabaseManager_New dbManager= new DatabaseManager_New(context);
			// All arguments are String values, so their order must follow addOrUpdateStore's
			// parameters; a swap would still compile.
			dbManager.addOrUpdateStore(storeId, city, Mon, Fri, phoneNumber, email, address, postNumber, showOpenHoursButton, openHoursPopupContent,imagePath, store_type_name, row_version_number);					
			dbManager.close(); 
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}			
     }

	
}
