/*
 * Draws a point of interest on the map as a marker that opens into a callout bubble showing its
 * name on up to two lines, and decides how taps change that open state. onDraw sizes the text for
 * the current scale, then calls computeHitZones, which rebuilds the marker and bubble rectangles
 * around the location and wraps the name through splitText. Drawing uses those rectangles as
 * destination bounds, and hasBeenClicked tests taps against the rectangles from the last frame
 * drawn. Bubble bitmaps and text offsets are static and shared by every instance.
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

import java.util.ArrayList;
import java.util.List;

public class POIOverlay extends Overlay {
    /**
     * Decoded by the first instance that finds them null, then reused by all later ones.
     */
    protected static Bitmap mBubble = null;
    protected static Bitmap mBubbleArrow = null;
    /**
     * Static, yet decoded again by every constructor, so all instances draw the bitmap decoded
     * most recently.
     */
    private static Bitmap mOriginalMarker;

    protected static Paint mTitlePaint = new Paint();
    protected static Paint mDescriptionPaint;

    /**
     * -1 means not yet computed; the first constructor converts them from dp with its context.
     * TOP_TEXT and TOP_TEXT_2 are the baselines of the first and second line below the bubble top,
     * and LEFT is the text inset.
     */
    private static int TOP_TEXT = -1;
    private static int TOP_TEXT_2 = -1;
    private static int LEFT = -1;

    /**
     * Pixel sizes at scale 1, rewritten by every constructor; onDraw divides them by the scale.
     */
    private static int mTitlePaintSize;
    private static int mDescriptionPaintSize;

    static {
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setColor(Color.WHITE);
        mTitlePaint.setFakeBoldText(true);

        mDescriptionPaint = new Paint();
        mDescriptionPaint.setAntiAlias(true);
        mDescriptionPaint.setColor(Color.WHITE);
        mDescriptionPaint.setFakeBoldText(false);
    }

    protected MapPOI mData;

    protected RectF mBubbleHitZone;

    protected Context mContext;

    /**
     * Filled on the first computeHitZones call and kept after that, so a later scale change does
     * not rewrap the name.
     */
    private List<String> lines = null;

    public POIOverlay(MapView mapView, MapPOI data, Bitmap closedMarker, Bitmap openedMarker, final OnOverlayClickListener listener) {
        super(mapView, closedMarker, openedMarker, listener);

        mTitlePaintSize = (int) PzUI.convertToPx(mapView.getContext(), 14, TypedValue.COMPLEX_UNIT_DIP);
        mDescriptionPaintSize = (int) PzUI.convertToPx(mapView.getContext(), 12, TypedValue.COMPLEX_UNIT_DIP);

        mData = data;

        if (mBubble == null)
            mBubble = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.map_callout);
        if (mBubbleArrow == null) {
            mBubbleArrow = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.map_callout_with_arrow);
        }

        // Show original poi with different marker
        mOriginalMarker = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.overlay_featured_poi);

        if (TOP_TEXT == -1) {
            TOP_TEXT = (int) PzUI.convertDpToPixel(20, mapView.getContext());
            TOP_TEXT_2 = (int) PzUI.convertDpToPixel(35, mapView.getContext());
            LEFT = (int) PzUI.convertDpToPixel(10, mapView.getContext());
        }

    }

    @Override
    protected void computeHitZones(Canvas canvas, float scale) {
        // Both marker zones are centred on the location and sized from the bitmaps' scaled
        // dimensions, without dividing by the map scale.
        mClosedHitZone = new RectF((float) mData.location.x - mClosedMarker.getScaledWidth(canvas) / 2,
                (float) mData.location.y - mClosedMarker.getScaledHeight(canvas) / 2,
                (float) mData.location.x + mClosedMarker.getScaledWidth(canvas) / 2,
                (float) mData.location.y + mClosedMarker.getScaledHeight(canvas) / 2);
        mOpenedHitZone = new RectF((float) mData.location.x - mOpenMarker.getScaledWidth(canvas) / 2,
                (float) mData.location.y - mOpenMarker.getScaledHeight(canvas) / 2,
                (float) mData.location.x + mOpenMarker.getScaledWidth(canvas) / 2,
                (float) mData.location.y + mOpenMarker.getScaledHeight(canvas) / 2);
        // The bubble is divided by the map scale. Its left edge sits half a marker plus a twelfth
        // of a bubble left of the location. It spans from one bubble height above the opened
        // marker's top to a fifth of a bubble height below it. Example at scale 2 with a 40 px
        // marker and a 240 by 100 bubble: left is x - 10 - 10, width 120, height 50 + 10 = 60.
        mBubbleHitZone = new RectF((float) mData.location.x - (mOpenMarker.getScaledWidth(canvas) / 2 / scale) - (mBubble.getScaledWidth(canvas) / 12 / scale), mOpenedHitZone.top
                - mBubble.getScaledHeight(canvas) / scale, (float) mData.location.x - (mOpenMarker.getScaledWidth(canvas) / 2 / scale) - (mBubble.getScaledWidth(canvas) / 12 / scale)
                + mBubble.getScaledWidth(canvas) / scale, mOpenedHitZone.top + mBubble.getScaledHeight(canvas) / 5 / scale);

        if (lines == null) {
            // Three insets are kept free across the width. The wrap measures with the title paint,
            // which onDraw has already sized for this frame.
            lines = splitText(mData.name, mBubbleHitZone.width() - LEFT * 3 / scale);

        }
    }

    /**
     * A tap in the bubble of an open POI whose isENSPOI() is true notifies the listener and keeps
     * it open. A tap in the closed marker of a closed POI opens it. Any other tap closes it and
     * returns false, including a tap on the open marker outside the bubble, or on the bubble of a
     * POI that is not ENS.
     */
    public boolean hasBeenClicked(float x, float y) {
        if (mIsOpen && mBubbleHitZone.contains(x, y) && mData.isENSPOI()) {
            mListener.onOverlayBubbleClickListener(this);
            PzLog.e("Click on bubble");
            mIsOpen = true;
            return true;
        } else if (!mIsOpen && mClosedHitZone.contains(x, y)) {
            PzLog.e("Item " + mData.name + " has been clicked (Closed)");
            mIsOpen = true;
            return true;
        } else {
            mIsOpen = false;
            return false;
        }
    }

    public MapPOI getPOIData() {
        return mData;
    }

    @Override
    public void onDraw(Canvas canvas, float scale) {
        mTitlePaint.setTextSize(mTitlePaintSize / scale);
        mDescriptionPaint.setTextSize(mDescriptionPaintSize / scale);
        // Zones are rebuilt every frame because the bubble size depends on the current scale. The
        // name is wrapped there, so the title size above must be set first.
        computeHitZones(canvas, scale);
        if (mIsOpen) {
            canvas.drawBitmap(mOpenMarker, null, mOpenedHitZone, poiPaint);
            // The arrow bubble marks POIs whose bubble reacts to taps in hasBeenClicked.
            canvas.drawBitmap((mData.isENSPOI() ? mBubbleArrow : mBubble), null, mBubbleHitZone, poiPaint);
            if (lines != null) {
                // Only the first two wrapped lines are drawn; any further lines are dropped.
                if (lines.size() > 0) {
                    canvas.drawText(lines.get(0), mBubbleHitZone.left + LEFT / scale, mBubbleHitZone.top + TOP_TEXT / scale, mTitlePaint);
                }
                if (lines.size() > 1) {
                    canvas.drawText(lines.get(1), mBubbleHitZone.left + LEFT / scale, mBubbleHitZone.top + TOP_TEXT_2 / scale, mTitlePaint);
                }
            }

            if (mDrawHitZones) {
                canvas.drawLine(mOpenedHitZone.left, mOpenedHitZone.top, mOpenedHitZone.right, mOpenedHitZone.top, poiPaint);
                canvas.drawLine(mOpenedHitZone.left, mOpenedHitZone.top, mOpenedHitZone.left, mOpenedHitZone.bottom, poiPaint);
                canvas.drawLine(mOpenedHitZone.left, mOpenedHitZone.bottom, mOpenedHitZone.right, mOpenedHitZone.bottom, poiPaint);
                canvas.drawLine(mOpenedHitZone.right, mOpenedHitZone.bottom, mOpenedHitZone.right, mOpenedHitZone.top, poiPaint);
            }
        } else {
            canvas.drawBitmap(mClosedMarker, null, mClosedHitZone, poiPaint);
            if (mDrawHitZones) {
                canvas.drawLine(mClosedHitZone.left, mClosedHitZone.top, mClosedHitZone.right, mClosedHitZone.top, poiPaint);
                canvas.drawLine(mClosedHitZone.left, mClosedHitZone.top, mClosedHitZone.left, mClosedHitZone.bottom, poiPaint);
                canvas.drawLine(mClosedHitZone.left, mClosedHitZone.bottom, mClosedHitZone.right, mClosedHitZone.bottom, poiPaint);
                canvas.drawLine(mClosedHitZone.right, mClosedHitZone.bottom, mClosedHitZone.right, mClosedHitZone.top, poiPaint);
            }
        }

        // Drawn over the opened zone whether the POI is open or closed, on top of the marker.
        if (mData.isOriginal) {
            canvas.drawBitmap(mOriginalMarker, null, mOpenedHitZone, poiPaint);
        }
    }

    /**
     * Wraps text at spaces, with one character limit for every line. breakText sets that limit on
     * the whole text from its start. Each pass scans up to the limit and remembers the last space.
     * If the string ends first, the rest becomes the line; otherwise the line ends at that space.
     * The next line starts one past the break. Example with limit 5 on "ab cd ef": the first pass
     * finds a space at 2 and yields "ab"; the second starts at 3, reaches the end and yields "cd
     * ef". Empty text gives an empty list.
     */
    private List<String> splitText(String baseText, float maxWidth) {

        final int charLimit = mTitlePaint.breakText(baseText, false, maxWidth, null);

        int startIndex = 0;
        List<String> lines = new ArrayList<String>();
        final char[] chars = baseText.toCharArray();

        int count;
        int lastSpace;
        int endIndex;
        boolean endOfString = false;

        while (startIndex < chars.length) {
            count = 0;
            lastSpace = 0;

            while (count < charLimit) {
                if (chars[count + startIndex] == ' ') {
                    lastSpace = count;
                }
                count++;

                if (count + startIndex == baseText.length()) {
                    endOfString = true;
                    break;
                }
            }

            if (endOfString) {
                endIndex = baseText.length();
            } else {
                endIndex = lastSpace > 0 ? startIndex + lastSpace : startIndex + count;

            }

            lines.add(baseText.substring(startIndex, endIndex));

            startIndex = endIndex + 1;

        }

        return lines;
    }

}
