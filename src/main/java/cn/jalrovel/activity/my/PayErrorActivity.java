package cn.jalrovel.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.base.BaseActivity;

public class PayErrorActivity extends BaseActivity {

	/**
	 * The empty defaults keep the text fields blank when the intent has no extras.
	 */
	private String showName="",result="";
	private TextView showNameView;
	private TextView payErrorView;
	private Button backHomeView;

	@Override
	public void bindWidget() {
		setContentView(R.layout.pay_error);
		
		Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
        	showName = extras.getString("showName");
        	result = extras.getString("result");
        }
        showNameView = (TextView) findViewById(R.id.showName);
        payErrorView = (TextView) findViewById(R.id.payError);
        backHomeView = (Button) findViewById(R.id.backHome);
		
	}

	@Override
	public void bindWidgetEevent() {
		backHomeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PayErrorActivity.this, FilmActivity.class);
				// CLEAR_TOP removes any activities above an existing FilmActivity in the task
				// before showing it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			}
			
		});
	}

	@Override
	public void process() {
		showNameView.setText(showName);
		payErrorView.setText(result);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
