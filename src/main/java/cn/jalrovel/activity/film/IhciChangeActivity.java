/*
 * Lets the user switch to another showing of the current film at the current cinema, one date at a
 * time. process reads the launching extras, asks the server for the available dates, and loads the
 * showings for the current date. It uses the event endpoint when activity is "1" and the regular
 * one otherwise. Each reply refills the grid, and for event showings a logged-in user's price is
 * looked up per showing, asynchronously. Tapping a date tab reloads that date. Tapping a showing
 * stores it in the application object and returns result code 10, while Back returns result code
 * 5.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.cinema.SeatActivity;
import cn.jalrovel.adapter.IhciAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.ActivityFilmInfo;
import cn.jalrovel.bean.CinemaInfo;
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

/**
 * 场次变更
 */
public class IhciChangeActivity extends BaseActivity {

	/**
	 * Application-wide holder: supplies the film, showing, event film and cinema read in
	 * bindWidget, and receives the chosen showing and fetched user event.
	 */
	private AppData appData;
	private UserInfo userInfo;
	private UserEvent userEvent;
	private FilmInfo filmInfo;
	/**
	 * Showing passed in from the previous screen; its cinema ext id, show ext id and aid feed the
	 * request signatures.
	 */
	private IhciInfo ihciInfo;
	private CinemaInfo cinemaInfo;
	private IhciAdapter ihciAdapter;

	/**
	 * Currently selected date, compared against each tab's feature date to pick the highlighted
	 * one and sent as featureDate.
	 */
	private String crrDate = "";
	private String crrDateName = "";
	private String activity;
	private String cinemaType;
	private ActivityFilmInfo activityFilmInfo;
	/**
	 * Set in process to a third of the screen width, so about three date tabs fit across before
	 * the row must scroll.
	 */
	private int dateLayOutWidth = 0;// 日期项布局宽

	private LinearLayout dayLayout;

	/**
	 * Holds the last server reply; replaced by a new list on every successful showing request.
	 */
	private List<IhciInfo> ihciInfoList;
	/**
	 * Backing list of the grid adapter; cleared and refilled in place so the adapter keeps the
	 * same list reference.
	 */
	private List<IhciInfo> ihciInfoListTemp;
	private List<DateInfo> dateInfoList;
	private List<ActivityFilmInfo> activityFilmInfoList;

	private GridView ihciGridView;

	/**
	 * Caches user event data by event code so a cached showing gets its event price without
	 * another request.
	 */
	private Map<String, UserEvent> eventMap = new HashMap<String, UserEvent>();

	@Override
	public void bindWidget() {
		setContentView(R.layout.ihci_change);
		appData = (AppData) getApplication();
		filmInfo = appData.getFilmInfo();
		ihciInfo = appData.getIhciInfo();
		activityFilmInfo = appData.getActivityFilmInfo();
		cinemaInfo = appData.getCinemaInfo();
		dayLayout = (LinearLayout) findViewById(R.id.dayLayout);
		ihciGridView = (GridView) findViewById(R.id.ihciGridView);
	}

	@Override
	public void bindAdapter() {
		ihciInfoList = new ArrayList<IhciInfo>();
		ihciInfoListTemp = new ArrayList<IhciInfo>();
		// The adapter is bound to the temp list, not to ihciInfoList, because ihciInfoList is
		// reassigned on every reply.
		ihciAdapter = new IhciAdapter(this, ihciInfoListTemp);
		ihciGridView.setAdapter(ihciAdapter);
		dateInfoList = new ArrayList<DateInfo>();
	}

