/*
 * Shows the film list for the current city in two list styles, a complex swipe list and a simple
 * list, both backed by one shared list that is reloaded from the network. bindAdapter and the
 * event hooks use views looked up in bindWidget, so bindWidget has to run first. process picks the
 * city and triggers the first load. refreshFilmList sends a signed request whose action depends on
 * filmType and whose area comes from cityInfo, then replaces the shared list and notifies both
 * adapters. Choosing a film stores it in AppData and opens FilmPreviewActivity with filmType, and
 * the city picker's result updates cityInfo and reloads.
 */
package cn.jalrovel.activity.film;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.adapter.FilmComplexAdapter;
import cn.jalrovel.adapter.FilmSimpleAdaper;
import cn.jalrovel.base.IndexBaseActivity;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.SystemDate;
import cn.jalrovel.network.FilmNetResult;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.widget.SwipeListView;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影
 * 
 */
public class FilmActivity extends IndexBaseActivity {

	/**
	 * Application object holding the current city, the selected film and the screen height.
	 */
	private AppData appData;
	/**
	 * City whose area number goes into every list request; process makes it non-null before the
	 * first load, and onActivityResult changes it in place.
	 */
	private CityInfo cityInfo;
	private FilmInfo filmInfo;
	/**
	 * One list shared by both adapters, so a single refresh updates whichever view is visible.
	 */
	private List<FilmInfo> filmInfoList;
	private FilmComplexAdapter complexAdapter;
	private SwipeRefreshLayout complexLayOut;
	private SwipeListView complexListView;

	private FilmSimpleAdaper simpleAdaper;
	private SwipeRefreshLayout simpleLayOut;
	private ListView simpleListView;
	private ImageView changeListView;
	// 记录切换按钮的点击次数，奇偶决定显示哪个列表
	private int changeCount = 0;
	/**
	 * 0 selects the showList.htm action and highlights filmProcessView; 1 selects showIMList.htm
	 * and highlights filmNextView. The value is also passed to complexListView and to the preview
	 * screen.
	 */
	private int filmType = 0;
	private TextView areaNameView;
	private TextView areaCodeView;
	private LinearLayout areaChangeLayOut;
	private TextView filmProcessView;
	private TextView filmNextView;

	@Override
	public void bindWidget() {

		appData = (AppData) getApplication();
		appData.addActivity(this);
		cityInfo = appData.getCityInfo();

		this.setContentView(R.layout.film_index);
		/** 底部首页 */
		this.indexNumber = 0;

		areaNameView = (TextView) this.findViewById(R.id.areaName);
		areaCodeView = (TextView) this.findViewById(R.id.areaCode);
		areaChangeLayOut = (LinearLayout) this
				.findViewById(R.id.areaChangeLayOut);

		filmProcessView = (TextView) this.findViewById(R.id.filmProcess);
		filmNextView = (TextView) this.findViewById(R.id.filmNext);

		complexListView = (SwipeListView) this
				.findViewById(R.id.complexListView);
		complexLayOut = (SwipeRefreshLayout) this
				.findViewById(R.id.complexLayOut);
		complexLayOut.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		simpleListView = (ListView) this.findViewById(R.id.simpleListView);
		simpleLayOut = (SwipeRefreshLayout) this
				.findViewById(R.id.simpleLayOut);
		simpleLayOut.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		changeListView = (ImageView) this.findViewById(R.id.changeListView);

		// The full display height is saved in AppData for use elsewhere.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		appData.setHeight(dm.heightPixels);
	}

	/**
	 * 绑定适配器
	 */
	@Override
	public void bindAdapter() {
		filmInfoList = new ArrayList<FilmInfo>();

		// The complex adapter also gets its list view and the screen width, unlike the simple one.
		complexAdapter = new FilmComplexAdapter(this, filmInfoList,
				complexListView, this.getScreenWidth());
		complexListView.setAdapter(complexAdapter);

		simpleAdaper = new FilmSimpleAdaper(this, filmInfoList);
		simpleListView.setAdapter(simpleAdaper);
	}

