/*
 * Loads an image for an ImageView on a worker thread and hands the result to a DZImageHandler for
 * display. ShowImage sets a placeholder background when the view is empty, then starts
 * ImageThread. ImageThread reads the file cache or downloads over HTTP, saves downloads to the
 * file cache, downsamples the bitmap and posts it as a Message's obj. The handler, not this
 * thread, puts the bitmap on the view.
 */
package cn.jalrovel.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.jalrovel.R;
import cn.jalrovel.common.AppData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DZImageHandle {
	private DZImageHandler mHandler;
	private ImageView imgView;
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public DZImageHandle(Context context, ImageView imgView,
			DZImageHandler mHandler) {
		this.context = context;
		this.imgView = imgView;
		this.mHandler = mHandler;
	}

	public void ShowImage(String url) {
		Drawable drawable = imgView.getDrawable();
		// The placeholder is set only when the view has no drawable yet, so an image already shown
		// stays until the new one arrives.
		if (drawable == null) {
			imgView.setBackgroundResource(R.drawable.dznoimage);
		}
		new ImageThread(this, url).start();
	}

	public class ImageThread extends Thread {
		private DZImageHandle imgTask;
		private String imgUrl;

		public ImageThread(DZImageHandle imgTask, String imgUrl) {
			this.imgTask = imgTask;
			this.imgUrl = imgUrl;
		}

		@Override
		public void run() {
			try {
				Bitmap bm = getBitmap(imgUrl);
				Bitmap cpBm = compressImage(bm);
				// A null here covers both a missing download and a failed decode, so the handler
				// gets the placeholder bitmap instead of null.
				if (cpBm == null) {
					cpBm = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.dznoimage);
				}
				Message msg = mHandler.obtainMessage();
				msg.obj = cpBm;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("dzimage", e.getMessage());
			}
		}

		private Bitmap getBitmap(String url) {
			ImageFileCache fileCache = new ImageFileCache();
			Bitmap result = fileCache.getImage(url);
			if (result == null) {
				Log.i("dzimage", "downloadBitmap begin::" + url);
				result = ImageGetFromHttp.downloadBitmap(url);
				Log.i("dzimage", "downloadBitmap ok.." + url);
				if (result != null) {
					fileCache.saveBitmap(result, url);
				}
			}
			return result;
		}

		private Bitmap compressImage(Bitmap bm) {
			Bitmap bitmap = null;
			if (bm != null) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// Re-encoding to JPEG at quality 100 gives a byte array that is decoded twice:
				// first for bounds only, then with the computed inSampleSize.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				InputStream iStream = new ByteArrayInputStream(
						outputStream.toByteArray());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size(), options);

				OptionUtil optUtil = new OptionUtil();
				options.inSampleSize = optUtil.computeSampleSize(options, -1,
						(((AppData) context.getApplicationContext())
								.getResolution()));
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(iStream, null, options);

				// The original is recycled only after the downsampled copy is decoded, since the
				// compress call above needs its pixels.
				if (!bm.isRecycled()) {
					bm.recycle();
					System.gc();
				}
			}
			return bitmap;
		}
	}
}
