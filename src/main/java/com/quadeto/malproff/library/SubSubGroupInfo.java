/*
 * Plain holder of six public string fields, with no parsing or behavior.
 */
package com.quadeto.malproff.library;

public class SubSubGroupInfo {
    	public String ID;
    	public String mainCatId;
    	public String subCatId;	
    	public String subSubCatId;
	public String subCatName;
	public String TOTALPRO;	
}
