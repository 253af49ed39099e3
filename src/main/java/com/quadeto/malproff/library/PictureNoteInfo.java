/*
 * Plain holder for one picture note's fields, all initialised to empty strings rather than null.
 */
package com.quadeto.malproff.library;

public class PictureNoteInfo {

	public String pic_id = "";
	public String pic_title = "";
	public String pic_picturepath = "";
	public String pic_picturecreateddate = "";
	public String pic_projectrowid = "";

	public PictureNoteInfo() {

	}

}
