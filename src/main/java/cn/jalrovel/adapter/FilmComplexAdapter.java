/*
 * Binds a list of FilmInfo records to rows of a swipe-enabled film list in two alternating styles:
 * odd positions get a white layout, even positions a red layout shifted left by the poster width.
 * The constructor derives every row dimension once from the screen width and hands the poster
 * width to the SwipeListView as its move size, so the swipe distance and the left shift are the
 * same amount. getView fills a holder of views from the item at that position and routes play
 * clicks back to the hosting FilmActivity. getBitmap and UpdateTextTask form a separate path for
 * poster images: a cache-then-network lookup on a worker thread, then a downsampled re-decode on
 * the UI thread.
 */
package cn.jalrovel.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.image.util.DZImageHandler;
import cn.jalrovel.image.util.ImageFileCache;
import cn.jalrovel.image.util.ImageGetFromHttp;
import cn.jalrovel.image.util.ImageMemoryCache;
import cn.jalrovel.image.util.OptionUtil;
import cn.jalrovel.widget.SwipeListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class FilmComplexAdapter extends BaseAdapter
{

	private Typeface typeFace;
	private Activity context;
	private List<FilmInfo> filmInfos;
	/**
	 * Item most recently bound by getView; every call overwrites it, so code that runs later, like
	 * the click handler, must look its item up by position instead of reading this field.
	 */
	private FilmInfo filmInfo;
	private AppData application;
	private SwipeListView swipeListView;
	
	/**
	 * Poster width as a fraction of screen width: a 1080 px screen gives (int)(1080 * 0.63) = 680
	 * px.
	 */
	private static float IMAGE_WIDTH_RATIO = 0.63f;
	/**
	 * Poster height relative to its width, so a 680 px poster is (int)(680 * 1.43) = 972 px tall;
	 * every row uses this height.
	 */
	private static float IMAGE_HEIGHT_RATIO = 1.43f;
	
	private int imgWidth;
	private int allHeight;
	/**
	 * Screen width left beside the poster, e.g. 1080 - 680 = 400 px.
	 */
	private int otherWidth;
	/**
	 * Width of a row's root, one screen plus one poster width (1760 px in the example), so part of
	 * each row always lies outside the screen.
	 */
	private int allWidth;

	/**
	 * View-type ids reported to the ListView; they must stay within 0 to getViewTypeCount() - 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	public FilmComplexAdapter(Activity context, List<FilmInfo> filmInfos, SwipeListView swipeListView, int screenWidth)
	{
		this.context = context;
		this.filmInfos = filmInfos;
		this.swipeListView = swipeListView;
		imgWidth = (int) (screenWidth * IMAGE_WIDTH_RATIO);
		allHeight = (int) (imgWidth * IMAGE_HEIGHT_RATIO);
		otherWidth = screenWidth - imgWidth;
		allWidth = imgWidth + screenWidth;
		// Requires the app's Application object to be an AppData, or this cast throws.
		application = (AppData) context.getApplicationContext();
		
		// The list's swipe distance equals the poster width, the same amount the red rows are
		// shifted left in getView.
		swipeListView.setMoveSize(imgWidth);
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
	public int getItemViewType(int position)
	{
		int type;
		// Odd positions get TYPE_1 and even ones TYPE_2, so row 0 is red, row 1 white, and so on
		// alternately.
		if(position % 2 != 0){
            type = TYPE_1;
        }else{
            type = TYPE_2;
        }
		return type;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must match the number of distinct values getItemViewType returns.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Log.i("yxt.mainview", "getView begin...");
		// The type chooses both the layout file and the colour scheme applied below.
		int type = getItemViewType(position);
		if(type == TYPE_1){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.film_item_complex1, null);
		}else{
			convertView = LayoutInflater.from(this.context).inflate(R.layout.film_item_complex0, null);
		}
		
		final ComplexViewHolder complexViewHolder = new ComplexViewHolder();
		
		complexViewHolder.filmItemRootLayout = (LinearLayout)convertView.findViewById(R.id.filmItemRoot);
		complexViewHolder.filmImgLayout = (LinearLayout)convertView.findViewById(R.id.filmImgLayout);
		complexViewHolder.filmItemLeftLayout = (LinearLayout)convertView.findViewById(R.id.filmItemRootLeft);
		complexViewHolder.filmItemTextLayout = (LinearLayout)convertView.findViewById(R.id.filmItemTextLayout);
		complexViewHolder.filmItemContentLayout = (LinearLayout)convertView.findViewById(R.id.filmItemContentLayout);
        		
		complexViewHolder.flimImgView = (ImageView) convertView.findViewById(R.id.flimImg);
		complexViewHolder.remarkView = (TextView) convertView.findViewById(R.id.remark);
		complexViewHolder.filmPlayImgView = (ImageView)convertView.findViewById(R.id.filmPlayImg);
		complexViewHolder.showNameView = (TextView) convertView.findViewById(R.id.showName);
		complexViewHolder.languageView = (TextView) convertView.findViewById(R.id.language);
		complexViewHolder.typeView = (TextView) convertView.findViewById(R.id.type);
		complexViewHolder.directorTagView = (TextView) convertView.findViewById(R.id.directorTag);
		complexViewHolder.directorView = (TextView) convertView.findViewById(R.id.director);
		complexViewHolder.leadingRoleTagView = (TextView) convertView.findViewById(R.id.leadingRoleTag);
		complexViewHolder.leadingRoleView = (TextView) convertView.findViewById(R.id.leadingRole);
		complexViewHolder.scorefromView = (TextView)convertView.findViewById(R.id.scorefrom);
		complexViewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);
		complexViewHolder.extIdView = (TextView) convertView.findViewById(R.id.extId);
		complexViewHolder.imdbidView = (TextView) convertView.findViewById(R.id.imdbid);
		complexViewHolder.showNameEnView = (TextView) convertView.findViewById(R.id.showNameEn);
		complexViewHolder.distributorView = (TextView) convertView.findViewById(R.id.distributor);
		complexViewHolder.countryView = (TextView) convertView.findViewById(R.id.country);
		complexViewHolder.durationView = (TextView) convertView.findViewById(R.id.duration);
		complexViewHolder.openDayView = (TextView) convertView.findViewById(R.id.openDay);
		complexViewHolder.posterView = (TextView) convertView.findViewById(R.id.poster);
		complexViewHolder.previewView = (TextView) convertView.findViewById(R.id.preview);
		complexViewHolder.stagePhotoView = (TextView) convertView.findViewById(R.id.stagePhoto);
		complexViewHolder.showVersionView = (TextView) convertView.findViewById(R.id.showVersion);
		complexViewHolder.highlightView = (TextView) convertView.findViewById(R.id.highlight);
		
		// The poster and the content block are both imgWidth wide, the text block takes the
		// remaining otherWidth, and all three share allHeight, so every row has the same height.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imgWidth, allHeight);
		
		complexViewHolder.flimImgView.setLayoutParams(imageParams);
		
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(otherWidth, allHeight);
		
		complexViewHolder.filmItemTextLayout.setLayoutParams(contentParams);
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(imgWidth, allHeight);
		
		complexViewHolder.filmItemContentLayout.setLayoutParams(textParams);

		// TYPE_1 rows use these params with no margin, so their root starts at the left screen
		// edge.
		LinearLayout.LayoutParams allParams =new LinearLayout.LayoutParams(
				allWidth, allHeight);
		// White rows: white backgrounds with black text and gray language and version text.
		if(type == TYPE_1){
			complexViewHolder.filmItemRootLayout.setLayoutParams(allParams);
    		
			complexViewHolder.filmItemRootLayout.setBackgroundResource(R.color.TextColorWhite);	
			
			complexViewHolder.filmItemLeftLayout.setBackgroundResource(R.color.TextColorWhite);
    		
			complexViewHolder.scorefromView.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
			complexViewHolder.showNameView.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
			complexViewHolder.languageView.setTextColor(context.getResources().getColor(R.color.gray));
			complexViewHolder.showVersionView.setTextColor(context.getResources().getColor(R.color.gray));
			
			
			complexViewHolder.descriptionView.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
			complexViewHolder.leadingRoleView.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
			complexViewHolder.leadingRoleTagView.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
			complexViewHolder.directorView.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
			complexViewHolder.directorTagView.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
			
        }else{
        		// shift the row left by the image width
        		allParams.leftMargin = -imgWidth;
        		
        		// With a 680 px poster, the 1760 px root begins 680 px left of the screen, so only
        		// its last 1080 px are visible until the row is moved.
        		complexViewHolder.filmItemRootLayout.setLayoutParams(allParams);
        		
    			// Red rows: red backgrounds, a white play icon, white text and a pink tone for
    			// language and version.
    			complexViewHolder.filmItemRootLayout.setBackgroundResource(R.color.red_film_text);	
    			complexViewHolder.filmItemLeftLayout.setBackgroundResource(R.color.red_film_text);	
    			complexViewHolder.filmPlayImgView.setBackgroundResource(R.drawable.film_index_play_white);
    			complexViewHolder.remarkView.setTextColor(context.getResources().getColor(R.color.TextColorWhite));
    			complexViewHolder.scorefromView.setTextColor(context.getResources().getColor(R.color.TextColorWhite));
    			complexViewHolder.descriptionView.setTextColor(context.getResources().getColor(R.color.TextColorWhite));
			complexViewHolder.leadingRoleView.setTextColor(context.getResources().getColor(R.color.TextColorWhite));
			complexViewHolder.directorView.setTextColor(context.getResources().getColor(R.color.TextColorWhite));
			complexViewHolder.leadingRoleTagView.setTextColor(context.getResources().getColor(R.color.TextColorWhite));
			complexViewHolder.directorTagView.setTextColor(context.getResources().getColor(R.color.TextColorWhite));
			complexViewHolder.showNameView.setTextColor(context.getResources().getColor(R.color.TextColorWhite));
			complexViewHolder.languageView.setTextColor(context.getResources().getColor(R.color.color_FB6F72));
			complexViewHolder.showVersionView.setTextColor(context.getResources().getColor(R.color.color_FB6F72));
			
        }
		
        complexViewHolder.remarkView.setTypeface(typeFace);
        
		convertView.setTag(complexViewHolder);

		// The item is fetched by position, so the position must be within the list's size.
		filmInfo = filmInfos.get(position);
		String url = filmInfo.getPoster();
		// Poster display is handed to a DZImageHandler bound to this row's ImageView, after the
		// poster string passes through URLConvert.urlFormat.
		DZImageHandler dzImageHandler = new DZImageHandler(context, complexViewHolder.flimImgView);
		dzImageHandler.showImage(URLConvert.urlFormat(url));
		
		complexViewHolder.extIdView.setText(filmInfo.getExtId());
		complexViewHolder.imdbidView.setText(filmInfo
				.getImdbid());
		complexViewHolder.showNameView.setText(filmInfo
				.getShowName());
		complexViewHolder.showNameEnView.setText(filmInfo
				.getShowNameEn());
		complexViewHolder.typeView.setText(filmInfo
				.getType());
		complexViewHolder.languageView.setText(filmInfo
				.getLanguage());
		
        complexViewHolder.remarkView.setTypeface(typeFace);
		complexViewHolder.remarkView.setText(filmInfo
				.getRemark());
		complexViewHolder.directorView.setText(filmInfo
				.getDirector());
		complexViewHolder.leadingRoleView.setText(filmInfo
				.getLeadingRole());
		complexViewHolder.distributorView.setText(filmInfo
				.getDistributor());
		complexViewHolder.countryView
				.setText(filmInfo.getCountry());
		complexViewHolder.durationView.setText(filmInfo
				.getDuration());
		complexViewHolder.openDayView.setText(filmInfo
				.getOpenDay());
		complexViewHolder.posterView.setText(filmInfo
				.getPoster());
		// Descriptions over 110 characters are cut to 110 and given "...", so a 150-character text
		// shows as 113 characters.
		String description =  filmInfo.getDescription();
		if((description.length()) > 110){
			description = description.substring(0, 110)+"...";
		}
		complexViewHolder.descriptionView.setText(description);
		complexViewHolder.previewView
				.setText(filmInfo.getPreview());
		complexViewHolder.stagePhotoView
				.setText(filmInfo.getStagePhoto());
		complexViewHolder.showVersionView.setText(filmInfo.getShowVersion());
		complexViewHolder.highlightView
				.setText(filmInfo.getHighlight());
		// The listener captures this call's final position, so each row reports its own index when
		// clicked.
		complexViewHolder.filmPlayImgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.i("yxt.mainview", "onClick begin");
				
					// Requires the adapter's Activity to be a FilmActivity; getItem(position)
					// hands over the clicked row's item rather than the shared filmInfo field.
					FilmActivity act = (FilmActivity) context;
					act.chooseFilmEvent(context,position,(FilmInfo)getItem(position));
				Log.i("yxt.mainview", "*******end onClick");
			}
		});
		
		Log.i("yxt.mainview", "###end getView");
		return convertView;
	}

	/**
	 * Looks up the bitmap in the memory cache, then the file cache, then downloads it over HTTP,
	 * and returns null only if all three yield nothing.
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
					// A download goes into both caches; a file-cache hit is only promoted into
					// memory.
					imageFileCache.saveBitmap(bitmap, path);
					imageMemoryCache.addBitmapToCache(path, bitmap);
				}
			}else{
				imageMemoryCache.addBitmapToCache(path, bitmap);
			}
		}
		return bitmap;
	}
	
	/**
	 * View references found once per inflated row and stored as that row's tag.
	 */
	static class ComplexViewHolder
	{
		LinearLayout filmItemRootLayout;
		LinearLayout filmItemLeftLayout;
		LinearLayout filmImgLayout;
		LinearLayout filmItemTextLayout;
		LinearLayout filmItemNamelayout;
		LinearLayout filmItemContentLayout;
		
		ImageView flimImgView;
		ImageView filmPlayImgView;
		TextView extIdView;
		TextView imdbidView;
		TextView showNameView;
		TextView showNameEnView;
		TextView typeView;
		TextView languageView;
		TextView remarkView;
		TextView directorView;
		TextView leadingRoleView;
		TextView scorefromView;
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
		TextView directorTagView;
		TextView leadingRoleTagView;
		

	}

	/**
	 * Inner class, so it can call the adapter's getBitmap and read its AppData; the lookup runs on
	 * a worker thread and the ImageView is updated on the UI thread.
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
			// Only the first argument is used as the image path, so at least one must be passed.
			return getBitmap(params[0]);
		}

		@Override
		public void onPostExecute(Bitmap bm)
		{
			 if(bm != null){
			    // The bitmap is re-encoded to JPEG at full quality so it can be decoded again with
			    // sampling options applied.
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();    
			    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// The sample size comes from OptionUtil using the application's resolution, with
				// -1 as its second argument.
				options.inSampleSize = OptionUtil.computeSampleSize(options, -1, application.getResolution());
				options.inPurgeable = true;
				// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving the shown
				// bitmap's memory.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// Cleared before decoding so decodeStream returns a full bitmap rather than only
				// its bounds.
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, options);    
				this.img.setImageBitmap(bitmap);
				// The ImageView now holds the decoded copy, not bm, so the original can be
				// recycled.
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
