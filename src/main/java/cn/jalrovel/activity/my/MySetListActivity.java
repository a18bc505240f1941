package cn.jalrovel.activity.my;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.DataCleanManager;
import cn.jalrovel.common.UpdateManager;

/**
 * 设置页面
 * 
 */
public class MySetListActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton btn_back, btn_location, btn_location_off, btn_message,
			btn_message_off, btn_cache, btn_feedback, btn_update, btn_score,
			btn_about, btn_guide;
	private Button mBtnLogout;
	AppData appData = null;
	
	/**
	 * Finds the setting buttons and shows the logout button only while AppData holds a user; a
	 * null UserInfo hides it.
	 */
	public void bindWidget() {
		setContentView(R.layout.my_setting);
		mBtnLogout = (Button) findViewById(R.id.logout);

		btn_back = (ImageButton) findViewById(R.id.setting_btn_back_normal);
		btn_location = (ImageButton) findViewById(R.id.setting_btn_location);
		btn_location_off = (ImageButton) findViewById(R.id.setting_btn_location_off);
		btn_message = (ImageButton) findViewById(R.id.setting_btn_message);
		btn_message_off = (ImageButton) findViewById(R.id.setting_btn_message_off);
		btn_cache = (ImageButton) findViewById(R.id.setting_btn_cache);
		btn_feedback = (ImageButton) findViewById(R.id.setting_btn_feedback);
		btn_update = (ImageButton) findViewById(R.id.setting_btn_softupgrade);
		btn_score = (ImageButton) findViewById(R.id.setting_btn_toscore);
		btn_about = (ImageButton) findViewById(R.id.setting_btn_about);
		btn_guide = (ImageButton) findViewById(R.id.setting_btn_newbieguide);
		
		appData = (AppData) getApplication();
		UserInfo userInfo = appData.getUserInfo();
		if(userInfo == null) {
			mBtnLogout.setVisibility(View.GONE);
		} else {
			mBtnLogout.setVisibility(View.VISIBLE);
		}
		
	}

	public void bindAdapter() {

	}

	@Override
	public void bindWidgetEevent() {
		mBtnLogout.setOnClickListener(this);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BackToMyActivity();
			}

		});

		btn_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_location.setVisibility(View.GONE);
				btn_location_off.setVisibility(View.VISIBLE);
			}

		});

		// Only this direction calls toggleGPS. The opposite button just swaps the two icons.
		btn_location_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_location_off.setVisibility(View.GONE);
				btn_location.setVisibility(View.VISIBLE);
				toggleGPS();
			}
		});

		// The message pair mirrors AppData's message flag. Hiding the on button stores false and
		// hiding the off button stores true, and process() restores the icons from that flag.
		btn_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_message.setVisibility(View.GONE);
				btn_message_off.setVisibility(View.VISIBLE);
				appData.setMessageFlag(false);
			}
		});

		btn_message_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_message_off.setVisibility(View.GONE);
				btn_message.setVisibility(View.VISIBLE);
				appData.setMessageFlag(true);
			}
		});

		btn_cache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only databases are cleared, and the success toast is shown whatever the outcome.
				Context appContext = MySetListActivity.this.getBaseContext();
				new DataCleanManager();
				DataCleanManager.cleanDatabases(appContext);
				showToast("清除缓存成功");
			}
		});

		btn_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySetListActivity.this,
						cn.jalrovel.app.Feedback.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		btn_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateManager updateManager = new UpdateManager(
						MySetListActivity.this);
				updateManager.checkUpdate();
			}
		});

		btn_score.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		btn_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySetListActivity.this, AboutActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
			}
		});

		btn_guide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySetListActivity.this, GuideActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});

	}


	@Override
	public void process() {
		appData = (AppData) getApplication();

		boolean gpsSet = false;
		// The GPS icon follows the system's allowed location providers. It is on when the list
		// contains "gps", and off when the list is null or lacks it.
		String loc = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (loc != null) {
			if (loc.contains("gps")) {
				gpsSet = true;
			}

		} else {
			gpsSet = false;
		}
		if (gpsSet) {
			btn_location_off.setVisibility(View.GONE);
			btn_location.setVisibility(View.VISIBLE);
		} else {
			btn_location_off.setVisibility(View.VISIBLE);
			btn_location.setVisibility(View.GONE);
		}

		if (appData.getMessageFlag()) {
			btn_message.setVisibility(View.VISIBLE);
			btn_message_off.setVisibility(View.GONE);
		} else {
			btn_message.setVisibility(View.GONE);
			btn_message_off.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Sends a broadcast to the system Settings widget provider instead of changing the location
	 * setting directly. A cancelled PendingIntent is only logged.
	 */
	private void toggleGPS() {

		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(this, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent(this, MyActivity.class);
			setResult(RESULT_OK, mIntent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.logout:
			// Logging out only clears the user held in AppData, then returns RESULT_OK to the
			// caller.
			appData.setUserInfo(null);
			Toast.makeText(this, R.string.logout_success, Toast.LENGTH_SHORT).show();
			BackToMyActivity();
			break;
		}
	}
	
	/**
	 * overridePendingTransition comes after finish so the right-slide animation applies to this
	 * exit.
	 */
	private void BackToMyActivity() {
		Intent intent = new Intent(this, MyActivity.class);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
}
