/*
 * Gson-mapped Serializable record with the same keys as SubCatInfo plus sub_subcat_id. serverId
 * takes the JSON id key and subCatName takes cat_name; every value stays a string.
 */
package com.quadeto.malproff.library;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubSubInfo implements Serializable {
    private static final long serialVersionUID = -91013189728298726L;
    
    @SerializedName("Server_Version_No")
    public  String Server_Version_No;
    
    @SerializedName("row_version_number")
    public String row_version_number;
    
    @SerializedName("id")
    public String serverId;
    
    @SerializedName("maincat_id")
    public String mainCatId;
    
    @SerializedName("subcat_id")
    public String subCatId;
    
    @SerializedName("sub_subcat_id")
    public String subSubCatId;    
    
    @SerializedName("cat_name")
    public String subCatName;
    
}
