/*
 * Holds one deletion record, and its static method applies a server-sent JSON array of deletions
 * to the local database. For each array element, the element's typeOfData is matched
 * case-insensitively to a local table and key column. That table, column and the element's id are
 * then passed to MalProffDataSource.deleteDataByServer. The method reads only the JSON, so the
 * instance fields and the supplier constants play no part in it.
 */
package com.quadeto.malproff.library;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class to keep delete data info.
 *
 */
public class DeleteDataInfo implements Serializable {

    public String id;
    public String typeOfData;
    public String deletedId;
    public String lang;

    public static final String TABLE_SUPPLIERINFO = "supplierinfo";
    public static final String SUP_LEVNR = "levnr";
    public static final String SUP_ID = "ID";
    public static final String SUP_LEVERANDORER = "leverandorer";
    public static final String SUP_NETT = "nett";
    public static final String SUP_TELEPHONE = "telephone";
    public static final String SUP_MAIL = "mail";

    /**
     * A null array does nothing. A JSONException on one element is printed and skips only that
     * element, so the later elements are still processed.
     */
    public static void deleteDataInfo(JSONArray jsonArray, Context context) {

        if (null == jsonArray) {
        } else {

            //Delete every record reported by the server
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    String appTableName = "";
                    String appTableColumn = "";

                    String fetchedTableName = obj.getString("typeOfData");
                    String id = obj.getString("id");

                    // Example: {"typeOfData":"Partner_Stores","id":"42"} matches the stores branch
                    // and deletes with storeinfo, STOREID and 42. A type not listed here leaves
                    // both names empty, and they are still passed on.
                    if (fetchedTableName.equalsIgnoreCase("products")) {
                        appTableName = "productinfo";
                        appTableColumn = "ITEMNUMBER";
                    } else if (fetchedTableName.equalsIgnoreCase("suppliers")) {
                        appTableName = "supplierinfo";
                        appTableColumn = "levnr";
                    } else if (fetchedTableName.equalsIgnoreCase("stores") || fetchedTableName.equalsIgnoreCase("partner_stores")) {
                        appTableName = "storeinfo";
                        appTableColumn = "STOREID";
                    } else if (fetchedTableName.equalsIgnoreCase("maincat")) {
                        appTableName = "PRODUCTCATEGORY";
                        appTableColumn = "CATEGORYKEY";
                    } else if (fetchedTableName.equalsIgnoreCase("subcat")) {
                        appTableName = "SUBGROUP";
                        appTableColumn = "HG";
                    } else if (fetchedTableName.equalsIgnoreCase("sub_subcat")) {
                        appTableName = "SUBSUBGROUP";
                        appTableColumn = "sub_subcat_id";
                    }

                    //Open the database.
                    MalProffDataSource datasource = new MalProffDataSource(context);
                    datasource.deleteDataByServer(appTableName, appTableColumn, id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }//Closing method definition deleteDataInfo

}
