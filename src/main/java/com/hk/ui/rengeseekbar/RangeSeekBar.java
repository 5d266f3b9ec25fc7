/*
 * Draws a time-range selector: a bar with a tick rule and two ThumbView children whose centers
 * mark a start and an end inside a 300-unit window, one unit per second. onMeasure sets the pixel
 * limits from the width. onLayout derives pixels per unit and sends both thumbs to the ends.
 * onDraw maps the thumb centers back to values, draws the bar, rule and labels, and turns the
 * values into clock times around mCurrTime. Thumb moves reach OnRangeChangeListener as raw values,
 * while each draw reports millisecond times to onRrangeSeekbarListener.
 */
package com.hk.ui.rengeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.hk.calnovan.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import x.boyue.cam.R;

/**
 * RangeSeekBar
 */
public class RangeSeekBar extends ViewGroup {

	/**
	 * Shared by all instances and overwritten by each constructor with RULE_HEIGHT_DP converted
	 * for that context's density.
	 */
	public static int RULE_HEIGHT_PX;

	/**
	 * Used in dp both as the bar height and as the length of the long ticks, so long ticks span
	 * the whole bar.
	 */
	public static final int LONGLINE_HEIGHT = 60;

	public static final int SHORTLINE_HEIGHT = 10;

	public static final int RULE_HEIGHT_DP = 10;

	private ThumbView mThumbLeft;
	private ThumbView mThumbRight;
	private Drawable mThumbDrawable;
	private Drawable mThumbPlaceDrawable;

	/**
	 * Values run from 0 to this; at one unit a second, 300 gives a five-minute window.
	 */
	private int mMaxValue = 300;

	/**
	 * Changed only by the thumb callbacks; onDraw computes its own values from the thumb positions
	 * instead.
	 */
	private int mLeftValue;
	private int mRightValue = mMaxValue;

	private Canvas canvas;

	private onRrangeSeekbarListener rangeSeekbarListener;

	/**
	 * Top edge of the bar, two rule heights (20 dp) below the view top; the 5 dp strip sits just
	 * above it and the ticks hang below it.
	 */
	private int mProBaseline;
	/**
	 * Pixel x range that values map onto, set in onMeasure to 100 dp in from each side.
	 */
	private int mRightLimit;
	private int mLeftLimit;
	/**
	 * Pixels per value unit, recomputed in each onLayout.
	 */
	private float mPartWidth;
	private OnRangeChangeListener mOnRangeChangeListener;
	
	/**
	 * Tick spacing in value units.
	 */
	private static final int PART_ITEM = 10;

	private int mProgressBarHeight;

	private int mThumbPlaceHeight;

	private int[] degs = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	private String unitStr = "万";
	private int proPaddingLeftAndRight;
	/**
	 * Epoch milliseconds last computed by doCastMillionToTime.
	 */
	private long mLeftTimeValue;
	private long mRightTimeValue;
	/**
	 * Reference time in epoch ms; the value midpoint (150) maps to it.
	 */
	private long mCurrTime;

	public RangeSeekBar(Context context) {
		this(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A ViewGroup without a background skips onDraw by default; an empty drawable makes the
		// framework call onDraw here.
		setBackgroundDrawable(new BitmapDrawable());
		RULE_HEIGHT_PX = DensityUtil.dip2px(context, RULE_HEIGHT_DP);
		mProgressBarHeight = DensityUtil.dip2px(context, LONGLINE_HEIGHT);

		mThumbDrawable = getResources().getDrawable(R.drawable.seekbar_point_);
		mThumbPlaceDrawable = getResources().getDrawable(R.drawable.rod_place_icon);
		mThumbPlaceHeight = mThumbPlaceDrawable.getIntrinsicHeight();
		mProBaseline = RULE_HEIGHT_PX * 2;

		mThumbLeft = new ThumbView(getContext());
		mThumbLeft.setRangeSeekBar(this);
		mThumbLeft.setImageDrawable(mThumbDrawable);
		mThumbLeft.setLeftThumb();

		mThumbRight = new ThumbView(getContext());
		mThumbRight.setRangeSeekBar(this);
		mThumbRight.setRightThumb();
		mThumbRight.setImageDrawable(mThumbDrawable);

		addView(mThumbLeft);
		addView(mThumbRight);

		// Each thumb stores only its own side, and the listener gets that together with the other
		// side's last stored value.
		mThumbLeft.setOnThumbListener(new ThumbView.OnThumbListener() {
			@Override
			public void onThumbChange(int value) {
				mLeftValue = value;
				if (mOnRangeChangeListener != null) {
					mOnRangeChangeListener.onRangeChange(mLeftValue, mRightValue);
				}

			}
		});

		mThumbRight.setOnThumbListener(new ThumbView.OnThumbListener() {
			@Override
			public void onThumbChange(int value) {
				mRightValue = value;
				if (mOnRangeChangeListener != null) {
					mOnRangeChangeListener.onRangeChange(mLeftValue, mRightValue);
				}
			}
		});

	}

	public void setOnRangeSeekBarListener(onRrangeSeekbarListener rangeSeekbarListener) {
		this.rangeSeekbarListener = rangeSeekbarListener;
	}

	public void setOnRangeChangeListener(OnRangeChangeListener onRangeChangeListener) {
		this.mOnRangeChangeListener = onRangeChangeListener;
	}

	/**
	 * Fills the bar between the limits and a 5 dp strip across the full width above it, then
	 * overdraws the part between the two thumb centers in progress colours.
	 */
	protected void drawProgressBar(Canvas canvas) {

		Paint mPaint = new Paint();

		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.playback_bg));
		Rect mProRect = new Rect(mLeftLimit, mProBaseline, mRightLimit, mProBaseline + mProgressBarHeight);

