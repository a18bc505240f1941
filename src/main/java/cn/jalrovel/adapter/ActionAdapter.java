/*
 * Feeds rows of event films to a list, filling in name, price and a shortened description and
 * loading each row's poster in the background. getView reuses row views through a holder kept in
 * the view tag and starts an UpdateTextTask on each call. The task's background step calls
 * getBitmap, which tries a memory cache, then a file cache, then a download. Back on the UI thread
 * the task re-encodes the result, decodes it at reduced size and puts it in the row's ImageView.
 */
package cn.jalrovel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.bean.ActivityFilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.image.util.ImageFileCache;
import cn.jalrovel.image.util.ImageGetFromHttp;
import cn.jalrovel.image.util.ImageMemoryCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class ActionAdapter extends BaseAdapter {
	private AppData application;
	private Context context;
	private List<ActivityFilmInfo> activityFilmInfoList;
	private Typeface typeFace;

	public ActionAdapter(Context context,
			List<ActivityFilmInfo> activityFilmInfoList) {
		this.context = context;
		this.activityFilmInfoList = activityFilmInfoList;
		application=(AppData) context.getApplicationContext();
	}

	public int getCount() {
		// A null list yields zero rows, and getItem then returns null.
		return activityFilmInfoList != null ? activityFilmInfoList.size()
				: 0;
	}

	public Object getItem(int position) {
		return activityFilmInfoList != null ? activityFilmInfoList.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		CinemaHolder cinemaHolder = null;
		// Only a fresh row is inflated and has its child views looked up; a recycled row gets them
		// back from its tag.
		if (convertView == null) {
			cinemaHolder = new CinemaHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.action_item_list, null);
			cinemaHolder.activity_item_filmname = (TextView) convertView
					.findViewById(R.id.activity_item_filmname);
			cinemaHolder.activity_item_price = (TextView) convertView
					.findViewById(R.id.activity_item_price);
			cinemaHolder.activity_item_img = (ImageView) convertView
					.findViewById(R.id.activity_item_img);
			cinemaHolder.activity_item_status = (TextView) convertView
					.findViewById(R.id.activity_item_status);
			convertView.setTag(cinemaHolder);
		} else {
			cinemaHolder = (CinemaHolder) convertView.getTag();
		}

		ActivityFilmInfo activityFilmInfo = activityFilmInfoList.get(position);

		if (activityFilmInfo != null) {
			// 异步加载电影海报
			String Url = activityFilmInfo.getEventImg();
			// A task is started on every getView call, recycled rows included, and writes only to
			// the ImageView it was given.
			UpdateTextTask task = new UpdateTextTask(
					cinemaHolder.activity_item_img);
			task.execute(new String[] { URLConvert.urlFormat(Url) });
			// 控制排版
			if(activityFilmInfo.getFilmName()!=null&&activityFilmInfo.getFilmName().length()>11){
				String activityname = activityFilmInfo.getIntroduction();
				cinemaHolder.activity_item_filmname.setText(activityname);
			}else{
				cinemaHolder.activity_item_filmname.setText(activityFilmInfo.getFilmName());
			}
			
			cinemaHolder.activity_item_price.setText(activityFilmInfo
					.getMinPrice());

			// Introductions over 30 characters become their first 26 characters plus five dots, so
			// a 40-character text shows as 31 characters.
			if(activityFilmInfo.getIntroduction()!=null&&activityFilmInfo.getIntroduction().length()>30){
				String status = activityFilmInfo.getIntroduction().substring(0,26)+".....";
				cinemaHolder.activity_item_status.setText(status);
			}else{
				cinemaHolder.activity_item_status.setText(activityFilmInfo
						.getIntroduction());
			}
			
			cinemaHolder.activity_item_status
					.setTextColor(0xffff0000);

		}
		return convertView;
	}

	private class CinemaHolder {
		TextView activity_item_filmname;
		TextView activity_item_price;
		ImageView activity_item_img;
		TextView activity_item_status;
	}
	/**
	 * Runs on the task's background thread because it can block on disk and network. A file-cache
	 * hit is copied into memory, a download is saved to both caches, and null comes back when
	 * every source fails.
	 */
	public Bitmap getBitmap(String url) {
		ImageMemoryCache memoryCache = new ImageMemoryCache(context);
		Bitmap bm = memoryCache.getBitmapFromCache(url);
		if (bm == null) {
			// memoryCache缓存没有数据
			ImageFileCache fileCache = new ImageFileCache();
			bm = fileCache.getImage(url);
			if (bm == null) {
				// 文件缓存没有数据
				bm = ImageGetFromHttp.downloadBitmap(url);
				if (bm != null) {
					// 保存至文件缓存
					fileCache.saveBitmap(bm, url);
					// 保存至内存缓存
					memoryCache.addBitmapToCache(url, bm);
				}
			} else {
				// 文件缓存中获取到图片,将其保存至内存缓存
				memoryCache.addBitmapToCache(url, bm);
			}
		}
		return bm;
	}
	public class UpdateTextTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView img;

		public UpdateTextTask(ImageView img) {
			this.img = img;
		}

		@Override
		public void onPostExecute(Bitmap bm) {
			if (bm != null) {
				/* Convert bitmap to inputstream */
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Compressing at quality 100 to bytes and decoding again with inSampleSize 3
				// yields about a third of each side, so 600x900 becomes 200x300, stored as RGB_565
				// at two bytes per pixel.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				InputStream bs = new ByteArrayInputStream(
						bos.toByteArray());

				/* load image from inputstream */
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				// 缩放的比例
				options.inSampleSize = 3;
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// Left false so decodeStream returns pixels and not only the image bounds.
				options.inJustDecodeBounds = false;
				// 使用inputstream得到bitmap
				Bitmap bitmap = BitmapFactory.decodeStream(bs, null, options);
				img.setImageBitmap(bitmap);
				// The full-size source is no longer needed once the scaled copy is shown, so it is
				// freed here.
				if (bm.isRecycled() == false) {
					bm.recycle();
					System.gc();
				}
			}

		}

		@Override
		public void onProgressUpdate(Integer... values) {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Bitmap doInBackground(String... params) {
			return getBitmap(params[0]);
		}
	}

}
