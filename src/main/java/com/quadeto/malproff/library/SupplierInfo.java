/*
 * Holds one supplier's details as a Gson-mapped record and writes a JSON array of suppliers into
 * the local supplier table. The parser copies five keys of each element into ContentValues, keyed
 * by the SUP_ name constants. It passes them, with the Lev_Nr value as a separate key argument, to
 * the database manager's addOrUpdateSupplierInfo.
 */
package com.quadeto.malproff.library;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.quadeto.malproff.log.Logger;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplierInfo  implements Serializable {
    private static final long serialVersionUID = 3281736279637953157L;
	//SupplierInfo DB Table name
	public static final String TABLE_SUPPLIERINFO = "supplierinfo";
	/**
	 * These strings are the ContentValues keys the parser writes each supplier's values under.
	 */
	public static final String SUP_NETT="nett";
	public static final String SUP_ID="ID";
	public static final String SUP_MAIL ="mail";
	public static final String SUP_LEVNR="levnr";
	public static final String SUP_TELEPHONE  = "telephone";
	public static final String SUP_LEVERANDORER ="leverandorer";
	
    @SerializedName("Server_Version_No")
    public  String Server_Version_No;
    @SerializedName("row_version_number")
    public String row_version_number;
    
    /**
     * The Java names differ from the JSON keys: nett fills online, Lev_Nr fills levNumber, telefon
     * fills telefon and leverandorer fills vendor.
     */
    @SerializedName("nett")
    public String online;
    
    @SerializedName("mail")
    public String mail;    
          
    @SerializedName("Lev_Nr")
    public String levNumber;      
    
    @SerializedName("telefon")
    public String telefon;  
	    
    @SerializedName("leverandorer")
    public String vendor;
    
    /**
     * One manager serves the whole array. An element that lacks a key or fails to be written is
     * skipped, and the others are still written.
     */
    public static void parseSupplierInfo(JSONArray levinfoList, Context context) {
		try {			
			// Created once before the loop, so only a failure here, or a null array, reaches the
			// outer catch.
			DatabaseManager_New sqlitemanager = new DatabaseManager_New(context);
		    for(int i=0; i<levinfoList.length(); i++) {
		    try {
    				// Logs the index before each element, so a failure shows in the log right
    				// after the index of the element that caused it.
    				Logger.info("SupplierInfo===>>"+i);
    			
    			JSONObject  jObj = levinfoList.getJSONObject(i);

    			ContentValues values = new ContentValues();
    		
    			values.put(SupplierInfo.SUP_LEVNR, jObj.getString("Lev_Nr"));
    			values.put(SupplierInfo.SUP_LEVERANDORER, jObj.getString("leverandorer"));
    			values.put(SupplierInfo.SUP_NETT, jObj.getString("nett"));
    			values.put(SupplierInfo.SUP_MAIL, jObj.getString("mail"));
    			values.put(SupplierInfo.SUP_TELEPHONE, jObj.getString("telefon"));
    	
    			// Lev_Nr is read twice: once as a stored value and once as the key argument passed
    			// with the values.
    			sqlitemanager.addOrUpdateSupplierInfo(values, jObj.getString("Lev_Nr"));
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    }
		} catch (Exception e) {
		    Logger.info("SupplierInfo===>>");
		    e.printStackTrace();
		}			

    }	
 
}
