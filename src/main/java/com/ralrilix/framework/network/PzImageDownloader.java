package com.ralrilix.framework.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralrilix.framework.utils.PzFile;
import com.ralrilix.framework.utils.PzLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from URLs into ImageViews in the background, keeps them in a memory cache and saves
 * them in the save folder, where the offline downloads also put their files: a file saved there is
 * used instead of the network.
 */
public class PzImageDownloader {

	/**
	 * Folder relative to the external storage, set by initSaveFolder
	 */
	private static String sSaveFolder;

	/**
	 * Bitmaps by URL, an eighth of the heap at most
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	/**
	 * The URL each view waits for: a recycled view only shows the image asked last
	 */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	public static void initSaveFolder(String relativeToExternalStorage) {
		sSaveFolder = relativeToExternalStorage;
	}

	/**
	 * File name of a URL, as the offline downloads name their files
	 */
	private static String getFileName(String url) {
		return url.replace('/', '_').replace(':', '_');
	}

	private static File getFile(String url) {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + sSaveFolder, getFileName(url));
	}

	private static Bitmap decode(File file, BitmapFactory.Options options) {
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath(), options) : null;
	}

	/**
	 * The image the offline download saved for this URL (in the application's external files
	 * folder, as ENSDownloaderService does), or null if there is none
	 */
	public static Bitmap getBitmapFromDisc(Context context, String url, BitmapFactory.Options options) {
		return decode(new File(context.getExternalFilesDir(null), getFileName(url)), options);
	}

	/**
	 * Shows nullRes when there is no URL, loadingRes while the image loads and errorRes if it
	 * cannot be loaded.
	 */
	public void download(Context context, String url, ImageView imageView, int loadingRes, int nullRes, int errorRes,
			ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
		mRequests.put(imageView, url);
		if (url == null || url.length() == 0) {
			imageView.setImageResource(nullRes);
			return;
		}
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(loadingRes);
		new DownloadTask(url, imageView, errorRes).execute();
	}

	public void clearCache() {
		mCache.evictAll();
	}

	private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {

		private final String mUrl;
		private final ImageView mImageView;
		private final int mErrorRes;

		DownloadTask(String url, ImageView imageView, int errorRes) {
			mUrl = url;
			mImageView = imageView;
			mErrorRes = errorRes;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = decode(getFile(mUrl), null);
			if (bitmap != null) {
				return bitmap;
			}
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				PzFile.copyFile(new URL(mUrl).openStream(), body);
				byte[] data = body.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					save(data);
				}
			} catch (IOException e) {
				PzLog.e("PzImageDownloader: error while downloading " + mUrl + ": " + e.getMessage());
			}
			return bitmap;
		}

		private void save(byte[] data) {
			File file = getFile(mUrl);
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (IOException e) {
				PzLog.w("PzImageDownloader: could not save " + mUrl + ": " + e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				mCache.put(mUrl, bitmap);
			}
			if (mUrl.equals(mRequests.get(mImageView))) {
				if (bitmap != null) {
					mImageView.setImageBitmap(bitmap);
				} else {
					mImageView.setImageResource(mErrorRes);
				}
			}
		}
	}
}
