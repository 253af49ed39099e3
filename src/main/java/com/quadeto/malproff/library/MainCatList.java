/*
 * Gives a list of MainCatInfo records its own Serializable type with no added behaviour.
 */
package com.quadeto.malproff.library;

import java.io.Serializable;
import java.util.ArrayList;

public class MainCatList extends ArrayList<MainCatInfo> implements Serializable
{
	private static final long serialVersionUID = -1977820568898742409L;
	
}
