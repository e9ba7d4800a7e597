/*
 * Lays out item buttons at fixed angles around a wheel and turns the wheel with horizontal drags.
 * setData builds the buttons. Touch events go to a GestureDetector whose onScroll calls scroll,
 * which turns every child. Each time the accumulated angle crosses a 45 degree step, scroll
 * rotates the item and button lists by one place through shouldBeRemoved. The buttons report
 * clicks and toggles through SelectionWheelButtonListener, and these are passed on to the
 * SelectionWheelListener. setType must come before setData, which reads it.
 */
package fr.cg64.nature64.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralrilix.framework.utils.PzLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectionWheel extends FrameLayout implements GestureDetector.OnGestureListener, SelectionWheelButtonListener {

    /**
     * offset is the accumulated turn in degrees; tic is offset / 45, truncated toward zero, as of
     * the last rotation.
     */
    private int tempOffset = 0;
    private float offset = 0;
    private int tic = 0;
    private GestureDetector mGestureDetector;

    /**
     * Static, so every wheel shares them; initialize sets them each time to four shown items,
     * eight positions and 45 degrees between them.
     */
    private static int START_ANGLE = 0;
    private static int NBR_SHOW_ITEMS = -1;
    private static int TOTAL_ITEMS = -1;
    private static float ANGLE_BETWEEN_ITEMS = -1;

    /**
     * displayedItems and invisibleItems together form one ring of items, and displayedViews and
     * removedViews one ring of buttons; each rotation moves elements between the list ends, so the
     * order around each ring is kept.
     */
    private LinkedList<WheelItem> displayedItems;
    private LinkedList<SelectionWheelButton> displayedViews;
    private LinkedList<WheelItem> invisibleItems;
    private LinkedList<SelectionWheelButton> removedViews;
    private boolean goesToRight = false;

    private List<WheelItem> mItems;

    public enum WheelType {
        REGULAR, MULTICHOICE
    }

    private WheelType mType;

    // Multi Choice mode
    private ArrayList<WheelItem> mCheckedItems;

    public boolean mCanScroll = false;

    private SelectionWheelListener mListener;

    /**
     * Moves both rings one place in the current direction and enables the displayed buttons and
     * disables the hidden ones. It then gives the button that entered at the leading end the item
     * that entered there. scroll calls this with null. On a wheel that cannot scroll, the
     * rotations do nothing and the end button just gets its current item again.
     */
    @Override
    public void shouldBeRemoved(SelectionWheelButton item) {
        if (removedViews.contains(item))
            PzLog.e("View " + item.toString() + " already removed");
        else {
            rotateData(goesToRight);
            rotateViews(goesToRight);
            for (SelectionWheelButton view : displayedViews) {
                view.enable();
            }
            for (SelectionWheelButton view : removedViews) {
                view.disable();
            }
            if (goesToRight) {
                displayedViews.getFirst().enable();
                displayedViews.getFirst().setItem(displayedItems.getFirst());
            } else {
                displayedViews.getLast().enable();
                displayedViews.getLast().setItem(displayedItems.getLast());
            }
        }
    }

    public void setType(WheelType wheelType) {
        mType = wheelType;
    }

    public void setListener(SelectionWheelListener listener) {
        mListener = listener;
    }

    public SelectionWheel(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    public SelectionWheel(Context ctx) {
        super(ctx);
        init();
    }

    public SelectionWheel(Context ctx, AttributeSet attrs, int style) {
        super(ctx, attrs, style);
        init();
    }

    private void init() {
        mGestureDetector = new GestureDetector(this);
        mCheckedItems = new ArrayList<WheelItem>();
    }

    /**
     * Each unit of distance turns the wheel 1.4 degrees. Example: calls with distance 10 add 14
     * each, so after four calls offset is 56, tic goes from 0 to 1 and the rings rotate once. The
     * cast truncates toward zero, so any offset strictly between -45 and 45 gives tic 0. A single
     * call rotates at most once. A zero or negative distance counts as moving right.
     */
    public void scroll(float distance) {
        offset += (distance * 1.4);
        PzLog.w("Offset: " + offset + " / Tic: " + tic + " / offset/45: " + offset / 45);
        goesToRight = (distance > 0) ? false : true;
        tempOffset = (int) (offset / 45);
        if (tempOffset != tic) {
            tic = tempOffset;
            shouldBeRemoved(null);
        }
        for (int i = 0, il = getChildCount(); i < il; i++) {
            SelectionWheelButton child = (SelectionWheelButton) getChildAt(i);
            child.increment((float) (distance * 1.4));
        }
        invalidate();

    }

    public boolean onTouchEvent(MotionEvent e) {
        return mGestureDetector.onTouchEvent(e);
    }

    public void setData(List<WheelItem> items) {
        mItems = items;
        initialize();
    }

    private void reset() {
        removeAllViews();
        // A new page's items start unchecked, so no earlier page's selection is reported.
        mCheckedItems.clear();
        displayedItems = new LinkedList<WheelItem>();
        invisibleItems = new LinkedList<WheelItem>();
        displayedViews = new LinkedList<SelectionWheelButton>();
        removedViews = new LinkedList<SelectionWheelButton>();
    }

    private void initialize() {
        reset();
        // Each button fills the wheel's width and is half the display width tall; the cast needs
        // the wheel to live in an Activity context.
        LayoutParams itemLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth() / 2);
        // Contraintes
        START_ANGLE = -90;
        NBR_SHOW_ITEMS = 4;
        TOTAL_ITEMS = NBR_SHOW_ITEMS * 2;
        ANGLE_BETWEEN_ITEMS = (180 / NBR_SHOW_ITEMS);


        mCanScroll = (mItems.size() > NBR_SHOW_ITEMS);

        float offset;
        if (mCanScroll) {
            // The scrolling layout shows six items: the last item, then items 0 to 4.
            displayedItems.add(mItems.get(mItems.size() - 1));
            for (int i = 0; i < NBR_SHOW_ITEMS + 1; i++)
                displayedItems.add(mItems.get(i));
            // The hidden ring holds the items from 5 up to the one before the last, so it stays
            // empty with six items. With five items there are no such items, so items 0 to 3 are
            // used.
            if (mItems.size() == 5) {
                for (int i = 0; i < mItems.size() - 1; i++) {
                    invisibleItems.add(mItems.get(i));
                }
            } else {
                for (int i = NBR_SHOW_ITEMS + 1; i < mItems.size() - 1; i++)
                    invisibleItems.add(mItems.get(i));
            }
        } else {
            // Reads items 0 to 3 directly, so the list must hold at least four.
            for (int i = 0; i < NBR_SHOW_ITEMS; i++) {
                displayedItems.add(mItems.get(i));
            }
        }

        // With 45 degree spacing, the extra first button sits at -112.5. The next five sit at
        // -67.5, -22.5, 22.5, 67.5 and 112.5, and the two hidden ones at 157.5 and 202.5, so eight
        // buttons cover the full circle. A wheel that cannot scroll uses only the four angles from
        // -67.5 to 67.5.
        offset = START_ANGLE - (ANGLE_BETWEEN_ITEMS / 2);
        if (mCanScroll) {
            SelectionWheelButton item;
            // Any type other than REGULAR, an unset one included, builds toggle buttons. The first
            // button takes index 7, the last position.
            if (mType == WheelType.REGULAR)
                item = new SelectionWheelButton(TOTAL_ITEMS - 1, getContext(), offset, displayedItems.get(0), this);
            else
                item = new SelectionWheelToggleButton(TOTAL_ITEMS - 1, getContext(), offset, displayedItems.get(0), this);
            displayedViews.add(item);
            addView(item, itemLayout);
            for (int i = 0; i < NBR_SHOW_ITEMS + 1; i++) {
                offset = START_ANGLE + (ANGLE_BETWEEN_ITEMS / 2) + (i * ANGLE_BETWEEN_ITEMS);
                if (mType == WheelType.REGULAR)
                    item = new SelectionWheelButton(i, getContext(), offset, displayedItems.get(i + 1), this);
                else
                    item = new SelectionWheelToggleButton(i, getContext(), offset, displayedItems.get(i + 1), this);
                displayedViews.add(item);
                addView(item, itemLayout);
            }
            for (int i = NBR_SHOW_ITEMS + 1; i < TOTAL_ITEMS - 1; i++) {
                offset = START_ANGLE + (ANGLE_BETWEEN_ITEMS / 2) + (i * ANGLE_BETWEEN_ITEMS);
                if (mType == WheelType.REGULAR)
                    item = new SelectionWheelButton(i, getContext(), offset, mItems.get(i % mItems.size()), this);
                else
                    item = new SelectionWheelToggleButton(i, getContext(), offset, mItems.get(i % mItems.size()), this);
                removedViews.add(item);
                addView(item, itemLayout);
            }
        } else {
            for (int i = 0; i < NBR_SHOW_ITEMS; i++) {
                offset = START_ANGLE + (ANGLE_BETWEEN_ITEMS / 2) + (i * ANGLE_BETWEEN_ITEMS);
                SelectionWheelButton item;
                if (mType == WheelType.REGULAR)
                    item = new SelectionWheelButton(i, getContext(), offset, displayedItems.get(i), this);
                else
                    item = new SelectionWheelToggleButton(i, getContext(), offset, displayedItems.get(i), this);
                displayedViews.add(item);
                addView(item, itemLayout);
            }
        }
        for (SelectionWheelButton view : displayedViews) {
            view.enable();
        }
        for (SelectionWheelButton view : removedViews) {
            view.disable();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        PzLog.e("Down");
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        PzLog.e("Fling");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mCanScroll) {
            scroll(distanceX / 4);
            PzLog.e("Scrolling: " + distanceX);
        } else {
            scroll(0);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    /**
     * Moving right, the last displayed item goes to the front of the hidden ring and the last
     * hidden item becomes the first displayed; moving left mirrors this. With no hidden items, the
     * item taken off one end comes straight back on at the other.
     */
    private void rotateData(boolean goesToRight) {
        if (mCanScroll) {
            if (goesToRight) {
                invisibleItems.addFirst(displayedItems.removeLast());
                displayedItems.addFirst(invisibleItems.removeLast());
            } else {
                invisibleItems.addLast(displayedItems.removeFirst());
                displayedItems.addLast(invisibleItems.removeFirst());
            }
        }
    }

    private void rotateViews(boolean goesToRight) {
        if (mCanScroll) {
            if (goesToRight) {
                removedViews.addFirst(displayedViews.removeLast());
                displayedViews.addFirst(removedViews.removeLast());
            } else {
                removedViews.addLast(displayedViews.removeFirst());
                displayedViews.addLast(removedViews.removeFirst());
            }
        }
    }

    /**
     * Sets the direction for the next shouldBeRemoved; scroll overwrites it on every call.
     */
    public void setSens(boolean sens) {
        goesToRight = sens;
    }

    // Multi-Choice mode only : return all selected items
    public ArrayList<WheelItem> getSelectedItems() {
        ArrayList<WheelItem> selectedItems = new ArrayList<WheelItem>();
        if (mType == WheelType.MULTICHOICE) {
            for (WheelItem item : mItems) {
                if (item.isSelected)
                    selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    public void onItemSelectionChange(SelectionWheelToggleButton item) {
        if (item.isChecked())
            mCheckedItems.add(item.getItem());
        else
            mCheckedItems.remove(item.getItem());

        if (mListener != null)
            mListener.onSelectionChange(mCheckedItems);
    }

    @Override
    public void onItemClick(SelectionWheelButton item) {
        if (mListener != null)
            mListener.onItemClick(item);
    }

}
