/*
 * Lets the user pick a cinema for the current film on a chosen date, showing each cinema's
 * distance from the device. bindWidget reads the city, film, user and event data from the shared
 * AppData and starts location updates; the first fix loads the film's dates, the first date
 * becomes showTime, and that date drives the cinema requests. When the "activity" extra is "1" the
 * event variants run and only the other-cinemas list is filled; otherwise a list of frequented
 * cinemas (logged-in users only) and a full list are each loaded by their own request. Tapping a
 * cinema stores it in AppData and opens IhciActivity, and returning from any child screen reloads
 * the cinemas. A click counter switches the lists between server order and ComparatorCinema order.
 */
package cn.jalrovel.activity.film;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.adapter.CinemaAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.ActivityFilmInfo;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.ComparatorCinema;
import cn.jalrovel.bean.DateInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.StringInfoCenter;
import cn.jalrovel.common.SystemDate;
import cn.jalrovel.network.CinemaNetResult;
import cn.jalrovel.network.DateNetResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择影院页面
 * 
 */
public class FilmCinemaSelectActivity extends BaseActivity {

	/** 返回按钮 */
	private ImageButton filmBack;

	/** 功能布局 */
	private LinearLayout operateTypeLayout;
	/** 功能说明布局 */
	private TextView operateTypeView;

	/** 日期选择布局 */
	private LinearLayout dateSelectLayout;
	/** 选择日期显示 */
	private TextView dateSelectView;

	/** 常看影院列表布局 */
	private LinearLayout cinemaOftenLayOut;

	/** 影院列表视图 */
	private ListView cinemaOftenList;

	/** 其它影院文字显示 */
	private TextView cinemaOtherView;

	/** 影院列表布局 */
	private LinearLayout cinemaOtherLayOut;

	/** 影院列表视图 */
	private ListView cinemaOtherList;

	/** 无数据显示 */
	private ImageView nothingView;
	/** 无数据显示文字 */
	private TextView nothingText;

	/**
	 * Application-wide holder read once in bindWidget for city, film, user and event data, and
	 * written with the tapped cinema so the next screen can read it.
	 */
	private AppData appData;

	/** 当前选择地区 */
	private CityInfo cityInfo;
	/** 当前选择电影 */
	private FilmInfo filmInfo;
	/** 影院 Info */
	private CinemaInfo cinemaInfo;
	/** 当前用户 */
	private UserInfo userInfo;

	/** 列表 */
	private List<DateInfo> dateInfoList;

	/** 适配器 */
	private CinemaAdapter cinemaOftenAdapter;
	/**
	 * Separate adapters let the frequented and other lists be refreshed and hidden independently;
	 * each wraps the list instance created in bindAdapter, so those lists are cleared and refilled
	 * in place, never replaced.
	 */
	private CinemaAdapter cinemaOtherAdapter;

	/** 列表 */
	private List<CinemaInfo> cinemaInfoOftenList;
	/**
	 * Filled by both the normal and the event cinema requests; a tap indexes it by the clicked
	 * position, so its order must match what the adapter shows.
	 */
	private List<CinemaInfo> cinemaInfoOtherList;

	/** 操作类型标志 */
	private int operateType = 0;

	/** 显示日期 */
	private String showTime = "";
	/** 显示文字 */
	private String showTimeName = "";

	/** 定位 */
	private LocationClient locationClient = null;
	/**
	 * Set to false on the first non-null fix so that periodic updates only refresh the coordinates
	 * and do not reload the dates.
	 */
	boolean isFirstLoc = true;

	/**
	 * Both coordinates stay 0 until the first fix; the first date and cinema load waits for that
	 * fix, so distances are normally measured from a real position.
	 */
	double longitude = 0; // 经度
	double latitude = 0; // 纬度

	/**
	 * Read from the launching intent's extras; "1" selects the event requests everywhere in this
	 * screen, and null or any other value selects the normal ones.
	 */
	private String activity;

