package com.hk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hk.ui.swipemenulistview.SwipeMenu;
import com.hk.ui.swipemenulistview.SwipeMenuCreator;

/**
 * A ListView whose first row is a refresh header (so item click positions count it), with two
 * gestures: pulling down at the top past a threshold calls onRefresh, and the header stays
 * open until stopRefresh; swiping a row to the left shows that row's SwipeMenu over its right
 * end, where a tap on an item calls onMenuItemClick with the row's adapter position (the header
 * not counted) and any touch closes the menu. There is no footer, so onLoadMore is not called.
 */
public class PullToRefreshSwipeMenuListView extends ListView {
	private static final int NONE = 0, PULL = 1, SWIPE = 2, MENU = 3;

	/** A spinner inside the header row, whose height opens and closes the row. */
	private final ProgressBar mHeader;
	private final LinearLayout.LayoutParams mHeaderParams;
	private final int mRefreshHeight;
	private final int mTouchSlop;
	private boolean mPullRefreshEnable;
	private boolean mRefreshing;
	private IXListViewListener mListener;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mMenuListener;
	/** The open menu and the list position of its row, or null. */
	private SwipeMenu mMenu;
	private int mMenuPosition;
	private int mMode;
	private float mDownX, mDownY;

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new ProgressBar(context);
		mHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeader, mHeaderParams);
		addHeaderView(header, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuListener = listener;
	}

	/** Ends a refresh: the header closes and a new pull can start one. */
	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		mHeaderParams.height = height;
		mHeader.setLayoutParams(mHeaderParams);
	}

	private View rowAt(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	/** Tells the list and its rows that a gesture they saw begin is not theirs. */
	private void cancelSuper(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mMode = mMenu != null ? MENU : NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mDownX, dy = y - mDownY;
			if (mMode == NONE && -dx > mTouchSlop && -dx > Math.abs(dy) && mMenuCreator != null) {
				int position = pointToPosition((int) mDownX, (int) mDownY);
				if (position >= getHeaderViewsCount()) {
					cancelSuper(ev);
					mMode = SWIPE;
					mMenu = new SwipeMenu();
					mMenuCreator.create(mMenu);
					mMenuPosition = position;
					invalidate();
				}
			} else if (mMode == NONE && dy > mTouchSlop && dy > Math.abs(dx) && mPullRefreshEnable && !mRefreshing
					&& getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0)) {
				cancelSuper(ev);
				mMode = PULL;
			}
			if (mMode == PULL) {
				setHeaderHeight((int) dy / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mMode == PULL) {
				if (up && mHeaderParams.height >= mRefreshHeight) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (mMode == MENU) {
				View row = rowAt(mMenuPosition);
				SwipeMenu menu = mMenu;
				mMenu = null;
				invalidate();
				int index = up && row != null && y >= row.getTop() && y < row.getBottom() ? menu.indexAt(x, row.getRight()) : -1;
				if (index >= 0 && mMenuListener != null) {
					mMenuListener.onMenuItemClick(mMenuPosition - getHeaderViewsCount(), menu, index);
				}
			}
			break;
		}
		return mMode == NONE ? super.dispatchTouchEvent(ev) : true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View row = mMenu == null ? null : rowAt(mMenuPosition);
		if (row != null) {
			mMenu.draw(canvas, row.getRight(), row.getTop(), row.getBottom());
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
