package fr.cg64.nature64.ui.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Classe permettant l'affichage de POIs sur une carte (MapView)
 *
 *
 */
public abstract class Overlay {

	/**
	 * Image du POI ouvert
	 */
	protected Bitmap mOpenMarker;

	/**
	 * Image du POI ferme
	 */
	protected Bitmap mClosedMarker;

	/**
	 * Vue utilisee pour la cartographie a afficher
	 */
	protected MapView mMapView;

	/**
	 * Peinture pour le dessin de l'image
	 */
	protected static Paint poiPaint = null;

	/**
	 * Ouvert ou ferme
	 */
	protected boolean mIsOpen = false;

	/**
	 * Rectangle de la zone "clickable" pour un POI ferme
	 */
	protected RectF mClosedHitZone;

	/**
	 * Rectangle de la zone "clickable" pour un POI ouvert
	 */
	protected RectF mOpenedHitZone;

	/**
	 * Dessiner les zones clickables (debug)
	 */
	protected boolean mDrawHitZones = false;

	/**
	 * Listener sur le clic d'un POI
	 */
	protected OnOverlayClickListener mListener;

	/**
	 * poiPaint is static: the first constructed overlay creates it, and all overlays share it.
	 */
	public Overlay(MapView mapView, Bitmap closedMarker, Bitmap openMarker,
			OnOverlayClickListener listener) {
		mMapView = mapView;
		mClosedMarker = closedMarker;
		mOpenMarker = openMarker;
		mListener = listener;

		if (poiPaint == null) {
			poiPaint = new Paint();
			poiPaint.setColor(Color.WHITE);
			poiPaint.setAntiAlias(true);
			poiPaint.setDither(true);
			poiPaint.setFilterBitmap(true);
		}
	}

	/**
	 * Interface du listener du clic sur un marker/POI
	 *
	 *
	 */
	public interface OnOverlayClickListener {
		
		/**
		 * Called by MapView with null when a tap hits no POI.
		 */
		public void onOverlayClickListener(Overlay item);
		
		void onOverlayBubbleClickListener(Overlay item);
	}

	/**
	 * Permet d'executer l'event d'affichage
	 *
	 * @param canvas
	 *            canvas
	 * @param scale
	 *            scale du canvas
	 */
	public void onDraw(Canvas canvas, float scale) {
		// Hit zones depend on scale, so they are recomputed on every draw. hasBeenClicked()
		// implementations see the zones from the last frame.
		computeHitZones(canvas, scale);
		if (mIsOpen) {
			// On affiche l'image ouverte
			canvas.drawBitmap(mOpenMarker, null, mOpenedHitZone, poiPaint);
			// Outlines the hit zone with the marker paint, for debugging.
			if (mDrawHitZones) {
				canvas.drawLine(mOpenedHitZone.left, mOpenedHitZone.top,
						mOpenedHitZone.right, mOpenedHitZone.top, poiPaint);
				canvas.drawLine(mOpenedHitZone.left, mOpenedHitZone.top,
						mOpenedHitZone.left, mOpenedHitZone.bottom, poiPaint);
				canvas.drawLine(mOpenedHitZone.left, mOpenedHitZone.bottom,
						mOpenedHitZone.right, mOpenedHitZone.bottom, poiPaint);
				canvas.drawLine(mOpenedHitZone.right, mOpenedHitZone.bottom,
						mOpenedHitZone.right, mOpenedHitZone.top, poiPaint);
			}
		} else {
			// On affiche l'image fermee
			canvas.drawBitmap(mClosedMarker, null, mClosedHitZone, poiPaint);
			if (mDrawHitZones) {
				canvas.drawLine(mClosedHitZone.left, mClosedHitZone.top,
						mClosedHitZone.right, mClosedHitZone.top, poiPaint);
				canvas.drawLine(mClosedHitZone.left, mClosedHitZone.top,
						mClosedHitZone.left, mClosedHitZone.bottom, poiPaint);
				canvas.drawLine(mClosedHitZone.left, mClosedHitZone.bottom,
						mClosedHitZone.right, mClosedHitZone.bottom, poiPaint);
				canvas.drawLine(mClosedHitZone.right, mClosedHitZone.bottom,
						mClosedHitZone.right, mClosedHitZone.top, poiPaint);
			}
		}
	}

	/**
	 * Définit les zones de clic quelque soit l'état de la bulle
	 *
	 * @param canvas
	 * @param scale
	 */
	protected abstract void computeHitZones(Canvas canvas, float scale);

	/**
	 * Indique si le point (cx, cy) de la carte touche le POI
	 *
	 * @param cx
	 * @param cy
	 * @return
	 */
	public abstract boolean hasBeenClicked(float cx, float cy);
}
