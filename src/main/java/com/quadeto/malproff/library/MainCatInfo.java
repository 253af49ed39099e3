/*
 * Holds one main category record whose fields Gson fills from the JSON keys named in each
 * @SerializedName, not from the Java field names.
 */
package com.quadeto.malproff.library;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MainCatInfo implements Serializable 
{
	private static final long serialVersionUID = 7505537345940729060L;

	@SerializedName("HG")
	public String catKey;
	
	@SerializedName("Navn")
	public String catName;
	
	@SerializedName("row_version_number")
	public String row_version_number;
	
	@SerializedName("Server_Version_No")
	public String Server_Version_No;
}