	@Override
	public void bindWidgetEevent() {
		ihciGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell's show time text is passed back as the showTime extra.
				TextView showTimeView = (TextView) view.findViewById(R.id.showTime);
				// Indexes into ihciInfoList line up with the grid because the temp list is filled
				// from it in the same order.
				appData.setIhciInfo(ihciInfoList.get(position));
				Intent intent = new Intent(IhciChangeActivity.this, SeatActivity.class);
				intent.putExtra("activity", activity);
				intent.putExtra("crrDate", crrDate);
				intent.putExtra("crrDateName", crrDateName);
				intent.putExtra("showTime", showTimeView.getText());
				// Code 10 marks a chosen showing; Back uses 5, so the caller can tell the two
				// apart.
				IhciChangeActivity.this.setResult(10, intent);
				finish();
				overridePendingTransition(R.anim.push_bottom_lost, R.anim.push_bottom_down);
			}
		});
	}

	@Override
	public void process() {
		// For example, a 1080 px wide screen gives 360 px per date tab.
		dateLayOutWidth = screenWidth / 3;
		Bundle bundle = getIntent().getExtras();
		// Without extras, the screen falls back to today's date; activity and cinemaType then stay
		// null, which selects the regular showing request and its plain sign.
		if (bundle != null) {
			crrDate = bundle.getString("showTime");
			crrDateName = bundle.getString("showTimeName");
			activity = bundle.getString("activity");
			cinemaType = bundle.getString("cinemaType");
		} else {
			crrDate = SystemDate.getDate();
			crrDateName = "今天";
		}

		// The date request and the showing request run at the same time; the date bar is built
		// whenever its reply arrives.
		refreshDateList();
		if (activity != null && activity.equals("1")) {
			refreshIhciListEvent(false, crrDate);
		} else {
			refreshIhciList(false, crrDate);
		}

	}

	/**
	 * 查询活动场次列表
	 * 
	 * @param flog
	 */
	private void refreshIhciListEvent(final boolean flog, String featureDate) {
		// When flog is false, a loading dialog is shown here and dismissed in both callbacks;
		// every caller in this class passes false.
		if (!flog) {
			this.showLoadingDialog();
		}
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getEventCPByMovAndCinema.htm";
		String eventCode = ihciInfo.getAid();
		String crrDate = featureDate;
		// The sign is the MD5 of the lowercased concatenation in this exact sequence, which is not
		// the order the parameters are put in; changing either the fields or their order changes
		// the hash.
		String sign = actionName + ihciInfo.getCinemaExtId() + eventCode + crrDate + ihciInfo.getShowExtId() + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		AbRequestParams mapParams = new AbRequestParams();
		mapParams.put("actionName", actionName);
		mapParams.put("userName", userName);
		mapParams.put("movieId", ihciInfo.getShowExtId());
		mapParams.put("featureDate", crrDate);
		mapParams.put("eventCode", eventCode);
		mapParams.put("cinemaId", ihciInfo.getCinemaExtId());
		mapParams.put("sign", sign);

		NetworkWeb mNetworkWeb = NetworkWeb.newInstance(this);
		mNetworkWeb.post(mapParams, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				IhciNetResult ihciNetResult = AbJsonUtil.fromJson(content, IhciNetResult.class);

				// The old list is cleared before being replaced; the grid is redrawn only after
				// the temp list is refilled below.
				if (ihciInfoList != null) {
					ihciInfoList.clear();
				}
				ihciInfoListTemp.clear();
				ihciInfoList = ihciNetResult.getData();
				if (ihciInfoList != null && ihciInfoList.size() > 0) {
					// 查询活动状态
					userInfo = appData.getUserInfo();
					for (int i = 0; i < ihciInfoList.size(); i++) {
						// A showing is priced through the user event only when it has a non-empty
						// event code and a user with a non-empty login name is present; otherwise
						// its plain price is copied into formerPrice.
						if (ihciInfoList.get(i).getAid() != null && !ihciInfoList.get(i).getAid().equals("") && userInfo != null && !userInfo.getLogName().equals("")) {
							try {
								if (eventMap.get(ihciInfoList.get(i).getAid()) != null) {
									UserEvent userEventInfo = eventMap.get(ihciInfoList.get(i).getAid());
									ihciInfoList.get(i).setFormerPrice(userEventInfo.getEventPrice());
								} else {
									// On a cache miss the price is filled in later by the
									// asynchronous reply, which notifies the adapter itself.
									getUserEventInfo(i);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							ihciInfoList.get(i).setFormerPrice(ihciInfoList.get(i).getPrice());
						}
					}
					// Copies the priced showings into the adapter's list; showings still waiting
					// on an event reply are copied too and updated in place later.
					ihciInfoListTemp.addAll(ihciInfoList);
					ihciAdapter.notifyDataSetChanged();
				} else {
					// The adapter is still notified so the grid shows the cleared, empty list.
					showToast("未获取到场次信息");
					ihciAdapter.notifyDataSetChanged();
				}
				if (!flog) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				if (!flog) {
					dismissLoadingDialog();
				}
			}
		});
	}

	/**
	 * 日期列表初始化
	 */
	public void dayListInit() {
		// Rebuilds the whole tab row on every call, including after a tab tap, so the highlight
		// follows crrDate.
		dayLayout.removeAllViews();
		if (dateInfoList != null && dateInfoList.size() > 0) {
			int dateInfoCount = dateInfoList.size();
			for (int i = 0; i < dateInfoCount; i++) {
				DateInfo dateInfo = dateInfoList.get(i);
				String featureDate = dateInfo.getFeatureDate();
				String featureDateName = dateInfo.getFeatureDateName();
				// When the server gives no display name, one is built from the date, e.g.
				// "2012-05-18" splits into three parts and becomes "05月18日".
				if (featureDateName == null || "".equals(featureDateName)) {
					String[] dateArr = featureDate.split("-");// 获取的时间是格式是：2012-xx-xx的形式
					if (dateArr != null && dateArr.length == 3) {
						featureDateName = dateArr[1] + "月" + dateArr[2] + "日";
					}
				}
				LinearLayout dateInfoLinearLayout = new LinearLayout(this);
				// Each tab gets distinct view ids: the container uses i, the visible label uses
				// i+100 and the hidden date uses i+200, e.g. 2, 102 and 202 for the third tab.
				dateInfoLinearLayout.setId(i);
				dateInfoLinearLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams dateInfoLinearParams = new LinearLayout.LayoutParams(dateLayOutWidth, LinearLayout.LayoutParams.FILL_PARENT);
				dateInfoLinearLayout.setLayoutParams(dateInfoLinearParams);

				TextView featureDateView = new TextView(this);
				featureDateView.setId(i + 100);
				ViewGroup.LayoutParams featureDateLinearParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				featureDateView.setLayoutParams(featureDateLinearParams);
				featureDateView.setGravity(Gravity.CENTER);
				featureDateView.setText(featureDateName);
				// The tab for the current date gets white text, and every other tab gets grey.
				if (crrDate.equals(featureDate)) {
					featureDateView.setTextColor(getResources().getColor(R.color.white));
				} else {
					featureDateView.setTextColor(getResources().getColor(R.color.color_8a8a8e));
				}

				featureDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				featureDateView.setVisibility(View.VISIBLE);
				dateInfoLinearLayout.addView(featureDateView);

				// A hidden view keeps the raw feature date inside the tab.
				TextView featureDateNameView = new TextView(this);
				featureDateNameView.setId(i + 200);
				ViewGroup.LayoutParams featureDateNameLinearParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				featureDateNameView.setLayoutParams(featureDateNameLinearParams);
				featureDateNameView.setVisibility(View.GONE);
				featureDateNameView.setText(featureDate);
				dateInfoLinearLayout.addView(featureDateNameView);
				dateInfoLinearLayout.setVisibility(View.VISIBLE);
				dayLayout.addView(dateInfoLinearLayout);

				// Copies into final locals so the listener captures this tab's values rather than
				// the loop variables.
				final String featureDateTemp = featureDate;
				final String featureDateNameTemp = featureDateName;
				featureDateView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						crrDate = featureDateTemp;
						crrDateName = featureDateNameTemp;
						// Redraws the tabs first so the new highlight shows while the showings for
						// that date load.
						dayListInit();
						if (activity != null && activity.equals("1")) {
							refreshIhciListEvent(false, crrDate);
						} else {
							refreshIhciList(false, crrDate);
						}
					}
				});
			}
		}
	}

	/**
	 * 刷新场次列表
	 * 
	 * @param flog
	 */
	private void refreshIhciList(final boolean flog, String featureDate) {
		if (!flog) {
			this.showLoadingDialog();
		}
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getCPListByCinemaAndMov.htm";
		String crrDate = featureDate;
		AbRequestParams mapParams = new AbRequestParams();
		// cinemaType "1" adds the film's show name both to the sign and as a filmName parameter;
		// the sign still uses the passed-in showing's ids, while the parameters use the film and
		// cinema objects.
		if (cinemaType != null && cinemaType.equals("1")) {
			String sign = actionName + ihciInfo.getCinemaExtId() + crrDate + filmInfo.getShowName() + ihciInfo.getShowExtId() + userName + key;
			sign = MD5.doit(sign.toLowerCase());
			mapParams.put("actionName", actionName);
			mapParams.put("userName", userName);
			mapParams.put("movieId", filmInfo.getExtId());
			mapParams.put("filmName", filmInfo.getShowName());
			mapParams.put("cinemaId", cinemaInfo.getExtId());
			mapParams.put("featureDate", crrDate);
			mapParams.put("sign", sign);
		} else {
			String sign = actionName + ihciInfo.getCinemaExtId() + crrDate + ihciInfo.getShowExtId() + userName + key;
			sign = MD5.doit(sign.toLowerCase());
			mapParams.put("actionName", actionName);
			mapParams.put("userName", userName);
			mapParams.put("movieId", filmInfo.getExtId());
			mapParams.put("cinemaId", cinemaInfo.getExtId());
			mapParams.put("featureDate", crrDate);
			mapParams.put("sign", sign);
		}
		NetworkWeb mNetworkWeb = NetworkWeb.newInstance(this);
		mNetworkWeb.post(mapParams, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				IhciNetResult ihciNetResult = AbJsonUtil.fromJson(content, IhciNetResult.class);

				if (ihciInfoList != null) {
					ihciInfoList.clear();
				}
				ihciInfoListTemp.clear();
				ihciInfoList = ihciNetResult.getData();
				if (ihciInfoList != null && ihciInfoList.size() > 0) {
					// 查询活动状态
					userInfo = appData.getUserInfo();
					for (int i = 0; i < ihciInfoList.size(); i++) {
						if (ihciInfoList.get(i).getAid() != null && !ihciInfoList.get(i).getAid().equals("") && userInfo != null && !userInfo.getLogName().equals("")) {
							try {
								if (eventMap.get(ihciInfoList.get(i).getAid()) != null) {
									UserEvent userEventInfo = eventMap.get(ihciInfoList.get(i).getAid());
									ihciInfoList.get(i).setFormerPrice(userEventInfo.getEventPrice());
								} else {
									getUserEventInfo(i);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							ihciInfoList.get(i).setFormerPrice(ihciInfoList.get(i).getPrice());
						}
					}
					ihciInfoListTemp.addAll(ihciInfoList);
					ihciAdapter.notifyDataSetChanged();
				} else {
					showToast("未获取到场次信息");
					ihciAdapter.notifyDataSetChanged();
				}
				if (!flog) {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				if (!flog) {
					dismissLoadingDialog();
				}
			}
		});
	}

	private void getUserEventInfo(final int index) {
		// The reply prices this show, even when another date's list has replaced this one by then.
		final IhciInfo ihci = ihciInfoList.get(index);
		// The event code of the showing at this index is sent, along with the logged-in user's
		// login name.
		String code = ihciInfoList.get(index).getAid();
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getCustomerEventInfo.htm";
		String eventCode = code;
		String logName = userInfo.getLogName();
		// The sign concatenates action, event code, login name, account user name and key,
		// lowercased before hashing.
		String sign = actionName + eventCode + logName + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		AbRequestParams mapParams = new AbRequestParams();
		mapParams.put("actionName", actionName);
		mapParams.put("userName", userName);
		mapParams.put("eventCode", eventCode);
		mapParams.put("logName", logName);
		mapParams.put("sign", sign);

		NetworkWeb mNetworkWeb = NetworkWeb.newInstance(this);
		mNetworkWeb.post(mapParams, new AbHttpListener() {
			public void onSuccess(String content) {
				onFailure(content);
				UserEventNetResult userEventNetResult = AbJsonUtil.fromJson(content, UserEventNetResult.class);
				userEvent = userEventNetResult.getData();

				appData.setUserEvent(userEvent);
				// An empty or missing event price defaults to "9.9".
				if (userEvent.getEventPrice() == null || userEvent.getEventPrice().equals("")) {
					userEvent.setEventPrice("9.9");
				}
				// 判断有无特权
				if (userEvent.getEventPrivileges().equals("1")) {
					// An event price is used, and the event cached, only when the privilege flag
					// is "1" and the remaining individual vote count is above zero; in every other
					// case formerPrice falls back to the showing's own price.
					if (Integer.parseInt(userEvent.getIndividualVotes()) > 0) {
						// 有特权且有剩余票数，使用活动价
						ihci.setFormerPrice(userEvent.getEventPrice());
						eventMap.put(ihci.getAid(), userEvent);
					} else {
						// 无剩余票数，使用原价
						ihci.setFormerPrice(ihci.getPrice());
					}
				} else {
					ihci.setFormerPrice(ihci.getPrice());
				}
				// Redraws the grid so the late price shows, since the showing object is shared
				// with the adapter's list.
				ihciAdapter.notifyDataSetChanged();
				eventMap.clear();
			}

			public void onFailure(String content) {
				userEvent = null;
			}
		});
	}

	/**
	 * 刷新排期
	 */
	private void refreshDateList() {
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getFeatureDateByMovAndCinema.htm";
		String eventCode = "";
		// The event code is sent empty unless the screen runs in event mode, and the sign includes
		// it either way.
		if (activity != null && activity.equals("1")) {
			eventCode = activityFilmInfo.getEventCode();
		}
		// The sign is built from cinema id, event code, film id, user name and key, in that order.
		String sign = actionName + cinemaInfo.getExtId() + eventCode + filmInfo.getExtId() + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		AbRequestParams mapParams = new AbRequestParams();
		mapParams.put("actionName", actionName);
		mapParams.put("userName", userName);
		mapParams.put("movieId", filmInfo.getExtId());
		mapParams.put("eventCode", eventCode);
		mapParams.put("cinemaId", cinemaInfo.getExtId());
		mapParams.put("sign", sign);

		NetworkWeb mNetworkWeb = NetworkWeb.newInstance(this);
		mNetworkWeb.post(mapParams, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				DateNetResult dateNetResult = AbJsonUtil.fromJson(content, DateNetResult.class);
				// Old dates are dropped before the reply is checked, so an empty reply leaves no
				// stale entries in the list.
				dateInfoList.clear();
				List<DateInfo> dateInfoListTemp = dateNetResult.getData();
				if (dateInfoListTemp != null && dateInfoListTemp.size() > 0) {
					dateInfoList.addAll(dateInfoListTemp);
					// Tabs are built only from a non-empty date list; the reply's own list is
					// emptied after its items are copied.
					dayListInit();
					dateInfoListTemp.clear();
				} else {
					showToast("未获取到排期日期信息");
				}
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with result code 5 and the same slide animation as a pick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(IhciChangeActivity.this, SeatActivity.class);
			IhciChangeActivity.this.setResult(5, intent);
			finish();
			overridePendingTransition(R.anim.push_bottom_lost, R.anim.push_bottom_down);
			return true;
		}
		// Other keys keep the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
