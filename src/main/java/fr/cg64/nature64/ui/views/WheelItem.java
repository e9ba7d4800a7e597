package fr.cg64.nature64.ui.views;

import android.graphics.Bitmap;

/**
 * Represents an item of the wheel navigation menu.
 */
public class WheelItem {
    
    /**
     * Public, mutable fields, read and changed directly by callers.
     */
    public String   id;
    public String   name;
    /**
     * Icon drawn by the wheel buttons; removeItem replaces it with a transparent bitmap.
     */
    public Bitmap   icon;
    public boolean  isSelected;
    
    /**
     * Constructs a new WheelItem with the given parameters. It is considered as not selected.
     * 
     * @param inID          the ID of the item
     * @param inIcon        the icon of the item
     * @param inName        the name of the item
     */
    public WheelItem(String inID, Bitmap inIcon, String inName) {
        id          = inID;
        icon        = inIcon;
        name        = inName;
        isSelected  = false;
    }
    
}
