/*
 * Binds a list of FilmInfo records to rows of a plain film list, one row layout for every
 * position. getView inflates a row, caches its views in a holder, starts poster display through
 * DZImageHandler and copies each text field from the item. getBitmap and UpdateTextTask form a
 * separate image path: a lookup through memory cache, file cache and network on a worker thread,
 * then a re-decode at a fixed sample size shown on the UI thread.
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
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.image.util.DZImageHandler;
import cn.jalrovel.image.util.ImageFileCache;
import cn.jalrovel.image.util.ImageGetFromHttp;
import cn.jalrovel.image.util.ImageMemoryCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 电影信息ListView简单适配器
 */
public class FilmSimpleAdaper extends BaseAdapter
{

	private Typeface typeFace;
	private Context context;
	private List<FilmInfo> filmInfos;
	private AppData application;

	/**
	 * Requires the context's Application object to be an AppData, or this cast throws.
	 */
	public FilmSimpleAdaper(Context context, List<FilmInfo> filmInfos)
	{
		this.context = context;
		this.filmInfos = filmInfos;
		application = (AppData)context.getApplicationContext();
	}

	@Override
	public int getCount()
	{
		return filmInfos != null ? filmInfos.size():0;
	}

	@Override
	public Object getItem(int position)
	{
		// Position must lie within 0 to size - 1; the list's get throws otherwise.
		return filmInfos != null ? filmInfos.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call builds a new holder and inflates a new row; the holder is stored as the row's
		// tag.
		SimpleViewHolder simpleViewHolder = new SimpleViewHolder();
		convertView = LayoutInflater.from(this.context).inflate(R.layout.film_item_list, null);
		simpleViewHolder.flimImgView = (ImageView) convertView.findViewById(R.id.flimImg);
		simpleViewHolder.extIdView = (TextView) convertView.findViewById(R.id.extId);
		simpleViewHolder.imdbidView = (TextView) convertView.findViewById(R.id.imdbid);
		simpleViewHolder.showNameView = (TextView) convertView.findViewById(R.id.showName);
		simpleViewHolder.showNameEnView = (TextView) convertView
				.findViewById(R.id.showNameEn);
		simpleViewHolder.typeView = (TextView) convertView.findViewById(R.id.type);
		simpleViewHolder.languageView = (TextView) convertView.findViewById(R.id.language);
		simpleViewHolder.remarkView = (TextView) convertView.findViewById(R.id.remark);
		simpleViewHolder.directorView = (TextView) convertView.findViewById(R.id.director);
		simpleViewHolder.leadingRoleView = (TextView) convertView
				.findViewById(R.id.leadingRole);
		simpleViewHolder.distributorView = (TextView) convertView
				.findViewById(R.id.distributor);
		simpleViewHolder.countryView = (TextView) convertView.findViewById(R.id.country);
		simpleViewHolder.durationView = (TextView) convertView.findViewById(R.id.duration);
		simpleViewHolder.openDayView = (TextView) convertView.findViewById(R.id.openDay);
		simpleViewHolder.posterView = (TextView) convertView.findViewById(R.id.poster);
		simpleViewHolder.descriptionView = (TextView) convertView
				.findViewById(R.id.description);
		simpleViewHolder.previewView = (TextView) convertView.findViewById(R.id.preview);
		simpleViewHolder.stagePhotoView = (TextView) convertView
				.findViewById(R.id.stagePhoto);
		simpleViewHolder.showVersionView = (TextView) convertView
				.findViewById(R.id.showVersion);
		simpleViewHolder.highlightView = (TextView) convertView
				.findViewById(R.id.highlight);
		convertView.setTag(simpleViewHolder);
		FilmInfo filmInfo = filmInfos.get(position);
		// A null entry leaves the row with the views as inflated, with no poster load and no text
		// set.
		if (filmInfo != null)
		{
			String poster = filmInfo.getPoster();
			DZImageHandler dzImageHandler = new DZImageHandler(context, simpleViewHolder.flimImgView);
			dzImageHandler.showImage(URLConvert.urlFormat(poster));
			simpleViewHolder.extIdView.setText(filmInfo.getExtId());
			simpleViewHolder.imdbidView.setText(filmInfo.getImdbid());
			simpleViewHolder.showNameView.setText(filmInfo.getShowName());
			simpleViewHolder.showNameEnView.setText(filmInfo.getShowNameEn());
			simpleViewHolder.typeView.setText(filmInfo.getType());
			simpleViewHolder.languageView.setText(filmInfo.getLanguage());
			
	        simpleViewHolder.remarkView.setTypeface(typeFace);
			simpleViewHolder.remarkView.setText(filmInfo.getRemark());
			simpleViewHolder.directorView.setText(filmInfo.getDirector());
			simpleViewHolder.leadingRoleView.setText(filmInfo
					.getLeadingRole());
			simpleViewHolder.distributorView.setText(filmInfo
					.getDistributor());
			simpleViewHolder.countryView.setText(filmInfo.getCountry());
			simpleViewHolder.durationView.setText(filmInfo.getDuration());
			simpleViewHolder.openDayView.setText(filmInfo.getOpenDay());
			simpleViewHolder.posterView.setText(filmInfo.getPoster());
			// The full description is shown here, with no length limit.
			simpleViewHolder.descriptionView.setText(filmInfo.getDescription());
			simpleViewHolder.previewView.setText(filmInfo.getPreview());
			simpleViewHolder.stagePhotoView.setText(filmInfo.getStagePhoto());
			simpleViewHolder.showVersionView.setText(filmInfo.getShowVersion());
			simpleViewHolder.highlightView.setText(filmInfo.getHighlight());
		}
		return convertView;
	}

