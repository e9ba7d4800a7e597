package com.ralrilix.framework.interpolator;

import android.view.animation.Interpolator;

/**
 * Exponential easing (2^(10(t-1))), mirrored for OUT and joined at the middle for INOUT.
 */
public class ExpoInterpolator implements Interpolator {

	private final EasingType.Type type;

	public ExpoInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float t) {
		switch (type) {
		case IN:
			return in(t);
		case OUT:
			return 1 - in(1 - t);
		default:
			return (t < 0.5f) ? in(2 * t) / 2 : 1 - in(2 - 2 * t) / 2;
		}
	}

	private static float in(float t) {
		// Exactly 0 at t = 0, where the formula alone gives 2^-10.
		return (t == 0) ? 0 : (float) Math.pow(2, 10 * (t - 1));
	}
}
