/*
 * Shows the details of the cinema held in AppData: its name, address, bus line, description and a
 * ticket-position image. The "showType" extra from the starting Intent decides the target class of
 * the result Intent sent back when the user leaves through the back key or the back button.
 * bindWidget reads the extra, sets up the image loader and finds the views; process then reads the
 * beans and fills those views, so it needs bindWidget to have run first.
 */
package cn.jalrovel.activity.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.FilmPreviewActivity;
import cn.jalrovel.activity.film.IhciActivity;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.URLConvert;

import com.ab.image.AbImageLoader;

public class CinemaInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CinemaInfoActivity";
	private static final String TYPE_PREVIEW = "preview";
	private static final String TYPE_IHCI = "ihci";
	
	private ImageButton mBtnBack;
	private TextView mCinemaName;
	private TextView mCinemaAddress;
	private TextView mCinemaBus;
	private TextView mCinemaIntro;
	private ImageView mTicketPosition;
	private String mShowType;
	private AbImageLoader mAbImageLoader;
	private FilmInfo mFilmInfo;
	private CinemaInfo mCinemaInfo;

	@Override
	public void bindWidget() {
		setContentView(R.layout.cinema_info);
		// Hides the old_views section of this shared layout.
		findViewById(R.id.old_views).setVisibility(View.GONE);
		getExtrasFromIntent();
		initImageLoader();
		findViews();
	}

	@Override
	public void process() {
		getBeans();
		settingDate();
	}

	@Override
	public void bindWidgetEevent() {
		setListener();
	}
	
	private void  initImageLoader() {
		mAbImageLoader = new AbImageLoader(this);
		mAbImageLoader.setErrorImage(R.drawable.no_image);
		mAbImageLoader.setEmptyImage(R.drawable.no_image);
	}
	
	/**
	 * Missing beans are only logged; settingDate checks the cinema again and skips filling the
	 * views if it is null.
	 */
	private void getBeans() {
		AppData appData = (AppData) getApplication();
		mFilmInfo = appData.getFilmInfo();
		mCinemaInfo = appData.getCinemaInfo();
		if(mFilmInfo == null) {
			Log.e(TAG, "mFilmInfo is null!");
		}
		if(mCinemaInfo == null) {
			Log.e(TAG, "mCinemaInfo is null!");
		}
	}
	
	private void findViews() {
		mBtnBack = (ImageButton) findViewById(R.id.btn_back);
		mCinemaName =  (TextView) findViewById(R.id.cinema_name);
		mCinemaAddress =  (TextView) findViewById(R.id.cinema_address);
		mCinemaBus =  (TextView) findViewById(R.id.cinema_bus);
		mCinemaIntro =  (TextView) findViewById(R.id.cinema_intro);
		mTicketPosition =  (ImageView) findViewById(R.id.ticket_position);
	}
	
	private void setListener() {
		mBtnBack.setOnClickListener(this);
	}
	
	private void getExtrasFromIntent() {
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mShowType = extras.getString("showType");
			if(mShowType == null) {
				Log.e(TAG, "Show Type is null!");
			}
		}
	}
	
	private void settingDate() {
		if(mCinemaInfo == null) {
			Log.e(TAG, "mCinemaInfo is null! Need to get from json");
			return;
		}
        //设置影院介绍
        mCinemaIntro.setText("    " + mCinemaInfo.getDescription());
  		mCinemaName.setText(mCinemaInfo.getCinemaName());//设置影院名称
  		mCinemaAddress.setText(mCinemaInfo.getAddress());//设置影院地址
  		mCinemaBus.setText(mCinemaInfo.getBusLine());//设置公车站
  		String url = mCinemaInfo.getPosDesc();
		// posDesc is treated as an image path, and the loader shows no_image when loading fails or
		// the URL is empty.
		mAbImageLoader.display(mTicketPosition, URLConvert.urlFormat(url));
	}
	
	/**
	 * Any type other than preview or ihci, null included, still returns RESULT_OK, but with an
	 * Intent that names no class.
	 */
	private void backToPerActivity(String type) {
		if(type == null) {
			Log.e(TAG, "type is null!");
		}
		
		Intent intent = new Intent();
        if(TYPE_PREVIEW.equals(type)) {
        	intent.setClass(this, FilmPreviewActivity.class);
        }
        else if(TYPE_IHCI.equals(type)) {
        	intent.setClass(this, IhciActivity.class);
        }
        
        setResult(RESULT_OK, intent);
        
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK://返回键
			// The back key is consumed here so the result is set before finishing; every other key
			// goes to the superclass.
			backToPerActivity(mShowType);
			flag = true;
			break;
		default:
			break;
		}
		if (!flag) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			backToPerActivity(mShowType);
			break;

		default:
			break;
		}
		
	}
}
