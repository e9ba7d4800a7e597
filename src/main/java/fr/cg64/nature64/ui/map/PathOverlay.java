/*
 * Draws a route on the map as red line segments joining the POI's path locations in order. It has
 * no markers and no hit zones, so computeHitZones does nothing and hasBeenClicked always returns
 * false.
 */
package fr.cg64.nature64.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.ralrilix.framework.math.PointD;
import com.ralrilix.framework.utils.PzLog;

import java.util.ArrayList;

public class PathOverlay extends Overlay {

    protected static Paint mTitlePaint = new Paint();
    /**
     * Serves as the stroke paint for the path segments, 3 units wide in stroke style.
     */
    protected static Paint mDescriptionPaint;

    private static int mTitlePaintSize = 24;
    private static int mDescriptionPaintSize = 20;

    static {
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setColor(Color.WHITE);
        mTitlePaint.setFakeBoldText(true);

        mDescriptionPaint = new Paint();
        mDescriptionPaint.setAntiAlias(true);
        mDescriptionPaint.setColor(Color.RED);
        mDescriptionPaint.setFakeBoldText(false);
        mDescriptionPaint.setStrokeWidth(3f);
        mDescriptionPaint.setStyle(Style.STROKE);
    }

    protected MapPOI mData;

    protected Context mContext;

    private ArrayList<PointD> mPathLocations;

    public PathOverlay(MapView mapView, MapPOI data, final OnOverlayClickListener listener) {
        // No marker bitmaps are passed, since only the path is drawn.
        super(mapView, null, null, listener);
        mData = data;
        // Holds the POI's own list object, so each frame draws whatever that list contains at that
        // time.
        mPathLocations = mData.pathLocations;
    }

    @Override
    protected void computeHitZones(Canvas canvas, float scale) {

    }

    public boolean hasBeenClicked(float x, float y) {
        return false;
    }

    public MapPOI getPOIData() {
        return mData;
    }

    @Override
    public void onDraw(Canvas canvas, float scale) {
        computeHitZones(canvas, scale);
        mTitlePaint.setTextSize(mTitlePaintSize / scale);
        mDescriptionPaint.setTextSize(mDescriptionPaintSize / scale);

        int count = mPathLocations.size();

        // n points give n - 1 segments, so fewer than two points draw nothing.
        for (int i = 0; i < count - 1; i++) {
            PointD a = mPathLocations.get(i);
            PointD b = mPathLocations.get(i + 1);

            canvas.drawLine((float) a.x, (float) a.y, (float) b.x, (float) b.y, mDescriptionPaint);
        }
        PzLog.w("Draw path: " + count + " positions");
    }
}
