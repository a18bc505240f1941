/*
 * Handler that starts a DZImageHandle load for its ImageView and, when a bitmap arrives as a
 * Message's obj, downsamples it again and sets it on the view. handleMessage runs on the thread
 * whose Looper this handler was bound to at construction, and that is where the view is touched.
 */
package cn.jalrovel.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import cn.jalrovel.R;
import cn.jalrovel.common.AppData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DZImageHandler extends Handler {

	private ImageView imgView;
	private Context context;

	public DZImageHandler(Context context, ImageView imgView) {
		this.context = context;
		this.imgView = imgView;
	}

	public void showImage(String strImgUrl) {
		// Each call makes a new DZImageHandle and thread, so repeated calls load independently and
		// finish in any order; each handled message sets the view again.
		DZImageHandle handel = new DZImageHandle(context, imgView, this);
		handel.ShowImage(strImgUrl);
	}

	@Override
	public void handleMessage(Message msg) {
		Bitmap bm = (Bitmap) msg.obj;
		showCompressImage(bm);
	}

	/**
	 * The image is downsampled again before display. The incoming bitmap is not recycled here,
	 * because DZImageViewTask sends the one its memory cache still holds.
	 */
	private void showCompressImage(Bitmap bm) {
		if (null != bm) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			InputStream iStream = new ByteArrayInputStream(
					outputStream.toByteArray());
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// A bounds-only decode fills outWidth and outHeight without allocating pixels;
				// computeSampleSize reads them together with the AppData resolution.
				BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size(), options);

				OptionUtil optUtil = new OptionUtil();
				options.inSampleSize = optUtil.computeSampleSize(options, -1,
						((AppData) context.getApplicationContext())
								.getResolution() );
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory
						.decodeStream(iStream, null, options);
				if (imgView != null) {
					imgView.setImageBitmap(bitmap);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.i("dzimage", e.getMessage());
			}

		} else {
			imgView.setBackgroundResource(R.drawable.dznoimage);
		}
	}
}
