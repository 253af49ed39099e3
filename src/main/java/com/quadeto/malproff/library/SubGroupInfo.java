/*
 * Plain holder of five public string fields, with no behavior.
 */
package com.quadeto.malproff.library;

public class SubGroupInfo {
    	public String ID;
	public String HG;
	public String UG;
	public String NAVN;
	public String TOTALPRO;	
}
