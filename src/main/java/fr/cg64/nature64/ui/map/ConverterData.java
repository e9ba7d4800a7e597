/*
 * Plain holder for what initialize computes for one map image: corners, their projected and
 * rotated forms, centre, extent and pixel coefficients. computePixels reads these values back.
 */
package fr.cg64.nature64.ui.map;

import com.ralrilix.framework.math.PointD;

public class ConverterData {

	public double angle;
	public PointD upperLeftGeo, bottomRightGeo;
	public int mapWidth, mapHeight;

	public PointD upperLeftMercator, bottomRightMercator;
	public PointD upperLeftMercatorRotated, bottomRightMercatorRotated;

	public PointD centerMapMercator;

	public double deltaX, deltaY;
	public double coeffX, coeffY;

}
