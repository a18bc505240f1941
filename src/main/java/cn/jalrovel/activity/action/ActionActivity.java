/*
 * Shows the current city's promotional events as a pull-to-refresh list and routes a tapped event
 * either straight to seat selection or to that event's film list. process reads the city from
 * AppData and loads the list through a signed getEventInfo.htm POST, keeping only events whose end
 * time is still ahead. A tapped event with rangle "1" triggers a second signed request that
 * resolves its cinema plan to a showing, stores it in AppData and opens SeatActivity. Any other
 * event is stored in AppData for ManyActivity. Both paths need a logged-in user and otherwise open
 * UserLoginActivity.
 */
package cn.jalrovel.activity.action;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.cinema.SeatActivity;
import cn.jalrovel.activity.my.UserLoginActivity;
import cn.jalrovel.adapter.ActionAdapter;
import cn.jalrovel.adapter.OneIhciNetResult;
import cn.jalrovel.base.IndexBaseActivity;
import cn.jalrovel.bean.ActivityFilmInfo;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.IhciInfo;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.ActivityFilmResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 二级主页-活动
 */
public class ActionActivity extends IndexBaseActivity {
    /**
     * Reused across taps; only the cinema name is filled in before it is stored in AppData.
     */
    private CinemaInfo cinemaInfo = new CinemaInfo();
    private CityInfo cityInfo;
    /**
     * Reused across taps and stored in AppData twice: the show name is set on click, and the show
     * version is set once the plan lookup returns.
     */
    private FilmInfo filmInfo = new FilmInfo();
    private IhciInfo ihciInfo = new IhciInfo();// 场次
    /**
     * Date part of the resolved showing's time, passed to SeatActivity as crrDate.
     */
    private String crrDate = "";
    private String crrDateName = "";
    private ListView actionList;// 活动列表
    /**
     * Event rows the adapter displays; cleared and refilled in place on each load, so the same
     * list object stays bound to ActionAdapter.
     */
    private List<ActivityFilmInfo> activityFilmInfoList;
    private ActionAdapter adapter;
    private List<IhciInfo> ihciInfoList;
    private SwipeRefreshLayout activity_swipeLayout;
    private UserInfo userInfo;
    private AppData appData;
    /**
     * Made visible when a load yields no current events.
     */
    private TextView tishiyv;// 暂无信息提示文本

    @Override
    public void bindWidget() {
        setContentView(R.layout.action_index);
        indexNumber = 2;
        actionList = (ListView) findViewById(R.id.activity_index_listview);

        activity_swipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_swipeLayout);
        tishiyv = (TextView) findViewById(R.id.tishiyv);// 提示暂无信息
        activity_swipeLayout.setColorScheme(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // appData must be set here because bindAdapter and the click handler both read it.
        appData = (AppData) getApplication();
        appData.addActivity(this);
    }

    @Override
    public void bindAdapter() {
        // Cached login state; the click handler reads it again before acting, so a login completed
        // after this point is still seen.
        userInfo = appData.getUserInfo();// 获取用户登录信息
        // 适配列表
        activityFilmInfoList = new ArrayList<ActivityFilmInfo>();
        // Starts empty; rows arrive only when refreshFilmList succeeds.
        adapter = new ActionAdapter(this, activityFilmInfoList);
        actionList.setAdapter(adapter);
    }

