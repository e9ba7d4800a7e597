/*
 * Turns longitude/latitude pairs into pixel positions on a map image that may be rotated.
 * initialize runs each geographic corner through Mercator.toMercator and takes the midpoint of the
 * two as the rotation centre. It then rotates both corners by the negated angle and divides the
 * rotated extent by the image size to get Mercator units per pixel, keeping the result in the
 * shared singleton's data. computePixels reuses that data for each point, so initialize must run
 * before any conversion, and positions converted earlier are not recomputed when it runs again.
 */
package fr.cg64.nature64.ui.map;

import android.content.Context;

import com.ralrilix.framework.math.PointD;

public class Converter {

	/**
	 * Created on the first getInstance call; every caller shares this one converter and its data.
	 */
	private static Converter instance = null;

	private Context context;

	/**
	 * Set only by initialize; while it is null, computePixels returns a default-constructed PointD
	 * instead of a computed position.
	 */
	private ConverterData data;

	// SINGLETON
	private Converter() {
	}

	public static Converter getInstance() {
		if (instance == null)
			instance = new Converter();
		return instance;
	}

	// END SINGLETON

	public void setContext(Context context) {
		this.context = context;
	}

	public ConverterData initialize(Context context, PointD upperLeftGeo, PointD bottomRightGeo, int mapWidth, int mapHeight, double angle) {
		data = new ConverterData();

		// Stored negated and in radians, so 90 degrees becomes -π/2; the same sign is applied to
		// the corners and to every later point.
		data.angle = -degreesToRadians(angle);
		data.upperLeftGeo = upperLeftGeo;
		data.bottomRightGeo = bottomRightGeo;
		data.mapWidth = mapWidth;
		data.mapHeight = mapHeight;

		// DO THE COMPUTING
		// convert to mercator system
		data.upperLeftMercator = Mercator.toMercator(data.upperLeftGeo.x, data.upperLeftGeo.y);
		data.bottomRightMercator = Mercator.toMercator(data.bottomRightGeo.x, data.bottomRightGeo.y);

		// set rotation center point
		data.centerMapMercator = new PointD(Math.min(data.upperLeftMercator.x, data.bottomRightMercator.x) + Math.abs(data.upperLeftMercator.x - data.bottomRightMercator.x) / 2, Math.min(data.upperLeftMercator.y, data.bottomRightMercator.y) + Math.abs(data.upperLeftMercator.y - data.bottomRightMercator.y) / 2);

		// get new mercator coordinates after rotation
		data.upperLeftMercatorRotated = computeMapPointForRotationAroundPoint(data.upperLeftMercator, data.angle, data.centerMapMercator);
		data.bottomRightMercatorRotated = computeMapPointForRotationAroundPoint(data.bottomRightMercator, data.angle, data.centerMapMercator);

		// compute bounding box
		data.deltaX = Math.abs(data.upperLeftMercatorRotated.x - data.bottomRightMercatorRotated.x);
		data.deltaY = Math.abs(data.upperLeftMercatorRotated.y - data.bottomRightMercatorRotated.y);

		// compute coefficients
		data.coeffX = data.deltaX / data.mapWidth;
		data.coeffY = data.deltaY / data.mapHeight;

		return data;
	}

	///////////////////////////////

	public double degreesToRadians(double degree) {
		return Math.PI * degree / 180;
	}

	public double radiansToDegrees(double radian) {
		return 180 * radian / Math.PI;
	}

	private PointD convertToPixels(PointD point, double coeffX, double coeffY) {
		PointD res = new PointD();
		res.x = point.x / coeffX;
		res.y = point.y / coeffY;
		return res;
	}

	private PointD computeMapPointForRotationAroundPoint(PointD point, double angleRadian, PointD rotationPoint) {
		double centerX = rotationPoint.x;
		double centerY = rotationPoint.y;

		PointD res = new PointD();
		// Standard 2D rotation of the offset from the centre, then shifted back by the centre.
		res.x = (point.x - centerX) * Math.cos(angleRadian) - (point.y - centerY) * Math.sin(angleRadian) + centerX;
		res.y = (point.x - centerX) * Math.sin(angleRadian) + (point.y - centerY) * Math.cos(angleRadian) + centerY;

		return res;
	}

	private PointD computeMapPointForRotation(PointD point, double angleRadian) {
		PointD res = new PointD();
		res.x = point.x * Math.cos(angleRadian) - point.y * Math.sin(angleRadian);
		res.y = point.x * Math.sin(angleRadian) + point.y * Math.cos(angleRadian);

		return res;
	}

	private PointD computePixels(PointD point, ConverterData data) {
		PointD mercatorPointMap = Mercator.toMercator(point.x, point.y);

		PointD pixels;

		if (data == null) {
			pixels = new PointD();
		} else {
			// Offsets the point from the map centre before rotating, matching how the corners were
			// rotated about that centre.
			mercatorPointMap.x = mercatorPointMap.x - data.centerMapMercator.x;
			mercatorPointMap.y = mercatorPointMap.y - data.centerMapMercator.y;

			PointD mercatorPointMapRotated = computeMapPointForRotationAroundPoint(mercatorPointMap, data.angle, new PointD());

			// Dividing by the coefficients gives pixel offsets from the image centre: with coeffX
			// 2, an offset of 200 becomes 100 pixels, and adding half of a 1000-pixel width puts
			// it at x 600.
			pixels = convertToPixels(mercatorPointMapRotated, data.coeffX, data.coeffY);

			// TRANSLATE TO MAKE THE POSITION RELATIVE TO THE IMAGE
			pixels.x = pixels.x + data.mapWidth / 2.0;
			pixels.y = pixels.y + data.mapHeight / 2.0;

			// INVERTS THE Y AXIS FOR IMAGE
			pixels.y = data.mapHeight - pixels.y;
		}

		return pixels;
	}

	///////////////////////////////

	public PointD convertGeoToPixelInverted(double longitude, double latitude) {
		return computePixels(new PointD(longitude, latitude), data);
	}

	/**
	 * Despite the parameter order, both public methods build the point as (longitude, latitude),
	 * so x is always longitude.
	 */
	public PointD convertGeoToPixel(double latitude, double longitude) {
		return computePixels(new PointD(longitude, latitude), data);
	}

}
