/*
 * Downloads and decodes one image synchronously, so it must run off the main thread. It returns
 * null on a non-200 reply, an undecodable body or any exception.
 */
package cn.jalrovel.image.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 从网络下载图片
 */
public class ImageGetFromHttp {

	/**
	 * 阻塞下载并解码图片，失败时返回null
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect and 30 s of waiting on each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 reply.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