    @Override
    public void bindWidgetEevent() {
        activity_swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // UI刷新
                refreshFilmList(false);
            }
        });
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Formats now as fixed-width, zero-padded "yyyy-MM-dd HH:mm:ss", so a plain string
                // comparison with the event end time orders the two chronologically, provided the
                // end time uses the same format.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String str = formatter.format(curDate);
                // A tap on an event whose end time has passed does nothing; here an end time equal
                // to now still counts as open, while the list filter drops it.
                if (str.compareTo(activityFilmInfoList.get(position)
                        .getEndTime()) <= 0) {
                    // Rangle "1" goes to seat selection through a plan lookup; any other value
                    // opens the event's film list.
                    if (activityFilmInfoList.get(position).getRangle()
                            .equals("1")) {
                        userInfo = appData.getUserInfo();
                        // The seat screen is opened from refreshCinemaPlan's callback, so the
                        // cinema and film names below are saved before the response arrives.
                        if (userInfo != null) {
                            // 正场
                            refreshCinemaPlan(false, activityFilmInfoList
                                    .get(position).getCinemaPlanId());
                            // 保存影院信息
                            cinemaInfo.setCinemaName(activityFilmInfoList
                                    .get(position).getCinemaNames());
                            appData.setCinemaInfo(cinemaInfo);

                            filmInfo.setShowName(activityFilmInfoList.get(
                                    position).getFilmName());
                            appData.setFilmInfo(filmInfo);
                        } else {
                            // Not logged in: opens the login screen with request code 1. The
                            // tapped event is not stored, so the user has to tap again afterwards.
                            Intent intent = new Intent(ActionActivity.this,
                                    UserLoginActivity.class);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.push_bottom_up,
                                    R.anim.push_bottom_lost);
                        }
                    } else {
                        userInfo = appData.getUserInfo();// 获取用户登录信息
                        if (userInfo != null) {
                            Intent intent = new Intent(ActionActivity.this,
                                    ManyActivity.class);
                            // Stored before ManyActivity starts, because that screen reads the
                            // event from AppData in its bindAdapter.
                            appData.setActivityFilmInfo(activityFilmInfoList
                                    .get(position));
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        } else {
                            Intent intent = new Intent(ActionActivity.this,
                                    UserLoginActivity.class);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.push_bottom_up,
                                    R.anim.push_bottom_lost);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void process() {
        // This local shadows the field but holds the same application object.
        AppData appData = (AppData) getApplication();
        // refreshFilmList dereferences cityInfo, so a city must already be stored in AppData when
        // this runs.
        this.cityInfo = appData.getCityInfo();
        // true marks the first load: the loading dialog is shown, but the swipe spinner is left
        // off.
        refreshFilmList(true);
    }

    /**
     * flog false means the call came from a pull-to-refresh gesture, so the spinner is turned on
     * here and off in both callbacks. The loading dialog is shown and dismissed in every case.
     */
    private void refreshFilmList(boolean flog) {
        if (!flog) {
            activity_swipeLayout.setRefreshing(true);
        }
        showLoadingDialog();
        String key = NetworkWeb.KEY;
        String userName = NetworkWeb.USERNAME;
        String actionName = "getEventInfo.htm";
        String areaNo = this.cityInfo.getAreaNo();

        // The signature is the MD5 of actionName, areaNo, userName and key, concatenated in that
        // order and lowercased; changing the order or the parts changes the resulting sign.
        String sign = new StringBuilder().append(actionName).append(areaNo)
                .append(userName).append(key).toString();
        sign = MD5.doit(sign.toLowerCase());

        AbRequestParams params = new AbRequestParams();
        params.put("actionName", actionName);
        params.put("userName", userName);
        params.put("areaNo", areaNo);
        params.put("sign", sign);

        NetworkWeb networkWeb = NetworkWeb.newInstance(ActionActivity.this);

        networkWeb.post(params, new AbHttpListener() {
            @Override
            public void onSuccess(String content) {
                // Parses the whole body into ActivityFilmResult; the null check below covers a
                // response that carries no list.
                ActivityFilmResult netListResult = AbJsonUtil.fromJson(content, ActivityFilmResult.class);
                activityFilmInfoList.clear();
                List<ActivityFilmInfo> activityFilmInfo = netListResult.getData();
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String str = formatter.format(curDate);
                if (activityFilmInfo != null && activityFilmInfo.size() > 0) {
                    for (int i = 0; i < activityFilmInfo.size(); i++) {
                        // Strict less-than: an event ending exactly now is dropped, and an event
                        // that has already ended is never added.
                        if (str.compareTo(activityFilmInfo.get(i).getEndTime()) < 0) {
                            activityFilmInfoList.add(activityFilmInfo.get(i));
                        }
                    }
                    // Data came back but every event had ended, so the empty hint shows, just as
                    // when no data arrives.
                    if (activityFilmInfoList.size() == 0) {
                        showToast("暂无活动信息");
                        tishiyv.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // Clears the parsed response list after its entries have been copied into
                    // activityFilmInfoList.
                    activityFilmInfo.clear();
                } else {
                    showToast("暂无活动信息");
                    tishiyv.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                // Stops the spinner only when this load started it.
                if (!flog) {
                    activity_swipeLayout.setRefreshing(false);
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String content) {
                showToast(content);
                if (!flog) {
                    activity_swipeLayout.setRefreshing(false);
                }
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Resolves a cinema plan id to one showing through a signed getCinemaByPlanID.htm POST and, on
     * success, opens SeatActivity. The click handler passes flog false, which shows the loading
     * dialog here and dismisses it in either callback.
     */
    private void refreshCinemaPlan(boolean flog, String cinemaPlan) {
        if (!flog) {
            showLoadingDialog();
        }
        String key = NetworkWeb.KEY;
        String userName = NetworkWeb.USERNAME;
        String actionName = "getCinemaByPlanID.htm";
        String cinemaPlanId = cinemaPlan;

        // Signed the same way as refreshFilmList, with cinemaPlanId in place of areaNo.
        String sign = new StringBuilder().append(actionName).append(cinemaPlanId)
                .append(userName).append(key).toString();
        sign = MD5.doit(sign.toLowerCase());

        AbRequestParams params = new AbRequestParams();
        params.put("actionName", actionName);
        params.put("userName", userName);
        params.put("cinemaPlanId", cinemaPlanId);
        params.put("sign", sign);

        NetworkWeb networkWeb = NetworkWeb.newInstance(ActionActivity.this);

        networkWeb.post(params, new AbHttpListener() {
            @Override
            public void onSuccess(String content) {
                OneIhciNetResult netListResult = AbJsonUtil.fromJson(content, OneIhciNetResult.class);
                IhciInfo ihciInfoListTemp = netListResult.getData();
                if (ihciInfoListTemp != null) {
                    // Saved to AppData before SeatActivity is started, together with the film's
                    // show version.
                    appData.setIhciInfo(ihciInfoListTemp);// 保存
                    filmInfo.setShowVersion(ihciInfoListTemp.getShowVersion());
                    appData.setFilmInfo(filmInfo);
                    // 正场
                    String[] crrDates = ihciInfoListTemp.getShowTime().split(" ");
                    String showTime = "";
                    if (crrDates != null) {
                        crrDate = crrDates[0];
                        showTime = crrDates[1];
                    }
                    Intent intent = new Intent(ActionActivity.this,
                            SeatActivity.class);
                    // On this path the extra "activity" is "2", alongside the chosen day and time.
                    intent.putExtra("activity", "2");
                    intent.putExtra("crrDate", crrDate);// 选择的哪天
                    intent.putExtra("showTime", showTime);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else {
                    // Nothing opens when the plan lookup returns no showing.
                    showToast("未获取到场次信息");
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
}
