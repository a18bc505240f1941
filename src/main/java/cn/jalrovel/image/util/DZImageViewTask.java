/*
 * AsyncTask that looks up an image by URL in the memory cache, then the file cache, and shows it
 * downsampled in an ImageView from onPostExecute. A file-cache hit is copied into the memory
 * cache. On a miss in both, doInBackground returns null, so the placeholder background is shown.
 * An ImageThread then downloads the image, stores it in both caches and sends it to the
 * DZImageHandler, whose handleMessage displays it later.
 */
package cn.jalrovel.image.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.jalrovel.R;
import cn.jalrovel.common.AppData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DZImageViewTask extends AsyncTask<String, Integer, Bitmap> {
	private DZImageHandler mHandler;
	private ImageView imgView;
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public DZImageViewTask(Context context, ImageView imgView,
			DZImageHandler mHandler) {
		this.context = context;
		this.imgView = imgView;
		this.mHandler = mHandler;
	}

	/**
	 * Resolves a drawable by resource name in the app's package; getIdentifier returns 0 for an
	 * unknown name.
	 */
	public Bitmap getRes(String name) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		int resID = context.getResources().getIdentifier(name, "drawable",
				appInfo.packageName);
		return BitmapFactory.decodeResource(context.getResources(), resID);
	}

	@Override
	public void onPreExecute() {

	}

	private Bitmap getBitmap(String url) {
		ImageMemoryCache memoryCache = new ImageMemoryCache(context);
		Bitmap result = memoryCache.getBitmapFromCache(url);
		if (result == null) {
			ImageFileCache fileCache = new ImageFileCache();
			result = fileCache.getImage(url);
			if (result == null) {
				// The download runs on its own thread rather than in doInBackground, so the task
				// finishes at once with null.
				new ImageThread(this, url).start();
			} else {
				memoryCache.addBitmapToCache(url, result);
			}
		}

		return result;
	}

	@Override
	public Bitmap doInBackground(String... params) {

		// Only the first URL is used, so execute must be given at least one.
		return getBitmap(params[0]);
	}

	@Override
	public void onPostExecute(Bitmap bm) {
		showCompressImage(bm);
	}

	private void showCompressImage(Bitmap bm) {
		if (bm != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			InputStream iStream = new ByteArrayInputStream(
					outputStream.toByteArray());

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size(), options);

				OptionUtil optUtil = new OptionUtil();
				options.inSampleSize = optUtil.computeSampleSize(options, -1,
						((AppData) context.getApplicationContext())
								.getResolution());
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory
						.decodeStream(iStream, null, options);
				Log.i("dzimage", "setImageBitmap before");
				// onPostExecute runs on the UI thread, so the view can be set here directly.
				imgView.setImageBitmap(bitmap);
				Log.i("dzimage", "setImageBitmap ok.............");
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("dzimage", e.getMessage());
			}

		} else {
			imgView.setBackgroundResource(R.drawable.dznoimage);
		}

	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}

	public class ImageThread extends Thread {
		private DZImageViewTask imgTask;
		private String imgUrl;

		public ImageThread(DZImageViewTask imgTask, String imgUrl) {
			this.imgTask = imgTask;
			this.imgUrl = imgUrl;
		}

		@Override
		public void run() {
			Bitmap result = ImageGetFromHttp.downloadBitmap(imgUrl);
			// If the download fails or context has been cleared through setContext, nothing is
			// cached or sent and the view keeps its placeholder.
			if (result != null && imgTask.context != null) {
				ImageMemoryCache memoryCache = new ImageMemoryCache(
						imgTask.context);
				ImageFileCache fileCache = new ImageFileCache();
				fileCache.saveBitmap(result, imgUrl);
				memoryCache.addBitmapToCache(imgUrl, result);

				// The message goes to the mHandler of the task that created this thread.
				Message msg = mHandler.obtainMessage();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}
	}
}
