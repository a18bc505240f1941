/*
 * Stores images as PNG files in an images folder under the app cache directory, each named by the
 * MD5 of its URL. The constructor reads AppData's cache directory, so AppData must already be
 * created. Reading deletes a file that no longer decodes, and a failed write deletes the partial
 * file, so later lookups miss instead of failing again.
 */
package cn.jalrovel.image.util;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;

/**
 * 图片文件缓存，保存在应用的缓存目录中，文件名为图片地址的MD5
 */
public class ImageFileCache {

	private File mCacheDir;

	public ImageFileCache() {
		mCacheDir = new File(AppData.getInstance().getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	/**
	 * 从文件缓存中取图片，没有时返回null
	 */
	public Bitmap getImage(String url) {
		File file = getFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			//文件已损坏
			file.delete();
		}
		return bitmap;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		File file = getFile(url);
		if (bitmap == null || file == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		}
	}

	private File getFile(String url) {
		// A null URL maps to no file, which makes getImage return null and saveBitmap do nothing.
		return url == null ? null : new File(mCacheDir, MD5.doit(url));
	}
}
