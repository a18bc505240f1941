/*
 * Lets the user pick a show date for a film and returns it to the cinema selection screen.
 * bindWidget reads the incoming extras ("activity", "showTime", "showTimeName") and the city, film
 * and event film held by the application object. bindAdapter then wraps the shared dateInfoList,
 * marking showTime as the default date. process picks the request by the "activity" extra: "1"
 * asks for the event film's dates by event code, and anything else asks for the film's dates in
 * the current city. Confirming returns result code 2 with the tapped date, or the incoming default
 * if none was tapped. Cancelling returns result code 1 with no extras.
 */
package cn.jalrovel.activity.film;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.adapter.DateAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.ActivityFilmInfo;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.DateInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.DateNetResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class DataChangeActivity extends BaseActivity {
    private ListView dateListView;
    private TextView quxiaoView;
    private TextView quedingView;
    private DateAdapter dateAdapter;
    private List<DateInfo> dateInfoList;
    private CityInfo cityInfo;
    private FilmInfo filmInfo;
    /**
     * Stays null until a row is tapped; the confirm button uses that to fall back to the incoming
     * default.
     */
    private DateInfo dateInfo;
    private ActivityFilmInfo activityFilmInfo;
    /**
     * These start empty, but if extras exist and lack a key, Bundle.getString gives null and
     * replaces the empty default.
     */
    private String defaultDate = "";
    private String defaultDateName = "";
    /**
     * Compared only against "1" in process; a null value, when there are no extras, selects the
     * ordinary film date list.
     */
    private String activity;

    @Override
    public void bindWidget() {
        setContentView(R.layout.film_datechange);

        dateListView = (ListView) findViewById(R.id.dateListView);
        quxiaoView = (TextView) findViewById(R.id.quxiao);
        quedingView = (TextView) findViewById(R.id.queding);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            activity = b.getString("activity");
            defaultDate = b.getString("showTime");
            defaultDateName = b.getString("showTimeName");
        }
        AppData appData = (AppData) getApplication();
        cityInfo = appData.getCityInfo();
        filmInfo = appData.getFilmInfo();
        activityFilmInfo = appData.getActivityFilmInfo();
    }

    @Override
    public void bindAdapter() {
        dateInfoList = new ArrayList<DateInfo>();
        dateAdapter = new DateAdapter(this, dateInfoList);
        // The incoming showTime is the first selection; each row tap later replaces it with the
        // tapped date.
        dateAdapter.setDefaultDate(defaultDate);
        dateListView.setAdapter(dateAdapter);
    }

    @Override
    public void bindWidgetEevent() {
        quxiaoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DataChangeActivity.this, FilmCinemaSelectActivity.class);
                DataChangeActivity.this.setResult(1, intent);
                DataChangeActivity.this.finish();
                DataChangeActivity.this.overridePendingTransition(R.anim.push_bottom_lost, R.anim.push_bottom_down);
            }
        });

        quedingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DataChangeActivity.this, FilmCinemaSelectActivity.class);
                if (dateInfo != null) {
                    intent.putExtra("featureDate", dateInfo.getFeatureDate());
                    intent.putExtra("featureDateName", dateInfo.getFeatureDateName());
                } else {
                    // No row was tapped, so the date and name passed in by the caller are sent
                    // back unchanged.
                    intent.putExtra("featureDate", defaultDate);
                    intent.putExtra("featureDateName", defaultDateName);
                }
                DataChangeActivity.this.setResult(2, intent);
                DataChangeActivity.this.finish();
                DataChangeActivity.this.overridePendingTransition(R.anim.push_bottom_lost, R.anim.push_bottom_down);
            }
        });

        dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows on screen are children indexed from the first visible position. For
                // example, with positions 2 to 6 visible and 4 tapped, children 0, 1, 3 and 4 are
                // reset to a transparent background with black text.
                int startItemNumber = parent.getFirstVisiblePosition();
                int endItemNumber = parent.getLastVisiblePosition();
                for (int i = startItemNumber; i <= endItemNumber; i++) {
                    if (i != position) {
                        ViewGroup viewGroup = (ViewGroup) parent.getChildAt(i - startItemNumber);
                        TextView featureDateNameView = (TextView) viewGroup.findViewById(R.id.featureDateName);
                        featureDateNameView.setBackgroundResource(R.color.full_transparent);
                        featureDateNameView.setTextColor(getResources().getColor(R.color.cinemaparkingSpace_black));
                    }
                }

                TextView featureDateNameView = (TextView) view.findViewById(R.id.featureDateName);
                featureDateNameView.setBackgroundResource(R.color.title_gray);
                featureDateNameView.setTextColor(getResources().getColor(R.color.cinemadafault_red));
                // The selection is taken from the backing list by position, the same list the
                // adapter shows.
                dateInfo = dateInfoList.get(position);
                dateAdapter.setDefaultDate(dateInfo.getFeatureDate());
            }
        });
    }

    @Override
    public void process() {
        // Only the exact string "1" selects the event request; null or any other value uses the
        // film's area-based request.
        if (activity != null && activity.equals("1")) {
            refreshEventDateList();
        } else {
            refreshDateList();
        }
    }

    /**
     * 获取影片的放映日期列表.
     */
    private void refreshDateList() {
        // This dialog is dismissed in both callbacks below.
        showLoadingDialog();
        String key = NetworkWeb.KEY;
        String userName = NetworkWeb.USERNAME;

        String actionName = "getFeatureDateByMov.htm";

        // The signature joins actionName, area number, film external id, userName and key in that
        // order, lowercases the result and hashes it with MD5.doit. The parameters below send the
        // same values except the key.
        String sign = actionName + cityInfo.getAreaNo() + filmInfo.getExtId() + userName + key;
        sign = MD5.doit(sign.toLowerCase());
        AbRequestParams params = new AbRequestParams();
        params.put("actionName", actionName);
        params.put("userName", userName);
        params.put("areaNo", cityInfo.getAreaNo());
        params.put("movieId", filmInfo.getExtId());
        params.put("sign", sign);

        NetworkWeb networkWeb = NetworkWeb.newInstance(this);
        networkWeb.post(params, new AbHttpListener() {

            @Override
            public void onSuccess(String content) {
                DateNetResult netResult = AbJsonUtil.fromJson(content, DateNetResult.class);

                // The list is cleared before the result is checked, so a later notify or redraw
                // shows no dates when the response has none.
                dateInfoList.clear();
                List<DateInfo> dateInfoListTemp = netResult.getData();
                if (dateInfoListTemp != null && dateInfoListTemp.size() > 0) {
                    dateInfoList.addAll(dateInfoListTemp);
                    dateAdapter.notifyDataSetChanged();
                    // addAll has copied the references already, so clearing the parsed list leaves
                    // dateInfoList intact.
                    dateInfoListTemp.clear();
                } else {
                    showToast("暂无日期");
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String content) {
                showToast(content);
                dismissLoadingDialog();
            }

        });
    }

    /**
     * 获取活动影片的放映日期列表.
     */
    private void refreshEventDateList() {

        String key = NetworkWeb.KEY;
        String userName = NetworkWeb.USERNAME;

        String actionName = "getFeatureDateByEventMov.htm";

        // The signature is actionName, event code, film external id, userName and key, lowercased
        // and hashed with MD5.doit.
        String sign = actionName + activityFilmInfo.getEventCode() + filmInfo.getExtId() + userName + key;
        sign = MD5.doit(sign.toLowerCase());
        AbRequestParams params = new AbRequestParams();
        params.put("actionName", actionName);
        params.put("userName", userName);
        params.put("eventCode", activityFilmInfo.getEventCode());
        params.put("movieId", filmInfo.getExtId());
        params.put("sign", sign);

        NetworkWeb networkWeb = NetworkWeb.newInstance(this);
        networkWeb.post(params, new AbHttpListener() {

            @Override
            public void onSuccess(String content) {
                DateNetResult netResult = AbJsonUtil.fromJson(content, DateNetResult.class);

                // As in refreshDateList, the list is emptied first, and the adapter is notified
                // only when dates arrived.
                dateInfoList.clear();
                List<DateInfo> dateInfoListTemp = netResult.getData();
                if (dateInfoListTemp != null && dateInfoListTemp.size() > 0) {
                    dateInfoList.addAll(dateInfoListTemp);
                    dateAdapter.notifyDataSetChanged();
                    dateInfoListTemp.clear();
                } else {
                    showToast("未获取到日期信息");
                }
            }

            @Override
            public void onFailure(String content) {
                showToast(content);
            }

        });
    }

}
