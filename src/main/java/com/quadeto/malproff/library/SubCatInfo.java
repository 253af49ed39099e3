/*
 * Serializable, Gson-mapped sub-category record. serverId takes the JSON id key, which is separate
 * from subcat_id, and every value, ids included, stays a string.
 */
package com.quadeto.malproff.library;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubCatInfo implements Serializable {
    private static final long serialVersionUID = 626311268420887970L;
    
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
    
    @SerializedName("cat_name")
    public String subCatName;
    
}
