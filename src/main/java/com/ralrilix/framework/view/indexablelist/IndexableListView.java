package com.ralrilix.framework.view.indexablelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar along its right edge listing the sections of its adapter (when the
 * adapter is a SectionIndexer). Touching or sliding on a section scrolls the list to its first row.
 * setFastScrollEnabled(true) shows the bar; disableScrollView() removes it.
 */
public class IndexableListView extends ListView {

	private static final float BAR_WIDTH_DP = 20;
	private static final float TEXT_SIZE_SP = 11;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBarWidth;
	private SectionIndexer mIndexer;
	// No initializer: the ListView constructor may already have set it from
	// android:fastScrollEnabled through setFastScrollEnabled.
	private boolean mIndexEnabled;
	private boolean mIndexing;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBarWidth = BAR_WIDTH_DP * getResources().getDisplayMetrics().density;
		mBarPaint.setColor(0x40000000);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics()));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mIndexer = (adapter instanceof SectionIndexer) ? (SectionIndexer) adapter : null;
		super.setAdapter(adapter);
	}

	/**
	 * Shows or hides the index bar in place of the platform's fast-scroll thumb.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	public void disableScrollView() {
		mIndexEnabled = false;
		invalidate();
	}

	/** The sections shown, or null when there is no bar to show. */
	private Object[] getSections() {
		if (!mIndexEnabled || mIndexer == null) {
			return null;
		}
		Object[] sections = mIndexer.getSections();
		return (sections == null || sections.length == 0) ? null : sections;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = getSections();
		if (sections != null) {
			float left = getWidth() - mBarWidth;
			canvas.drawRect(left, 0, getWidth(), getHeight(), mBarPaint);
			float cell = (float) getHeight() / sections.length;
			float baseline = (cell - mTextPaint.ascent() - mTextPaint.descent()) / 2;
			for (int i = 0; i < sections.length; i++) {
				canvas.drawText(String.valueOf(sections[i]), left + mBarWidth / 2, i * cell + baseline, mTextPaint);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch on the bar is the list's own, not the row's under it.
		if (isOnBar(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mIndexing = isOnBar(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIndexing) {
				mIndexing = false;
				return true;
			}
			break;
		}
		if (mIndexing) {
			Object[] sections = getSections();
			if (sections != null) {
				int section = (int) (ev.getY() * sections.length / getHeight());
				section = Math.max(0, Math.min(sections.length - 1, section));
				setSelection(mIndexer.getPositionForSection(section) + getHeaderViewsCount());
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnBar(MotionEvent ev) {
		return (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
				&& getSections() != null && ev.getX() >= getWidth() - mBarWidth;
	}
}
