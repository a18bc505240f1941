/*
 * Shows the details of one film taken from the application's AppData. bindWidget loads the layout,
 * reads the shared FilmInfo and the optional showType and filmType extras, and looks up each view.
 * process then fills those views, so it depends on bindWidget having run first. The on-screen back
 * button and the hardware back key both end the screen the same way: they set RESULT_OK with an
 * intent whose target class depends on whether showType is "preview".
 */
package cn.jalrovel.activity.film;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.URLConvert;

import com.ab.image.AbImageLoader;

/**
 * 影剧详情
 */
public class FilmDetailActivity extends BaseActivity {
	private AbImageLoader      mAbImageLoader = null;
	private FilmInfo           filmInfo       = null;
	private ImageButton        detailBackView = null;
	private ImageView          filmImgView    = null;
	private TextView           filmNameView   = null;
	private TextView           typeView       = null;
	private TextView           languageView   = null;
	private TextView           durationView   = null;
	private TextView           leadingRoleView = null;
	private TextView           countryView     = null;
	private TextView           openDayView     = null;
	private TextView           descriptionView = null;
	private TextView           directorView = null;
	private TextView           remarkView = null;
	/**
	 * Stays empty when the launching intent carries no extras, and becomes null when the bundle
	 * exists but lacks the key.
	 */
	private String showType = "";
	private String filmType = "";
	
	@Override
	public void bindWidget() {
		setContentView(R.layout.film_detail);
		
		final AppData appData = (AppData) getApplication();
		// The film comes from shared application state rather than the intent, so it must be
		// stored in AppData before this screen opens; process reads it with no null check.
		filmInfo = appData.getFilmInfo();
		
		final Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// When the key is absent, getString returns null. The later "preview".equals(showType)
			// checks then take the non-preview branch instead of throwing.
			showType = bundle.getString("showType");
			filmType = bundle.getString("filmType");
		}
		
		mAbImageLoader = new AbImageLoader(this);
		// A failed download and an empty address both fall back to the same no_image drawable.
		mAbImageLoader.setErrorImage(R.drawable.no_image);
		mAbImageLoader.setEmptyImage(R.drawable.no_image);
		
		detailBackView = (ImageButton) findViewById(R.id.detailBack);
		filmNameView   = (TextView) findViewById(R.id.filmName);
		typeView       = (TextView) findViewById(R.id.type);
		languageView   = (TextView) findViewById(R.id.language);
		durationView   = (TextView) findViewById(R.id.duration);
		leadingRoleView = (TextView) findViewById(R.id.leadingRole);
		countryView     = (TextView) findViewById(R.id.country);
		openDayView     = (TextView) findViewById(R.id.openDay);
		descriptionView = (TextView) findViewById(R.id.description);
		directorView = (TextView) findViewById(R.id.director);
		filmImgView    = (ImageView)findViewById(R.id.filmImg);
		remarkView = (TextView) findViewById(R.id.remark);
	}

	@Override
	public void bindWidgetEevent() {
		detailBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened with showType "preview", it answers with an intent naming
				// FilmPreviewActivity; otherwise it names IhciActivity. Either way it finishes
				// with RESULT_OK and plays the right-push animation.
				if("preview".equals(showType)) {
					final Intent intent = new Intent(FilmDetailActivity.this, FilmPreviewActivity.class);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
		                     R.anim.push_right_out);
				} else {
					final Intent intent = new Intent(FilmDetailActivity.this, IhciActivity.class);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
		                     R.anim.push_right_out);
				}
			}
		});
		
	}

	@Override
	public void process() {
		// The poster path goes through URLConvert.urlFormat before it reaches the image loader,
		// which shows it in filmImgView.
		final String poster = filmInfo.getPoster();
		mAbImageLoader.display(filmImgView, URLConvert.urlFormat(URLConvert.urlFormat(poster)));
		filmNameView.setText(filmInfo.getShowName());
		typeView.setText(filmInfo.getType());
		languageView.setText(filmInfo.getLanguage());
		durationView.setText(filmInfo.getDuration());
		leadingRoleView.setText(filmInfo.getLeadingRole());
		countryView.setText(filmInfo.getCountry());
		openDayView.setText(filmInfo.getOpenDay());
		descriptionView.setText(filmInfo.getDescription());
		directorView.setText(filmInfo.getDirector());
		remarkView.setText(filmInfo.getRemark());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Starts as true so a back press is reported as handled and the default back behaviour
		// does not also run.
		boolean flag = true; 
		if(keyCode == KeyEvent.KEYCODE_BACK) { 
			if("preview".equals(showType)) {
				final Intent intent = new Intent(FilmDetailActivity.this, FilmPreviewActivity.class);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
	                     R.anim.push_right_out);
			} else {
				final Intent intent = new Intent(FilmDetailActivity.this, IhciActivity.class);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
	                     R.anim.push_right_out);
			}
		} else {
			// Any other key goes to the superclass, and its answer is returned unchanged.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
