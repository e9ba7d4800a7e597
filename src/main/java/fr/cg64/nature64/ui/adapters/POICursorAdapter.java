/*
 * Binds each row of a POI query cursor to an inflated list item. newView inflates the given layout
 * and caches its child views in a ViewHolder set as the view's tag, and bindView reads the current
 * row's columns and fills those views. Flags from the cursor decide which video, audio, noticeable
 * and language icons show, and the list thumbnail URL comes from UrlProvider and is loaded with
 * one shared PzImageDownloader. bindView relies on the tag set by newView, so every bound view
 * must have been created there.
 */
package fr.cg64.nature64.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilix.framework.network.PzImageDownloader;

import fr.cg64.nature64.R;
import fr.cg64.nature64.utils.UrlProvider;

/**
 * Adapter used to associate a cursor to a ListView.
 */
public class POICursorAdapter extends CursorAdapter {
    
    private PzImageDownloader mImageDownloader;
    
    private LayoutInflater    mInflater;
    private int               mLayout;
    
    /**
     * These fields are overwritten by each bindView call and hold the values of the row bound
     * last, not one set per row.
     */
    private String            name;
    private String            imageURL;
    private boolean           hasVideo = false;
    private boolean           hasAudio = false;
    private boolean           isNoticeable = false;
    private boolean           isBasque = false;
    private boolean           isOccitan = false;
    
    /**
     * Caches the child lookups so bindView does not call findViewById on every bind.
     */
    static class ViewHolder {
        private TextView      nameTV;
        private ImageView     videoIV;
        private ImageView     audioIV;
        private ImageView     noticeableIV;
        private ImageView     langIV;
        private ImageView     pictureIV;
    }

    /**
     * Constructs a new POICursorAdapter for the given cursor (query result).
     *  
     * @param c the cursor to use
     */
    public POICursorAdapter(Context context, int inLayout, Cursor c) {
        super(context, c);
        mLayout = inLayout;
        mInflater = LayoutInflater.from(context);
        mImageDownloader = new PzImageDownloader();
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        // The tag is the ViewHolder attached in newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        
        // retrieve data from cursor
        name = c.getString(c.getColumnIndex("name"));
        imageURL = c.getString(c.getColumnIndex("image"));
        // is_original is stored as text; only the exact string "true" marks the row as noticeable.
        isNoticeable = (c.getString(c.getColumnIndex("is_original")).equals("true")) ? true : false;
        // Audio and video flags are integers; only 1 counts as true, and any other value hides the
        // icon.
        hasAudio = ((c.getInt(c.getColumnIndex("HAS_AUDIO"))) == 1) ? true : false;
        hasVideo = ((c.getInt(c.getColumnIndex("HAS_VIDEO"))) == 1) ? true : false;
        // The language columns are optional in the cursor; getColumnIndex returns -1 when
        // is_basque is absent and then neither flag is read, while is_occitan is expected whenever
        // is_basque exists.
        if (c.getColumnIndex("is_basque") != -1) {
            isBasque = ((c.getInt(c.getColumnIndex("is_basque"))) == 1) ? true : false;
            isOccitan = ((c.getInt(c.getColumnIndex("is_occitan"))) == 1) ? true : false;
        }
        
        // set data
        holder.nameTV.setText(name);
        holder.videoIV.setVisibility((hasVideo) ? View.VISIBLE : View.GONE);
        holder.audioIV.setVisibility((hasAudio) ? View.VISIBLE : View.GONE);
        // The noticeable icon goes INVISIBLE rather than GONE, so it keeps its space in the row
        // layout.
        holder.noticeableIV.setVisibility((isNoticeable) ? View.VISIBLE : View.INVISIBLE);
        // Basque takes precedence when both flags are set; with neither, the language icon is
        // removed from the layout.
        if (isBasque) {
            holder.langIV.setImageResource(R.drawable.picto_basque);
            holder.langIV.setVisibility(View.VISIBLE);
        } else if (isOccitan) {
            holder.langIV.setImageResource(R.drawable.picto_occitan);
            holder.langIV.setVisibility(View.VISIBLE);
        } else {
            holder.langIV.setVisibility(View.GONE);
        }
        
        // download the image
        mImageDownloader.download(context, UrlProvider.getListThumbnail(imageURL), holder.pictureIV, 
                R.drawable.transparent, R.drawable.transparent, R.drawable.transparent, ImageView.ScaleType.FIT_XY);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the returned view itself.
        View v = mInflater.inflate(mLayout, parent, false);
        
        ViewHolder holder = new ViewHolder();
        holder.nameTV = (TextView) v.findViewById(R.id.poi_item_name);
        holder.videoIV = (ImageView) v.findViewById(R.id.poi_item_video);
        holder.audioIV = (ImageView) v.findViewById(R.id.poi_item_audio);
        holder.pictureIV = (ImageView) v.findViewById(R.id.poi_item_picture);
        holder.noticeableIV = (ImageView) v.findViewById(R.id.poi_item_noticeable);
        holder.langIV = (ImageView) v.findViewById(R.id.poi_item_lang);
        v.setTag(holder);
        
        return v;
    }

}