	/**
	 * Tries the memory cache, then the file cache, then an HTTP download; a download is stored in
	 * both caches, a file hit only in memory, and null is returned if all three fail.
	 */
	public Bitmap getBitmap(String path){
		Bitmap bitmap = null;
		ImageMemoryCache imageMemoryCache = new ImageMemoryCache(context);
		bitmap = imageMemoryCache.getBitmapFromCache(path);
		if(bitmap == null){
			ImageFileCache imageFileCache = new ImageFileCache();
			bitmap = imageFileCache.getImage(path);
			if(bitmap == null){
				bitmap = ImageGetFromHttp.downloadBitmap(path);
				if(bitmap != null){
					imageFileCache.saveBitmap(bitmap, path);
					imageMemoryCache.addBitmapToCache(path, bitmap);
				}
			}else{
				imageMemoryCache.addBitmapToCache(path, bitmap);
			}
		}
		return bitmap;
	}
	
	static class SimpleViewHolder
	{
		ImageView flimImgView;
		TextView extIdView;
		TextView imdbidView;
		TextView showNameView;
		TextView showNameEnView;
		TextView typeView;
		TextView languageView;
		TextView remarkView;
		TextView directorView;
		TextView leadingRoleView;
		TextView distributorView;
		TextView countryView;
		TextView durationView;
		TextView openDayView;
		TextView posterView;
		TextView descriptionView;
		TextView previewView;
		TextView stagePhotoView;
		TextView showVersionView;
		TextView highlightView;
	}

	/**
	 * Inner class so doInBackground can call getBitmap off the UI thread; onPostExecute then sets
	 * the result on the given ImageView.
	 */
	public class UpdateTextTask extends AsyncTask<String, Integer, Bitmap>
	{
		private ImageView img;
		public UpdateTextTask(ImageView img){
			this.img = img;
		}
		@Override
		public void onPreExecute()
		{

		}

		@Override
		public Bitmap doInBackground(String... params)
		{
			// Only the first argument is used as the path, so at least one must be passed.
			return getBitmap(params[0]);
		}

		@Override
		public void onPostExecute(Bitmap bm)
		{
			 if(bm != null){
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();    
			    // Re-encoding to full-quality JPEG gives a byte stream that can be decoded again
			    // with the options below.
			    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// A fixed sample size of 3 requests a decode about a third as wide and a third as
				// tall as the source.
				options.inSampleSize = 3;
				options.inPurgeable = true;
				// RGB_565 uses 2 bytes per pixel and no alpha channel.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// Cleared before decoding so a full bitmap is returned rather than only its
				// bounds.
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, options);    
				this.img.setImageBitmap(bitmap);
				// The ImageView holds the decoded copy, so the original bitmap is recycled once
				// shown.
				if(!bm.isRecycled()){
					bm.recycle();
					System.gc();
				}
			 }
		}

		@Override
		public void onProgressUpdate(Integer... values)
		{

		}
	}
}
