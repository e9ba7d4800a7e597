/*
 * Feeds a ViewPager with one newly created ImageView per CG64Image, loading each image through one
 * shared PzImageDownloader from a URL that UrlProvider builds according to the ImageType.
 * instantiateItem adds the view to the pager at index 0 and returns the view itself as the page
 * key, destroyItem removes it again, and isViewFromObject matches the two by identity. When
 * maximizing is enabled, clicking a page opens PictureGalleryActivity on the same list at that
 * position. freeResources clears the downloader's cache.
 */
package fr.cg64.nature64.ui.adapters;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralrilix.framework.network.PzImageDownloader;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.model.CG64Image;
import fr.cg64.nature64.ui.activities.PictureGalleryActivity;
import fr.cg64.nature64.utils.UrlProvider;

import java.util.ArrayList;

/**
 * Adapter that provides images for the SwipeView.
 */
public class ImagesSwipeAdapter extends PagerAdapter {
    
    private ArrayList<CG64Image>  mImages;
    private PzImageDownloader     mImageDownloader;
    private boolean               mMaximize;
    private ImageView.ScaleType   mScaleType;
    /**
     * Selects the URL variant; the enum is also what ImageAdapter uses for the same choice.
     */
    private ImageType             mType;
    
    /**
     * POI and ENS pick the detail thumbnail URLs, FULL picks the full preview URL.
     */
    public enum ImageType {
        POI, ENS, FULL
    }

    /**
     * Constructs a new ImagesSwipeAdapter for the given images.
     * 
     * @param inImages      the images to display
     * @param inMaximize    true if images can be displayed in full screen when clicked
     * @param inScaleType   the scale type to apply to displayed images
     */
    public ImagesSwipeAdapter(ImageType inType, ArrayList<CG64Image> inImages, boolean inMaximize, ImageView.ScaleType inScaleType) {
        mImages = inImages;
        mImageDownloader = new PzImageDownloader();
        mMaximize = inMaximize;
        mScaleType = inScaleType;
        mType = inType;
    }

    /* 
     *                                  PagerAdapter methods
     */
    @Override
    public int getCount() {
        return mImages.size();
    }
    
    @Override
    public Object instantiateItem(View collection, int position) {
        // A new ImageView is made for every page; pages are never recycled here.
        ImageView iv = new ImageView(collection.getContext());

        // Captured by the click listener so it reports the page that was built, e.g. page 4 opens
        // the gallery with selected_id 4.
        final int mPosition = position;
        if (mMaximize) {
            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), PictureGalleryActivity.class);
                    i.putParcelableArrayListExtra("images", mImages);
                    i.putExtra("selected_id", mPosition);
                    v.getContext().startActivity(i);
                }
            });
        }
        
        if (mType == ImageType.POI) {
            mImageDownloader.download(
                    collection.getContext(), 
                    UrlProvider.getPOIDetailThumbnail(mImages.get(position).url), 
                    iv, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    mScaleType);
        } else if (mType == ImageType.ENS) { 
            mImageDownloader.download(
                    collection.getContext(), 
                    UrlProvider.getENSDetailThumbnail(mImages.get(position).url), 
                    iv, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    mScaleType);
        } else if (mType == ImageType.FULL) {
            mImageDownloader.download(
                    collection.getContext(), 
                    UrlProvider.getFullPreview(mImages.get(position).url), 
                    iv, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    R.drawable.transparent, 
                    mScaleType);
        }
        
        ((ViewPager) collection).addView(iv, 0);
        
        // Returning the ImageView itself as the key is what lets isViewFromObject compare by
        // identity and destroyItem cast it back.
        return iv;
    }

    /**
     * Removes the view that instantiateItem added; the key object must be that ImageView or the
     * cast fails.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((ImageView) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison, since each page key is the page's own view.
        return view == ((ImageView) object);
    }

    // PagerAdapter's empty methods
    @Override
    public void finishUpdate(View container) {}
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}
    /**
     * No state is saved, so the pager has nothing to restore for this adapter.
     */
    @Override
    public Parcelable saveState() { return null; }
    @Override
    public void startUpdate(View container) {}

    /* 
     *                              PUBLIC (UTILITY) METHODS
     */
    
    /**
     * Frees the resources used by the adapter.
     */
    public void freeResources() {
        // Only the downloader's cache is cleared; the image list and any pages already added stay
        // in place.
        mImageDownloader.clearCache();
    }

}
