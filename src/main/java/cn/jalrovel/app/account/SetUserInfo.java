/*
 * Account settings screen that shows the user id, current city, an auto-login checkbox stored in
 * the "userInfo" preferences, and the size of the cache directory, with buttons to clear that
 * cache or open the modify-info and modify-password screens. onCreate measures the cache when an
 * SD card is mounted, then starts getSetUserInfo, which fills the user views and binds the
 * checkbox on the UI thread. Clearing the cache deletes files on a worker thread, then posts
 * message 1 to initDataHandler to show a notice and reset the size label.
 */
package cn.jalrovel.app.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.app.index;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import java.io.File;

import org.json.JSONException;

public class SetUserInfo extends BaseActivity implements View.OnClickListener{
	CheckBox autoLogin;
	TextView cacheSise;
	SharedPreferences user;
	/**
	 * One Intent is shared by every navigation; each use calls setClass first, which replaces the
	 * previous target.
	 */
	Intent intent = new Intent();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_userinfo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView)findViewById(R.id.titleName)).setText("设置");
		((TextView)findViewById(R.id.title_city)).setText(CPO.cityName);
		// Registered while alive and removed again in onDestroy.
		CPO.activityList.add(this);
		
		Button updateInfoBut = (Button)findViewById(R.id.update_userInfo);
		super.initBottomMenu();
		super.initAccountTop();
		
		//缓存大小
		this.cacheSise = (TextView)findViewById(R.id.cacheSize);
		Button clearcache = (Button)findViewById(R.id.cacheClear);
		clearcache.setOnClickListener(this);
		if(CPO.isMountedSDcard){
			File home = new File(CPO.cmtsDir); 
			long dirSize=0; 
			File[] files=home.listFiles(); 
			// Only the direct children's lengths are summed, so files inside subdirectories are
			// not counted; for example, files of 3000 and 2500 bytes give 5500/1024 = 5 by integer
			// division, shown as 5K.
			for(File file:files){ 
			 	dirSize+=file.length(); 
			} 
			cacheSise.setText("缓存大小："+dirSize/1024+"K"); 
		}else{
			cacheSise.setVisibility(View.GONE);
			clearcache.setVisibility(View.GONE);
		}
		
		updateInfoBut.setOnClickListener(this);
		Button updatePasswordBut = (Button)findViewById(R.id.update_password);
		updatePasswordBut.setOnClickListener(this);
		
		// The autoLogin and user fields are assigned only inside this task, so the set_autoLogin
		// click handler depends on the task having run first.
		new getSetUserInfo().execute();
	}
	
	public void updateUserInfo(){
		intent.setClass(SetUserInfo.this, ModifyUserInfo.class);
		startActivity(intent);
	}
	
	public void updatePassword(){
		intent.setClass(SetUserInfo.this, ModifyPassword.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only the first back press acts, since repeat events are skipped; it opens index and
		// finishes this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			intent.setClass(SetUserInfo.this, index.class);
			startActivity(intent);
			SetUserInfo.this.finish();
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.set_autoLogin:
				SharedPreferences.Editor editor = user.edit();
				// Saves the checkbox state just after the click; commit writes to storage before
				// returning.
				editor.putBoolean("autoLogin", autoLogin.isChecked());
				editor.commit();
				break;
			case R.id.cacheClear:
				final ProgressDialog myProgress = new ProgressDialog(SetUserInfo.this);
				myProgress.setTitle(getString(R.string.wait));
				myProgress.setMessage("正在清除缓存.");
				myProgress.setCancelable(false);
				myProgress.show();
				// File deletion runs off the UI thread, so the label update is sent through
				// initDataHandler, which runs on the thread that created it.
				new Thread(){
					@Override
					public void run() {
						File home = new File(CPO.cmtsDir); 
						File[] files=home.listFiles(); 
						for(File file:files){ 
						 	file.delete();
						}
						myProgress.dismiss();
						Message msg = SetUserInfo.this.initDataHandler.obtainMessage();
						msg.what = 1;
						SetUserInfo.this.initDataHandler.sendMessage(msg);
						myProgress.dismiss();
					}
				}.start();
				break;
			case R.id.update_userInfo:
				updateUserInfo();
				break;
			case R.id.update_password:
				updatePassword();
				break;
			default:
				break;
		}
	}
	
	private Handler initDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					tools.showMess(SetUserInfo.this, "缓存清除完毕");
					
					// The label is set to zero directly rather than measured again.
					cacheSise.setText("缓存大小:0K");
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}
	
	class getSetUserInfo extends AsyncTask<String,String,Void>{
		ProgressDialog myProgress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgress = new ProgressDialog(SetUserInfo.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取用户信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		/**
		 * All view work is posted to the UI thread, so this returns at once and onPostExecute can
		 * dismiss the dialog soon after.
		 */
		protected Void doInBackground(String... params) {
			// 只改动界面，在界面线程执行
			runOnUiThread(new Runnable() { public void run() {
			try {
				TextView userNameTV = (TextView)findViewById(R.id.set_userName);
				// getString throws JSONException when "userid" is absent, which the catch below
				// handles by dismissing the dialog.
				userNameTV.setText(CPO.person.getString("userid"));
				TextView curCity = (TextView)findViewById(R.id.cur_cityName);
				curCity.setText(CPO.cityName);
				
				//自动登录
				autoLogin = (CheckBox)findViewById(R.id.set_autoLogin);
				user = getSharedPreferences("userInfo",0);
				// Reads false when the preference has never been saved.
				autoLogin.setChecked(user.getBoolean("autoLogin", false));
				autoLogin.setOnClickListener(SetUserInfo.this);
			}catch (JSONException e) {
				e.printStackTrace();
				myProgress.dismiss();
			}
			}});
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgress.dismiss();
		}
	}
}
