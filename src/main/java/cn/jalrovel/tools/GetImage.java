/*
 * Loads a film poster into CPO.filmBitMap under its film number, scaled to picWidth by picHeight,
 * and then sends the handler a message whose what is 1. When an SD card is mounted and CPO.cmtsDir
 * + filmNo exists, run decodes that file. Otherwise getImgFromHtpp downloads the poster and, if
 * the card is mounted, writes it to the same path as it reads. Because it is a Runnable, the
 * caller chooses the thread it runs on.
 */
package cn.jalrovel.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载影片海报 类
 *
 */
public class GetImage implements Runnable {
	// 从服务器取图片的url

	private String urlPath;
	int imgPosition;
	String filmNo;
	private Handler handler;
	private int picWidth;
	private int picHeight;

	public GetImage(String url, String filmNo, Handler handler, int picWidth, int picHeight) {
		this.urlPath = url;
		this.filmNo = filmNo;
		this.handler = handler;
		this.picWidth = picWidth;
		this.picHeight = picHeight;
	}

	@Override
	public void run() {
		Log.d("img", "IMGNO:" + filmNo);
		try {
			if (CPO.isMountedSDcard
					&& new File(CPO.cmtsDir + filmNo).exists()) {
				// 如果SD卡存在并且存在海报文件
				Log.d("img", "FROM SDCARD");
				Bitmap bitmap = BitmapFactory.decodeFile(CPO.cmtsDir + filmNo);
				CPO.filmBitMap.put(this.filmNo, Bitmap.createScaledBitmap(bitmap, picWidth, picHeight, true));
				// Only the scaled copy is kept; the full-size bitmap is recycled once that copy is
				// stored.
				bitmap.recycle();
			} else {
				Log.d("img", "FROM INTERNET");
				getImgFromHtpp();
			}
			// Sent even when the download failed, since getImgFromHtpp catches its own exceptions,
			// so the handler cannot assume a bitmap was stored.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从网络获取
	private void getImgFromHtpp() {
		try {
			URL url = new URL(this.urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Sets an 8 second connect timeout; no read timeout is set.
			conn.setConnectTimeout(8000);
			conn.setRequestMethod("GET");
			// Any status other than 200 stores no bitmap and writes no file.
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();

				Log.d("img", "IMGDir:" + CPO.cmtsDir + this.filmNo);

				BufferedOutputStream imgout = null;
				if (CPO.isMountedSDcard) {
					imgout = new BufferedOutputStream(new FileOutputStream(CPO.cmtsDir + this.filmNo));
				}

				// The bytes are gathered in memory for decoding and are also written to the cache
				// file in the same loop.
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();// 创建一个字节数组输出流
				byte buffer[] = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
					if (CPO.isMountedSDcard) {
						imgout.write(buffer, 0, len);
					}
				}
				byte data[] = outStream.toByteArray();
				// 把字节数据转换为位图buffer
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				CPO.filmBitMap.put(this.filmNo, Bitmap.createScaledBitmap(bitmap, this.picWidth, this.picHeight, true));
				bitmap.recycle();
				outStream.close();
				inputStream.close();

				if (CPO.isMountedSDcard) {
					imgout.flush();
					imgout.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 下载中断或无法解码时删掉不完整的海报文件，下次重新下载
			if (CPO.isMountedSDcard) {
				new File(CPO.cmtsDir + this.filmNo).delete();
			}
		}
	}
}
