// Stand-in for the MenuDrawer library's Position, written for this project; it is not that library.
package net.simonvt.widget;

/**
 * The side of the window a drawer's menu opens on. START is taken as the left side.
 */
public enum Position {
	START,
	RIGHT
}
