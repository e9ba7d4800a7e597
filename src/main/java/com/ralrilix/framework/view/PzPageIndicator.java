/*
 * Draws one dot per page in a row centred in the padded area and measures itself to fit that row.
 * The caller sets the count, the active index and the shape, and each setter triggers a redraw.
 * Setting the count also triggers a new measure, since the width depends on it.
 */
package com.ralrilix.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of dots, one per page, the active one opaque and the others translucent.
 * Dot type 0 draws round dots, any other type square ones.
 */
public class PzPageIndicator extends View {

	private static final float DOT_SIZE_DP = 7;
	private static final float DOT_GAP_DP = 7;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixel sizes converted once from dp using the display density; at density 2 a dot and a gap
	 * are each 14 px.
	 */
	private final float mDotSize;
	private final float mGap;
	private int mDotCount = 0;
	private int mActiveDot = 0;
	private int mDotType = 0;

	public PzPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mDotSize = DOT_SIZE_DP * density;
		mGap = DOT_GAP_DP * density;
	}

	public void setDotCount(int count) {
		mDotCount = count;
		// The row's width depends on the count, so layout must run again before the new dots are
		// drawn.
		requestLayout();
		invalidate();
	}

	public void setActiveDot(int index) {
		mActiveDot = index;
		invalidate();
	}

	public void setDotType(int type) {
		mDotType = type;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Three 14 px dots with two 14 px gaps need 3*14 + 2*14 = 70 px plus padding; Math.max
		// keeps zero dots at zero width, and resolveSize fits the result to the parent's
		// constraint.
		int width = (int) Math.ceil(mDotCount * mDotSize + Math.max(0, mDotCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(mDotSize) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowWidth = mDotCount * mDotSize + Math.max(0, mDotCount - 1) * mGap;
		// Half the leftover space goes on each side; a row wider than the view starts left of the
		// padding.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mDotSize) / 2;

		for (int i = 0; i < mDotCount; i++) {
			// An active index outside 0 to count-1 leaves every dot translucent.
			mPaint.setColor(i == mActiveDot ? Color.WHITE : 0x80FFFFFF);
			float x = left + i * (mDotSize + mGap);
			if (mDotType == 0) {
				canvas.drawCircle(x + mDotSize / 2, top + mDotSize / 2, mDotSize / 2, mPaint);
			}
			else {
				canvas.drawRect(x, top, x + mDotSize, top + mDotSize, mPaint);
			}
		}
	}
}
