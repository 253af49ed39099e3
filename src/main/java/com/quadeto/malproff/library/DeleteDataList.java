package com.quadeto.malproff.library;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model class to keep delete data list.
 *
 */
public class DeleteDataList  extends ArrayList<DeleteDataInfo> implements Serializable {

    // For compatibility
    private static final long serialVersionUID = 1L;
}
