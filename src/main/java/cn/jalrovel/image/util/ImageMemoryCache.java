/*
 * Gives every instance one shared static LRU map from URL to bitmap. The first constructor call
 * creates it under a class lock and sizes it in bytes, so getBitmapFromCache and addBitmapToCache
 * need one instance to exist first.
 */
package cn.jalrovel.image.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，所有实例共用一个LRU缓存，占用应用可用内存的四分之一
 */
public class ImageMemoryCache {

	private static LruCache<String, Bitmap> mLruCache;

	public ImageMemoryCache(Context context) {
		synchronized (ImageMemoryCache.class) {
			if (mLruCache == null) {
				int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
				// The budget is a quarter of the app's memory class, e.g. 64 MB gives 16777216
				// bytes. sizeOf reports each bitmap's byte count, so eviction follows that budget.
				mLruCache = new LruCache<String, Bitmap>(memClass * 1024 * 1024 / 4) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getByteCount();
					}
				};
			}
		}
	}

	/**
	 * 从缓存中取图片，已回收的图片不再返回
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = mLruCache.get(url);
		// Recycled bitmaps are removed and reported as a miss, so callers never get one back.
		if (bitmap != null && bitmap.isRecycled()) {
			mLruCache.remove(url);
			return null;
		}
		return bitmap;
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		// LruCache rejects null keys and values, hence this check.
		if (url != null && bitmap != null) {
			mLruCache.put(url, bitmap);
		}
	}
}
