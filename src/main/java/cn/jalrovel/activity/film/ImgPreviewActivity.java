/*
 * Shows a film's stage photos in a swipeable pager, with a row of indicator dots that tracks the
 * current page. onCreate reads the film from the shared AppData application object and splits its
 * comma-separated stage photo string. For each entry it builds one dot and one image view, loading
 * the image from the formatted URL, and then opens the pager on the photo index passed in the
 * intent. The back button, a long press on any photo and the hardware back key each set RESULT_OK,
 * finish the activity and play the same slide-right animation.
 */
package cn.jalrovel.activity.film;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.URLConvert;

import com.ab.image.AbImageLoader;

public class ImgPreviewActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * 显示电影剧照
	 */
	private ViewPager viewPager;
	
	private AbImageLoader mAbImageLoader = null;
	
	private ImageView[]  mImageViews,tips;
	/**
	 * 返回按钮
	 */
	private ImageButton stagePhoto_btn_back_normal;
	/**
	 * 全局变量
	 */
	private AppData appdata;
	/**
	 * 电影对象
	 */
	private FilmInfo filmInfo;
	/**
	 * 电影名显示
	 */
	private TextView stagePhoto_text_filmName;
	/**
	 * 第几张剧照
	 */
	private int mIndexFilmShot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_preview);
		
		Intent intent = getIntent();
		// Defaults to 0 when the caller passes no extra. The index picks both the focused dot and
		// the starting page, and a value outside the photo range leaves every dot unfocused.
		mIndexFilmShot = intent.getIntExtra("chooseFilmShotIndex", 0);
		AppData appData=(AppData)getApplication();
	     // The film must already be stored in the application, because its show name and stage
	     // photo string are used below without a null check.
	     filmInfo=appData.getFilmInfo();
		appdata=(AppData)getApplication();
		appdata.addActivity(this);
		mAbImageLoader = new AbImageLoader(getApplicationContext());
		mAbImageLoader.setErrorImage(R.drawable.no_image);
		mAbImageLoader.setEmptyImage(R.drawable.no_image);
		stagePhoto_text_filmName=(TextView)findViewById(R.id.stagePhoto_text_filmName);		
		stagePhoto_text_filmName.setText(filmInfo.getShowName()+"的剧照");
		stagePhoto_btn_back_normal=(ImageButton)findViewById(R.id.stagePhoto_btn_back_normal);
		stagePhoto_btn_back_normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ImgPreviewActivity.this,FilmPreviewActivity.class);
				setResult(RESULT_OK, intent);
				ImgPreviewActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		String stagePhoto = filmInfo.getStagePhoto();
		// With a null or empty photo string no dots or pages are built and both arrays stay null,
		// so the adapter reports zero pages.
		if(stagePhoto!= null && !"".equals(stagePhoto)){
			// 获取影片剧照
			String[] stagePhotosTemp = stagePhoto.split(",");
			if(stagePhotosTemp!= null&& stagePhotosTemp.length > 0){
				int count = stagePhotosTemp.length;
				tips = new ImageView[count];
				mImageViews = new ImageView[count];
				for (int j = 0; j < count; j++) {
					// Each dot is 10dip square with 5dip margins, converted to pixels for the
					// current screen; at density 2.0 that is a 20px dot with 10px margins.
					LinearLayout.LayoutParams filmImgParams = new LinearLayout.LayoutParams(
							(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 10), 
							(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 10));
					filmImgParams.setMargins((int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 5), 
							(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 5), 
							(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 5), 
							(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 5));
					ImageView imageView = new ImageView(this);
					imageView.setLayoutParams(filmImgParams);
					tips[j] = imageView;
					if (j == mIndexFilmShot) {
						tips[j].setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						tips[j].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
					group.addView(imageView);
				
					ImageView imageViewTemp = new ImageView(this);
					mImageViews[j] = imageViewTemp;
					// Each entry goes through URLConvert.urlFormat before loading, and the loader
					// shows no_image for empty or failed loads.
					mAbImageLoader.display(imageViewTemp, URLConvert.urlFormat(stagePhotosTemp[j]));
					// Returns false, so the long press is not reported as consumed even though the
					// activity is already finishing.
					imageViewTemp.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							Intent intent=new Intent(ImgPreviewActivity.this,FilmPreviewActivity.class);
							setResult(RESULT_OK, intent);
							ImgPreviewActivity.this.finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
							return false;
						}
					});
					viewPager.addView(imageViewTemp);
				}
			}
		}
		// The adapter is attached only after the arrays are filled, so getCount sees the final
		// photo count.
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(mIndexFilmShot);
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the dots in step with the visible page; for example, with three photos, landing on
		// page 2 focuses the third dot.
		setImageBackground(arg0 % mImageViews.length);
	}

	/**
	 * 设置选中的tip的背景
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems){
		for(int i=0; i<tips.length; i++){
			if(i == selectItems){
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	
	/**
	 * ViewPager适配器 
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// 没有剧照时不创建任何页面
			return mImageViews == null ? 0 : mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Left empty, so pages are never removed from the pager once they have been added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * Adds the prebuilt view for the position at child index 0 and returns that same view as
		 * the page key, which isViewFromObject matches by identity. Any exception from addView is
		 * discarded, and the view is returned either way.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
			} catch (Exception e) {
			}
			return mImageViews[position % mImageViews.length];
		}
	}
	
	/**
	 * 将指定单位的数值按手机分辨率转换成 px(像素)
	 * @param unit TypedValue.COMPLEX_UNIT_*
	 * @param size 数值
	 */
	public float getRawSize(int unit, float size) {
		   Resources res = getResources();
		   return TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key the same way as the on-screen back button, and returns true so the
		// key is not passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,FilmPreviewActivity.class);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
