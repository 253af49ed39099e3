/*
 * Contract for a pager adapter that gives an icon resource for each page index.
 */
package com.quadeto.malproff.userguide;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
