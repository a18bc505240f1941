package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Small working replacement of AndBase's AbImageLoader: fetches an image URL off the UI thread and sets it
 * on the ImageView on the UI thread; the error image when it fails, the empty image for an empty URL.
 */
public class AbImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AbImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int emptyImage;
	private int errorImage;

	public AbImageLoader(Context context) {
	}

	public void setEmptyImage(int resId) {
		this.emptyImage = resId;
	}

	public void setErrorImage(int resId) {
		this.errorImage = resId;
	}

	public void display(final ImageView imageView, final String url) {
		if (url == null || url.trim().length() == 0) {
			if (emptyImage != 0) {
				imageView.setImageResource(emptyImage);
			}
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (errorImage != 0) {
							imageView.setImageResource(errorImage);
						}
					}
				});
			}
		});
	}

	/** The decoded image, or null when the fetch or the decoding fails. */
	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