	/**
	 * Supplies the event code for the event date and cinema requests; only those paths read it.
	 */
	private ActivityFilmInfo activityFilmInfo;

	/**
	 * Runs the map SDK initialization before setContentView, then looks up the views and starts
	 * the location client; the listener that consumes fixes is registered separately in process.
	 */
	@Override
	public void bindWidget() {
		// Initializes the map SDK before the layout is inflated and before LatLng and DistanceUtil
		// are used for the distance calculations.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.film_cinema);// 设置资源布局

		// The extras bundle can be missing; activity then stays null and the normal (non-event)
		// requests are used.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			activity = bundle.getString("activity");
		}

		appData = (AppData) getApplication();
		cityInfo = appData.getCityInfo();
		filmInfo = appData.getFilmInfo();
		userInfo = appData.getUserInfo();
		activityFilmInfo = appData.getActivityFilmInfo();

		filmBack = (ImageButton) findViewById(R.id.filmBack);

		operateTypeLayout = (LinearLayout) findViewById(R.id.operateTypeLayout);
		operateTypeView = (TextView) findViewById(R.id.operateType);

		dateSelectLayout = (LinearLayout) findViewById(R.id.dateSelectLayout);
		dateSelectView = (TextView) findViewById(R.id.dateSelect);

		cinemaOftenList = (ListView) findViewById(R.id.cinemaOftenList);

		cinemaOtherList = (ListView) findViewById(R.id.cinemaOtherList);

		cinemaOftenLayOut = (LinearLayout) findViewById(R.id.cinemaOftenLayOut);
		cinemaOtherView = (TextView) findViewById(R.id.cinemaOther);
		cinemaOtherLayOut = (LinearLayout) findViewById(R.id.cinemaOtherLayOut);

		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();// LocationClientOption类：配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
		option.setProdName("院线通");
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		// Asks for a new fix every 1000 ms, so the coordinates keep updating while the screen is
		// open, until onDestroy stops the client.
		option.setScanSpan(1000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
		locationClient.setLocOption(option);// 对LocationCLientOption类进行相关设置，最后必须调用该方法对option类进行设置。

		locationClient.start();
	}

	/**
	 * The date and cinema lists are created empty here; the requests only clear and refill them,
	 * so these instances must exist before any response arrives.
	 */
	@Override
	public void bindAdapter() {
		dateInfoList = new ArrayList<DateInfo>();

		cinemaInfoOftenList = new ArrayList<CinemaInfo>();
		cinemaOftenAdapter = new CinemaAdapter(FilmCinemaSelectActivity.this, cinemaInfoOftenList);
		cinemaOftenList.setAdapter(cinemaOftenAdapter);

		cinemaInfoOtherList = new ArrayList<CinemaInfo>();
		cinemaOtherAdapter = new CinemaAdapter(FilmCinemaSelectActivity.this, cinemaInfoOtherList);
		cinemaOtherList.setAdapter(cinemaOtherAdapter);
	}

