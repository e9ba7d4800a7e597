package com.ralrilix.framework.math;

/**
 * A point with double coordinates
 */
public class PointD {

	public double x;
	public double y;

	public PointD() {
	}

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
