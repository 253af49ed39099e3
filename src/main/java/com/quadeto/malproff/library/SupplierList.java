/*
 * Serializable ArrayList of SupplierInfo records, giving that list its own named type.
 */
package com.quadeto.malproff.library;

import java.io.Serializable;
import java.util.ArrayList;

public class SupplierList extends ArrayList<SupplierInfo> implements Serializable {
    private static final long serialVersionUID = -2796493544225362199L;
}
