package fr.cg64.nature64.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ralrilix.framework.map.PzLocation;
import com.ralrilix.framework.math.PointD;
import com.ralrilix.framework.utils.PzLog;

/**
 * Marker for the user position, fed by both GPS and network location updates.
 */
public class MyPositionOverlay extends Overlay implements LocationListener {

	/**
	 * Données associées au POI
	 */
	protected MapPOI mData;

	/**
	 * Position utilisateur actuelle recue par GPS
	 */
	private Location mLocation;
	private PointD mConvertedLocation;

	/**
	 * Service de resolution GPS
	 */
	private LocationManager mLocationManager;

	/**
	 * Indique si on doit suivre les deplacements de la position GPS
	 */
	private boolean mFollow = false;

	/**
	 * Indique si la position GPS est activee
	 */
	private boolean mMyLocationEnabled = false;

	/**
	 * Délai de déclenchement de l'event suite à un changement GPS
	 */
	private long mLocationUpdateMinTime = 0;

	/**
	 * Distance minimale de déclenchement de l'event suite à un changement GPS
	 */
	private float mLocationUpdateMinDistance = 0;

	/**
	 * Constructeur
	 * 
	 * @param mapView
	 *            la carte sur laquelle la position est affichee
	 * @param context
	 *            contexte donnant acces au service de localisation
	 * @param image
	 *            image de la position utilisateur
	 */
	public MyPositionOverlay(MapView mapView, Context context, Bitmap image) {
		// There is no open marker and no listener, so only the closed marker is drawn.
		super(mapView, image, null, null);
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void computeHitZones(Canvas canvas, float scale) {
		mOpenedHitZone = new RectF();
		// Box centered on the converted location. Dividing by scale keeps a constant screen size:
		// a 40 px marker at scale 2 spans 20 map units.
		mClosedHitZone = new RectF(
				(float) mConvertedLocation.x - mClosedMarker.getScaledWidth(canvas)
						/ 2 / scale, (float) mConvertedLocation.y
						- mClosedMarker.getScaledHeight(canvas) / 2 / scale,
				(float) mConvertedLocation.x + mClosedMarker.getScaledWidth(canvas)
						/ 2 / scale, (float) mConvertedLocation.y
						+ mClosedMarker.getScaledHeight(canvas) / 2 / scale);
	}

	/*
	 * Methode de dessin
	 * 
	 * @see fr.cg64.nature64.ui.map.Overlay#onDraw(android.graphics.Canvas,
	 * float)
	 */
	@Override
	public void onDraw(Canvas canvas, float scale) {
		// Drawn only once a location has been converted and it lies inside the map.
		if (mMapView.userInMap()) {
			if (mConvertedLocation != null) {
				computeHitZones(canvas, scale);
				canvas.drawBitmap(mClosedMarker, null, mClosedHitZone, poiPaint);
			}
		}
	}

	@Override
	public boolean hasBeenClicked(float cx, float cy) {
		// This marker never reports a hit.
		return false;
	}

	/**
	 * Methode d'activation de la recherche GPS
	 * 
	 * @return true si une position est connue
	 */
	public boolean enableMyLocation() {
		// Providers are registered only while disabled. A time and distance of 0 ask for every
		// update.
		if (!mMyLocationEnabled) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					mLocationUpdateMinTime, mLocationUpdateMinDistance, this);
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, mLocationUpdateMinTime,
					mLocationUpdateMinDistance, this);
		}
		mLocation = PzLocation.getLastKnownLocation(mLocationManager);

		// With no known fix the flag stays false even though updates are registered, so a later
		// call registers again.
		if (mLocation == null) {
			mMyLocationEnabled = false;
			return false;
		} else {
			// Pushes the known fix through the normal update path before the flag is set.
			onLocationChanged(mLocation);
			mMyLocationEnabled = true;
			return mMyLocationEnabled;
		}
	}

	/**
	 * Methode de desactivation de la recherche GPS
	 */
	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
		mFollow = false;
		mMyLocationEnabled = false;
		if (mMapView != null)
			mMapView.invalidate();
	}
	
	/**
	 * Methode de suivi de la position par GPS
	 */
	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		
		mConvertedLocation = Converter.getInstance().convertGeoToPixel(mLocation.getLatitude(), mLocation.getLongitude());

		PzLog.w("New location MyPositionOverlay: "
				+ mLocation.getLatitude() + "/" + mLocation.getLongitude() +
				" --> Converted:"+mConvertedLocation.x+"/"+mConvertedLocation.y);

		// When following, the map is recentered on the new position. animateTo() also stops
		// following if the position is off the map.
		if (mFollow) {
			mMapView.animateTo(mConvertedLocation.x, mConvertedLocation.y);
		}

		if (mMapView != null) {
			mMapView.setCurrentPosition((int) mConvertedLocation.x, (int) mConvertedLocation.y);
			mMapView.invalidate();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		return;
	}

	/**
	 * Evenement lors de l'activation d'un provider
	 */
	@Override
	public void onProviderEnabled(String provider) {
		return;
	}

	/**
	 * Evenement lors du changement d'état d'un provider
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		return;
	}

	/**
	 * Methode retournant l'etat de l'activation du suivi par GPS
	 */
	public boolean isLocationFollowEnabled() {
		return mFollow;
	}

	public void followLocation(boolean fl) {
		mFollow = fl;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

}
