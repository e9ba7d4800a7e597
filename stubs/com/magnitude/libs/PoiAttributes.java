package com.magnitude.libs;

// Stand-in for the Magnitude AR camera kit (proprietary, not served): what the kit knows of a point of interest.

public class PoiAttributes {

	public final int id;
	public final String name;
	public final String type;
	public final double latitude;
	public final double longitude;
	public final double altitude;
	public final int iconResId;

	public PoiAttributes(int id, String name, String type, double latitude, double longitude, double altitude, int iconResId) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.iconResId = iconResId;
	}
}
