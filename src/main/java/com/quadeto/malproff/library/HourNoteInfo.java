/*
 * Plain holder for an hour note, with all fields as strings.
 */
package com.quadeto.malproff.library;

public class HourNoteInfo {
	public String id = "";
    public String title = "";
	public String createAt = "";
    public String interval = "";
    public String desc = "";
    public String projectId = "";

}
