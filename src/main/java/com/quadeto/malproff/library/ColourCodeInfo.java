/*
 * Plain holder for one colour code entry; all fields are strings defaulting to empty.
 */
package com.quadeto.malproff.library;

public class ColourCodeInfo {
    public String clc_id = "";
    public String clc_title= "";
    public String clc_hexcode = "";
    public String clc_description = "";
    public String clc_createddate = "";
    public String clc_projectrowid = "";
}
