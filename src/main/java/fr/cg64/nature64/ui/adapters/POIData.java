/*
 * Plain holder for one POI row, with fromCursor turning every row of a cursor into a list of
 * POIData objects.
 */
package fr.cg64.nature64.ui.adapters;

import android.database.Cursor;

import java.util.ArrayList;

public class POIData {

    public int id;
    public int status;
    public int ensID;
    public String poiTypeID;
    public String image;
    public boolean isOriginal;
    public String name;
    public String description;
    
    public POIData() {
    }
    
    /**
     * Ignores this object's own fields; it walks the cursor from its first row to its last and
     * returns an empty list for a null or empty cursor, leaving the cursor moved past its last
     * row.
     */
    public ArrayList<POIData> fromCursor(Cursor c) {
        ArrayList<POIData> result = new ArrayList<POIData>();
        
        if (c != null && c.moveToFirst()) {
            do {
                POIData data = new POIData();
                data.id = c.getInt(c.getColumnIndex("_id"));
                data.status = c.getInt(c.getColumnIndex("status"));
                data.ensID = c.getInt(c.getColumnIndex("ens_id"));
                data.poiTypeID = c.getString(c.getColumnIndex("poi_type_id"));
                data.image = c.getString(c.getColumnIndex("image"));
                // is_original counts as true only when its text equals "true".
                data.isOriginal = (c.getString(c.getColumnIndex("is_original")).equals("true")) ? true : false;
                data.name = c.getString(c.getColumnIndex("name"));
                data.description = c.getString(c.getColumnIndex("description"));  
                result.add(data);
            } while (c.moveToNext());
        }
        
        return result;
    }
    
    
}
