/*
 * Holds one ENS site and its map position. The constructor computes that position once through the
 * Converter singleton, so the converter must be initialized first, and a later re-initialization
 * does not move existing sites. The name is stored with its first letter capitalized.
 */
package fr.cg64.nature64.ui.map;

import com.ralrilix.framework.math.PointD;
import com.ralrilix.framework.utils.PzString;

public class MapENS {
	
	/**
	 * Status codes; ENSOverlay draws the arrow bubble only for AVAILABLE.
	 */
	public static final int AVAILABLE = 0;
	public static final int UNAVAILABLE = 1;
	public static final int TO_COME = 2;

	public int id;
	public String name;
	public String city;
	public String description;
	public PointD location;
	public double latitude;
	public double longitude;
	public int status;

	public MapENS(int id, String name, String city, String description, double latitude, double longitude, String lastDownload, int status) {
		this.id = id;
		this.name = PzString.capitalizeFirstLetter(name);
		this.city = city;
		this.description = description;
		this.location = Converter.getInstance().convertGeoToPixel(latitude, longitude);
		this.latitude = latitude;
		this.longitude = longitude;
		this.status = status;
	}
	
}
