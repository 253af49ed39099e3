/*
 * Serializable record of one project; every field starts as an empty string, so unassigned fields
 * read as empty rather than null.
 */
package com.quadeto.malproff.library;

import java.io.Serializable;

public class ProjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String projectName = "";
	public String projectCustomer = "";
	public String projectAddress = "";
	public String projectStatus = "";
	public String projectCity = "";

	public ProjectInfo() {

	}
}
