/*
 * Serializable record of one note within a project; its String fields start empty instead of null,
 * and productQuantity starts at 1.
 */
package com.quadeto.malproff.library;

import java.io.Serializable;

public class NoteInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String projectID = "";
	public String noteCate = "";
	public String noteType = "";
	public String noteName = "";
	public String noteValue = "";
	public String createAt = "";
	public String path = "";
	public String productEAN = "";
	public String levnr = "";
	public String leverandorer = "";
	public int productQuantity = 1;

	public NoteInfo() {

	}

}
