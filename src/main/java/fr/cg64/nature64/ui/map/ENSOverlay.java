/*
 * Draws one ENS marker on the map and, when it is open, a callout bubble with the site's name and
 * city. It also decides, from taps in map coordinates, whether the overlay opens, closes or
 * reports a tap on the bubble. onDraw recomputes the hit rectangles for the current zoom before
 * drawing, and hasBeenClicked tests against the rectangles from the last draw, so a draw must come
 * before the first tap test. Bitmaps, paints and text offsets are static and shared by every
 * instance: they are loaded or measured once and resized on each draw.
 */
package fr.cg64.nature64.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzUI;

import fr.cg64.nature64.R;

public class ENSOverlay extends Overlay {
	
	/**
	 * Decoded by the first constructor call and reused by every later overlay.
	 */
	protected static Bitmap mBubble 					= null;
	protected static Bitmap mBubbleArrow 				= null;
	
	// TEXT OFFSETS
	private static int TOP_TEXT 						= -1;
	/**
	 * -1 means not yet measured; the first constructor converts all three from dp once for every
	 * instance.
	 */
	private static int TOP_CITY 						= -1;
	private static int LEFT 							= -1;
	
	// HITBOXS
	protected RectF mBubbleHitZone;

	// CONTEXT
	protected Context mContext;
	
	// BIND TO THE ENS
	protected MapENS mData;
	
	// Text
	private static int mTitlePaintSize;
	/**
	 * Static and rewritten by each constructor with the same dp conversion; onDraw divides them by
	 * the zoom level.
	 */
	private static int mDescriptionPaintSize;
	protected static Paint mTitlePaint 			= new Paint();
	protected static Paint mDescriptionPaint;

	
	static {
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setColor(Color.WHITE);
		mTitlePaint.setFakeBoldText(true);
		
		mDescriptionPaint = new Paint();
		mDescriptionPaint.setAntiAlias(true);
		mDescriptionPaint.setColor(Color.WHITE);
		mDescriptionPaint.setFakeBoldText(false);
		
	}

	public ENSOverlay(MapView parent, MapENS data, Bitmap closedMarker, Bitmap openMarker, OnOverlayClickListener listener) {
		super(parent, closedMarker, openMarker, listener);
		
		mTitlePaintSize = (int)PzUI.convertToPx(parent.getContext(), 14, TypedValue.COMPLEX_UNIT_DIP);
		mDescriptionPaintSize = (int)PzUI.convertToPx(parent.getContext(), 12, TypedValue.COMPLEX_UNIT_DIP);
		
		mData				= data;

		if (mBubble == null) 	this.mBubble = BitmapFactory.decodeResource(parent.getResources(), R.drawable.map_callout);
		if (mBubbleArrow == null) 	this.mBubbleArrow = BitmapFactory.decodeResource(parent.getResources(), R.drawable.map_callout_with_arrow);
		
		if(TOP_TEXT == -1) {
			TOP_TEXT = (int)PzUI.convertDpToPixel(20, parent.getContext());
			TOP_CITY = (int)PzUI.convertDpToPixel(30, parent.getContext());
			LEFT = (int)PzUI.convertDpToPixel(10, parent.getContext());
		}
	}

	@Override
	protected void computeHitZones(Canvas canvas, float zoomLevel) {
		// Each marker is anchored by its bottom centre on the location, and its sizes are divided
		// by zoomLevel, so at zoom 2 a 40-pixel-wide marker spans 20 map units.
		mClosedHitZone	= new RectF(
				(float)mData.location.x - ((mClosedMarker.getScaledWidth(canvas) / 2) / zoomLevel), 
				(float)mData.location.y - (mClosedMarker.getScaledHeight(canvas) / zoomLevel), 
				(float)mData.location.x + ((mClosedMarker.getScaledWidth(canvas) / 2) / zoomLevel), 
				(float)mData.location.y);
		
		mOpenedHitZone	= new RectF(
				(float)mData.location.x - ((mOpenMarker.getScaledWidth(canvas) / 2) / zoomLevel), 
				(float)mData.location.y - (mOpenMarker.getScaledHeight(canvas) / zoomLevel), 
				(float)mData.location.x + ((mOpenMarker.getScaledWidth(canvas) / 2) / zoomLevel), 
				(float)mData.location.y);
		
		// The bubble sits directly above the open marker, with its left edge pushed left by one
		// ninth of the bubble width.
		mBubbleHitZone = new RectF(mOpenedHitZone.left - ((mBubble.getScaledWidth(canvas) / 9) / zoomLevel), mOpenedHitZone.top - (mBubble.getScaledHeight(canvas) / zoomLevel), mOpenedHitZone.left - ((mBubble.getScaledWidth(canvas) / 9) / zoomLevel) + (mBubble.getScaledWidth(canvas) / zoomLevel), mOpenedHitZone.top);
	}