		canvas.drawRect(mProRect, mPaint);

		Paint mSeekbarPain = new Paint();

		mSeekbarPain.setAntiAlias(true);
		mSeekbarPain.setColor(getResources().getColor(R.color.playback_seekbar_bg));
		Rect mSeekbarRect = new Rect(mLeftLimit, mProBaseline - DensityUtil.dip2px(getContext(), 5), mRightLimit, mProBaseline);

		canvas.drawRect(mSeekbarRect, mSeekbarPain);

		Paint mLeftSeekBarPain = new Paint();

		mLeftSeekBarPain.setAntiAlias(true);
		mLeftSeekBarPain.setColor(getResources().getColor(R.color.playback_seekbar_bg));
		Rect mLeftRect = new Rect(0, mProBaseline - DensityUtil.dip2px(getContext(), 5), mLeftLimit, mProBaseline);
		canvas.drawRect(mLeftRect, mLeftSeekBarPain);

		Paint mRightSeekBarPain = new Paint();

		mRightSeekBarPain.setAntiAlias(true);
		mRightSeekBarPain.setColor(getResources().getColor(R.color.playback_seekbar_bg));
		Rect mRightRect = new Rect(mRightLimit, mProBaseline - DensityUtil.dip2px(getContext(), 5), this.getWidth(), mProBaseline);
		canvas.drawRect(mRightRect, mRightSeekBarPain);

		mPaint.setColor(getResources().getColor(R.color.playback_rangeseekbar_progress));
		Rect mRangeRect = new Rect(mThumbLeft.getCenterX(), mProBaseline, mThumbRight.getCenterX(), mProBaseline + mProgressBarHeight);

		canvas.drawRect(mRangeRect, mPaint);

		mSeekbarPain.setColor(getResources().getColor(R.color.playback_seekbar_progress));
		Rect mRangeSeekBarRect = new Rect(mThumbLeft.getCenterX(), mProBaseline - DensityUtil.dip2px(getContext(), 5), mThumbRight.getCenterX(), mProBaseline);

