/*
 * Lists the films of one event picked in ActionActivity and opens a preview of the film the user
 * taps. bindAdapter takes that event from AppData. process then loads its films with a signed
 * getEventMovieByEvent.htm POST keyed by the event code, refilling the list the adapter was given.
 * A tapped film is saved to AppData before FilmPreviewActivity opens with the extra activity "1".
 * Both the on-screen back button and the hardware back key return RESULT_OK to the caller and
 * close with a right-slide animation.
 */
package cn.jalrovel.activity.action;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.FilmPreviewActivity;
import cn.jalrovel.adapter.FilmSimpleAdaper;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.ActivityFilmInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.FilmNetResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ManyActivity extends BaseActivity {
    private AppData appData;
    private List<FilmInfo> filmInfoList;
    private ListView activity_many_listview;
    private SwipeRefreshLayout activity_swipeLayout;
    private FilmSimpleAdaper simpleAdaper;

    /**
     * Event chosen in ActionActivity; its event code keys every film request made here.
     */
    private ActivityFilmInfo activityFilmInfo;

    private FilmInfo filmInfo;
    private ImageButton previewBack;// 返回按钮

    /* (non-Javadoc)
     * @see cn.jalrovel.base.BaseActivity#bindWidget()
     */
    @Override
    public void bindWidget() {
        setContentView(R.layout.many_activity);
        activity_many_listview = (ListView) findViewById(R.id.activity_index_listview);
        activity_swipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_swipeLayout);
        previewBack = (ImageButton) findViewById(R.id.previewBack);
        activity_swipeLayout.setColorScheme(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /* (non-Javadoc)
     * @see cn.jalrovel.base.BaseActivity#bindAdapter()
     */
    @Override
    public void bindAdapter() {
        // Must run before process, because refreshFilmList reads activityFilmInfo; ActionActivity
        // stores the event before it starts this screen.
        appData = (AppData) getApplication();
        activityFilmInfo = appData.getActivityFilmInfo();

        filmInfo = new FilmInfo();
        // Empty until the first load; refilled in place so the adapter keeps using the same list
        // object.
        filmInfoList = new ArrayList<FilmInfo>();
        simpleAdaper = new FilmSimpleAdaper(this, filmInfoList);
        activity_many_listview.setAdapter(simpleAdaper);
    }

    /* (non-Javadoc)
     * @see cn.jalrovel.base.BaseActivity#bindWidgetEevent()
     */
    @Override
    public void bindWidgetEevent() {
        // 返回
        previewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries only the result code; no extras are added.
                Intent intent = new Intent(ManyActivity.this, ActionActivity.class);
                // 设置返回码和返回信息
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        activity_swipeLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // UI刷新
                        refreshFilmList(false);
                    }
                });
        activity_many_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the extra "activity" = "1" goes in the intent; the tapped film is passed
                // through AppData.
                Intent intent = new Intent(ManyActivity.this, FilmPreviewActivity.class);
                intent.putExtra("activity", "1");
                appData.setFilmInfo(filmInfoList.get(position));
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }

    /* (non-Javadoc)
     * @see cn.jalrovel.base.BaseActivity#process()
     */
    @Override
    public void process() {
         // Passes false, so even the first load turns on the swipe spinner as well as the loading
         // dialog.
         refreshFilmList(false);
    }

    /**
     * flog false, which both callers pass, turns the spinner on here and off in either callback;
     * the loading dialog is shown and dismissed in every case.
     */
    private void refreshFilmList(boolean flog) {
        if (!flog) {
            activity_swipeLayout.setRefreshing(true);
        }
        showLoadingDialog();
        String key = NetworkWeb.KEY;
        String userName = NetworkWeb.USERNAME;
        String actionName = "getEventMovieByEvent.htm";
        String eventCode = activityFilmInfo.getEventCode();
        // Sign = MD5 of the lowercased actionName + eventCode + userName + key, the same scheme
        // ActionActivity uses for its requests.
        String sign = new StringBuilder().append(actionName).append(eventCode)
                .append(userName).append(key).toString();
        sign = MD5.doit(sign.toLowerCase());

        AbRequestParams params = new AbRequestParams();
        params.put("actionName", actionName);
        params.put("userName", userName);
        params.put("eventCode", eventCode);
        params.put("sign", sign);

        NetworkWeb networkWeb = NetworkWeb.newInstance(ManyActivity.this);
        networkWeb.post(params, new AbHttpListener() {
            @Override
            public void onSuccess(String content) {
                FilmNetResult netListResult = AbJsonUtil.fromJson(content, FilmNetResult.class);
                // Old rows are cleared before the null check, so an empty response empties the
                // list shown.
                filmInfoList.clear();
                List<FilmInfo> filmInfoListTemp = netListResult.getData();
                if (filmInfoListTemp != null && filmInfoListTemp.size() > 0) {
                    filmInfoList.addAll(filmInfoListTemp);
                    simpleAdaper.notifyDataSetChanged();
                    // Clears the parsed list only after its entries have been copied into
                    // filmInfoList.
                    filmInfoListTemp.clear();
                } else {
                    showToast("未获取到影片信息");
                    simpleAdaper.notifyDataSetChanged();
                }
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the previewBack button: RESULT_OK, finish and a right-slide
        // animation. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ManyActivity.this, ActionActivity.class);
            // 设置返回码和返回信息
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
