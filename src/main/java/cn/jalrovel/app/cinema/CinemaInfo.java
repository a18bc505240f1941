/*
 * Shows the details of the cinema whose number is in CPO.cinemaMap. An AsyncTask fetches it as
 * JSON, and getItemByJSONObject copies ten fields into item. A message (what 1 for success, 2 for
 * failure) tells getInfoHandler to fill the text views or show an error. The title depends on
 * CPO.selCinemaFlag. The map button passes the cinema's position to CinemaMap through
 * CPO.cinemaMap, and the comment button opens CinemaCommentList.
 */
package cn.jalrovel.app.cinema;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CinemaInfo extends BaseActivity{
	Intent intent = new Intent();
	/**
	 * Holds the fetched cinema fields as strings; it stays empty until the background load
	 * succeeds.
	 */
	Map<String, String> item = new HashMap<String, String>();
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cinema_info);
		findViewById(R.id.current_views).setVisibility(View.GONE);
		
		CPO.activityList.add(this);
		
		this.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		super.initBottomMenu();
		
		// Opened from a cinema selection, the title shows the cinema name and the film header;
		// otherwise it shows a fixed heading with the city and hides the film header.
		if(CPO.selCinemaFlag){
			super.initFilmTop();
			
			((TextView) findViewById(R.id.titleName)).setText(CPO.cinemaMap.get("cinemname").toString());
			((TextView) findViewById(R.id.titleName)).setTextSize(18);
		    
			findViewById(R.id.title_city).setVisibility(View.GONE);
			findViewById(R.id.title_cityImage).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.titleName)).setText("影院详细信息");
			((TextView) findViewById(R.id.title_city)).setText(CPO.cityName);
			findViewById(R.id.filmTop).setVisibility(View.GONE);
		}
		
		
	     
		
		Button but = (Button) findViewById(R.id.viewMap);
		but.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickMapBut();
			}
		});
		Button but1 = (Button) findViewById(R.id.comment_but);
		but1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickCommentBut();
			}
		});
		new getCinemaInfo().execute();
	}
	public void clickMapBut(){
		myProgress = new ProgressDialog(CinemaInfo.this);
		myProgress.setTitle(getString(R.string.wait));
		myProgress.setMessage("正在获取地图信息.");
		myProgress.setCancelable(false);
		myProgress.show();
		new Thread() {
			public void run() {
				try {
					// CinemaMap reads "postion" from CPO.cinemaMap in its onCreate, so it must be
					// stored before the activity starts; if the info load failed, item has no
					// entry and null is stored.
					CPO.cinemaMap.put("postion", item.get("postion"));
					intent.setClass(CinemaInfo.this,
							CinemaMap.class);
					startActivity(intent);
					myProgress.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					myProgress.dismiss();
				}
				myProgress.dismiss();
			}
		}.start();
	}
	public void clickCommentBut(){
		intent.setClass(CinemaInfo.this,CinemaCommentList.class);
		startActivity(intent);
	}
	public void setInfo(){
		TextView cinName = (TextView) findViewById(R.id.cinName);
		cinName.setText(item.get("cinemname"));
		TextView cinAdd = (TextView) findViewById(R.id.cinAdd);
		cinAdd.setText(item.get("address"));
		TextView cinTel = (TextView) findViewById(R.id.cinTel);
		cinTel.setText(item.get("tel"));
		TextView cinRou = (TextView) findViewById(R.id.cinRou);
		cinRou.setText(item.get("route"));
	    
	}
	/**
	 * getString throws JSONException for a missing key, which leaves item partly filled and makes
	 * the task send what = 2.
	 */
	public void getItemByJSONObject(JSONObject obj)
			throws JSONException {
		item.put("cinemno", obj.getString("cinemno"));
		item.put("cinemname", obj.getString("cinemname"));
		item.put("city", obj.getString("city"));
		item.put("tel", obj.getString("tel"));
		item.put("address", obj.getString("address"));
		item.put("information", obj.getString("information"));
		item.put("route", obj.getString("route"));
		item.put("introduce", obj.getString("introduce"));
		item.put("photo", obj.getString("photo"));
		item.put("postion", obj.getString("postion"));
	}
	

	private Handler getInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the handler's thread, so the views are updated here rather than in
			// doInBackground.
			switch (msg.what) {
			case 1:
				setInfo();
				break;
			case 2:
				tools.showMess(CinemaInfo.this, "获取影院详细信息失败");
				break;
			default:
				break;
			}
		}
	};
	
	class getCinemaInfo extends AsyncTask<String, String, Void>{
		ProgressDialog myProgress ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgress = new ProgressDialog(CinemaInfo.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取影院信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The message is obtained before the try block, so success and failure each send
			// exactly one message.
			Message msg = getInfoHandler.obtainMessage();
			try {
				getItemByJSONObject(tools.getCinemaInfo(CPO.cinemaMap.get("cinemno").toString()));
				
				msg.what = 1;
			} catch (Exception e) {
				msg.what = 2;
				Log.e("CinemaInfo",String.valueOf(e.getMessage()));
				myProgress.dismiss();
			}
			getInfoHandler.sendMessage(msg);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgress.dismiss();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first Back press finishes the activity; every key returns false, leaving it
		// unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}
	
}
