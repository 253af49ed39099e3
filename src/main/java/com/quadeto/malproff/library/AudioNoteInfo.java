/*
 * Plain holder for an audio note; every field is a string defaulting to empty.
 */
package com.quadeto.malproff.library;

public class AudioNoteInfo {
    public String id = "";
    public String projectID= "";
    public String title = "";
    public String desc = "";
    public String createAt = "";
    public String filepath = "";
}
