/*
 * Holds the link's URL, title, description and picture as set on the builder; its toString is what
 * the stub ShareDialog logs on show.
 */
package com.facebook.share.model;

// Stand-in for the Facebook SDK 4.x (sign-in/sharing service, not served): a link with its title, description and picture.

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

	private final String mContentTitle;
	private final String mContentDescription;
	private final Uri mImageUrl;

	private ShareLinkContent(Builder builder) {
		super(builder.mContentUrl);
		mContentTitle = builder.mContentTitle;
		mContentDescription = builder.mContentDescription;
		mImageUrl = builder.mImageUrl;
	}

	public String getContentTitle() {
		return mContentTitle;
	}

	public String getContentDescription() {
		return mContentDescription;
	}

	public Uri getImageUrl() {
		return mImageUrl;
	}

	@Override
	public String toString() {
		return "\"" + mContentTitle + "\" " + getContentUrl() + " (" + mContentDescription + ") image " + mImageUrl;
	}

	public static final class Builder {

		private Uri mContentUrl;
		private String mContentTitle;
		private String mContentDescription;
		private Uri mImageUrl;

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			mContentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			mContentDescription = contentDescription;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			mImageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
