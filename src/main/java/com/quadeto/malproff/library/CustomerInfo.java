package com.quadeto.malproff.library;

import java.io.Serializable;

/**
 * Model class to keep customer info.
 *
 */
public class CustomerInfo implements Serializable{

    // For compatibility
	private static final long serialVersionUID = 1L;
	
	//define fields
	public int id = 0;
	/**
	 * The string fields default to empty rather than null, and id defaults to zero.
	 */
	public String name = "";
	public String address = "";
	public String email = "";
	public String phone = "";
	
}
