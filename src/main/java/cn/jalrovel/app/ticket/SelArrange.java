/*
 * Shows the screenings of the selected film at the selected cinema on the chosen date as a table,
 * and opens seat selection for the one tapped. onCreate sets up the title and starts
 * getFeatureList, which fetches a JSON array through tools.getFilmFeatureList using the cinema
 * number, film number and date held in CPO. fillArray turns each entry into a string map in items,
 * and onPostExecute then calls setList to build one row per map. Each row and radio button gets
 * its index in items as its id, which selFeature uses to look the screening up, while selId
 * remembers which radio button is checked.
 */
package cn.jalrovel.app.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.app.cinema.CinemaInfo;
import cn.jalrovel.app.cinema.SelCinema;
import cn.jalrovel.app.film.FilmInfo;
import cn.jalrovel.app.film.SelFilm;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;
import cn.jalrovel.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选排期
 *
 */
public class SelArrange extends BaseActivity {
	/**
	 * Layout values for each table row: full width, height wrapped to content.
	 */
	private final int WC = TableLayout.LayoutParams.WRAP_CONTENT;// wrap_content固定数值
	private final int FP = TableLayout.LayoutParams.FILL_PARENT;// fill_parent固定数值

	/**
	 * One map per screening, added to only by fillArray; the index of each map is the id given to
	 * its row and radio button.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * A single Intent is reused for every navigation, so extras put on it by selFeature or
	 * selFilInfoBut are still carried by later starts.
	 */
	Intent intent = new Intent();
	/**
	 * Index of the checked radio button; -1 means none is checked.
	 */
	int selId = -1;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.arrange);
		// Registered in the shared CPO.activityList and removed again in onDestroy.
		CPO.activityList.add(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.initBottomMenu();
		super.initDateTop();// 初始化日期

		TextView titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("选择排期");
		TextView title_city = (TextView) findViewById(R.id.title_city);
		title_city.setText(CPO.cityName);

		// The empty String array is passed only to satisfy execute; doInBackground ignores its
		// parameters.
		new getFeatureList().execute(new String[0]);// 填写界面附数据
	}

	/**
	 * 获取排期列表数据
	 *
	 */
	private void fillArray(JSONArray jList) {
		// A null array leaves items unchanged, so setList builds an empty table.
		if (jList != null) {
			try {
				// getString throws when a key is missing, and the catch then ends the loop,
				// leaving only the maps built for earlier entries in items.
				for (int i = 0; i < jList.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject featureInfo = jList.getJSONObject(i);

					map.put("featuretime", featureInfo.getString("featuretime"));// 时间
					map.put("filmno", featureInfo.getString("filmno"));// 影片号
					map.put("hallname", featureInfo.getString("hallname"));// 放映厅
																			// 室
					map.put("appcode", featureInfo.getString("appcode"));
					map.put("standpric", featureInfo.getString("standpric"));
					map.put("hallno", featureInfo.getString("hallno"));// 影厅号
					map.put("featureappno", featureInfo.getString("featureappno"));// 俞定单
					map.put("filmname1", featureInfo.getString("filmname1"));// 英文名
					map.put("filmname", featureInfo.getString("filmname"));// 中文名
					map.put("apppric", featureInfo.getString("apppric"));// 单价
					map.put("totaltime", featureInfo.getString("totaltime"));
					map.put("placeno", featureInfo.getString("placeno"));
					map.put("featuredate", featureInfo.getString("featuredate"));
					map.put("featureno", featureInfo.getString("featureno"));
					map.put("setclose", featureInfo.getString("setclose"));

					items.add(map);
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击购票头三个按钮事件
	 *
	 */
	public void selButton(Date date) {
		// Stores the date in CPO.selDate, which getFeatureList reads, and starts a new SelArrange
		// so the screenings are loaded again for that date.
		CPO.selDate = date;

		intent.setClass(this, SelArrange.class);
		startActivity(intent);
	}

	/**
	 * 选择影片排期
	 *
	 */
	public void selFeature(View v) {
		Bundle bundel = new Bundle();
		// The view id is the row index from setList, so tapping the third row (id 2) sends the
		// values from items.get(2) to Seats.
		bundel.putString("featureappno", items.get(v.getId()).get("featureappno"));
		bundel.putString("apppric", items.get(v.getId()).get("apppric"));
		intent.putExtras(bundel);
		intent.setClass(this, Seats.class);
		startActivity(intent);
	}

	/**
	 * 跳转影院信息
	 *
	 */
	public void selCinInfoBut() {
		// Writes the shared CPO.filmFontColors pair as gray and white before opening CinemaInfo.
		CPO.filmFontColors[0] = 0xffb2b1b1;
		CPO.filmFontColors[1] = 0xffffffff;
		intent.setClass(this, CinemaInfo.class);
		startActivity(intent);
	}

	/**
	 * 跳转影片信息
	 *
	 */
	public void selFilInfoBut() {
		Bundle bundle = new Bundle();
		// CPO.filmMap must hold "filmno", because calling toString on a missing value throws.
		bundle.putString("filmno", CPO.filmMap.get("filmno").toString());
		intent.putExtras(bundle);

		CPO.cinemaFontColors[0] = 0xffb2b1b1;
		CPO.cinemaFontColors[1] = 0xffffffff;
		intent.setClass(this, FilmInfo.class);
		startActivity(intent);
	}

	/**
	 * Shows a blocking progress dialog, loads the screenings off the UI thread, then builds the
	 * table in onPostExecute.
	 */
	class getFeatureList extends AsyncTask<String, String, Void> {
		ProgressDialog myProgress;

		protected void onPreExecute() {
			super.onPreExecute();
			myProgress = new ProgressDialog(SelArrange.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取排期信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Wires the cinema-info and film-info buttons to selCinInfoBut and selFilInfoBut.
			Button cinInfoBut = (Button) findViewById(R.id.cinInfoBut);
			cinInfoBut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selCinInfoBut();
				}
			});
			Button filInfoBut = (Button) findViewById(R.id.filInfoBut);
			filInfoBut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selFilInfoBut();
				}
			});

			JSONArray jList = null;
			try {
				// The date is sent in the yyyy-MM-dd form produced by DateUtil.getDateStrByDate.
				jList = tools.getFilmFeatureList(CPO.cinemaMap.get("cinemno")
						.toString(), CPO.filmMap.get("filmno").toString(),
						DateUtil.getDateStrByDate(CPO.selDate));
				fillArray(jList);
			} catch (Exception e) {
				e.printStackTrace();
				myProgress.dismiss();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground has filled items.
			setList();// 界面附影片数据
			myProgress.dismiss();
		}
	}

	/**
	 * 放映信息列表
	 *
	 */
	public void setList() {
		// Rebuilds the whole table on every call: it clears all rows, then adds one row per entry
		// in items.
		TableLayout tl = (TableLayout) findViewById(R.id.arrangeTableId);
		tl.removeAllViews();
		tl.setStretchAllColumns(true);

		for (int i = 0; i < items.size(); i++) {
			TableRow tableRow = new TableRow(this);
			// The id equals the index into items, which is how selFeature finds the screening
			// behind a tapped view.
			tableRow.setId(i);
			RadioButton tv = new RadioButton(this);
			tv.setButtonDrawable(R.drawable.radio_button);
			tv.setTextSize(14);
			tv.setId(i);
			tv.setText(items.get(i).get("featuretime"));// 时间
			// Only the button at selId is checked; rebuilding the table is how the previously
			// checked button gets cleared.
			if (i == selId) {
				tv.setChecked(true);
			}

			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the selection, redraws so that only this button shows as checked,
					// then opens seat selection.
					selId = v.getId();
					setList();
					selFeature(v);
				}
			});

			tableRow.addView(tv);

			TextView tva = new TextView(this);
			tva.setTextSize(14);
			tva.setText(items.get(i).get("apppric") + "RMB");// 单价
			tableRow.addView(tva);

			TextView tvb = new TextView(this);
			tvb.setTextSize(14);
			tvb.setText(items.get(i).get("hallname"));// 厅室
			tableRow.addView(tvb);

			// Tapping elsewhere on the row opens seat selection without changing selId.
			tableRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selFeature(v);
				}
			});
			tableRow.setGravity(Gravity.CENTER);// 居中

			tl.addView(tableRow, new TableLayout.LayoutParams(FP, WC));
		}
	}

	/**
	 * 方法描述：onKeyDown方法
	 * 
	 * @param keyCode
	 * @param event
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to SelCinema when CPO.toArrflag is "0" and to SelFilm otherwise (null
		// included), then finishes this screen; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("0".equals(CPO.toArrflag)) {
				intent.setClass(this, SelCinema.class);
			} else {
				intent.setClass(this, SelFilm.class);
			}
			startActivity(intent);
			this.finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}
}
