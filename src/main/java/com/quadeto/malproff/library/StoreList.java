/*
 * Serializable ArrayList of StoreInfo, the type parseStoreList returns.
 */
package com.quadeto.malproff.library;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreList extends ArrayList<StoreInfo> implements Serializable {
    private static final long serialVersionUID = 6657399385321043584L;
}
