package com.hk.ui.swipemenulistview;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that a SwipeMenuCreator puts in a row's menu, laid out side by side from left to
 * right and ending at the row's right edge.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	private int getWidth() {
		int width = 0;
		for (SwipeMenuItem item : mItems) {
			width += item.getWidth();
		}
		return width;
	}

	/** Draws the items in the row box whose right edge is right. */
	public void draw(Canvas canvas, int right, int top, int bottom) {
		int left = right - getWidth();
		for (SwipeMenuItem item : mItems) {
			item.draw(canvas, left, top, bottom);
			left += item.getWidth();
		}
	}

	/** Index of the item at x in a row whose right edge is right, or -1 when x is on none. */
	public int indexAt(float x, int right) {
		int left = right - getWidth();
		for (int i = 0; i < mItems.size(); i++) {
			int width = mItems.get(i).getWidth();
			if (x >= left && x < left + width) {
				return i;
			}
			left += width;
		}
		return -1;
	}
}
