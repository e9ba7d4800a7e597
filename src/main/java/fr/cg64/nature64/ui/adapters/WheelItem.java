package fr.cg64.nature64.ui.adapters;

/**
 * Represents an item of the wheel navigation menu.
 */
public class WheelItem {
    
    /**
     * Public, mutable fields, read and changed directly by callers.
     */
    public String   mID;
    public String   mName;
    /**
     * Drawable resource ID for the item's icon.
     */
    public int      mIconRes;
    public boolean  mIsSelected;
    
    /**
     * Constructs a new WheelItem with the given parameters.
     * 
     * @param inID          the ID of the item
     * @param inName        the name of the item
     * @param inIconRes     the resource ID of the item
     * @param inIsSelected  true if item is currently shown
     */
    public WheelItem(String inID, String inName, int inIconRes, boolean inIsSelected) {
        mID         = inID;
        mName       = inName;
        mIconRes    = inIconRes;
        mIsSelected = inIsSelected;
    }

    /**
     * Constructs a new WheelItem with the given parameters. It is considered as not selected.
     * 
     * @param inID          the ID of the item
     * @param inName        the name of the item
     * @param inIconRes     the resource ID of the item
     */
    public WheelItem(String inID, String inName, int inIconRes) {
        // Same as the four-argument constructor with inIsSelected false.
        mID         = inID;
        mName       = inName;
        mIconRes    = inIconRes;
        mIsSelected = false;
    }
    
}
