/*
 * Turns a wheel section into an on/off toggle. Each single tap flips a checked flag, copies it
 * into the item, notifies the listener and shows a short toast naming the item. Drawing and
 * hit-testing reuse the parent's rotated wedge layout and triangle. The wedge image follows the
 * checked flag rather than the pressed state, which only follows the finger's position. setItem
 * loads the flag from the new item without notifying anyone, while taps go through
 * changeCheckedStatus with notification.
 */
package fr.cg64.nature64.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralrilix.framework.math.PzMath;
import com.ralrilix.framework.utils.PzLog;

import fr.cg64.nature64.R;

/*
 *  TODO: Un sacré bordel.
 * 
 * Il faudrait faire 3 classes: une classe de base abstraite, une classe qui gère les triggers et une classe qui gère les toggles.
 */

public class SelectionWheelToggleButton extends SelectionWheelButton {

    /**
     * Static and decoded once; the same init block also reloads the parent's static wedge bitmap.
     */
    protected static Bitmap checkedBitmap = null;

    /**
     * Mirrors item.isSelected: the constructor and setItem copy the value in and onSingleTapUp
     * writes it back.
     */
    private boolean mChecked = false;

    /**
     * Fills in the fields after the parent's bare constructor and takes the starting checked flag
     * from item.isSelected without notifying, so item must not be null here.
     */
    public SelectionWheelToggleButton(int ID, Context context, float offset,
            WheelItem item, SelectionWheelButtonListener listener) {
        super(context);

        this.id = ID;

        this.setTag(id);
        this.offset = offset;
        this.item = item;
        this.mChecked = item.isSelected;
        this.listener = listener;

        init();
    }

    /**
     * Leaves item null, so setItem must run before drawing or touches.
     */
    public SelectionWheelToggleButton(Context context) {
        super(context);
        init();
    }

    public SelectionWheelToggleButton(Context context, float offset) {
        super(context);
        this.offset = offset;
        init();
    }

    public SelectionWheelToggleButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Repeats the parent's setup, but loads checkedBitmap in place of selectedBitmap.
     */
    @Override
    protected void init() {
        mGestureDetector = new GestureDetector(this);

        if (checkedBitmap == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inDither = true;

            checkedBitmap = BitmapFactory.decodeResource(getResources(),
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

        this.setBackgroundDrawable(null);
        this.setImageResource(R.drawable.transparent_background);

        this.enable = true;

        invalidate();
    }

    /**
     * Unlike the parent, ACTION_UP leaves the pressed state as it is; after a tap,
     * changeCheckedStatus and onSingleTapUp clear it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PzLog.d("onUp " + item.name);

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

    /**
     * Sets only the checked flag and leaves item.isSelected to the caller. With shouldNotify the
     * listener gets onItemSelectionChange, and the pressed look is cleared in both cases.
     */
    public void changeCheckedStatus(final boolean value,
            final boolean shouldNotify) {
        mChecked = value;
        PzLog.e("Item: " + item.name + " " + mChecked);
        if (shouldNotify && listener != null)
            listener.onItemSelectionChange(this);
        setPressed(false);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // On calcule les valeurs pour le mask tactile
        computeMaskValues();
        invalidate();

        // On applique la rotation de la toolbar
        canvas.rotate(angle + offset, centerX, centerY);

        // On calcule les positions d'affichage sans changer l'offset
        // ces valeurs sont constante si on ne change pas la taille/position des
        // images
        if (topOffset == -1.0f) {
            // Same layout as the parent: pivot at the bottom center of the view, wedge bitmap
            // above it, icon 25 px below the wedge top.
            centerX = (getWidth() / 2);
            centerY = getHeight();
            topOffset = centerY - bitmap.getScaledHeight(canvas);
            leftOffset = centerX - (bitmap.getScaledWidth(canvas) / 2);
            quarterWidth = bitmap.getScaledWidth(canvas);
            iconTopOffset = topOffset + 25.0f;
            iconLeftOffset = centerX - (item.icon.getScaledWidth(canvas) / 2);
        }

        // On affiche l'image correspondant à l'état checked
        if (isChecked())
            canvas.drawBitmap(checkedBitmap, leftOffset, topOffset, p);
        else
            canvas.drawBitmap(bitmap, leftOffset, topOffset, p);

        if (enable)
            canvas.drawBitmap(item.icon, iconLeftOffset, iconTopOffset, p);

    }

    @Override
    public void onClick(View v) {
        PzLog.e("Click!!!! " + item.name);
        if (listener != null)
            listener.onItemClick(this);
    }

    /**
     * Passing false keeps item loading silent, so only taps trigger onItemSelectionChange;
     * resetting topOffset forces a fresh layout on the next draw.
     */
    @Override
    public void setItem(WheelItem item) {
        this.item = item;
        changeCheckedStatus(item.isSelected, false);
        this.topOffset = -1.0f;
        invalidate();
    }

    /**
     * Changes the icon on the item object itself, exactly as the parent does.
     */
    @Override
    public void removeItem() {
        this.item.icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.transparent);
    }

    @Override
    public WheelItem getItem() {
        return item;
    }

    @Override
    public void disable() {
        this.enable = false;
    }

    @Override
    public void enable() {
        this.enable = true;
    }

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
     * Same contract as the parent: the listener must be a SelectionWheel, and the drag step is
     * divided by four.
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

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * changeCheckedStatus notifies before item.isSelected is written on the next line. An
     * onItemSelectionChange handler reading item.isSelected therefore sees the old value, while
     * isChecked already returns the new one.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        changeCheckedStatus(!mChecked, true);
        item.isSelected = mChecked;

        this.setPressed(false);

        PzLog.d("SingleTapUp: " + item.name);
        // The click callback and the toast both need a listener. The toast formats
        // filter_activated or filter_deactivated with the item name and is centered on screen.
        if (listener != null) {
            listener.onItemClick(this);
            final Context c = getContext();
            final Toast t = Toast.makeText(c, isChecked() ? c.getString(
                    R.string.filter_activated, item.name) : c.getString(
                    R.string.filter_deactivated, item.name),
                    Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
        return true;
    }

    public boolean isChecked() {
        return mChecked;
    }
}
