/*
 * Plain holder for one product category row; all fields start null.
 */
package com.quadeto.malproff.library;

public class ProductCategoryInfo {

	public String PDT_ID;
	public String PDT_LANGID;
	public String PDT_CATKEY;
	public String PDT_CATNAME;
	public String PDT_CATLEVEL;

	public ProductCategoryInfo() {

	}
}
