package com.cyrilia.ui;

public interface OnPageChangeListener {

	/**
	 * direction is 1 for the next page and 2 for the previous one; outsideBounds is true when
	 * there is no page that way.
	 */
	void onPageChange(int direction, boolean outsideBounds);
}
