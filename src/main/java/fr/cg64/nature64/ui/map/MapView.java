/*
 * Shows a map bitmap that the user can pan, fling and zoom, and draws point-of-interest overlays
 * and the user's GPS position on top of it. The view is placed through one Matrix built from the
 * scroll offsets and the scale. One-finger input goes to a GestureDetector (scroll, fling, tap),
 * and two-finger input goes to a pinch-distance ratio; each path clamps the scroll offsets to the
 * map bounds and then rebuilds the matrix. onDraw first applies any pending recentering (on the
 * user position or on a requested point), then advances the Scroller, then draws the map, the
 * overlays and the position marker. Taps are mapped back through the inverse matrix into map
 * pixels and tested against the overlays.
 */
package fr.cg64.nature64.ui.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.ralrilix.framework.utils.PzLog;
import com.ralrilix.framework.utils.PzUI;

import fr.cg64.nature64.R;

import java.util.ArrayList;

/**
 * Vue affichant une carte
 * 
 * Supporte le déplacement, la position GPS et le pincement
 * 
 */
@SuppressLint("WrongCall")
public class MapView extends View
		implements GestureDetector.OnGestureListener, ZoomButtonsController.OnZoomListener,
		GestureDetector.OnDoubleTapListener {

	/**
	 * These are static and not final, and centerMap rewrites them, so every MapView shares the
	 * bounds computed for the last map loaded without user centering.
	 */
	private static float MIN_ZOOM = 0.2f, MAX_ZOOM = 2.5f;
	private static float INIT_ZOOM = MIN_ZOOM;

	private static final float ZOOM_RATE = 0.1f;
	/**
	 * Added to or subtracted from the scale on each zoom-button press in onZoom, so it is an
	 * absolute step and not a multiplier.
	 */
	private static final float ZOOM_STEP = 0.25f;

	private ZoomButtonsController mZoomController;

	private Bitmap mMap;
	private float mAngle;

	private int mMapWidth, mMapHeight, mViewWidth, mViewHeight;
	private Scroller mScroller; // System scroller (onscroll)
	private GestureDetector mGestureDetector;
	/**
	 * View-pixel offset of the map origin; kept between viewWidth - (mapWidth + marginH) * scale
	 * and marginH * scale, and the same way vertically.
	 */
	private float mScrollX, mScrollY; // Position courante sur la carte
	private boolean mUserCentered; // Le point affiche est le pt central?
	private Matrix mMatrix; // Matrice de rotatino+homothetie+translations
	/**
	 * Pointer distance in view pixels; -1 means there is no previous sample, and it is reset on
	 * every single-pointer event.
	 */
	private float mPinchPrev, mPinchCur; // Pinch (2 fingers) id
	private int mMarginH, mMarginV; // Marge au bord de la carte
	private float mScale;

	private Paint mPoiPaint, mTextPaint;

	private int mCurrentX, mCurrentY;

	/**
	 * A public center request in map pixels, used once by updateCenter on the next onDraw, which
	 * then clears mCenterMap.
	 */
	public int mNewCenterX, mNewCenterY;
	public boolean mCenterMap = false;

	private MyPositionOverlay mMyPosition;
	private Bitmap mUserPositionBitmap;

	/**
	 * Set while setMap swaps bitmaps so that onDraw skips drawing in between.
	 */
	private boolean mViewBlocked = false;

	private Paint bitmapPaint;

	public Point mBulleInfoPoint;

	private Overlay.OnOverlayClickListener mOverlayListener;

	/**
	 * Holds the caller's list itself, and onSingleTapConfirmed reorders it in place.
	 */
	private ArrayList<Overlay> mPOIs = null;
	int step = 0;

	Path mPath;

	// Dernier point touché, en coordonnées carte
	private float centerX = 0.0f;
	private float centerY = 0.0f;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOverlayListener(Overlay.OnOverlayClickListener listener) {
		mOverlayListener = listener;
	}

	/**
	 * Permet de modifier le bitmap de la carte
	 * 
	 * @param newBitmap
	 *            le nouveau bitmap.
	 */
	public void setMap(Bitmap newBitmap) {
		// freeResources recycles the bitmap shown so far, so newBitmap must be a different,
		// non-null bitmap or it is recycled or dereferenced before use.
		mViewBlocked = true;
		freeResources();
		mMap = newBitmap;
		mMapWidth = mMap.getWidth();
		mMapHeight = mMap.getHeight();
		// The new zoom and center take effect on the next onDraw, because centerMap only raises
		// mCenterMap.
		if (!mUserCentered)
			centerMap();
		updateMatrix();
		mViewBlocked = false;
	}

	private void centerMap() {
		// Fit-width scale; needs an Activity context. Example: a 1080 px screen and a 2160 px map
		// give 0.5, so MIN_ZOOM becomes 0.3 and MAX_ZOOM 3.0.
		mScale = ((float) PzUI.getScreenWidth((Activity) getContext()) / mMapWidth);
		INIT_ZOOM = mScale;
		MIN_ZOOM = INIT_ZOOM * 0.6f;
		MAX_ZOOM = INIT_ZOOM * 6;
		mScale = INIT_ZOOM;

		mNewCenterX = mMapWidth / 2;
		mNewCenterY = mMapHeight / 2;
		mCenterMap = true;
	}

	public boolean isUserCentered() {
		return mUserCentered;
	}

	public void setUserCentered(boolean mode) {
		mUserCentered = mode;
		if (mode) {
			// Recenters at once on mCurrentX/mCurrentY; onDraw keeps recentering while the mode
			// stays on.
			updateCenter();
		}
	}

	public void setCurrentPosition(int x, int y) {
		// Map-pixel position; nothing is redrawn here.
		mCurrentX = x;
		mCurrentY = y;
	}

	public void setNewCenterPosition(int x, int y) {
		mCenterMap = true;
		mNewCenterX = x;
		mNewCenterY = y;
	}

	private void init() {
		// Init bitmap filter
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);

		// Init map scroll position
		mScrollX = 0f;
		mScrollY = 0f;
		mUserCentered = false;

		// Init map dimension properties
		mMatrix = new Matrix();
		mMarginH = 0;
		mMarginV = 0;
		// INIT_ZOOM is static, so a new view starts at whatever scale centerMap last stored.
		mScale = INIT_ZOOM;
		mPinchPrev = -1f;
		mPinchCur = -1f;
		mAngle = 0f;
		mMapWidth = 0;
		mMapHeight = 0;
		mCurrentX = 0;
		mCurrentY = 0;

		// Scroller pour le recentrage et les glissements
		mScroller = new Scroller(getContext());
		// Because this view also implements OnDoubleTapListener, the detector registers it for
		// double taps as well, which is what delivers onSingleTapConfirmed.
		mGestureDetector = new GestureDetector(this);

		// Zoom control elements
		mZoomController = new ZoomButtonsController(this);
		mZoomController.setAutoDismissed(true);
		mZoomController.setOnZoomListener(this);
		mZoomController.setZoomSpeed(25);
		mZoomController.setZoomInEnabled(mScale < MAX_ZOOM);
		mZoomController.setZoomOutEnabled(mScale > MIN_ZOOM);

		// For info marker rectangle
		mPoiPaint = new Paint();
		mPoiPaint.setDither(true);

		mTextPaint = new Paint();
		mTextPaint.setColor(Color.argb(255, 0, 0, 0));
		mTextPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(23);
		mTextPaint.setStrokeWidth(4);

		// The marker MyPositionOverlay draws at the converted GPS position.
		mUserPositionBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.pin_geoloc);
		mMyPosition = new MyPositionOverlay(this, this.getContext(),
				mUserPositionBitmap);
	}

	/**
	 * Permet de zoomer sur la carte
	 * 
	 * @param newScale
	 *            le nouveau zoom
	 */
	private void zoom(float newScale) {
		// Out-of-range scales are ignored, not clamped: onZoom clamps before calling, but a pinch
		// past a bound just leaves the scale unchanged.
		if (newScale >= MIN_ZOOM && newScale <= MAX_ZOOM) {
			float oldScale = mScale;
			float x = mScrollX;
			float y = mScrollY;
			final float viewWidth = mViewWidth;
			final float viewHeight = mViewHeight;

			// Keeps the map point under the view center fixed. Example: width 1000, x -200, scale
			// 1 to 2 gives x = (1000 - 1400 * 2) / 2 = -900, and the center point stays 700 in
			// both cases.
			x = (viewWidth + (2 * x - viewWidth) * (newScale / oldScale)) / 2;
			y = (viewHeight + (2 * y - viewHeight) * (newScale / oldScale)) / 2;

			mScrollX = (int) (Math.max(viewWidth - (mMapWidth + mMarginH)
					* newScale, Math.min(mMarginH * newScale, x)));
			mScrollY = (int) (Math.max(viewHeight - (mMapHeight + mMarginV)
					* newScale, Math.min(mMarginV * newScale, y)));

			mZoomController.setZoomOutEnabled(newScale > MIN_ZOOM);
			mZoomController.setZoomInEnabled(newScale < MAX_ZOOM);

			mScale = newScale;
			updateMatrix();
			invalidate();
		}
	}

	/**
	 * Mise à jour de la matrice de transformation de la carte
	 */
	private void updateMatrix() {
		mMatrix.reset();
		// preTranslate then preScale gives T·S, so a map point p lands at p * scale + translation.
		mMatrix.preTranslate(getXTranslation(), getYTranslation());
		mMatrix.preScale(mScale, mScale);
	}

	private float getXTranslation() {
		// When the scaled map plus margins fits inside the view, it is centered and mScrollX is
		// ignored. Example: view 1000, map 1000 at 0.6 gives (1000 - 600) / 2 = 200.
		float widthScale = (mMapWidth + 2 * mMarginH) * mScale;
		return widthScale > mViewWidth ? mScrollX
				: (mViewWidth - (mMapWidth * mScale)) / 2;
	}

	private float getYTranslation() {
		float heightScale = (mMapHeight + 2 * mMarginV) * mScale;
		return heightScale > mViewHeight ? mScrollY
				: (mViewHeight - (mMapHeight * mScale)) / 2;
	}

	private void updateMargin() {
		// Rotates the half-size corner vector by mAngle, folded into the range handled by the sign
		// flip. At angle 0, x2 = W/2 and y2 = H/2, so both margins are 0.
		int x = -mMapWidth / 2;
		int y = -mMapHeight / 2;
		double a = mAngle;
		short sign = 1;
		if (a <= 180.0) {
			if (a > 90.0)
				a = 180 - a;
			sign = -1;
		} else if (a <= 360.0) {
			if (a > 270.0)
				a = 540 - a;
		}
		a = Math.toRadians(-a);
		int y2 = sign * (int) (-x * Math.sin(a) + y * Math.cos(a));
		int x2 = sign * (int) (x * Math.cos(a) - y * Math.sin(a));
		mMarginH = x + x2;
		mMarginV = y + y2;
	}

	private void updateCenter() {
		float[] oldCoord = new float[0];
		// Records the map point at the view center before the matrix changes, so that point stays
		// centered when no other target applies.
		if (!mUserCentered)
			oldCoord = screenToMapCoordinates(mViewWidth / 2, mViewHeight / 2);

		updateMargin();
		updateMatrix();

		float[] newCoord = screenToMapCoordinates(mViewWidth / 2, mViewHeight / 2);
		float[] temp = new float[4];

		// Picks the target in order: the user position, then a pending center request (cleared
		// here), then the old center.
		if (mUserCentered) {
			temp[0] = mCurrentX;
			temp[1] = mCurrentY;
		} else {
			if (mCenterMap) {
				temp[0] = mNewCenterX;
				temp[1] = mNewCenterY;
				mCenterMap = false;
			} else {
				temp[0] = oldCoord[0];
				temp[1] = oldCoord[1];
			}
		}
		temp[2] = newCoord[0];
		temp[3] = newCoord[1];
		// Rotates the target and the current center together, so their difference is measured in
		// the rotated frame; at angle 0 this is the identity.
		Matrix m = new Matrix();
		m.preRotate(mAngle);
		m.mapPoints(temp);


		// Shifts by the target-to-center gap in view pixels. Example: target 800, center 500,
		// scale 0.5 gives mScrollX -= 150.
		mScrollX += (-temp[0] + temp[2]) * mScale;
		mScrollY += (-temp[1] + temp[3]) * mScale;

		float x = mViewWidth - (mMapWidth + mMarginH) * mScale;
		float y = (mMarginH * mScale);
		mScrollX = Math.max(x, Math.min(y, mScrollX));

		x = mViewHeight - (mMapHeight + mMarginV) * mScale;
		y = mMarginV * mScale;
		mScrollY = Math.max(x, Math.min(y, mScrollY));

		updateMatrix();
	}

	private float[] screenToMapCoordinates(float screenX, float screenY) {
		float[] coordinatesSystem = { screenX, screenY };
		Matrix inverse = new Matrix();
		// The result is clamped to the map rectangle, so points outside the map report the nearest
		// edge.
		mMatrix.invert(inverse);
		inverse.mapPoints(coordinatesSystem);
		coordinatesSystem[0] = Math.max(0, Math.min(mMapWidth,
				coordinatesSystem[0]));
		coordinatesSystem[1] = Math.max(0, Math.min(mMapHeight,
				coordinatesSystem[1]));
		return coordinatesSystem;
	}

	private boolean onMultiTouchEvent(MotionEvent event) {
		// The first two-finger event has no previous distance, so its ratio is 1 and the zoom does
		// not change.
		mPinchCur = (float) Math.sqrt(Math.pow(event.getX(1) - event.getX(0),
				2.0) + Math.pow(event.getY(1) - event.getY(0), 2.0));
		float ratio = 1f; // Ratio d'agrandissment
		if (mPinchPrev != -1)
			ratio = mPinchCur / mPinchPrev;
		zoom(this.mScale * ratio);
		mPinchPrev = mPinchCur;

		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mZoomController.setVisible(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero until the first layout, so centering and clamping before then use a zero-sized
		// view.
		mViewWidth = this.getWidth();
		mViewHeight = this.getHeight();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!mViewBlocked && mMap != null) {
			if (!mMap.isRecycled()) {
				int saveCount = canvas.save();
 
				if (mUserCentered || mCenterMap) {
					updateCenter();
					// Replaces any running fling with a zero-distance scroll from the recentered
					// offsets, so the lines below keep that position.
					mScroller.startScroll((int) mScrollX, (int) mScrollY, 0, 0);
				}
				// While a fling runs, this adopts its position and asks for another frame.
				if (mScroller.computeScrollOffset()) {
					mScrollX = mScroller.getCurrX();
					mScrollY = mScroller.getCurrY();
					updateMatrix();
					invalidate();
				}

				// Everything drawn after this is in map pixels.
				canvas.concat(mMatrix);

				// Affichage de l'image de fond ("carte")
				if (!mViewBlocked && mMap != null && !mMap.isRecycled()) {
					canvas.drawBitmap(mMap, 0, 0, bitmapPaint);
				}

				// Dessin des pois
				if (mPOIs != null) {
					for (int i = 0; i < mPOIs.size(); i++) {
						// Draw order follows list order, so later overlays appear above earlier
						// ones.
						mPOIs.get(i).onDraw(canvas, mScale);
					}
				}

				// Dessin de la position de l'utilisateur
				if (mMyPosition.isMyLocationEnabled()) {
					mMyPosition.onDraw(canvas, mScale);
				}

				canvas.restoreToCount(saveCount);
				
			}
		}
		
	}

	// Listener public

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Records the map point of every touch event, before either the gesture or the pinch path
		// handles it.
		float[] pos = screenToMapCoordinates(event.getX(), event.getY());
		centerX = pos[0];
		centerY = pos[1];

		boolean eventAction;
		if (event.getPointerCount() == 1) {
			mPinchPrev = -1f;
			eventAction = mGestureDetector.onTouchEvent(event);
		} else {
			// Multi-pointer events never reach the GestureDetector.
			eventAction = this.onMultiTouchEvent(event);
		}
		return eventAction;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		if (mScroller.computeScrollOffset()) {
			// A finger down stops any fling in progress.
			mScroller.abortAnimation();
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The fling bounds match the scroll clamps; onDraw reads the animated position.
		mScroller.fling((int) mScrollX, (int) mScrollY, (int) velocityX,
				(int) velocityY,
				(int) (mViewWidth - (mMapWidth + mMarginH) * mScale),
				(int) (mMarginH * mScale),
				(int) (mViewHeight - (mMapHeight + mMarginV) * mScale),
				(int) (mMarginV * mScale));
		updateMatrix();
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		return;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The distances are previous minus current position, so subtracting them moves the map
		// with the finger.
		mScrollX -= distanceX;
		mScrollY -= distanceY;
		float x = mViewWidth - (mMapWidth + mMarginH) * mScale;
		float y = mMarginH * mScale;
		mScrollX = Math.max(x, Math.min(y, mScrollX));
		x = mViewHeight - (mMapHeight + mMarginV) * mScale;
		y = mMarginV * mScale;
		mScrollY = Math.max(x, Math.min(y, mScrollY));
		updateMatrix();
		invalidate();
		// A manual drag ends both user centering and location following.
		mUserCentered = false;
		mMyPosition.followLocation(false);

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		return;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		return;
	}

	@Override
	public void onZoom(boolean zoomIn) {
		float newScale;
		if (zoomIn) {
			newScale = mScale + ZOOM_STEP;
		} else {
			newScale = mScale - ZOOM_STEP;
		}
		// Example: scale 2.4 with MAX_ZOOM 2.5 gives 2.65, clamped to 2.5.
		newScale = Math.max(Math.min(MAX_ZOOM, newScale), MIN_ZOOM);
		zoom(newScale);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;

	}

	/**
	 * Gestion du clic sur un POI Donnee clicEvent le MotionEvent
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		float[] pos = screenToMapCoordinates(e.getX(), e.getY());
		PzLog.e("Click: "+pos[0]+"/"+pos[1]);

		int idx = -1;
		boolean clicked = false;
		// Verifie les POIs dans le sens inverse de leur ajout, afin de gerer le
		// fait d'avoir un POI ouvert dans un autre
		if (mPOIs != null) {
			// Scans from last to first, so the topmost overlay wins; every overlay scanned except
			// the hit one is closed.
			for (int i = mPOIs.size() - 1; i >= 0; i--) {
				if (!clicked) {
					if (mPOIs.get(i).hasBeenClicked(pos[0], pos[1])) {
						clicked = true;
						idx = i;
					} else {
						mPOIs.get(i).mIsOpen = false;

					}					
				} else {
					mPOIs.get(i).mIsOpen = false;
				}

			}
			if (idx != -1) {
				// Met le POI sur lequel on a clique en dernier dans la liste,
				// ce qui fera qu'il sera dessine plus tard,
				// et donc au dessus
				mPOIs.add(mPOIs.remove(idx));
			}
		}

		// A tap that hits no overlay notifies the listener with null.
		if (!clicked) {
			if (mOverlayListener != null)
				mOverlayListener.onOverlayClickListener(null);
		}

		invalidate();
		return true;
	}

	public void freeResources() {
		if (mMap != null) {
			// Recycles the bitmap so onDraw skips it until setMap supplies another; System.gc only
			// requests a collection.
			mMap.recycle();
			mMap = null;
		}
		System.gc();
	}

	public void setPOIs(ArrayList<Overlay> markersList) {
		mPOIs = markersList;
		invalidate();
	}

	public void animateTo(double cx, double cy) {
		// Bounds are inclusive. updateCenter targets this position only while user centering is
		// on; otherwise it keeps the current center.
		if (coordInMap((int) cx, (int) cy)) {
			setCurrentPosition((int) cx, (int) cy);
			updateCenter();
		} else {
			mMyPosition.followLocation(false);
			mUserCentered = false;
		}
	}

	public void followLocation() {
		if (mMyPosition != null) {
			// True only when a last known location exists, and in that case onLocationChanged has
			// already set mCurrentX/mCurrentY for the check below.
			if (mMyPosition.enableMyLocation()) {
				mMyPosition.followLocation(true);
				if (!userInMap()) {
					mUserCentered = false;
					Toast.makeText(getContext(), R.string.ens_map_outofmap,
							Toast.LENGTH_SHORT).show();
				} else {
					mUserCentered = true;
				}
			}
		}
	}

	public boolean coordInMap(int cx, int cy) {
		return (cx >= 0 && cx <= mMapWidth && cy >= 0 && cy <= mMapHeight);
	}

	public boolean userInMap() {
		return (mCurrentX >= 0 && mCurrentX <= mMapWidth && mCurrentY >= 0 && mCurrentY <= mMapHeight);
	}

	public void disableLocation() {
		if (mMyPosition != null)
			mMyPosition.disableMyLocation();
	}

	public void enableLocation() {
		if (mMyPosition != null)
			mMyPosition.enableMyLocation();
	}
}