	@Override
	public void bindWidgetEevent() {

		// Pull-to-refresh passes false, so both spinners are switched on here and off again in
		// either network callback.
		complexLayOut
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshFilmList(false);
					}
				});
		simpleLayOut
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshFilmList(false);
					}
				});
		areaChangeLayOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FilmActivity.this,
						NewCityActivity.class);
				// The city picker's answer is matched in onActivityResult by result code 1, not by
				// this request code.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_bottom_up,
						R.anim.push_bottom_lost);

			}
		});
		changeListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parity of the tap count picks the view: the first tap sees 0, shows the simple
				// list and makes the count 1; the second sees 1 and restores the complex list.
				if (changeCount % 2 != 0) {
					changeListView.setImageResource(R.drawable.change_slist_normal);
					complexLayOut.setVisibility(View.VISIBLE);
					simpleLayOut.setVisibility(View.GONE);
				} else {
					changeListView.setImageResource(R.drawable.change_list_normal);
					complexLayOut.setVisibility(View.GONE);
					simpleLayOut.setVisibility(View.VISIBLE);
				}
				changeCount++;
			}
		});
		filmProcessView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the type actually changes, so tapping the active tab does not
				// reload.
				if (filmType != 0) {
					filmType = 0;
					complexListView.setFilmType(filmType);
					filmProcessView.setTextColor(getResources()
							.getColorStateList(R.color.black));
					filmNextView.setTextColor(getResources()
							.getColorStateList(R.color.text_color_hui));
					refreshFilmList(false);
				}
			}
		});
		filmNextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filmType != 1) {
					filmType = 1;
					complexListView.setFilmType(filmType);
					filmNextView.setTextColor(getResources()
							.getColorStateList(R.color.black));
					filmProcessView.setTextColor(getResources()
							.getColorStateList(R.color.text_color_hui));
					refreshFilmList(false);
				}
			}
		});
		complexListView
				.setOnClickFilmItemListener(new SwipeListView.OnClickFilmItemListener() {
					@Override
					public void onClickFilmItem(int position) {
						// Delegates to chooseFilmEvent, which ignores position -1.
						chooseFilmEvent(FilmActivity.this, position,
								(FilmInfo) complexAdapter.getItem(position));
					}
				});
		simpleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same steps as chooseFilmEvent, inlined, but the film is also kept in the
				// filmInfo field.
				filmInfo = (FilmInfo) simpleAdaper.getItem(position);
				// 保存选项的id
				appData.setFilmInfo(filmInfo);
				Intent intent = new Intent(FilmActivity.this,
						FilmPreviewActivity.class);
				intent.putExtra("filmType", filmType);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void process() {

		appData = (AppData) getApplication();
		cityInfo = appData.getCityInfo();
		// Each label falls back to a fixed value when the city or that property is missing.
		if (cityInfo != null && cityInfo.getAreaNo() != null) {
			areaCodeView.setText(cityInfo.getAreaNo());
		} else {
			areaCodeView.setText("91");
		}
		if (cityInfo != null && cityInfo.getName() != null) {
			areaNameView.setText(cityInfo.getName());
		} else {
			areaNameView.setText("南京");
		}
		filmInfo = appData.getFilmInfo();
		if (cityInfo != null) {
			refreshFilmList(true);
		} else {
			// No city yet: the list loads for the fallback city the labels above show.
			cityInfo = new CityInfo(areaCodeView.getText().toString(), areaNameView.getText().toString(), null, null);
			appData.setCityInfo(cityInfo);
			refreshFilmList(true);
		}

	}

	public void chooseFilmEvent(Activity context, int position,
			FilmInfo filmInfo) {
		Log.i("yxt.mainview", "chooseFilmEvent begin");
		// A position of -1 stores nothing and starts no screen.
		if (position != -1) {
			Log.i("yxt.mainview", "chooseFilmEvent in calling");

			// appData is fetched from the given context when this is called before bindWidget has
			// set it.
			if (appData == null) {
				appData = (AppData) context.getApplication();
			}
			// 保存选项的id
			appData.setFilmInfo(filmInfo);
			Intent intent = new Intent(context, FilmPreviewActivity.class);
			intent.putExtra("filmType", filmType);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		Log.i("yxt.mainview", "*** end chooseFilmEvent");
	}

	/**
	 * flog true is a silent load (first load or city change); false is a user refresh with visible
	 * spinners on both layouts.
	 */
	private void refreshFilmList(boolean flog) {

		if (!flog) {
			simpleLayOut.setRefreshing(true);
			complexLayOut.setRefreshing(true);
		}

		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = (filmType == 0) ? "showList.htm" : "showIMList.htm";
		String date = SystemDate.getDate();
		String areaNo = cityInfo.getAreaNo();
		// The signature is the MD5 of the lowercased concatenation of action, area number, date,
		// user name and key; the values follow parameter-name order after the action, and changing
		// that order changes the hash.
		String sign = actionName + areaNo + date + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("date", date);
		params.put("areaNo", areaNo);
		params.put("sign", sign);
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				// 返回的json字符串,内容转化为bean
				FilmNetResult netListResult = AbJsonUtil.fromJson(content,
						FilmNetResult.class);

				// 清除影片数据
				filmInfoList.clear();

				// The list is already cleared, so when data is null or empty both adapters are
				// still notified and show an empty list before the toast.
				List<FilmInfo> filmInfoListTemp = netListResult.getData();
				if (filmInfoListTemp != null && filmInfoListTemp.size() > 0) {

					filmInfoList.addAll(filmInfoListTemp);
					simpleAdaper.notifyDataSetChanged();
					complexAdapter.notifyDataSetChanged();
					// Safe to clear because addAll copied the element references into
					// filmInfoList.
					filmInfoListTemp.clear();
				} else {
					simpleAdaper.notifyDataSetChanged();
					complexAdapter.notifyDataSetChanged();
					showToast("未获取到影片信息");
				}
				if (!flog) {
					simpleLayOut.setRefreshing(false);
					complexLayOut.setRefreshing(false);
				}
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				if (!flog) {
					simpleLayOut.setRefreshing(false);
					complexLayOut.setRefreshing(false);
				}
			}
		});

	}

	// 接收城市选择界面返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled; an empty or unchanged area number is ignored so the list
		// is not reloaded needlessly.
		if (resultCode == 1) {
			String areaNo = data.getExtras().getString("areaNo");
			String name = data.getExtras().getString("name");

			if (areaNo != null && !"".equals(areaNo)
					&& !areaNo.equals(cityInfo.getAreaNo())) {
				// 切换到新城市并刷新影片
				cityInfo.setAreaNo(areaNo);
				cityInfo.setName(name);
				areaNameView.setText(cityInfo.getName());
				areaCodeView.setText(cityInfo.getAreaNo());
				// Reloaded with flog true, so no refresh spinner is shown after a city change.
				refreshFilmList(true);
			}
		}
	}
}
