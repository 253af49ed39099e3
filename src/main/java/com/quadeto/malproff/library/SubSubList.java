/*
 * Serializable ArrayList of SubSubInfo records with a fixed serialVersionUID.
 */
package com.quadeto.malproff.library;

import java.io.Serializable;
import java.util.ArrayList;

public class SubSubList extends ArrayList<SubSubInfo> implements Serializable {
    private static final long serialVersionUID = -3669370123097551313L;
}
