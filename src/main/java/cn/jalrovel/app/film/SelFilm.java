/*
 * Shows a film list for the city or for the cinema already chosen, then hands the tapped film on
 * to the next screen. onCreate sets up the header and starts getFilmList. That task fills items
 * off the UI thread through fillArray. On completion it calls loadImg, which queues one poster
 * download per film with myHandler as the callback. Each handler message attaches bitmaps and
 * rebuilds the adapter through setList. The screen shares state with others through static CPO
 * fields: it reads the mode flags, cinema, date and cached lists, and writes the chosen film into
 * CPO.filmMap.
 */
package cn.jalrovel.app.film;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseListActivity;
import cn.jalrovel.app.cinema.SelCinema;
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

public class SelFilm extends BaseListActivity {
	/**
	 * One map per film, in list-row order, so a click position indexes straight into it; fillArray
	 * appends on the background thread, while myHandler adds an "imageObj" entry later.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	/**
	 * A single Intent is reused for every navigation; each path sets its target class just before
	 * startActivity.
	 */
	Intent intent = new Intent();
	SimpleAdapter adapter = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("SelFilm", "InSelm");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		CPO.activityList.add(this);
		setContentView(R.layout.film_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		super.initBottomMenu();
		// Cinema mode shows the cinema name and the film and date headers, and hides the city
		// widgets; city mode does the reverse.
		if (CPO.selCinemaFlag) {
			super.initFilmTop();
			super.initDateTop();
			((TextView) this.findViewById(R.id.titleName)).setText(CPO.cinemaMap
					.get("cinemname").toString());
			((TextView) this.findViewById(R.id.titleName)).setTextSize(18.0f);
			this.findViewById(R.id.title_city).setVisibility(View.GONE);
			this.findViewById(R.id.title_cityImage)
					.setVisibility(View.GONE);

			this.findViewById(R.id.filmAllTop).setVisibility(View.GONE);
		} else {
			super.initFilmAllTop();
			
			((TextView) this.findViewById(R.id.titleName)).setText("影片");
			((TextView) this.findViewById(R.id.title_city)).setText(CPO.cityName);
			this.findViewById(R.id.filmTop).setVisibility(View.GONE);
			this.findViewById(R.id.dateTop).setVisibility(View.GONE);
			this.findViewById(R.id.filmAllTop).setVisibility(View.VISIBLE);
		}
		getListView().setCacheColorHint(0);
		new getFilmList().execute(new String[0]);

	}

