/*
 * Shows a title-less popup for one POI chosen in the AR view. It reads the POI id, name, distance
 * and site from the intent, then gets the POI's type, type name and images from QueryManager. It
 * displays the name, type icon and label, the first image's thumbnail and the distance. The info
 * button opens POIDetailActivity for the same POI and site.
 */
package fr.cg64.nature64.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilix.framework.network.PzImageDownloader;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.QueryManager;
import fr.cg64.nature64.data.model.CG64Image;
import fr.cg64.nature64.utils.IconProvider;
import fr.cg64.nature64.utils.UrlProvider;

import java.util.ArrayList;

public class ARPopupActivity extends Activity {
    public final static String EXTRA_POI_ID = "poi_id";
    public final static String EXTRA_POI_NAME = "poi_name";
    public final static String EXTRA_POI_DISTANCE = "poi_distance";
    public final static String EXTRA_ENS_ID = "ens_id";
    public final static String EXTRA_ENS_NAME = "ens_name";

    private int poiID;
    private String poiName;
    private int poiDistance;
    private String poiType;

    private int ensID;
    private String ensName;

    private PzImageDownloader mImageDownloader;

    private TextView mTitleTV;
    private TextView mDistanceTitleTV;
    private TextView mDistanceTV;
    private TextView mPoiTypeTV;
    private ImageView mTypeIV;
    private ImageView mPictureIV;
    private ImageButton mInfoBT;

    // /////////////////////////////////////////////////////////////////////
    // Methodes relative au cycle de vie
    // /////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ar_popup_activity);

        mImageDownloader = new PzImageDownloader();

        Intent i = getIntent();
        // Missing extras default to -1. For poiDistance, -1 means the distance views are hidden.
        poiID = i.getIntExtra(EXTRA_POI_ID, -1);
        poiName = i.getStringExtra(EXTRA_POI_NAME);
        poiDistance = i.getIntExtra(EXTRA_POI_DISTANCE, -1);
        ensID = i.getIntExtra(EXTRA_ENS_ID, -1);
        ensName = i.getStringExtra(EXTRA_ENS_NAME);

        poiType = QueryManager.getInstance().getPOIType(poiID);

        mTitleTV = (TextView) findViewById(R.id.ar_popup_title);
        mDistanceTitleTV = (TextView) findViewById(R.id.ar_popup_distance_title);
        mDistanceTV = (TextView) findViewById(R.id.ar_popup_distance);
        mPoiTypeTV = (TextView) findViewById(R.id.ar_popup_poi_type);
        mTypeIV = (ImageView) findViewById(R.id.ar_popup_image_type);
        mPictureIV = (ImageView) findViewById(R.id.ar_popup_picture);

        ArrayList<CG64Image> images = QueryManager.getInstance().getPOIImages(poiID);
        // Only the first image is shown, through its thumbnail URL, with a transparent drawable
        // for all three placeholder slots. With no images, the picture view is removed from
        // layout.
        if (images != null && images.size() > 0) {
            mPictureIV.setVisibility(View.VISIBLE);
            mImageDownloader.download(getBaseContext(),
                    UrlProvider.getPOIDetailThumbnail(images.get(0).url), mPictureIV,
                    R.drawable.transparent, R.drawable.transparent, R.drawable.transparent,
                    ImageView.ScaleType.FIT_XY);
        } else {
            mPictureIV.setVisibility(View.GONE);
        }

        mInfoBT = (ImageButton) findViewById(R.id.ar_popup_info_bt);

        mTitleTV.setText(poiName);
        mPoiTypeTV.setText(QueryManager.getInstance().getPOITypeName(poiType));
        mTypeIV.setImageResource(IconProvider.getPOIIcon(poiType));

        if (poiDistance == -1) {
            mDistanceTitleTV.setVisibility(View.GONE);
            mDistanceTV.setVisibility(View.GONE);
        } else {
            mDistanceTV.setVisibility(View.VISIBLE);
            mDistanceTitleTV.setVisibility(View.VISIBLE);
            // Integer division truncates the value. For example, 1500 displays "1 km" and 999
            // displays "0 km".
            mDistanceTV.setText((poiDistance / 1000) + " km");
        }

        mInfoBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ARPopupActivity.this, POIDetailActivity.class);
                // The keys reuse this class's constants ("poi_id", "ens_id", "ens_name"), so
                // POIDetailActivity must read those same strings. The name and distance are not
                // forwarded.
                i.putExtra(EXTRA_POI_ID, poiID);
                i.putExtra(EXTRA_ENS_ID, ensID);
                i.putExtra(EXTRA_ENS_NAME, ensName);
                startActivity(i);
            }
        });

    }

}
