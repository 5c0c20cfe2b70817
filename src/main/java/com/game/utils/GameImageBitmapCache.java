/*
 * A single shared LRU map from a picture's URL to its decoded bitmap, which GameImageLoader checks
 * before loading and fills after decoding.
 */
package com.game.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The pictures loaded so far, by URL. */
public class GameImageBitmapCache {
	private static final GameImageBitmapCache INSTANCE = new GameImageBitmapCache();
	/**
	 * Bounded by entry count: with no sizeOf override each bitmap counts as 1, so the 65th put
	 * evicts the least recently used one.
	 */
	private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(64);

	public static GameImageBitmapCache getInstance() {
		return INSTANCE;
	}

	public Bitmap getBitmap(String url) {
		return bitmaps.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}
}
