package com.ralrilix.framework.interpolator;

/**
 * Which end of an easing curve is smoothed: the start (IN), the end (OUT) or both (INOUT).
 */
public interface EasingType {

	enum Type {
		IN, OUT, INOUT
	}
}
