package com.ralrilix.framework.math;

import android.graphics.PointF;

public class PzMath {

	/**
	 * Whether p is inside the triangle abc or on its edges: p is on the same side of the three
	 * edges.
	 */
	public static boolean isPointInsideTriangle(PointF a, PointF b, PointF c, PointF p) {
		float ab = cross(a, b, p);
		float bc = cross(b, c, p);
		float ca = cross(c, a, p);
		boolean hasNegative = ab < 0 || bc < 0 || ca < 0;
		boolean hasPositive = ab > 0 || bc > 0 || ca > 0;
		return !(hasNegative && hasPositive);
	}

	/**
	 * Sign of the side of p relative to the line from u to v
	 */
	private static float cross(PointF u, PointF v, PointF p) {
		return (v.x - u.x) * (p.y - u.y) - (v.y - u.y) * (p.x - u.x);
	}
}