	@Override
	public void bindWidgetEevent() {
		// Returns RESULT_OK to the caller and closes the screen with a slide-right animation.
		filmBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(FilmCinemaSelectActivity.this, FilmPreviewActivity.class);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		// Even operateType means server order and odd means ComparatorCinema order. The sort check
		// runs in the response callback, so a response handled after this handler returns sees the
		// incremented value: 0 shows cinema_range, the counter becomes 1, and the callback sorts.
		// Both branches reload the same way and differ only in the label.
		operateTypeLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (operateType % 2 != 0) {
					operateTypeView.setText(R.string.cinema_default);
					if (activity != null && activity.equals("1")) {
						refreshEventCinemaList();
					} else {
						refreshCinemaList();
					}

				} else {
					operateTypeView.setText(R.string.cinema_range);
					if (activity != null && activity.equals("1")) {
						refreshEventCinemaList();
					} else {
						refreshCinemaList();
					}

				}
				operateType++;
			}
		});

		// Both item listeners store the chosen cinema in AppData and pass the current date, date
		// label and mode to IhciActivity. Only the request code differs: 3 here and 2 for the
		// frequented list.
		cinemaOtherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cinemaInfo = cinemaInfoOtherList.get(position);
				appData.setCinemaInfo(cinemaInfo);

				Intent intent = new Intent(FilmCinemaSelectActivity.this, IhciActivity.class);
				intent.putExtra("showTime", showTime);
				intent.putExtra("showTimeName", showTimeName);
				intent.putExtra("activity", activity);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		cinemaOftenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cinemaInfo = cinemaInfoOftenList.get(position);
				appData.setCinemaInfo(cinemaInfo);

				Intent intent = new Intent(FilmCinemaSelectActivity.this, IhciActivity.class);
				intent.putExtra("showTime", showTime);
				intent.putExtra("showTimeName", showTimeName);
				intent.putExtra("activity", activity);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// Opens the date picker with the current selection; the mode extra is added only in event
		// mode. The picked date comes back through onActivityResult.
		dateSelectLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(FilmCinemaSelectActivity.this, DataChangeActivity.class);
				if (activity != null && activity.equals("1")) {
					intent.putExtra("activity", activity);
				}

				intent.putExtra("showTime", showTime);
				intent.putExtra("showTimeName", showTimeName);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_bottom_up, R.anim.push_bottom_lost);
			}
		});
	}

	@Override
	public void process() {
		// Registers the location listener; the first non-null fix starts the chain of date load,
		// then cinema load.
		operateTypeView.setTextColor(getResources().getColorStateList(R.color.black));

		locationClient.registerLocationListener(new BDLocationListener() {

			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					// 首次定位成功后加载日期
					if (isFirstLoc) {
						isFirstLoc = false;
						if (activity != null && activity.equals("1")) {
							refreshEventDateList();
						} else {
							refreshDateList();
						}

					}
				}
			}
		});

	}

	// 刷新活动日期列表
	private void refreshEventDateList() {
		// Event-mode date loader: fetches the dates the film plays in this event, picks the first
		// as the default, then loads the event cinemas for it.
		showLoadingDialog(); // 开启等待框
		String KEY = NetworkWeb.KEY; // 获取密钥
		String userName = NetworkWeb.USERNAME;
		String actionName = "getFeatureDateByEventMov.htm";

		// The signature input is the action name, event code, film id, user name and key joined in
		// that order and lowercased before MD5.doit; the same order is needed for the check to
		// match the sent parameters.
		String temp = actionName + activityFilmInfo.getEventCode() + filmInfo.getExtId() + userName + KEY;
		String sign = MD5.doit(temp.toLowerCase());

		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("eventCode", activityFilmInfo.getEventCode());
		params.put("movieId", filmInfo.getExtId());
		params.put("sign", sign);

		NetworkWeb networkWeb = NetworkWeb.newInstance(FilmCinemaSelectActivity.this);
		networkWeb.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();

				DateNetResult netResult = AbJsonUtil.fromJson(content, DateNetResult.class);
				// The old dates are cleared before the null and empty check, so an empty response
				// leaves dateInfoList empty and showTime unchanged.
				dateInfoList.clear();

				List<DateInfo> dateInfoListTemp = netResult.getData();

				if (dateInfoListTemp != null && dateInfoListTemp.size() > 0) {
					dateInfoList.addAll(dateInfoListTemp);

					// When the first date is today's SystemDate, its name is shown in the default
					// color. Any other first date is shown in red, and an empty name falls back to
					// the raw date text, so the label is never blank.
					if (dateInfoList != null && dateInfoList.get(0).getFeatureDate().equals(SystemDate.getDate())) {
						showTime = dateInfoList.get(0).getFeatureDate();
						showTimeName = dateInfoList.get(0).getFeatureDateName();
					} else {
						if (dateInfoList.get(0).getFeatureDateName().equals("")) {
							showTime = dateInfoList.get(0).getFeatureDate();
							showTimeName = dateInfoList.get(0).getFeatureDate();
							dateSelectView.setTextColor(Color.RED);
						} else {
							showTime = dateInfoList.get(0).getFeatureDate();
							showTimeName = dateInfoList.get(0).getFeatureDateName();
							dateSelectView.setTextColor(Color.RED);
						}
					}
					dateSelectView.setText(showTimeName);
					// The cinema request needs the showTime just set, so it is sent only after a
					// date has been picked here.
					refreshEventCinemaList();

					// addAll has already copied the entries into dateInfoList, so clearing the
					// parsed list does not empty the stored dates.
					dateInfoListTemp.clear();
				} else {
					showToast("未获取到日期信息");
				}
			}

			@Override
			public void onFailure(String content) {
				dismissLoadingDialog();
				showToast(content);
			}
		});
	}

	// 刷新日期列表
	private void refreshDateList() {
		// Normal-mode counterpart of refreshEventDateList: dates are looked up by the city's area
		// number instead of an event code, and the follow-up call is refreshCinemaList.
		showLoadingDialog(); // 开启等待框
		String KEY = NetworkWeb.KEY; // 获取密钥
		String userName = NetworkWeb.USERNAME;
		String actionName = "getFeatureDateByMov.htm";

		// Signature input is the action name, area number, film id, user name and key, lowercased
		// before MD5.doit.
		String temp = actionName + cityInfo.getAreaNo() + filmInfo.getExtId() + userName + KEY;
		String sign = MD5.doit(temp.toLowerCase());

		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("areaNo", cityInfo.getAreaNo());
		params.put("movieId", filmInfo.getExtId());
		params.put("sign", sign);

		NetworkWeb networkWeb = NetworkWeb.newInstance(FilmCinemaSelectActivity.this);
		networkWeb.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();

				DateNetResult netResult = AbJsonUtil.fromJson(content, DateNetResult.class);
				dateInfoList.clear();

				List<DateInfo> dateInfoListTemp = netResult.getData();

				if (dateInfoListTemp != null && dateInfoListTemp.size() > 0) {
					dateInfoList.addAll(dateInfoListTemp);

					if (dateInfoList != null && dateInfoList.get(0).getFeatureDate().equals(SystemDate.getDate())) {
						showTime = dateInfoList.get(0).getFeatureDate();
						showTimeName = dateInfoList.get(0).getFeatureDateName();
					} else {
						if (dateInfoList.get(0).getFeatureDateName().equals("")) {
							showTime = dateInfoList.get(0).getFeatureDate();
							showTimeName = dateInfoList.get(0).getFeatureDate();
							dateSelectView.setTextColor(Color.RED);
						} else {
							showTime = dateInfoList.get(0).getFeatureDate();
							showTimeName = dateInfoList.get(0).getFeatureDateName();
							dateSelectView.setTextColor(Color.RED);
						}
					}
					dateSelectView.setText(showTimeName);
					refreshCinemaList();

					dateInfoListTemp.clear();
				} else {
					showToast("暂无日期");
				}
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				dismissLoadingDialog();
			}
		});
	}

	// 刷新影院列表
	private void refreshCinemaList() {
		// One loading dialog covers up to two parallel requests; only the full-list callbacks
		// dismiss it, so the frequented-list request never touches the dialog.
		showLoadingDialog(); // 开启等待框
		NetworkWeb networkWeb = NetworkWeb.newInstance(FilmCinemaSelectActivity.this);
		String KEY = NetworkWeb.KEY; // 获取密钥
		String userName = NetworkWeb.USERNAME;
		String areaNo = cityInfo.getAreaNo();
		String extId = filmInfo.getExtId();
		// 常去影院
		if (userInfo != null) {
			String actionName = "getOftenToCinema.htm";
			String logName = userInfo.getLogName();
			// Signature order here is action, area, login name, film id, showTime, user name, key,
			// which differs from the order of the params below; the two orders are independent.
			String temp = actionName + areaNo + logName + extId + showTime + userName + KEY;
			String sign = MD5.doit(temp.toLowerCase());
			AbRequestParams params = new AbRequestParams();
			params.put("actionName", actionName);
			params.put("userName", userName);
			params.put("movieId", extId);
			params.put("logName", logName);
			params.put("areaNo", areaNo);
			params.put("showTime", showTime);
			params.put("sign", sign);

			networkWeb.post(params, new AbHttpListener() {

				@Override
				public void onSuccess(String content) {
					CinemaNetResult netResult = AbJsonUtil.fromJson(content, CinemaNetResult.class);
					cinemaInfoOftenList.clear();

					List<CinemaInfo> cinemaInfoListTemp = netResult.getData();

					if (cinemaInfoListTemp != null && cinemaInfoListTemp.size() > 0) {

						int count = cinemaInfoListTemp.size();
						// The loop walks the whole response but keeps only indexes 0 to 2, so a
						// response of 5 cinemas leaves 3 in the frequented list.
						for (int i = 0; i < count; i++) {

							// 最多显示前三个
							if (i < 3) {
								CinemaInfo cinemaInfoTemp = cinemaInfoListTemp.get(i);

								try {

									String longitudeTemp = cinemaInfoTemp.getLongitude();
									String latitudeTemp = cinemaInfoTemp.getLatitude();

									// A missing or empty coordinate gives an empty distance label
									// and no distanceVal is set for that cinema.
									if (longitudeTemp == null || "".equals(longitudeTemp) || latitudeTemp == null || "".equals(latitudeTemp)) {
										cinemaInfoTemp.setDistance("");
									} else {
										double longitudePoint = Double.parseDouble(longitudeTemp);
										double latitudePoint = Double.parseDouble(latitudeTemp);

										LatLng startLatLng = new LatLng(latitude, longitude); // 定位点
										LatLng endLatLng = new LatLng(latitudePoint, longitudePoint); // 影院点
										// The distance is in metres from the latest fix to the
										// cinema. For example, 856.9 falls below 1000 and the int
										// cast truncates it to "856m", while 2345.6 becomes
										// formatDouble(2.3456) followed by "km".
										double metre = DistanceUtil.getDistance(startLatLng, endLatLng);

										// The numeric distance is stored beside the label,
										// presumably for ComparatorCinema, while the label is only
										// for display.
										cinemaInfoTemp.setDistanceVal(metre);

										if (metre >= 1000) {
											cinemaInfoTemp.setDistance(StringInfoCenter.formatDouble(metre / 1000) + "km");
										} else {
											cinemaInfoTemp.setDistance((int) metre + "m");
										}
									}

								} catch (Exception e) {
									// Any failure, such as a non-numeric coordinate that makes
									// parseDouble throw, is reduced to an empty label so the other
									// cinemas are still shown.
									cinemaInfoTemp.setDistance("");
								}

								cinemaInfoOftenList.add(cinemaInfoTemp);
							}

						}

						if (operateType % 2 != 0) {
							Comparator comparator = new ComparatorCinema();
							Collections.sort(cinemaInfoOftenList, comparator);
						}

						cinemaOftenAdapter.notifyDataSetChanged();
						cinemaInfoListTemp.clear();

						// The header for the other cinemas is shown only together with a non-empty
						// frequented list; an empty or failed response hides both.
						cinemaOftenLayOut.setVisibility(View.VISIBLE);
						cinemaOtherView.setVisibility(View.VISIBLE);
					} else {
						cinemaOftenLayOut.setVisibility(View.GONE);
						cinemaOtherView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(String content) {
					cinemaOftenLayOut.setVisibility(View.GONE);
					cinemaOtherView.setVisibility(View.GONE);
				}
			});
		}

		// The full list is always requested, whether or not a user is logged in. Its signature
		// order is action, area, film id, showTime, user name, key.
		String actionName = "getCinemaListByMovie.htm";
		String temp = actionName + areaNo + extId + showTime + userName + KEY;
		String sign = MD5.doit(temp.toLowerCase());
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("showTime", showTime);
		params.put("areaNo", areaNo);
		params.put("extId", extId);
		params.put("sign", sign);

		networkWeb.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();

				CinemaNetResult netResult = AbJsonUtil.fromJson(content, CinemaNetResult.class);
				cinemaInfoOtherList.clear();

				List<CinemaInfo> cinemaInfoListTemp = netResult.getData();

				if (cinemaInfoListTemp != null && cinemaInfoListTemp.size() > 0) {
					// The list is cleared first, so an empty response hides the layout and leaves
					// no stale cinemas behind.
					cinemaInfoOtherList.addAll(cinemaInfoListTemp);

					int count = cinemaInfoOtherList.size();
					// Distances are computed on the shared entries after they are copied into the
					// list, with the same rules as the frequented list and no limit of three.
					for (int i = 0; i < count; i++) {
						CinemaInfo cinemaInfoTemp = cinemaInfoOtherList.get(i);

						try {

							String longitudeTemp = cinemaInfoTemp.getLongitude();
							String latitudeTemp = cinemaInfoTemp.getLatitude();

							if (longitudeTemp == null || "".equals(longitudeTemp) || latitudeTemp == null || "".equals(latitudeTemp)) {
								cinemaInfoTemp.setDistance("");
							} else {
								double longitudePoint = Double.parseDouble(longitudeTemp);
								double latitudePoint = Double.parseDouble(latitudeTemp);

								LatLng startLatLng = new LatLng(latitude, longitude); // 定位点
								LatLng endLatLng = new LatLng(latitudePoint, longitudePoint); // 影院点
								double metre = DistanceUtil.getDistance(startLatLng, endLatLng);

								cinemaInfoTemp.setDistanceVal(metre);

								if (metre >= 1000) {
									cinemaInfoTemp.setDistance(StringInfoCenter.formatDouble(metre / 1000) + "km");
								} else {
									cinemaInfoTemp.setDistance((int) metre + "m");
								}
							}

						} catch (Exception e) {
							cinemaInfoTemp.setDistance("");
						}

					}

					// The sort runs after the distances are set and before notifyDataSetChanged,
					// so the adapter and the tap positions see the same order.
					if (operateType % 2 != 0) {
						Comparator comparator = new ComparatorCinema();
						Collections.sort(cinemaInfoOtherList, comparator);
					}

					cinemaOtherAdapter.notifyDataSetChanged();
					cinemaInfoListTemp.clear();

					cinemaOtherLayOut.setVisibility(View.VISIBLE);
				} else {
					cinemaOtherLayOut.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String content) {
				// On failure the list is hidden but its old entries are not cleared.
				cinemaOtherLayOut.setVisibility(View.GONE);
				dismissLoadingDialog();
			}
		});
	}

	// 刷新活动影院
	private void refreshEventCinemaList() {
		// Event-mode cinema loader: fills only the other-cinemas list and never updates the
		// frequented list or the header above it.
		showLoadingDialog(); // 开启等待框
		NetworkWeb networkWeb = NetworkWeb.newInstance(FilmCinemaSelectActivity.this);

		String KEY = NetworkWeb.KEY; // 获取密钥
		String userName = NetworkWeb.USERNAME;
		String eventCode = activityFilmInfo.getEventCode();
		String movieId = filmInfo.getExtId();
		String featureDate = showTime;
		String actionName = "getEventCinemaByMovie.htm";

		// Signature order is action, event code, date, film id, user name, key; the date is sent
		// under the name featureDate, not showTime.
		String temp = actionName + eventCode + featureDate + movieId + userName + KEY;
		String sign = MD5.doit(temp.toLowerCase());
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("featureDate", featureDate);
		params.put("eventCode", eventCode);
		params.put("movieId", movieId);
		params.put("sign", sign);
		networkWeb.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();

				CinemaNetResult netResult = AbJsonUtil.fromJson(content, CinemaNetResult.class);
				cinemaInfoOtherList.clear();

				List<CinemaInfo> cinemaInfoListTemp = netResult.getData();

				if (cinemaInfoListTemp != null && cinemaInfoListTemp.size() > 0) {
					cinemaInfoOtherList.addAll(cinemaInfoListTemp);

					int count = cinemaInfoOtherList.size();
					// Same distance labelling as the normal list: a coordinate that is missing or
					// cannot be parsed gives an empty label, below 1000 m it is whole metres, and
					// from 1000 m it is km.
					for (int i = 0; i < count; i++) {
						CinemaInfo cinemaInfoTemp = cinemaInfoOtherList.get(i);

						try {

							String longitudeTemp = cinemaInfoTemp.getLongitude();
							String latitudeTemp = cinemaInfoTemp.getLatitude();

							if (longitudeTemp == null || "".equals(longitudeTemp) || latitudeTemp == null || "".equals(latitudeTemp)) {
								cinemaInfoTemp.setDistance("");
							} else {
								double longitudePoint = Double.parseDouble(longitudeTemp);
								double latitudePoint = Double.parseDouble(latitudeTemp);

								LatLng startLatLng = new LatLng(latitude, longitude); // 定位点
								LatLng endLatLng = new LatLng(latitudePoint, longitudePoint); // 影院点
								double metre = DistanceUtil.getDistance(startLatLng, endLatLng);

								cinemaInfoTemp.setDistanceVal(metre);

								if (metre >= 1000) {
									cinemaInfoTemp.setDistance(StringInfoCenter.formatDouble(metre / 1000) + "km");
								} else {
									cinemaInfoTemp.setDistance((int) metre + "m");
								}
							}

						} catch (Exception e) {
							cinemaInfoTemp.setDistance("");
						}

					}

					// Uses the same parity rule as the toggle, so a reload keeps the order the
					// user last chose.
					if (operateType % 2 != 0) {
						Comparator comparator = new ComparatorCinema();
						Collections.sort(cinemaInfoOtherList, comparator);
					}

					cinemaOtherAdapter.notifyDataSetChanged();
					cinemaInfoListTemp.clear();

					cinemaOtherLayOut.setVisibility(View.VISIBLE);
				} else {
					cinemaOtherLayOut.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String content) {
				cinemaOtherLayOut.setVisibility(View.GONE);
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Handles returns from the date picker and from both cinema paths. Only result code 2 with a
	 * changed featureDate updates the selection, and the cinemas are reloaded on every return
	 * whatever the code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 2) {
			Bundle bundle = data.getExtras();
			String featureDate = bundle.getString("featureDate");

			// A date equal to the current showTime is ignored, so re-picking the same day keeps
			// the existing label and color.
			if (featureDate != null && !showTime.equals(featureDate)) {
				showTime = bundle.getString("featureDate");
				showTimeName = bundle.getString("featureDateName");
				// With no date name the raw date is shown in gray; otherwise the name is shown and
				// the color is left as it was.
				if (showTimeName == null || "".equals(showTimeName)) {
					dateSelectView.setText(showTime);
					dateSelectView.setTextColor(Color.GRAY);
				} else {
					dateSelectView.setText(showTimeName);
				}
			}
		}
		// The reload uses the updated showTime, so the lists match the date now on the label.
		if (activity != null && activity.equals("1")) {
			refreshEventCinemaList();
		} else {
			refreshCinemaList();
		}
	}

	/**
	 * 页面销毁
	 */
	@Override
	protected void onDestroy() {
		// Stops the one-second location updates before the activity is torn down, so no further
		// fixes are delivered to this screen.
		locationClient.stop();
		super.onDestroy();
	}

}
