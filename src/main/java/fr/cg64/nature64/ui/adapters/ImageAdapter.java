/*
 * Builds or reuses a full-size ImageView for each CG64Image in the list and asks one shared
 * PzImageDownloader to load into it the URL that UrlProvider derives from the image's url for the
 * chosen ImageType. When maximizing is enabled, tapping an item opens PictureGalleryActivity with
 * the whole list and the tapped position. The list is stored by reference, so count and items
 * follow whatever the caller's list holds.
 */
package fr.cg64.nature64.ui.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrilix.framework.adapter.PzPagedAdapter;
import com.ralrilix.framework.network.PzImageDownloader;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.model.CG64Image;
import fr.cg64.nature64.ui.activities.PictureGalleryActivity;
import fr.cg64.nature64.utils.UrlProvider;

import java.util.ArrayList;

/**
 * Adapter used to display thumbnails of a POI/ENS.
 */
public class ImageAdapter extends PzPagedAdapter {
    
    private ArrayList<CG64Image>  mImages;
    private PzImageDownloader     mImageDownloader;
    /**
     * When true, each returned view gets a click listener that opens the full-screen gallery.
     */
    private boolean               mMaximize;
    private ImageView.ScaleType   mScaleType;
    /**
     * Chooses which UrlProvider method builds the download URL; a null type matches none of the
     * branches in getView, so no download is started.
     */
    private ImagesSwipeAdapter.ImageType mType;

    /**
     * Constructs a new ImageAdapter for the given images.
     */
    public ImageAdapter(ImagesSwipeAdapter.ImageType inType, ArrayList<CG64Image> inImages, boolean inMaximize, ImageView.ScaleType inScale) {
        mImages = inImages;
        mImageDownloader = new PzImageDownloader();
        mMaximize = inMaximize;
        mScaleType = inScale;
        mType = inType;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list, not a particular
        // image.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // create the list item
        if (convertView == null) {
            // A fresh view is an ImageView that fills the parent in both dimensions; a recycled
            // convertView is reused as is and must be an ImageView for the casts below.
            convertView = new ImageView(parent.getContext());
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        
        // Final copy of the position so the anonymous click listener can capture it.
        final int mPosition = position;
        if (mMaximize) {
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), PictureGalleryActivity.class);
                    // The gallery receives the full list plus the index, e.g. tapping the third
                    // item sends selected_id 2.
                    i.putParcelableArrayListExtra("images", mImages);
                    i.putExtra("selected_id", mPosition);
                    v.getContext().startActivity(i);
                }
            });
        }

        // download the image
        if (mType == ImagesSwipeAdapter.ImageType.POI) {
            // The same transparent drawable fills all three drawable arguments; only the URL
            // differs between the three branches.
            mImageDownloader.download(
                    parent.getContext(), 
                    UrlProvider.getPOIDetailThumbnail(mImages.get(position).url), 
                    (ImageView) convertView, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    mScaleType);
        } else if (mType == ImagesSwipeAdapter.ImageType.ENS) { 
            mImageDownloader.download(
                    parent.getContext(), 
                    UrlProvider.getENSDetailThumbnail(mImages.get(position).url), 
                    (ImageView) convertView, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    mScaleType);
        } else if (mType == ImagesSwipeAdapter.ImageType.FULL) {
            mImageDownloader.download(
                    parent.getContext(), 
                    UrlProvider.getFullPreview(mImages.get(position).url), 
                    (ImageView) convertView, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    mScaleType);
        }
        
        return convertView;
    }
 
}
