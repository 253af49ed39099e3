/*
 * Serializable ArrayList of SubCatInfo records with a fixed serialVersionUID.
 */
package com.quadeto.malproff.library;

import java.io.Serializable;
import java.util.ArrayList;

public class SubCatList extends ArrayList<SubCatInfo> implements Serializable {
    private static final long serialVersionUID = 2166645207262242274L;
}
