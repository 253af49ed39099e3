/*
 * Holds one product as read by Gson, whose @SerializedName annotations map the JSON keys onto the
 * fields, and defines the column names of the productinfo table. parseProductInfo walks a JSON
 * array and copies each product's values into ContentValues under those column names. It then
 * hands each row to DatabaseManager_New together with its item number. The m-prefixed fields
 * mirror the column constants one for one, but parseProductInfo writes ContentValues directly and
 * does not use them.
 */
package com.quadeto.malproff.library;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.quadeto.malproff.log.Logger;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo implements Serializable {

	private static final long serialVersionUID = -6942133394457320369L;

	@SerializedName("Varenummer")
	public String itemNumber;

	@SerializedName("EAN")
	public String ean;

	@SerializedName("Hovedgruppe")
	public String mainGroup;

	@SerializedName("Engrospris")
	public String salePrice;

	@SerializedName("Varenavn")
	public String productName;

	@SerializedName("Storrelse")
	public String size;

	@SerializedName("Enhet")
	public String unit;

	@SerializedName("Tilbud")
	public String offer;

	@SerializedName("pallerabatt")
	public String palletRebate;

	@SerializedName("Lev.nr")
	public String levNumber;

	@SerializedName("subgroup")
	public String subGroup;

	@SerializedName("sub_subgroup")
	public String sub_subGroup;

	@SerializedName("Server_Version_No")
	public String Server_Version_No;

	@SerializedName("leverandorer")
	public String vendor;

	@SerializedName("nett")
	public String online;

	@SerializedName("mail")
	public String mail;

	@SerializedName("row_version_number")
	public String row_version_number;

	public ProductInfo() {

	}

	/************ DATABASE *************/
	public static final String TABLE_PRODINFO = "productinfo";

	/**
	 * Column names are used as written, including SUREFACEAREA, which receives the "Storrelse"
	 * value.
	 */
	public static final String PRO_ID = "ID";
	public static final String PRO_ITEMNUMBER = "ITEMNUMBER";
	public static final String PRO_EAN = "EAN";
	public static final String PRO_MAINGROUP = "MAINGROUP";
	public static final String PRO_NAME = "NAME";
	public static final String PRO_SURAREA = "SUREFACEAREA";
	public static final String PRO_UNIT = "UNIT";
	public static final String PRO_PRICE = "WHOLESALEPRICE";
	public static final String PRO_OFFER = "OFFER";
	public static final String PRO_PALLETREBATE = "PALLETREBATE";
	public static final String PRO_LEVNUMBER = "LEVNR";
	public static final String PRO_SUBGROUP = "SUBGROUP";
	public static final String PRO_VENDORS = "VENDORS";
	public static final String PRO_ONLINE = "ONLINE";
	public static final String PRO_MAIL = "MAIL";
	public static final String PRO_RVNUM = "ROWVERSIONNUMBER";
	public static final String PRO_SUBSUBGROUP = "SUBSUBGROUP";

	public String mPRO_ID;
	public String mPRO_ITEMNUMBER;
	public String mPRO_EAN;
	public String mPRO_MAINGROUP;
	public String mPRO_NAME;
	public String mPRO_SURAREA;
	public String mPRO_UNIT;
	public String mPRO_PRICE;
	public String mPRO_OFFER;
	public String mPRO_PALLETREBATE;
	public String mPRO_LEVNUMBER;
	public String mPRO_SUBGROUP;
	public String mPRO_VENDORS;
	public String mPRO_ONLINE;
	public String mPRO_MAIL;
	public String mPRO_RVNUM;
	public String mPRO_SUBSUBGROUP;

	/**
	 * Writes each product in jArray as a row, passing its "Varenummer" as the key. getString
	 * throws if any listed key is missing; that product is skipped and the remaining products are
	 * still written. A null array is caught and logged.
	 */
	public static void parseProductInfo(JSONArray jArray, Context context) {
		try {

			// One manager is created for the whole array and reused for every row.
			DatabaseManager_New dbManager = new DatabaseManager_New(context);
			for (int i = 0; i < jArray.length(); i++) {
				try {
					JSONObject jObj = jArray.getJSONObject(i);

					ContentValues values = new ContentValues();

					// Read first because the same value is stored in ITEMNUMBER and also passed as
					// the row key to addOrUpdateProductInfo.
					String itmNumber = jObj.getString("Varenummer");
					values.put(ProductInfo.PRO_ITEMNUMBER, itmNumber);
					// Save data...
					values.put(ProductInfo.PRO_EAN, jObj.getString("EAN"));
					values.put(ProductInfo.PRO_MAINGROUP,
							jObj.getString("Hovedgruppe"));
					values.put(ProductInfo.PRO_NAME, jObj.getString("Varenavn"));
					values.put(ProductInfo.PRO_SURAREA, jObj.getString("Storrelse"));
					values.put(ProductInfo.PRO_UNIT, jObj.getString("Enhet"));
					values.put(ProductInfo.PRO_PRICE,
							jObj.getString("Engrospris"));
					values.put(ProductInfo.PRO_OFFER, jObj.getString("Tilbud"));
					values.put(ProductInfo.PRO_PALLETREBATE,
							jObj.getString("pallerabatt"));
					values.put(ProductInfo.PRO_LEVNUMBER, jObj.getString("Lev.nr"));
					values.put(ProductInfo.PRO_SUBGROUP, jObj.getString("subgroup"));
					// These three columns are always written as empty strings. The "leverandorer",
					// "nett" and "mail" keys are not read from the JSON, and neither is
					// "Server_Version_No".
					values.put(ProductInfo.PRO_VENDORS, "");
					values.put(ProductInfo.PRO_ONLINE, "");
					values.put(ProductInfo.PRO_MAIL, "");
					values.put(ProductInfo.PRO_RVNUM,
							jObj.getString("row_version_number"));
					values.put(ProductInfo.PRO_SUBSUBGROUP,
							jObj.getString("sub_subgroup"));

					dbManager.addOrUpdateProductInfo(values, itmNumber);

				} catch (JSONException e) {
					// Catching per element keeps one malformed product from stopping the rest.
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			// Any other exception, such as one thrown by the database manager, ends the loop here,
			// so the products after the failing one are not written.
			Logger.info("Product Info" + "==>>");
			e.printStackTrace();
		}
	}

}