	/**
	 * The bubble is checked first and only while open, then the closed marker only while closed;
	 * any other tap, including one on the open marker itself, closes the overlay and returns
	 * false.
	 */
	@Override
	public boolean hasBeenClicked(float mapX, float mapY) {
		
		// LOOK IF THE BUBBLE HAS BEEN CLICKED
		if(mIsOpen && mBubbleHitZone.contains(mapX, mapY)) {
			// A bubble tap is reported to the listener and leaves the overlay open.
			mListener.onOverlayBubbleClickListener(this);
			PzLog.e("Click on bubble");
			mIsOpen = true;
			
			return true;
		}
		
		// ELSE LOOK IF THE POPUP HAS BEEN CLICKED
		if(!mIsOpen && mClosedHitZone.contains(mapX, mapY)) {
			PzLog.e("Item " + mData.name + " has been clicked (Closed)");
		
			mIsOpen = true;
			
			return true;
		}
		
		
		mIsOpen = false;
		
		return false;
	}
	
	public MapENS getENSData() {
		return mData;
	}
	
	private int maxCharacters = -1;
	@Override
	public void onDraw(Canvas canvas, float zoomLevel) {
		// Must run first, because both the drawing below and hasBeenClicked use the rectangles for
		// this zoom level.
		computeHitZones(canvas, zoomLevel);
		
		// The paints are shared, so each overlay resets the text size for its own zoom before
		// drawing.
		mTitlePaint.setTextSize(mTitlePaintSize / zoomLevel);
		mDescriptionPaint.setTextSize(mDescriptionPaintSize / zoomLevel);
		
		if(mIsOpen) {
			canvas.drawBitmap(mOpenMarker, null, mOpenedHitZone, poiPaint);
			
			/// DRAW BUBBLE AND NAME
			if(mData.status == MapENS.AVAILABLE) {
				// Only AVAILABLE sites get the bubble with an arrow.
				canvas.drawBitmap(mBubbleArrow, null, mBubbleHitZone, poiPaint);
			} else {
				canvas.drawBitmap(mBubble, null, mBubbleHitZone, poiPaint);
			}

			// breakText gives how many characters of the name fit in the bubble width less three
			// left margins.
			maxCharacters = mTitlePaint.breakText(mData.name, false, mBubbleHitZone.width() - (LEFT * 3) / zoomLevel, null);
			
			//Draw the Title of the POI
			if(mData.name.length() > maxCharacters) {
				// A 30-character name where 20 fit is cut to its first 17 characters, trimmed, and
				// followed by a space and three dots.
				canvas.drawText(mData.name.substring(0, maxCharacters - 3).trim() + " ...", mBubbleHitZone.left + (LEFT) / zoomLevel, mBubbleHitZone.top + (TOP_TEXT) / zoomLevel, mTitlePaint);
			} else {
				canvas.drawText(mData.name, mBubbleHitZone.left + (LEFT) / zoomLevel, mBubbleHitZone.top + (TOP_TEXT) / zoomLevel, mTitlePaint);
			}
			
			//Draw the city
			if(mData.city != null) {
				// The city goes lower, at the TOP_CITY offset, in the smaller description paint.
				canvas.drawText(mData.city, mBubbleHitZone.left + (LEFT) / zoomLevel, mBubbleHitZone.top + (TOP_CITY) / zoomLevel, mDescriptionPaint);
			}
			
			// Outline of the active hit rectangle, drawn only when mDrawHitZones is set.
			if(mDrawHitZones) {
				// DRAW HITZONES
				canvas.drawLine(mOpenedHitZone.left, mOpenedHitZone.top, mOpenedHitZone.right, mOpenedHitZone.top, poiPaint);		// top
				canvas.drawLine(mOpenedHitZone.left, mOpenedHitZone.top, mOpenedHitZone.left, mOpenedHitZone.bottom, poiPaint);		// left
				canvas.drawLine(mOpenedHitZone.left, mOpenedHitZone.bottom, mOpenedHitZone.right, mOpenedHitZone.bottom, poiPaint);	// bottom
				canvas.drawLine(mOpenedHitZone.right, mOpenedHitZone.bottom, mOpenedHitZone.right, mOpenedHitZone.top, poiPaint);		// right
			}
		} else {
			canvas.drawBitmap(mClosedMarker, null, mClosedHitZone, poiPaint);
			
			if(mDrawHitZones) {
				// DRAW HITZONES
				canvas.drawLine(mClosedHitZone.left, mClosedHitZone.top, mClosedHitZone.right, mClosedHitZone.top, poiPaint);		// top
				canvas.drawLine(mClosedHitZone.left, mClosedHitZone.top, mClosedHitZone.left, mClosedHitZone.bottom, poiPaint);		// left
				canvas.drawLine(mClosedHitZone.left, mClosedHitZone.bottom, mClosedHitZone.right, mClosedHitZone.bottom, poiPaint);	// bottom
				canvas.drawLine(mClosedHitZone.right, mClosedHitZone.bottom, mClosedHitZone.right, mClosedHitZone.top, poiPaint);		// right
			}
		}
	}
	
}
