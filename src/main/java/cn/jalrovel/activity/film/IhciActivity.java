/*
 * Shows one film's screenings at one cinema for a chosen date, and lets the user pick a date and
 * then a screening. Film, cinema, city, user and event data come from the shared application
 * object. bindWidget must run before the other setup methods, and bindAdapter must run before any
 * refresh, because both the views and the lists are created there. process then asks the server
 * for the dates on offer, which rebuild the date row, and for the screenings of the current date.
 * When activity is "1", every query goes through the event variant. Each request is signed with an
 * MD5 digest of its lowercased parameters.
 */
package cn.jalrovel.activity.film;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.cinema.CinemaInfoActivity;
import cn.jalrovel.activity.cinema.MapActivity;
import cn.jalrovel.activity.cinema.SeatActivity;
import cn.jalrovel.activity.my.UserLoginActivity;
import cn.jalrovel.adapter.IhciAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.ActivityFilmInfo;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.DateInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.IhciInfo;
import cn.jalrovel.bean.UserEvent;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.SystemDate;
import cn.jalrovel.network.DateNetResult;
import cn.jalrovel.network.IhciNetResult;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.UserEventNetResult;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class IhciActivity extends BaseActivity {
	/**
	 * Date of the screenings shown, sent as featureDate and compared with each DateInfo's feature
	 * date to pick the highlighted cell.
	 */
	private String crrDate = "";// 当前日期
	private String crrDateName = "";// 当前日期中文名称
	/**
	 * Fixed pixel width of one date cell, set in process to a third of the screen width.
	 */
	private int dateLayOutWidth = 0;

	/**
	 * Static client shared by all instances, with connect and read timeouts of 1,000,000 ms (about
	 * 16.7 minutes).
	 */
	static HttpClient httpClient = null;
	static {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 1000000);
		HttpConnectionParams.setSoTimeout(httpParams, 1000000);
		httpClient = new DefaultHttpClient(httpParams);
	}
	private TextView GridViewNull, showNameView, languageView, showVersionView,
			remarkView;// 无场次提示 影片显示名称 语言 放映版本 备注
	private ImageButton cinemaBackView, mapSeachView;// 返回按钮 //地图查询
	private TextView cinemaNameView;// 影城名称
	private LinearLayout dayLayout, filmDetailLayout, film_review_layout;// 日期周容器 影片详情 评论布局
	private GridView ihciGridView;// 场次栏目
	private List<DateInfo> dateInfoList;
	/**
	 * ihciInfoList holds the latest server data and is indexed by grid position. ihciInfoListTemp
	 * is the list the adapter draws. After each successful load, the second is refilled with the
	 * same items in the same order.
	 */
	private List<IhciInfo> ihciInfoList, ihciInfoListTemp;
	private IhciAdapter ihciAdapter;// 场次适配器

	private AppData appData;
	private FilmInfo filmInfo;
	private CityInfo cityInfo;
	private CinemaInfo cinemaInfo;
	private UserInfo userInfo;
	private UserEvent userEvent;
	/**
	 * Event details keyed by a show's aid. When a key is present, its eventPrice is used instead
	 * of asking the server again.
	 */
	private Map<String, UserEvent> eventMap = new HashMap<String, UserEvent>();

	/**
	 * Taken from the extras. The value "1" switches date and screening queries to the event action
	 * and adds the event code.
	 */
	private String activity;
	private ActivityFilmInfo activityFilmInfo;

	@Override
	public void bindWidget() {
		setContentView(R.layout.film_ihci);
		/** 上页传递值 */
		Bundle b = getIntent().getExtras();
		// Without extras, activity stays null and the normal query path is used, while crrDate and
		// crrDateName keep their empty defaults until process sets them.
		if (b != null) {
			activity = b.getString("activity");
			crrDate = b.getString("crrDate");
			crrDateName = b.getString("crrDateName");
		}
		/**
		 * 通过ApplicationContext获取全局变量
		 */
		appData = (AppData) getApplication();
		filmInfo = appData.getFilmInfo();
		cinemaInfo = appData.getCinemaInfo();
		cityInfo = appData.getCityInfo();
		userInfo = appData.getUserInfo();
		activityFilmInfo = appData.getActivityFilmInfo();

		GridViewNull = (TextView) findViewById(R.id.GridViewNull);

		cinemaBackView = (ImageButton) findViewById(R.id.cinemaBack);
		cinemaNameView = (TextView) findViewById(R.id.cinemaName);
		mapSeachView = (ImageButton) findViewById(R.id.mapSeach);

		showNameView = (TextView) findViewById(R.id.showName);
		languageView = (TextView) findViewById(R.id.language);
		showVersionView = (TextView) findViewById(R.id.showVersion);

		dayLayout = (LinearLayout) findViewById(R.id.dayLayout);
		ihciGridView = (GridView) findViewById(R.id.ihciGridView);

		remarkView = (TextView) findViewById(R.id.remark);

		filmDetailLayout = (LinearLayout) findViewById(R.id.filmDetailLayout);

		film_review_layout = (LinearLayout) findViewById(R.id.film_review_layout);
	}

	@Override
	public void bindAdapter() {
		// Both lists are created empty here. The adapter is bound to the temporary list, so the
		// refresh callbacks refill that list and never replace it.
		ihciInfoList = new ArrayList<IhciInfo>();
		ihciInfoListTemp = new ArrayList<IhciInfo>();
		ihciAdapter = new IhciAdapter(IhciActivity.this, ihciInfoListTemp);
		ihciGridView.setAdapter(ihciAdapter);
		/** 时间选择 */
		dateInfoList = new ArrayList<DateInfo>();
	}

	@Override
	public void bindWidgetEevent() {
		/** 评论按钮 */
		film_review_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/** 页面跳转 */
				Intent intent = new Intent(IhciActivity.this,
						FilmCommentActivity.class);
				intent.putExtra("showType", "ihci");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		/** 返回 */
		cinemaBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(IhciActivity.this,
						FilmCinemaSelectActivity.class);
				// The activity flag is passed back only for event mode, together with the current
				// date, so the previous screen can restore its date.
				if (activity != null && activity.equals("1") == true) {
					intent.putExtra("activity", activity);
				}
				intent.putExtra("featureDate", crrDate);
				intent.putExtra("featureDateName", crrDateName);
				setResult(2, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		ihciGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Login state is read again on every tap, because a login done on the login screen
				// updates the application object and not this field.
				userInfo = appData.getUserInfo();
				if (userInfo != null) {
					TextView showTimeView = (TextView) v
							.findViewById(R.id.showTime);
					// position indexes ihciInfoList, which matches the adapter's list because both
					// are filled in the same order. The chosen show is stored in the application
					// object, where the seat screen can read it.
					appData.setIhciInfo(ihciInfoList.get(position));
					/** 页面跳转 */
					Intent intent = new Intent(IhciActivity.this,
							SeatActivity.class);
					intent.putExtra("activity", activity);
					intent.putExtra("crrDate", crrDate);
					intent.putExtra("crrDateName", crrDateName);
					// The time shown in the tapped cell is passed on as displayed text.
					intent.putExtra("showTime", showTimeView.getText());
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					// With no logged-in user, the login screen opens with type "1" and the current
					// date. Its result comes back through onActivityResult, which reloads the
					// page.
					Intent intent = new Intent(IhciActivity.this,
							UserLoginActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("crrDate", crrDate);
					intent.putExtra("crrDateName", crrDateName);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_bottom_up,
							R.anim.push_bottom_lost);
				}
			}
		});

		mapSeachView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(IhciActivity.this, MapActivity.class);
				intent.putExtra("mapType", "film");
				intent.putExtra("crrDate", crrDate);
				intent.putExtra("crrDateName", crrDateName);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		filmDetailLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				/** 页面跳转 */
				Intent intent = new Intent(IhciActivity.this,
						CinemaInfoActivity.class);
				intent.putExtra("showType", "ihci");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void process() {
		// For example, a 1080-pixel screen gives 360-pixel date cells, so three fit across the
		// screen.
		dateLayOutWidth = screenWidth / 3;

		if (cinemaInfo != null) {
			/** 设置影城名称 */
			cinemaNameView.setText(cinemaInfo.getCinemaName());
		}

		if (filmInfo != null) {
			/** 设置影片信息 */
			showNameView.setText(filmInfo.getShowName());
			languageView.setText(filmInfo.getLanguage());
			showVersionView.setText(filmInfo.getShowVersion());
			remarkView.setText(filmInfo.getRemark());
		}

		/** 取得当前日期，判断是否从地图跳转回来 */
		Bundle b = getIntent().getExtras();
		// crrDate and crrDateName from bindWidget are replaced here. With extras, they become the
		// "showTime" and "showTimeName" values. Without extras, they become today's date and the
		// label for today.
		if (b != null) {
			crrDate = b.getString("showTime");
			crrDateName = b.getString("showTimeName");
		} else {
			crrDate = SystemDate.getDate();
			crrDateName = "今天";
		}

		/** 查询是否能显示访问地图按钮 */
		String longitude = cinemaInfo.getLongitude();
		String latitude = cinemaInfo.getLatitude();

		if ((longitude != null && !"".equals(longitude))
				&& (latitude != null && !"".equals(latitude))) {
			mapSeachView.setVisibility(View.VISIBLE);
		} else {
			mapSeachView.setVisibility(View.GONE);
		}

		/** 查询日期列表 */
		refreshDateList();

		if (activity != null && activity.equals("1") == true) {
			refreshIhciListEvent(false, crrDate);// 刷新场次信息
		} else {
			refreshIhciList(false, crrDate);// 刷新场次信息
		}
	}

	// 日期周初始化
	public void dayListInit() {
		// Old cells are removed first, so that calling this again after a date change rebuilds the
		// row with no duplicates.
		dayLayout.removeAllViews();
		if (dateInfoList != null && dateInfoList.size() > 0) {
			int dateInfoCount = dateInfoList.size();
			for (int i = 0; i < dateInfoCount; i++) {
				final DateInfo dateInfo = dateInfoList.get(i);
				final String featureDateTemp = dateInfo.getFeatureDate();
				String featureDateName = dateInfo.getFeatureDateName();

				// When the server gives no label, one is built from a three-part value split on
				// '-'. For example, parts year, "05" and "17" give "05月17日". Any other shape
				// leaves the label null.
				if (featureDateName == null || "".equals(featureDateName)) {
					String[] dateArr = featureDateTemp.split("-");
					if (dateArr != null && dateArr.length == 3) {
						featureDateName = dateArr[1] + "月" + dateArr[2] + "日";
					}
				}
				final String featureDateNameTemp = featureDateName;

				LinearLayout dateInfoLinearLayout = new LinearLayout(this);
				// Cell views get ids i, i+100 and i+200. For the first date these are 0, 100 and
				// 200.
				dateInfoLinearLayout.setId(i);
				dateInfoLinearLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams dateInfoLinearParams = new LinearLayout.LayoutParams(
						dateLayOutWidth, LinearLayout.LayoutParams.FILL_PARENT);
				dateInfoLinearLayout.setLayoutParams(dateInfoLinearParams);

				TextView featureDateView = new TextView(this);
				featureDateView.setId(i + 100);
				ViewGroup.LayoutParams featureDateLinearParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				featureDateView.setLayoutParams(featureDateLinearParams);
				featureDateView.setGravity(Gravity.CENTER);
				featureDateView.setText(featureDateName);
				// Only the cell whose raw date equals crrDate is drawn white. The others are drawn
				// grey, so exactly one cell is marked when crrDate matches a listed date.
				if (crrDate.equals(featureDateTemp) == true) {
					featureDateView.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					featureDateView.setTextColor(getResources().getColor(
							R.color.color_8a8a8e));
				}
				featureDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				featureDateView.setVisibility(View.VISIBLE);
				dateInfoLinearLayout.addView(featureDateView);

				// A hidden view that keeps the raw date next to its visible label.
				TextView featureDateNameView = new TextView(this);
				featureDateNameView.setId(i + 200);
				ViewGroup.LayoutParams featureDateNameLinearParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				featureDateNameView.setLayoutParams(featureDateNameLinearParams);
				featureDateNameView.setVisibility(View.GONE);
				featureDateNameView.setText(featureDateTemp);
				dateInfoLinearLayout.addView(featureDateNameView);
				dateInfoLinearLayout.setVisibility(View.VISIBLE);
				dayLayout.addView(dateInfoLinearLayout);

				featureDateView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The date is changed before the row is rebuilt, so that the highlight
						// moves to the tapped cell, and the screenings for that date are loaded
						// next.
						crrDate = featureDateTemp;
						crrDateName = featureDateNameTemp;
						dayListInit();
						if (activity != null && activity.equals("1") == true) {
							refreshIhciListEvent(false, crrDate);// 刷新场次信息
						} else {
							refreshIhciList(false, crrDate);// 刷新场次信息
						}
					}
				});
			}
		}
	}

	/*
	 * 活动场次查询
	 */
	private void refreshIhciListEvent(final boolean flog, final String featureDate) {
		// A false flog shows the loading dialog here and dismisses it in either callback. Every
		// call shown passes false.
		if (flog == false) {
			showLoadingDialog();
		}
		String mkey = NetworkWeb.KEY;
		String serverName = NetworkWeb.USERNAME;
		String actionName = "getEventCPByMovAndCinema.htm";
		String eventCode = activityFilmInfo.getEventCode();

		// The digest input joins the action name, cinema id, event code, date, film id, user name
		// and key in this fixed order, and then lowercases the result. The order in which params
		// are put does not affect the digest.
		String key1 = actionName + cinemaInfo.getExtId() + eventCode
				+ featureDate + filmInfo.getExtId() + serverName + mkey;
		key1 = key1.toLowerCase();
		String sign = MD5.doit(key1);
		// 输入参数
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", serverName);
		params.put("movieId", filmInfo.getExtId());
		params.put("featureDate", featureDate);
		params.put("eventCode", activityFilmInfo.getEventCode());
		params.put("cinemaId", cinemaInfo.getExtId());
		params.put("sign", sign);

		NetworkWeb networkWeb = NetworkWeb.newInstance(IhciActivity.this);
		networkWeb.post(params, new AbHttpListener() {
			public void onSuccess(String content) {
				IhciNetResult ihciNetResult = AbJsonUtil.fromJson(content,
						IhciNetResult.class);
				// This clears the list from the previous reply before the new data takes its
				// place. The adapter's list is cleared separately, since it is a different object.
				if (ihciInfoList != null) {
					ihciInfoList.clear();
				}
				ihciInfoListTemp.clear();
				ihciInfoList = ihciNetResult.getData();
				if (ihciInfoList != null && ihciInfoList.size() > 0) {
					GridViewNull.setVisibility(View.GONE);

					userInfo = appData.getUserInfo();
					// A show gets its event price only when it has a non-empty aid and a user is
					// logged in. It takes the price from eventMap if present, or else from an
					// asynchronous lookup that sets formerPrice later. Every other show uses its
					// normal price as formerPrice.
					for (int i = 0; i < ihciInfoList.size(); i++) {
						if (ihciInfoList.get(i).getAid() != null
								&& !ihciInfoList.get(i).getAid().equals("")
								&& userInfo != null
								&& !userInfo.getLogName().equals("")) {
							try {
								if (eventMap.get(ihciInfoList.get(i).getAid()) != null) {
									UserEvent userEventInfo = eventMap
											.get(ihciInfoList.get(i).getAid());
									ihciInfoList.get(i).setFormerPrice(
											userEventInfo.getEventPrice());
								} else {
									getUserEventInfo(i);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ihciInfoList.get(i).setFormerPrice(
									ihciInfoList.get(i).getPrice());
						}
					}

					ihciInfoListTemp.addAll(ihciInfoList);
					ihciAdapter.notifyDataSetChanged();
				} else {
					// On an empty reply, the adapter is notified of the already cleared list, so
					// the old screenings disappear and the empty hint shows.
					showToast("未获取到场次信息");
					ihciAdapter.notifyDataSetChanged();
					GridViewNull.setVisibility(View.VISIBLE);
				}
				if (flog == false) {
					dismissLoadingDialog();
				}
			}

			public void onFailure(String content) {
				showToast(content);
				if (flog == false) {
					dismissLoadingDialog();
				}
			}
		});
	}

	/*
	 * 场次查询
	 */
	private void refreshIhciList(final boolean flog, final String featureDate) {
		if (flog == false) {
			showLoadingDialog();
		}
		String mkey = NetworkWeb.KEY;
		String serverName = NetworkWeb.USERNAME;
		String actionName = "getCPListByCinemaAndMov.htm";

		// Same scheme as the event query but without the event code. The input is action name,
		// cinema id, date, film id, user name and key, lowercased and then digested.
		String key1 = actionName + cinemaInfo.getExtId() + featureDate
				+ filmInfo.getExtId() + serverName + mkey;
		key1 = key1.toLowerCase();
		String sign = MD5.doit(key1);

		// 输入参数
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", serverName);
		params.put("movieId", filmInfo.getExtId());
		params.put("cinemaId", cinemaInfo.getExtId());
		params.put("featureDate", featureDate);
		params.put("sign", sign);

		NetworkWeb networkWeb = NetworkWeb.newInstance(IhciActivity.this);
		networkWeb.post(params, new AbHttpListener() {
			public void onSuccess(String content) {
				IhciNetResult ihciNetResult = AbJsonUtil.fromJson(content,
						IhciNetResult.class);
				// Same reply handling as the event query: the previous data is cleared, the new
				// data is taken in, prices are resolved per show, and the result is copied into
				// the adapter's list.
				if (ihciInfoList != null) {
					ihciInfoList.clear();
				}
				ihciInfoListTemp.clear();

				ihciInfoList = ihciNetResult.getData();
				if (ihciInfoList != null && ihciInfoList.size() > 0) {
					GridViewNull.setVisibility(View.GONE);

					userInfo = appData.getUserInfo();
					// Shows with an aid may each start their own lookup request, so one reply can
					// trigger as many extra requests as it has such shows.
					for (int i = 0; i < ihciInfoList.size(); i++) {
						if (ihciInfoList.get(i).getAid() != null
								&& !ihciInfoList.get(i).getAid().equals("")
								&& userInfo != null
								&& !userInfo.getLogName().equals("")) {
							try {
								if (eventMap.get(ihciInfoList.get(i).getAid()) != null) {
									UserEvent userEventInfo = eventMap
											.get(ihciInfoList.get(i).getAid());
									ihciInfoList.get(i).setFormerPrice(
											userEventInfo.getEventPrice());
								} else {
									getUserEventInfo(i);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ihciInfoList.get(i).setFormerPrice(
									ihciInfoList.get(i).getPrice());
						}
					}

					ihciInfoListTemp.addAll(ihciInfoList);
					ihciAdapter.notifyDataSetChanged();
				} else {
					showToast("未获取到场次信息");
					ihciAdapter.notifyDataSetChanged();
					GridViewNull.setVisibility(View.VISIBLE);
				}
				if (flog == false) {
					dismissLoadingDialog();
				}
			}

			public void onFailure(String content) {
				showToast(content);
				if (flog == false) {
					dismissLoadingDialog();
				}
			}
		});
	}

	/*
	 * 个性化活动查询
	 */
	private void getUserEventInfo(final int index) {
		// The reply prices this show, even when another date's list has replaced this one by then.
		final IhciInfo ihci = ihciInfoList.get(index);
		// The show's aid is sent as eventCode. The digest joins action name, eventCode, login
		// name, user name and key.
		String eventCodeTemp = ihciInfoList.get(index).getAid();
		String mkey = NetworkWeb.KEY;
		String serverName = NetworkWeb.USERNAME;
		String actionName = "getCustomerEventInfo.htm";
		String eventCode = eventCodeTemp;
		// userInfo is expected to be non-null here. Both callers check it just before they call
		// this method.
		String logName = userInfo.getLogName();

		String key1 = actionName + eventCode + logName + serverName + mkey;
		key1 = key1.toLowerCase();
		String sign = MD5.doit(key1);

		// 输入参数
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", serverName);
		params.put("eventCode", eventCode);
		params.put("logName", logName);
		params.put("sign", sign);

		NetworkWeb networkWeb = NetworkWeb.newInstance(IhciActivity.this);
		networkWeb.post(params, new AbHttpListener() {
			public void onSuccess(String content) {
				onFailure(content);
				UserEventNetResult userEventNetResult = AbJsonUtil.fromJson(
						content, UserEventNetResult.class);
				userEvent = userEventNetResult.getData();
				appData.setUserEvent(userEvent);
				if (userEvent.getEventPrice() == null
						|| userEvent.getEventPrice().equals("")) {
					// When the event price is missing or empty, it defaults to "9.9" before any
					// price is applied.
					userEvent.setEventPrice("9.9");
				}
				// Event pricing applies only when eventPrivileges is "1" and the individual vote
				// count is above zero. Otherwise the show falls back to its normal price. A
				// non-numeric vote count makes parseInt throw.
				if (userEvent.getEventPrivileges().equals("1")
						&& Integer.parseInt(userEvent.getIndividualVotes()) > 0) {
					ihci.setFormerPrice(userEvent.getEventPrice());
					eventMap.put(ihci.getAid(), userEvent);
				} else {
					ihci.setFormerPrice(ihci.getPrice());
				}
				// Each lookup reply redraws the grid, because prices may arrive after the list was
				// first shown.
				ihciAdapter.notifyDataSetChanged();
				eventMap.clear();
			}

			public void onFailure(String content) {
				userEvent = null;
			}
		});
	}

	/*
	 * 日期查询
	 */
	private void refreshDateList() {
		String mkey = NetworkWeb.KEY;
		String serverName = NetworkWeb.USERNAME;
		String actionName = "getFeatureDateByMovAndCinema.htm";
		// Outside event mode, eventCode is empty, so it adds nothing to the digest input but is
		// still sent as a parameter.
		String eventCode = "";
		if (activity != null && activity.equals("1") == true) {
			eventCode = activityFilmInfo.getEventCode();
		}

		String key1 = actionName + cinemaInfo.getExtId() + eventCode
				+ filmInfo.getExtId() + serverName + mkey;
		key1 = key1.toLowerCase();
		String sign = MD5.doit(key1);

		// 输入参数
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", serverName);
		params.put("movieId", filmInfo.getExtId());
		params.put("eventCode", eventCode);
		params.put("cinemaId", cinemaInfo.getExtId());
		params.put("sign", sign);

		NetworkWeb networkWeb = NetworkWeb.newInstance(IhciActivity.this);
		networkWeb.post(params, new AbHttpListener() {
			public void onSuccess(String content) {
				DateNetResult dateNetResult = AbJsonUtil.fromJson(content,
						DateNetResult.class);
				// The list is cleared on every reply. The row is rebuilt only when the reply has
				// dates, so an empty reply leaves the existing cells on screen.
				dateInfoList.clear();
				List<DateInfo> dateInfoListTemp = dateNetResult.getData();
				if (dateInfoListTemp != null && dateInfoListTemp.size() > 0) {
					dateInfoList.addAll(dateInfoListTemp);
					dayListInit();
					dateInfoListTemp.clear();
				} else {
					showToast("未获取到排期日期信息");
				}
			}

			public void onFailure(String content) {
				showToast(content);
			}
		});
	}

	/** 接受activity返回的数据 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 取得当前日期，判断是否从地图跳转回来 */
		Bundle b = data != null ? data.getExtras() : null;
		// Runs for every request and result code. The date comes from the returned "showTime"
		// extras if present, or else resets to today. Dates and screenings are then reloaded, so a
		// login or a map visit refreshes the page.
		if (b != null) {
			crrDate = b.getString("showTime");
			crrDateName = b.getString("showTimeName");
		} else {
			crrDate = SystemDate.getDate();
			crrDateName = "今天";
		}
		/** 查询日期列表 */
		refreshDateList();
		if (activity != null && activity.equals("1") == true) {
			refreshIhciListEvent(false, crrDate);// 刷新场次信息
		} else {
			refreshIhciList(false, crrDate);// 刷新场次信息
		}
	}

	/** 按下返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key returns result code 2 with the current date, like the on-screen back
		// button, but without the activity flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/** 页面跳转 */
			Intent intent = new Intent(IhciActivity.this,
					FilmCinemaSelectActivity.class);
			intent.putExtra("featureDate", crrDate);
			intent.putExtra("featureDateName", crrDateName);
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		// Other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
