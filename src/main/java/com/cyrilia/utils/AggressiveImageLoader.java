/*
 * Shows a cached image in an ImageView and never downloads anything. The cache key is the
 * FileUtils.md5 value of the URL's file name, and a cache miss shows the default bitmap instead.
 */
package com.cyrilia.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class AggressiveImageLoader {
	private String cacheDir;
	private Bitmap defaultBitmap;
	
	public AggressiveImageLoader(Bitmap defaultImage, String cacheDir) {
		defaultBitmap = defaultImage;
		this.cacheDir = cacheDir;
	}

	public void load(final String url, final ImageView imageView) {
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			imageView.setImageDrawable(new BitmapDrawable(defaultBitmap));
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private Bitmap getBitmapFromCache(String url) {
		// loadImageFromSDCache appends ".png", so a hit needs a file saved under exactly this
		// hashed name plus that suffix.
		String filename = FileUtils.md5(FileUtils.getUrlFilename(url));
		return ImageUtils.loadImageFromSDCache(filename, cacheDir);
	}
}