		canvas.drawRect(mRangeSeekBarRect, mSeekbarPain);
	}

	/**
	 * Ticks start at the baseline and grow downward, so they overlay the bar drawn just before.
	 */
	protected void drawRule(Canvas canvas) {

		final Paint PAINT = new Paint();
		PAINT.setStrokeWidth(1.0f);
		PAINT.setColor(getResources().getColor(R.color.contents_text));
		PAINT.setTextSize(10);
		PAINT.setTextAlign(Align.CENTER);
		PAINT.setAntiAlias(true);
		int degY;

		float degX;

		for (int i = 0; i <= mMaxValue; i += PART_ITEM) {

			if (i == 0 || i == mMaxValue || (i >= PART_ITEM && i <= mMaxValue - PART_ITEM)) {

				degY = mProBaseline - DensityUtil.dip2px(getContext(), LONGLINE_HEIGHT);
			} else {
				continue;
			}

			// Example: limits 100 to 900 give mPartWidth 800/300 ≈ 2.67, so i = 60 lands at x ≈
			// 260.
			degX = mLeftLimit + (i * mPartWidth);

			// long tick every 60 units, short tick otherwise
			if (i % 60 == 0) {
				degY = mProBaseline + DensityUtil.dip2px(getContext(), LONGLINE_HEIGHT);
			} else {
				degY = mProBaseline + DensityUtil.dip2px(getContext(), RULE_HEIGHT_DP);
			}

			canvas.drawLine(degX, mProBaseline, degX, degY, PAINT);

		}
	}

	/**
	 * Draws the thumb's clock label one third of the way down the view, 60 dp left of the left
	 * thumb or 40 dp right of the right thumb.
	 */
	protected void drawRodPlaceValue(Canvas canvas, ThumbView thumb, int leftValue, int rightValue) {
		int x = thumb.getCenterX();

		final Paint PAINT = new Paint();
		PAINT.setColor(Color.WHITE);
		PAINT.setTextAlign(Align.CENTER);
		PAINT.setTextSize(40);

		if (thumb.isLeftThumb()) {
			canvas.drawText(doCastMillionToTime(true, leftValue), x - (DensityUtil.dip2px(getContext(), 60)), this.getHeight() / 3, PAINT);
		} else {
			canvas.drawText(doCastMillionToTime(false, rightValue), x + (DensityUtil.dip2px(getContext(), 40)), this.getHeight() / 3, PAINT);
		}
	}

	/**
	 * Runs at the end of every layout pass, so each layout puts the thumbs back at mLeftLimit and
	 * mRightLimit.
	 */
	private void onLayoutPrepared() {

		mThumbLeft.setCenterX(mLeftLimit);
		mThumbRight.setCenterX(mRightLimit);
	}

	/**
	 * Integer mapping of center x to 0..mMaxValue; with limits 100 to 900, a center of 500 gives
	 * 300*400/800 = 150. The width must exceed the 200 dp of padding, or the divisor is zero or
	 * negative.
	 */
	private int geneareThumbValue(ThumbView thumb) {

		return mMaxValue * (thumb.getCenterX() - mLeftLimit) / (mRightLimit - mLeftLimit);
	}

	/**
	 * Children are measured first so that mThumbLeft.getMeasuredHeight() is valid when the height
	 * is summed.
	 */
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		proPaddingLeftAndRight = DensityUtil.dip2px(getContext(), 100);

		mLeftLimit = proPaddingLeftAndRight;

		mRightLimit = w - proPaddingLeftAndRight;
		// Height is the stack of the place-icon height, one rule height, the bar and a thumb.
		setMeasuredDimension(w, mThumbPlaceHeight + RULE_HEIGHT_PX + mProgressBarHeight + mThumbLeft.getMeasuredHeight());

	}

	/**
	 * The bar is drawn before the rule so the ticks land on top of it; the labels are drawn last.
	 */
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int leftValue = geneareThumbValue(mThumbLeft);
		int rightValue = geneareThumbValue(mThumbRight);
		// One unit is one second, so this is the span of this draw in seconds. Once it is 30
		// seconds or less, both thumbs lock, and this class never unlocks them.
		if ((rightValue - leftValue) <= 30) {
			mThumbLeft.setAllowMove(false);
			mThumbRight.setAllowMove(false);
		}
		drawProgressBar(canvas);
		drawRule(canvas);

		drawRodPlaceValue(canvas, mThumbLeft, leftValue, rightValue);
		drawRodPlaceValue(canvas, mThumbRight, leftValue, rightValue);

	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: limits 100 and 900 give 800/300 ≈ 2.67 px per unit.
		mPartWidth = ((float) (mRightLimit - mLeftLimit)) / (mMaxValue);
		mThumbLeft.setLimit(mLeftLimit, mRightLimit);
		mThumbLeft.layout(mProBaseline - RULE_HEIGHT_PX, 10, mThumbLeft.getMeasuredWidth(), RULE_HEIGHT_PX * 8);
		mThumbRight.setLimit(mLeftLimit, mRightLimit);
		mThumbRight.layout(0, 10, mThumbLeft.getMeasuredWidth(), RULE_HEIGHT_PX * 8);
		onLayoutPrepared();

	}

	/**
	 * The window is mCurrTime ± 150 s. Left value 0 gives mCurrTime − 150 s; right value 300 gives
	 * mCurrTime + 150 s; right value 150 gives mCurrTime. The result is formatted as HH:mm:ss in
	 * the default time zone.
	 */
	private String doCastMillionToTime(boolean isLeftValue, int seconds) {
		if (isLeftValue) {
			mLeftTimeValue = mCurrTime - (30 * 5 * 1000) + (seconds * 1000);
		} else {
			mRightTimeValue = mCurrTime + (30 * 5 * 1000) - ((mMaxValue * 1000) - (seconds * 1000));
		}
		Date dat = new Date(isLeftValue ? mLeftTimeValue : mRightTimeValue);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dat);
		String date = new SimpleDateFormat("HH:mm:ss").format(gc.getTime());
		// onDraw calls this for the left thumb first, so on that call mRightTimeValue still holds
		// the previous draw's value.
		if (rangeSeekbarListener != null) {
			rangeSeekbarListener.getRrangeSeekBarValue(mCurrTime, mLeftTimeValue, mRightTimeValue);
		}
		return date;
	}

	public long getmCurrTime() {
		return mCurrTime;
	}

	public void setmCurrTime(long mCurrTime) {
		this.mCurrTime = mCurrTime;
		// Forces a redraw, which recomputes both times against the new reference.
		invalidate();
	}

	/**
	 * 值改变监听器
	 */
	public static interface OnRangeChangeListener {
		/**
		 * Called with raw 0..mMaxValue values from thumb moves.
		 */
		void onRangeChange(int mLeftValue, int mRightValue);
	}

	/**
	 * 进度条当前时间的监听
	 */
	public static interface onRrangeSeekbarListener {
		/**
		 * Called twice per draw with epoch-millisecond times.
		 */
		void getRrangeSeekBarValue(long mCurrTime, long mLeftTimeValue, long mRightTimeValue);
	}
}
