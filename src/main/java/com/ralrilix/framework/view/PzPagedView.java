package com.ralrilix.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ralrilix.framework.adapter.PzPagedAdapter;

/**
 * Horizontal pager: the adapter's views are laid side by side, each as large as this view, and a
 * horizontal swipe moves to the previous or next one. A tap is left to the page view, so its own
 * click listener still runs.
 */
public class PzPagedView extends ViewGroup {

	public interface OnPagedViewChangeListener {
		void onStartTracking(PzPagedView pagedView);
		void onStopTracking(PzPagedView pagedView);
		void onPageChanged(PzPagedView pagedView, int oldPage, int newPage);
	}

	/** A swipe faster than this (dp per second) turns the page even if dragged less than half way. */
	private static final int MIN_FLING_VELOCITY = 400;
	private static final int SNAP_DURATION = 300;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private OnPagedViewChangeListener mListener;
	private int mCurrentPage = 0;
	private boolean mTracking = false;
	private float mDownX, mDownY, mLastX;

	public PzPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
	}

	/**
	 * Builds every page at once and shows the first.
	 */
	public void setAdapter(PzPagedAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		mScroller.forceFinished(true);
		mCurrentPage = 0;
		scrollTo(0, 0);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.forceFinished(true);
		scrollTo(mCurrentPage * w, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		// Only a horizontal drag is taken from the pages; taps and vertical moves stay with them.
		return mTracking;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		// Keeps the gesture even when the page under the finger is not clickable.
		return true;
	}

	private void handleTouch(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (!mTracking && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				startTracking();
			}
			if (mTracking) {
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				scrollTo((int) Math.max(0, Math.min(maxScroll, getScrollX() + mLastX - ev.getX())), 0);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTracking) {
				mVelocityTracker.computeCurrentVelocity(1000);
				stopTracking(mVelocityTracker.getXVelocity());
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
	}

	private void startTracking() {
		mTracking = true;
		mScroller.forceFinished(true);
		// Keeps an enclosing ScrollView from taking over the swipe.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (mListener != null) {
			mListener.onStartTracking(this);
		}
	}

	/**
	 * Snaps to the nearest page, or to the neighbour the finger was flung towards.
	 */
	private void stopTracking(float velocity) {
		mTracking = false;
		if (mListener != null) {
			mListener.onStopTracking(this);
		}
		int width = getWidth();
		int page;
		if (velocity > mMinFlingVelocity) {
			page = getScrollX() / width;
		}
		else if (velocity < -mMinFlingVelocity) {
			page = getScrollX() / width + 1;
		}
		else {
			page = (getScrollX() + width / 2) / width;
		}
		page = Math.max(0, Math.min(getChildCount() - 1, page));

		mScroller.startScroll(getScrollX(), 0, page * width - getScrollX(), 0, SNAP_DURATION);
		invalidate();

		if (page != mCurrentPage) {
			int oldPage = mCurrentPage;
			mCurrentPage = page;
			if (mListener != null) {
				mListener.onPageChanged(this, oldPage, page);
			}
		}
	}
}
