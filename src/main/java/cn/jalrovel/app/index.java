/*
 * Lists the current city's hot films from CPO.jsonHotFilms with poster thumbnails and opens film
 * details on a tap. onCreate copies each film's fields into a map, shows the list with a
 * placeholder image, then queues one GetImage task per film on CPO.ThreadPool; each message
 * myHandler receives reloads every poster from CPO.filmBitMap by film number and rebuilds the
 * adapter. selFilm copies the chosen film into CPO.filmMap and sets shared CPO values before
 * starting FilmInfo. Back finishes every activity in CPO.activityList and kills the process.
 */
package cn.jalrovel.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.app.film.FilmInfo;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.GetImage;
import cn.jalrovel.tools.MyViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页：当前城市的热映影片(CPO.jsonHotFilms)和海报，点击影片查看影片详情。
 * 海报以影片编号保存，影片详情页按热映影片读取。
 */
public class index extends BaseActivity {
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	ListView filmList;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.index);
		CPO.activityList.add(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.initBottomMenu();

		((TextView) findViewById(R.id.titleName)).setText("热映影片");
		((TextView) findViewById(R.id.title_city)).setText(CPO.cityName);

		filmList = (ListView) findViewById(R.id.index_list);
		filmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selFilm(position);
			}
		});
		try {
			// A null array gives an empty list. A missing key throws and the catch ends the loop,
			// so films after a bad entry are dropped while earlier ones stay.
			for (int i = 0; CPO.jsonHotFilms != null && i < CPO.jsonHotFilms.length(); i++) {
				JSONObject film = CPO.jsonHotFilms.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("filmno", film.getString("filmno"));
				map.put("filmname", film.getString("filmname"));
				map.put("direct", film.getString("direct"));
				map.put("player", film.getString("player"));
				map.put("level", film.getString("level"));
				map.put("filmphoto", film.getString("filmphoto"));
				// Placeholder until the poster is loaded.
				map.put("imageObj", CPO.tmpFilm);
				items.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setList();
		// 下载海报，以影片编号保存
		for (Map<String, Object> film : items) {
			// The film number is the key given to GetImage, and myHandler looks posters up in
			// CPO.filmBitMap by that same key.
			CPO.ThreadPool.execute(new GetImage(film.get("filmphoto").toString(), film.get("filmno")
					.toString(), myHandler, 80, 120));
		}
	}

	// 海报下载后刷新列表
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message refreshes all rows, not only the one whose poster arrived, so the
			// message content is not read.
			for (Map<String, Object> film : items) {
				Bitmap bitmap = CPO.filmBitMap.get(film.get("filmno"));
				film.put("imageObj", bitmap != null ? bitmap : CPO.tmpFilm);
			}
			setList();
		}
	};

	public void setList() {
		// Keys and view ids pair by position: filmname to item, direct to item2, player to item3,
		// imageObj to filmImageView, level to filmLevel. A new adapter is built on every call.
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.film_list_row,
				new String[] { "filmname", "direct", "player", "imageObj", "level" }, new int[] {
						R.id.item, R.id.item2, R.id.item3, R.id.filmImageView, R.id.filmLevel });
		adapter.setViewBinder(new MyViewBinder());
		filmList.setAdapter(adapter);
	}

	// 查看影片详情
	public void selFilm(int position) {
		// Shared CPO state is written before FilmInfo starts; only four text fields of the film
		// are copied, not its poster or level.
		CPO.selFilmFlag = true;
		CPO.isHotFilmList = true;
		CPO.filmMap.put("filmno", items.get(position).get("filmno"));
		CPO.filmMap.put("filmname", items.get(position).get("filmname"));
		CPO.filmMap.put("direct", items.get(position).get("direct"));
		CPO.filmMap.put("player", items.get(position).get("player"));
		CPO.cinemaFontColors[0] = 0xffb2b1b1;
		CPO.cinemaFontColors[1] = Color.WHITE;
		intent.setClass(this, FilmInfo.class);
		startActivity(intent);
	}

	/**
	 * 返回键退出程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			for (Activity activity : CPO.activityList) {
				activity.finish();
			}
			// After every tracked activity is finished, the whole process is ended.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return false;
	}

	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}
}
