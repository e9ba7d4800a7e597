package com.ralrilix.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Panel at the bottom of the screen whose content (its children, e.g. the wheel) slides up into
 * view when opened and down out of its bounds when closed. It starts closed.
 *
 * The content is moved by scrolling, so the panel's own background stays in place and should be
 * transparent. While closed the content lies outside the panel, so touches on the panel's area
 * reach the views below it. The panel's own visibility is left to the caller.
 */
public class PzMultiSlidingPanel extends FrameLayout {

	public interface OnPanelListener {
		void onPanelOpened(PzMultiSlidingPanel panel);
		void onPanelClosed(PzMultiSlidingPanel panel);
	}

	private static final int ANIMATION_DURATION = 500;
	private static final int FRAME_DELAY = 16;

	private boolean mOpen = false;
	private boolean mAnimating = false;
	private Interpolator mInterpolator = new LinearInterpolator();
	private OnPanelListener mListener;

	private long mStartTime;
	private int mFromY;

	public PzMultiSlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * Opens or closes the panel, sliding from where the content is now when animate is true. The
	 * listener is told once the content has arrived.
	 */
	public void setOpen(boolean open, boolean animate) {
		mOpen = open;
		removeCallbacks(mStep);
		if (animate) {
			mAnimating = true;
			mFromY = getScrollY();
			mStartTime = AnimationUtils.currentAnimationTimeMillis();
			post(mStep);
		}
		else {
			mAnimating = false;
			scrollTo(0, targetY());
			notifyListener();
		}
	}

	/** Scroll position of the content: 0 when open, one panel height below when closed. */
	private int targetY() {
		return mOpen ? 0 : -getHeight();
	}

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			float t = Math.min(1f, (AnimationUtils.currentAnimationTimeMillis() - mStartTime) / (float) ANIMATION_DURATION);
			scrollTo(0, (int) (mFromY + (targetY() - mFromY) * mInterpolator.getInterpolation(t)));
			if (t < 1f) {
				postDelayed(this, FRAME_DELAY);
			}
			else {
				mAnimating = false;
				notifyListener();
			}
		}
	};

	private void notifyListener() {
		if (mListener != null) {
			if (mOpen) {
				mListener.onPanelOpened(this);
			}
			else {
				mListener.onPanelClosed(this);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The closed offset depends on the height, unknown until the first layout.
		if (!mAnimating) {
			scrollTo(0, targetY());
		}
	}
}