	/**
	 * A null array leaves items unchanged. getString throws if a key is missing, and the catch
	 * ends the whole loop, so films before a bad entry stay and later ones are dropped.
	 */
	private void fillArray(JSONArray jList) {
		if (jList != null) {
			try {

				for (int i = 0; i < jList.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject cinemaInfo = jList.getJSONObject(i);

					map.put("filmno", cinemaInfo.getString("filmno"));
					map.put("filmname", cinemaInfo.getString("filmname"));
					map.put("filmename", cinemaInfo.getString("filmename"));
					map.put("genreno", cinemaInfo.getString("genreno"));
					map.put("showtime", cinemaInfo.getString("showtime"));
					map.put("filmtime", cinemaInfo.getString("filmtime"));
					map.put("direct", cinemaInfo.getString("direct"));
					map.put("player", cinemaInfo.getString("player"));
					map.put("parea", cinemaInfo.getString("parea"));
					map.put("level", cinemaInfo.getString("level"));
					map.put("filmphoto", cinemaInfo.getString("filmphoto"));

					items.add(map);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Copies four fields of the tapped row into CPO.filmMap for whichever screen opens next.
		CPO.selFilmFlag = true;
		CPO.filmMap.put("filmno", items.get(position).get("filmno"));
		CPO.filmMap.put("filmname", items.get(position).get("filmname"));
		CPO.filmMap.put("direct", items.get(position).get("direct"));
		CPO.filmMap.put("player", items.get(position).get("player"));
		// With a cinema already chosen it goes to SelArrange; for the full film list it opens
		// FilmInfo and stays on the back stack; for the hot list it resets the date to now and
		// goes to SelCinema.
		if (CPO.selCinemaFlag) {
			CPO.toArrflag = "1";
			intent.setClass(this, SelArrange.class);
			startActivity(intent);
			finish();
		} else if (!CPO.isHotFilmList) {
			CPO.cinemaFontColors[0] = 0xffB2B1B1;
			CPO.cinemaFontColors[1] = 0xffffffff;
			intent.setClass(this, FilmInfo.class);
			startActivity(intent);
		} else {
			CPO.selDate = new Date();
			CPO.dateFontColors[0] = 0xffffffff;
			CPO.dateFontColors[1] = 0xffB2B1B1;
			CPO.dateFontColors[2] = 0xffB2B1B1;

			CPO.cinemaFontColors[0] = 0xffffffff;
			CPO.cinemaFontColors[1] = 0xffB2B1B1;
			intent.setClass(this, SelCinema.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Clears cached bitmaps, then queues one GetImage per film on CPO.ThreadPool. The second
	 * argument is the cache key: filmno "123" gives "fi_123", which myHandler looks up. It must
	 * run after items is filled, which onPostExecute guarantees.
	 */
	private void loadImg() {
		new Thread() {
			public void run() {
				tools.clearBitMap();
				for (int i = 0; i < items.size(); i++) {
					Map<String, Object> filminfo = items.get(i);
					GetImage getImg = new GetImage(filminfo.get("filmphoto")
							.toString(), "fi_" + filminfo.get("filmno")
							.toString(), myHandler, 80, 120);
					CPO.ThreadPool.execute(getImg);

				}
			}
		}.start();
	}

	class getFilmList extends AsyncTask<String, String, Void> {

		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog stays up until setList or the empty-list branch dismisses it.
			myProgress = new ProgressDialog(SelFilm.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取影片信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				if (CPO.selCinemaFlag) {

					// Fetches the films shown at the chosen cinema on CPO.selDate, passing the
					// date as a string.
					fillArray(tools.getCinemaFilmList(CPO.cinemaMap.get(
							"cinemno").toString(), DateUtil
							.getDateStrByDate(CPO.selDate)));
				} else {
					if (CPO.isHotFilmList) {
						fillArray(CPO.jsonHotFilms);
					} else {
						fillArray(tools.getFilmList("3"));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// On failure the dialog is dismissed here, and items keeps whatever fillArray
				// added before the error.
				myProgress.dismiss();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			loadImg();

			// With no films no download is queued, so setList never runs; this branch must dismiss
			// the dialog itself. In cinema mode the message is prefixed with the month and day.
			if (items.size() == 0) {
				if (CPO.selCinemaFlag) {
					tools.showMess(
							SelFilm.this,
							DateUtil.getDateStrAsMonthDay(CPO.selDate)
									+ "无影片信息！");
				} else {
					tools.showMess(SelFilm.this, "无影片信息！");
				}
				myProgress.dismiss();
			}
		}
	}

	// Refreshes the list with the downloaded posters as each image arrives
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Every film gets an image, the downloaded one if its "fi_" key is cached and
			// otherwise the shared CPO.tmpFilm placeholder, so rows without posters still bind.
			for (Map<String, Object> obj : items) {
				Bitmap tmpFilm = CPO.tmpFilm;
				if (CPO.filmBitMap.get("fi_" + obj.get("filmno")) != null) {
					tmpFilm = CPO.filmBitMap.get("fi_" + obj.get("filmno"));
				}
				obj.put("imageObj", tmpFilm);
			}
			// The adapter is rebuilt on each message, so the list refreshes once per arriving
			// image.
			setList();

		}
	};

	public void setList() {

		// The five keys bind to the row views in the same order; MyViewBinder is set for binding
		// values such as the Bitmap under "imageObj".
		adapter = new SimpleAdapter(this, items, R.layout.film_list_row,
				new String[] { "filmname", "direct", "player", "imageObj",
						"level" }, new int[] { R.id.item, R.id.item2,
						R.id.item3, R.id.filmImageView, R.id.filmLevel });
		adapter.setViewBinder(new MyViewBinder());
		setListAdapter(adapter);
		// Runs on every refresh; dismissing a dialog that is already closed has no effect.
		myProgress.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back clears the film flag and returns to index, or to SelCinema with the cinema flag
		// cleared; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CPO.selFilmFlag = false;

			if (!CPO.selCinemaFlag) {
				intent.setClass(this, index.class);
			} else {
				intent.setClass(this, SelCinema.class);
				CPO.selCinemaFlag = false;
			}
			startActivity(intent);

			finish();
		}
		return false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate, so the shared activity list drops finished screens.
		CPO.activityList.remove(this);
	}
}
