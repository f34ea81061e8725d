/*
 * Small replacement for the swipe-menu list library's SwipeMenuCreator:
 * builds the menu of one row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
