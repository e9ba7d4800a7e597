/*
 * Draws one wedge-shaped section of a rotating selection wheel and turns touches inside that wedge
 * into clicks and scrolls. On the first draw, onDraw derives a bottom-center pivot and the bitmap
 * placement from the view size. Every draw rotates by angle plus offset around that pivot, and
 * computeMaskValues rotates a triangle from the pivot to the wedge's top corners the same way;
 * onTouchEvent and onDown use that triangle as the hit area. Taps reach the listener through
 * onSingleTapUp, while horizontal drags go, divided by four, to the listener cast to
 * SelectionWheel. The two wedge bitmaps are static, decoded once and shared by every instance.
 */
package fr.cg64.nature64.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ralrilix.framework.math.PzMath;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;

/*
 *  TODO: Un sacré bordel.
 * 
 * Il faudrait faire 3 classes: une classe de base abstraite, une classe qui gère les triggers et une classe qui gère les toggles.
 */

public class SelectionWheelButton extends ImageButton implements
        View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Identifier from the first constructor, also stored as the view tag; the other constructors
     * leave it at zero.
     */
    protected int id;

    protected Paint p;

    /**
     * Static and decoded only while still null, so the first init call loads both wedge images for
     * all instances.
     */
    protected static Bitmap selectedBitmap = null;

    protected static Bitmap bitmap = null;

    /**
     * Rotation pivot, set on the first draw to the horizontal middle and bottom edge of the view;
     * -1 until then.
     */
    protected float centerX, centerY;

    /**
     * Rotation in degrees written by setOffset; onDraw and computeMaskValues always add it to
     * offset, so both shift the wedge the same way.
     */
    protected float angle;

    protected float offset;

    /**
     * Top edge of the wedge bitmap; the value -1 marks the layout as not yet computed, and setItem
     * resets it to force a recompute.
     */
    protected float topOffset;

    /**
     * Holds the full scaled width of the wedge bitmap, which is the distance between the hit
     * triangle's two top corners.
     */
    protected float quarterWidth;

    protected float leftOffset;

    /**
     * onTouchEvent, onDown, onClick and onSingleTapUp all read item.name, and the first layout
     * reads item.icon, so a null item fails there.
     */
    protected WheelItem item;

    protected GestureDetector mGestureDetector;

    protected SelectionWheelButtonListener listener;

    /**
     * Icon placement: 25 px below the wedge top, centered horizontally on the pivot.
     */
    protected float iconTopOffset;

    protected float iconLeftOffset;

    protected Paint hitPaint;

    /**
     * When false, only the icon is hidden; hit-testing and listener calls still run.
     */
    protected boolean enable;

    /**
     * Main constructor: gives the section its id, starting rotation, item and listener. The other
     * constructors leave item and listener null, so setItem must run before any draw or touch.
     */
    public SelectionWheelButton(int ID, Context context, float offset,
            WheelItem item, SelectionWheelButtonListener listener) {
        super(context);

        this.listener = null;
        this.centerX = -1.0f;
        this.centerY = -1.0f;
        this.angle = 0.0f;
        this.offset = 0.0f;
        this.topOffset = -1.0f;
        this.leftOffset = -1.0f;

        this.iconTopOffset = -1.0f;
        this.iconLeftOffset = -1.0f;

        this.id = ID;

        this.setTag(id);
        this.offset = offset;
        this.item = item;
        this.listener = listener;

        init();
    }

    public SelectionWheelButton(Context context) {
        super(context);
        this.listener = null;
        this.centerX = -1.0f;
        this.centerY = -1.0f;
        this.angle = 0.0f;
        this.offset = 0.0f;
        this.topOffset = -1.0f;
        this.leftOffset = -1.0f;

        this.iconTopOffset = -1.0f;
        this.iconLeftOffset = -1.0f;
        init();
    }

    public SelectionWheelButton(Context context, float offset) {
        super(context);
        this.listener = null;
        this.centerX = -1.0f;
        this.centerY = -1.0f;
        this.angle = 0.0f;
        this.offset = 0.0f;
        this.topOffset = -1.0f;
        this.leftOffset = -1.0f;

        this.iconTopOffset = -1.0f;
        this.iconLeftOffset = -1.0f;
        this.offset = offset;
        init();
    }

    public SelectionWheelButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listener = null;
        this.centerX = -1.0f;
        this.centerY = -1.0f;
        this.angle = 0.0f;
        this.offset = 0.0f;
        this.topOffset = -1.0f;
        this.leftOffset = -1.0f;

        this.iconTopOffset = -1.0f;
        this.iconLeftOffset = -1.0f;
        init();
    }

    public int getID() {
        return id;
    }

    /**
     * Lowers offset, and Canvas.rotate treats positive degrees as clockwise, so a positive value
     * turns the wedge counter-clockwise; increment(5) on an offset of 45 gives 40.
     */
    public void increment(float offset) {
        this.offset -= offset;
        invalidate();
    }

    /**
     * Builds the hit triangle: p1 is the pivot, and p2 and p3 are the top-left and top-right
     * corners of the wedge bitmap, rotated around the pivot by angle plus offset to match onDraw.
     * Example: pivot (100,300), leftOffset 50, topOffset 150 and width 100 give p2 (50,150) and p3
     * (150,150) before rotation.
     */
    protected void computeMaskValues() {
        // Calcul des vecteurs à tester
        if (p1 == null) {
            // The points are allocated once and then reused on every draw.
            p1 = new PointF();
            p2 = new PointF();
            p3 = new PointF();
            p1Rotated = new PointF();
            p2Rotated = new PointF();
            p3Rotated = new PointF();

        }
        p1.set(centerX, centerY);
        p2.x = leftOffset;
        p3.x = leftOffset + quarterWidth;
        p2.y = topOffset;
        p3.y = topOffset;

        // On applique la rotation de la toolbar
        Matrix m = new Matrix();
        m.setRotate(angle + offset, centerX, centerY);
        float result[] = new float[4];

        float[] f = new float[] { p2.x, p2.y, p3.x, p3.y };
        m.mapPoints(result, f);

        // The pivot is the rotation center, so it maps onto itself and is copied without rotation.
        p1Rotated.set(p1);
        p2Rotated.set(result[0], result[1]);
        p3Rotated.set(result[2], result[3]);
    }

    protected PointF p1, p2, p3;

    protected PointF p1Rotated, p2Rotated, p3Rotated;

    /**
     * Sets up gesture detection, the shared bitmaps and the paints, and makes this view its own
     * click listener.
     */
    protected void init() {
        mGestureDetector = new GestureDetector(this);

        if (selectedBitmap == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Purgeable, input-shareable decoding lets older Android versions reclaim the pixel
            // memory and decode it again on demand.
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inDither = true;

            selectedBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.wheel_section_45_1_selected, opt);
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.wheel_section_45_1, opt);
        }

        p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);

        hitPaint = new Paint();
        hitPaint.setAntiAlias(true);
        hitPaint.setDither(true);
        hitPaint.setColor(Color.RED);
        hitPaint.setStrokeWidth(4);

        this.setOnClickListener(this);

        // Drops the ImageButton background and shows a transparent image, so only what onDraw
        // paints is visible.
        this.setBackgroundDrawable(null);
        this.setImageResource(R.drawable.transparent_background);

        this.enable = true;

        invalidate();
    }

    /**
     * Writes angle, not offset; the two are summed for drawing and hit-testing.
     */
    public void setOffset(float offset) {
        this.angle = offset;
    }

    /**
     * The pressed state follows whether the finger is inside the rotated triangle, and lifting the
     * finger clears it. The event then goes to the gesture detector, whose result is returned. For
     * ACTION_DOWN that result comes from onDown, so a touch outside the triangle returns false.
     * The view then gets no more events of that gesture, and the parent can offer the touch to
     * another section.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PzLog.d("onUp " + item.name);
            setPressed(false);

        } else {

            if (!PzMath.isPointInsideTriangle(p1Rotated, p2Rotated, p3Rotated,
                    new PointF(event.getX(), event.getY()))) {
                PzLog.w("Outside " + item.name);
                setPressed(false);

            } else {
                PzLog.w("Inside " + item.name);
                setPressed(true);

            }
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // On calcule les valeurs pour le mask tactile
        computeMaskValues();
        invalidate();

        // On applique la rotation de la toolbar
        canvas.save();
        // Rotates by the same angle used for the hit triangle; save and restore keep the rotation
        // from leaking into later drawing.
        canvas.rotate(angle + offset, centerX, centerY);

        // On calcule les positions d'affichage sans changer l'offset
        // ces valeurs sont constante si on ne change pas la taille/position des
        // images
        if (topOffset == -1.0f) {
            // Layout from the view size: pivot at the bottom center, with the wedge bitmap
            // standing on it. Example: a 200x300 view with a 100x150 wedge gives centerX 100,
            // centerY 300, topOffset 150 and leftOffset 50. getWidth()/2 is integer division, so a
            // width of 201 also gives 100.
            centerX = (getWidth() / 2);
            centerY = getHeight();
            topOffset = centerY - bitmap.getScaledHeight(canvas);
            leftOffset = centerX - (bitmap.getScaledWidth(canvas) / 2);
            quarterWidth = bitmap.getScaledWidth(canvas);
            iconTopOffset = topOffset + 25.0f;
            // Centers the icon on the pivot; a 40 px icon with centerX 100 starts at 80.
            iconLeftOffset = centerX - (item.icon.getScaledWidth(canvas) / 2);
        }

        // On affiche la partie de la wheel
        if (isPressed())
            canvas.drawBitmap(selectedBitmap, leftOffset, topOffset, p);
        else
            canvas.drawBitmap(bitmap, leftOffset, topOffset, p);

        if (enable)
            canvas.drawBitmap(item.icon, iconLeftOffset, iconTopOffset, p);

        canvas.restore();
    }

    /**
     * Taps normally arrive through onSingleTapUp. Because onTouchEvent never passes events to the
     * superclass, this runs only when performClick is called directly.
     */
    @Override
    public void onClick(View v) {
        PzLog.e("Click!!!! " + item.name);
        if (listener != null)
            listener.onItemClick(this);
    }

    /**
     * Resetting topOffset makes the next onDraw redo the layout, which recenters the new item's
     * icon by its own width.
     */
    public void setItem(WheelItem item) {
        this.item = item;
        this.topOffset = -1.0f;

        invalidate();
    }

    /**
     * Replaces the icon on the current item object itself, so every holder of that WheelItem sees
     * the transparent image; each call decodes a new bitmap.
     */
    public void removeItem() {
        this.item.icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.transparent);
    }

    public WheelItem getItem() {
        return item;
    }

    /**
     * Claims the gesture only when the down point lies inside the rotated triangle.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        PzLog.d("onDown: " + item.name);

        return PzMath.isPointInsideTriangle(p1Rotated, p2Rotated, p3Rotated,
                new PointF(e.getX(), e.getY()));
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * The listener must be a SelectionWheel; a null listener or another listener type makes this
     * throw. The horizontal step is quartered, so a 40 px step calls scroll(10). scroll(0) is sent
     * when mCanScroll is false.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        final SelectionWheel mListener = (SelectionWheel) this.listener;
        
        if (mListener.mCanScroll) {
            mListener.scroll(distanceX / 4);
        } else {
            mListener.scroll(0);
        }

        return true;
    }

    public void disable() {
        this.enable = false;
    }

    public void enable() {
        this.enable = true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Clears the pressed look and reports the tap to the listener; returning true marks the tap as
     * handled.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        this.setPressed(false);
        PzLog.d("SingleTapUp: " + item.name);
        if (listener != null)
            listener.onItemClick(this);

        return true;
    }
}
