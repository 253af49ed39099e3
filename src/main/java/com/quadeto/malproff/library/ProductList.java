/*
 * A Serializable ArrayList of ProductInfo with its own serialVersionUID and no added behaviour.
 */
package com.quadeto.malproff.library;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductList extends ArrayList<ProductInfo> implements Serializable
{
    private static final long serialVersionUID = -47637257342858448L;
    public ProductList() {

	}
}
