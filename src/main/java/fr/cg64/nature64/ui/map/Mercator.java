package fr.cg64.nature64.ui.map;

import com.ralrilix.framework.math.PointD;

/**
 * Spherical (web) Mercator projection. y grows northward; Converter uses only differences and
 * ratios, so the radius only sets the unit (metres at the equator).
 */
public class Mercator {

	private static final double EARTH_RADIUS = 6378137;

	public static PointD toMercator(double longitude, double latitude) {
		double x = EARTH_RADIUS * Math.toRadians(longitude);
		double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
		return new PointD(x, y);
	}
}
