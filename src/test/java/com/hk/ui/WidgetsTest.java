/*
 * Drives two custom widgets inside a Robolectric activity. The pull-to-refresh list is fed
 * synthetic drags while its onRefresh calls are counted, and the cover flow is moved with
 * setSelection while the position its listener reports as on top is recorded. The fields refreshes
 * and tileOnTop carry what the anonymous listeners see back to the assertions.
 */
package com.hk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.hk.ui.coverflowopengl.CoverFlowOpenGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private int refreshes;
	private int tileOnTop = -1;

	/**
	 * One gesture at x 100: down, move and up, then the main looper runs so posted animations and
	 * callbacks finish before anything is checked.
	 */
	private void drag(PullToRefreshSwipeMenuListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesUntilStopped() {
		PullToRefreshSwipeMenuListView list = new PullToRefreshSwipeMenuListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setPullRefreshEnable(true);
		list.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onLoadMore() {
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// A 50 px pull stays below the refresh distance; the 790 px pull after it goes past it.
		drag(list, 10, 60);
		assertEquals("a short pull does not refresh", 0, refreshes);
		drag(list, 10, 800);
		assertEquals(1, refreshes);
		drag(list, 10, 800);
		// While a refresh runs, further pulls start nothing until stopRefresh is called.
		assertEquals("no second refresh while one runs", 1, refreshes);
		list.stopRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 is the header, back to height 0 once the looper has run the closing.
		assertEquals("the header closes", 0, list.getChildAt(0).getHeight());
		drag(list, 10, 800);
		assertEquals(2, refreshes);
	}

	@Test
	public void setSelectionReportsTheTileOnTop() {
		CoverFlowOpenGL coverFlow = new CoverFlowOpenGL(activity, null);
		coverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {
			public void topTileClicked(CoverFlowOpenGL view, int position) {
			}

			public void tileOnTop(CoverFlowOpenGL view, int position) {
				tileOnTop = position;
			}

			public Bitmap getImage(CoverFlowOpenGL view, int position) {
				// Each tile gets a new 16x9 bitmap; with a count of 5, position 3 is a valid tile.
				return Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
			}

			public int getCount(CoverFlowOpenGL view) {
				return 5;
			}
		});
		activity.setContentView(coverFlow);
		coverFlow.setSelection(3);
		assertEquals(3, tileOnTop);
	}
}
