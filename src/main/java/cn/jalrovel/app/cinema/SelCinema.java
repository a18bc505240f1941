/*
 * Lists cinemas to pick from: every cinema in the city, or, when a film was chosen first
 * (CPO.selFilmFlag), the cinemas showing it on CPO.selDate. getCinemaList fills items in the
 * background and then starts loadImg. The GetImage tasks report to myHandler, which attaches
 * bitmaps and builds the adapter. The pick is written into shared CPO fields, which choose SelFilm
 * or SelArrange as the next screen, and the back key resets those fields before leaving.
 */
package cn.jalrovel.app.cinema;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseListActivity;
import cn.jalrovel.app.film.SelFilm;
import cn.jalrovel.app.index;
import cn.jalrovel.app.ticket.SelArrange;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.GetImage;
import cn.jalrovel.tools.MyViewBinder;
import cn.jalrovel.tools.tools;
import cn.jalrovel.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelCinema extends BaseListActivity {

	SimpleAdapter adapter;
	/**
	 * Rows keyed by the JSON field names plus imageObj. They are filled on the AsyncTask thread
	 * and read by the image thread and by myHandler.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	Intent intent = new Intent();

	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cinema_list);
		CPO.activityList.add(this);
		getListView().setCacheColorHint(0);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		super.initBottomMenu();
		// With a film chosen, the title shows its name and the cinema and date bars are set up.
		// Otherwise the city name is shown and both bars are hidden.
		if(CPO.selFilmFlag){
			super.initCinemaTop();
			super.initDateTop();
			((TextView) findViewById(R.id.titleName)).setText(CPO.filmMap.get("filmname").toString());
			((TextView) findViewById(R.id.titleName)).setTextSize(18);
			findViewById(R.id.title_city).setVisibility(View.GONE);
			findViewById(R.id.title_cityImage).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.titleName)).setText("影院");
			((TextView) findViewById(R.id.title_city)).setText(CPO.cityName);
			findViewById(R.id.cinemaTop).setVisibility(View.GONE);
			findViewById(R.id.dateTop).setVisibility(View.GONE);
		}

		new getCinemaList().execute();
	}

	/**
	 * A missing field makes getString throw, which ends the loop: cinemas read before it stay in
	 * items and the rest are dropped. A null array adds nothing.
	 */
	private void fillArray(JSONArray jList) {
		if (jList != null) {

			try {

				for (int i = 0; i < jList.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject cinemaInfo = jList.getJSONObject(i);
					map.put("cinemno", cinemaInfo.getString("cinemno"));
					map.put("cinemname", cinemaInfo.getString("cinemname"));
					map.put("city", cinemaInfo.getString("city"));
					map.put("address", cinemaInfo.getString("address"));
					map.put("period", cinemaInfo.getString("period"));
					map.put("photo", cinemaInfo.getString("photo"));
					map.put("tel", cinemaInfo.getString("tel"));
					items.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only the cinema number and name are kept in the shared map for the next screen.
		CPO.selCinemaFlag = true;
		CPO.cinemaMap.put("cinemno", items.get(position).get("cinemno"));
		CPO.cinemaMap.put("cinemname", items.get(position).get("cinemname"));
		// With no film chosen yet, go to SelFilm with the date reset to now. Index 0 of both
		// colour arrays is white and the other entries get 0xffb2b1b1. With a film already chosen,
		// go straight to SelArrange.
		if (!CPO.selFilmFlag) {
			CPO.selDate = new Date();
			CPO.dateFontColors[0] = Color.WHITE;
			CPO.dateFontColors[1] = 0xffb2b1b1;
			CPO.dateFontColors[2] = 0xffb2b1b1;
			CPO.filmFontColors[0] = Color.WHITE;
			CPO.filmFontColors[1] = 0xffb2b1b1;
			intent.setClass(this, SelFilm.class);
			startActivity(intent);
		} else {
			CPO.toArrflag = "0";
			intent.setClass(this, SelArrange.class);
			startActivity(intent);
		}
		// Finished so this screen is not left under the one just started.
		finish();
	}

	/**
	 * The only place the adapter is set and the progress dialog dismissed for a non-empty result;
	 * MyViewBinder handles the imageObj column.
	 */
	public void setList() {
		adapter = new SimpleAdapter(this, items, R.layout.cinema_list_row,
				new String[] { "cinemname", "address", "tel", "imageObj" },
				new int[] { R.id.item, R.id.item2, R.id.item3,
						R.id.cinemaImageView });

		adapter.setViewBinder(new MyViewBinder());

		setListAdapter(adapter);
		myProgress.dismiss();
	}

	/**
	 * Runs on the UI thread for each message. For every row it sets imageObj to the bitmap cached
	 * under ci_ plus the cinema number, or to the placeholder CPO.tmpCinema when none is cached.
	 * It then rebuilds the adapter, so the list first appears with the first message and later
	 * messages refresh it.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			try {

				for (int i = 0; i < items.size(); i++) {
					Bitmap tmpFilm = CPO.tmpCinema;
					Map<String, Object> cinemaInfo = items.get(i);
					if (CPO.filmBitMap.get("ci_"
							+ cinemaInfo.get("cinemno")) != null)
						tmpFilm = CPO.filmBitMap.get("ci_"
								+ cinemaInfo.get("cinemno"));
					cinemaInfo.put("imageObj", tmpFilm);
					cinemaInfo.put("imageObj", tmpFilm);
				}
				setList();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Clears the bitmap cache, then queues one GetImage per cinema on the shared pool. Each gets
	 * its photo URL, the key myHandler looks up, myHandler itself and a size of 150 by 110.
	 */
	private void loadImg() {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> cinemaInfo;
				tools.clearBitMap();
				try {
					for (int i = 0; i < items.size(); i++) {
						cinemaInfo = items.get(i);
						GetImage getImg = new GetImage(cinemaInfo.get("photo")
								.toString(), "ci_"
								+ cinemaInfo.get("cinemno").toString(),
								myHandler, 150, 110);
						CPO.ThreadPool.execute(getImg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	class getCinemaList extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgress = new ProgressDialog(SelCinema.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取影院信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {

			try {
				if (CPO.selFilmFlag) {// 影片带进来选择影院
					fillArray(tools.getFilmCinemaList(CPO.filmMap.get("filmno")
							.toString(), DateUtil.getDateStrByDate(CPO.selDate)));
				} else {// 直接选择影院
					fillArray(tools.getCinemaList());
				}
			} catch (Exception e) {
				e.printStackTrace();
				myProgress.dismiss();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Started even with no cinemas. In that case no task is queued and myHandler never
			// runs, so the dialog is closed below instead.
			loadImg();

			if (items.size() == 0) {
				if (CPO.selFilmFlag) {
					tools.showMess(SelCinema.this, DateUtil.getDateStrAsMonthDay(CPO.selDate) + "无影院信息！");
				} else {
					tools.showMess(SelCinema.this, "无影院信息！");
				}

				myProgress.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts; repeated key events are ignored.
		int repCnt = event.getRepeatCount();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (repCnt == 0) {
				CPO.selCinemaFlag = false;
				// Without a chosen film this goes to the home screen. With one, it resets the film
				// list to the hot list with its first tab white, clears selFilmFlag and returns to
				// SelFilm.
				if (!CPO.selFilmFlag) {
					intent.setClass(this, index.class);
				} else {
					CPO.isHotFilmList = true;
					CPO.filmAllFontColors[0] = Color.WHITE;
					CPO.filmAllFontColors[1] = 0xffb2b1b1;
					intent.setClass(this, SelFilm.class);
					CPO.selFilmFlag = false;
				}
				startActivity(intent);
				finish();
			}
			// false is returned in every case, and super.onKeyDown is never called.
			return false;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}
}
