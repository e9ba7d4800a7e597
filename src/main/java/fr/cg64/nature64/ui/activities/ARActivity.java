/*
 * Shows the points of interest of one site in a MagnitudeActivity augmented-reality view. The site
 * id and name come from the launching intent. initPois loads that site's POIs from QueryManager
 * and adds one AR view per POI, and initGui adds an overlay layer and an initial maximum distance.
 * Tapping a POI opens ARPopupActivity with the POI and site details. Optional sensor logging runs
 * between onResume and onPause when TRACE is set.
 */
package fr.cg64.nature64.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.magnitude.ARKitapi.ARSphericalView;
import com.magnitude.app.MagnitudeActivity;
import com.magnitude.libs.MagnitudePOI;
import com.magnitude.libs.PoiAttributes;
import com.ralrilix.framework.sensors.PzSensorManager;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.utils.IconProvider;

import java.util.ArrayList;

public class ARActivity extends MagnitudeActivity {
    public final static String EXTRA_ENS_ID = "ens_id";
    public final static String EXTRA_ENS_NAME = "ens_name";

    private static final int INIT_DIST = 250;
    /**
     * TRACE must already be true when onCreate runs. mSensorManager is only created there, yet
     * onResume and onPause use it whenever TRACE is true.
     */
    public static boolean TRACE = false;

    /**
     * Static, so it is one manager shared by all instances of this activity.
     */
    private static PzSensorManager mSensorManager;

    private int mEnsID;
    private String mEnsName;

    // /////////////////////////////////////////////////////////////////////
    // Methodes relative au cycle de vie
    // /////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so mEnsID and mEnsName are already set if the
        // base class calls overridden hooks such as initPois during its own onCreate.
        mEnsID = getIntent().getIntExtra(EXTRA_ENS_ID, -1);
        mEnsName = getIntent().getStringExtra(EXTRA_ENS_NAME);
        super.onCreate(savedInstanceState);

        initGui();

        if (TRACE) {
            mSensorManager = new PzSensorManager(this);
        }

    }

    public void onResume() {
        super.onResume();

        if (TRACE) {
            mSensorManager.startSensors(433);
            mSensorManager.startLog();
        }

    }

    public void onPause() {
        super.onPause();

        if (TRACE) {
            mSensorManager.stopLog();
            mSensorManager.stopSensors();
        }
    }

    /**
     * Inflates the overlay layout, adds it as a layer over the AR view, then applies INIT_DIST
     * (250) as the starting maximum distance.
     */
    private void initGui() {
        View layer = LayoutInflater.from(this).inflate(R.layout.activity_gui_layout, null);
        addLayer(layer);

        updateDistance(INIT_DIST);
    }

    /**
     * Sets the AR view's maximum distance, then asks it to recompute POI distances so the new
     * limit is applied.
     */
    private void updateDistance(float progress) {
        ar.setMaxDistance(progress);
        getAr().updatePoiDistance();
    }

    @Override
    protected void initPois() {
        ArrayList<PoiAttributes> poiArray = new ArrayList<PoiAttributes>();

        // Filters by site id only, since the second filter is null. Each row's _id, name,
        // latitude, longitude and poi_type_id become one PoiAttributes, with a fixed 0.0 value and
        // an icon chosen by type.
        Cursor c = QueryManager.getInstance().getPOIListFiltered(mEnsID, null);
        if (c != null && c.moveToFirst()) {
            do {

                int poiID = c.getInt(c.getColumnIndex("_id"));
                String poiName = c.getString(c.getColumnIndex("name"));
                double poiLatitude = c.getDouble(c.getColumnIndex("latitude"));
                double poiLongitude = c.getDouble(c.getColumnIndex("longitude"));

                PoiAttributes poi = new PoiAttributes(poiID, poiName, "com.magnitude.poi",
                        poiLatitude, poiLongitude, 0.0,
                        IconProvider.getPOIARIcon(c.getString(c.getColumnIndex("poi_type_id"))));
                poiArray.add(poi);

            } while (c.moveToNext());
        }
        // The cursor is closed whether or not it returned rows.
        if (c != null) c.close();
        for (int i = 0; i < poiArray.size(); i++) {
            MagnitudePOI arPoi = new MagnitudePOI(getApplicationContext(), this, poiArray.get(i));
            getAr().addARView(arPoi);
            // Refreshes layouts after each POI is added, passing zero offsets and a new Location
            // with provider "test".
            getAr().updateLayouts(0.0f, 0.0f, new Location("test"));
        }
    }

    @Override
    public void onPOIClick(ARSphericalView poi) {
        super.onPOIClick(poi);

        // The cast relies on every clicked view being a MagnitudePOI, which is the only view type
        // initPois adds.
        MagnitudePOI mPoi = (MagnitudePOI) poi;
        Intent i = new Intent(ARActivity.this, ARPopupActivity.class);
        i.putExtra(ARPopupActivity.EXTRA_POI_ID, mPoi.getID());
        // The distance is truncated to an int; ARPopupActivity treats -1 as "no distance".
        i.putExtra(ARPopupActivity.EXTRA_POI_DISTANCE, (int) mPoi.getDistance());
        i.putExtra(ARPopupActivity.EXTRA_POI_NAME, mPoi.getName());
        i.putExtra(ARPopupActivity.EXTRA_ENS_ID, mEnsID);
        i.putExtra(ARPopupActivity.EXTRA_ENS_NAME, mEnsName);
        startActivity(i);
    }

    public void onBackClick(View view) {
        finish();
    }
}
