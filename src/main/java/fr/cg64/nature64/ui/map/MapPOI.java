/*
 * Holds one point of interest with its pixel position and an optional path of pixel positions. All
 * of them are converted through the Converter singleton when the object is built, so the converter
 * must already be initialized.
 */
package fr.cg64.nature64.ui.map;

import com.ralrilix.framework.math.PointD;
import com.ralrilix.framework.utils.PzLog;

import java.util.ArrayList;

public class MapPOI {

	public int id;
	/**
	 * Category code; HIS, HAB, GEO, FLO, FAU and ECO mark ENS points.
	 * */
	public String type;
	public String name;
	public String shortDescription;
	public PointD location;
	public double latitude;
	public double longitude;
	public boolean isOriginal;

	public ArrayList<PointD> pathLocations;

	public MapPOI(int id, String type, String name, String shortDescription, double latitude, double longitude, String path, boolean isOriginal) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.shortDescription = shortDescription;
		this.location = Converter.getInstance().convertGeoToPixel(latitude, longitude);
		PzLog.w(name + " -> " + location.x + "/" + location.y);
		this.latitude = latitude;
		this.longitude = longitude;
		this.isOriginal = isOriginal;
		processPath(path);
	}

	/**
	 * Throws a NullPointerException when type is null.
	 */
	public boolean isENSPOI() {
		return type.equals("HIS") || type.equals("HAB") || type.equals("GEO") || type.equals("FLO") || type.equals("FAU")	|| type.equals("ECO");
	}

	private void processPath(String path) {

		// Null, empty or the literal text "null" all mean no path, leaving pathLocations null so
		// hasPath returns false.
		if (path != null && !path.equals("") && !path.equals("null")) {
			pathLocations = new ArrayList<PointD>();
			// The path is pipe-separated pairs: "1.5,2.5|3.5,4.5" yields two points, with the
			// first number of each pair passed as latitude.
			for (String position : path.split("\\|")) {

				String[] coords = position.split(",");
				// Entries without exactly two comma-separated parts are skipped; a non-numeric
				// part makes parseDouble throw.
				if (coords.length == 2) {
					PointD location = Converter.getInstance().convertGeoToPixel(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
					pathLocations.add(location);
				}
			}
		} else {
			pathLocations = null;
		}

	}

	public boolean hasPath() {
		return pathLocations != null ? true : false;
	}

	/**
	 * Non-static inner class, so each instance also keeps a reference to its enclosing MapPOI.
	 */
	public class PzGeoPoint {
		public double latitude;
		public double longitude;
		public double altitude;

		public PzGeoPoint(double latitude, double longitude, double altitude) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.altitude = altitude;
		}

	}

}
