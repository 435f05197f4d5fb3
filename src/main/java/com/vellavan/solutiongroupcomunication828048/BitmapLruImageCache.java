/*
 * Gives Volley's ImageLoader an in-memory LruCache of bitmaps keyed by URL, where maxSize counts
 * bytes because sizeOf reports each bitmap's byte count.
 */
package com.vellavan.solutiongroupcomunication828048;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of Volley's ImageLoader, sized by the bitmaps' bytes
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruImageCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// For example, a 4x4 ARGB_8888 bitmap counts 64 bytes.
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
