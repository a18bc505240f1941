/*
 * Lists the cinemas the logged-in user visits often, fetched by a signed POST to the
 * getOftenToCinema.htm action. initView builds the request from the login name in AppData. Its
 * callback refills the list that CinemaAdapter shows, or shows a hint when the list is empty.
 * Tapping a row stores that cinema in AppData and opens CinemaDetailActivity, while the back
 * button and the back key both finish with result code 1.
 */
package cn.jalrovel.activity.cinema;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.my.MyActivity;
import cn.jalrovel.adapter.CinemaAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.CinemaNetResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class OftenCinemaActivity extends BaseActivity{
	private ListView cinema_index_listview;
	private SwipeRefreshLayout cinema_swipeLayout;
	private CinemaAdapter adapter;
	/**
	 * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged
	 * rather than replaced.
	 */
	private List<CinemaInfo> cinemaInfoList;
	private AppData appData;
	private UserInfo userInfo;//登陆信息
	private ImageButton previewBack;
	/*提示语*/
	private TextView tishiyv_yinyuan;
	@Override
	public void bindWidget() {
		setContentView(R.layout.often_cinema);
		cinema_index_listview = (ListView) findViewById(R.id.cinema_index_listview);
		cinema_swipeLayout = (SwipeRefreshLayout) findViewById(R.id.cinema_swipeLayout);
		tishiyv_yinyuan=(TextView) findViewById(R.id.tishiyv_yinyuan);
		cinema_swipeLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		previewBack = (ImageButton) findViewById(R.id.previewBack);
	}

	@Override
	public void bindAdapter() {
		appData = ((AppData) getApplication());
		appData.addActivity(this);
		userInfo = appData.getUserInfo();
		cinemaInfoList = new ArrayList<CinemaInfo>();
		adapter = new CinemaAdapter(this, cinemaInfoList);
		cinema_index_listview.setAdapter(adapter);

	}

	@Override
	public void bindWidgetEevent() {
		
		previewBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OftenCinemaActivity.this,MyActivity.class);
    			setResult(1, intent);
    			OftenCinemaActivity.this.finish();
    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		/**
		 * Description: 下拉刷新界面。
		 */
		cinema_swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				// Passes false so that initView shows and hides the refresh spinner, just as on
				// the first load.
				initView(false);
			}
		});
		
		/**
		 *  影院列表点击.
		 */
		cinema_index_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// position indexes cinemaInfoList directly, which matches the rows because the
            	// adapter was built on this same list.
            	appData.setCinemaInfo(cinemaInfoList.get(position));
            	Intent cinemaDetrailIntent = new Intent(OftenCinemaActivity.this, CinemaDetailActivity.class);
            	// The Intent carries no extras; the chosen cinema travels only through AppData.
            	startActivityForResult(cinemaDetrailIntent, 1); 
            	OftenCinemaActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
	}

	@Override
	public void process() {
		// The login is re-read before each fetch because initView calls getLogName on it, which
		// throws NullPointerException if no user is stored.
		userInfo = appData.getUserInfo();
		initView(false);
	}
	
	/**
	 * 请求影院数据
	 * @param flog boolean 刷新方式。
	 */
	public void initView(boolean flog) {
		// Both callers pass false, so the spinner is always shown here and hidden again in the
		// callbacks.
		if (!flog) {
			cinema_swipeLayout.setRefreshing(true);
		}
		showLoadingDialog();
		
		String key = NetworkWeb.KEY;
        String userName = NetworkWeb.USERNAME;
        String actionName = "getOftenToCinema.htm";
        String logName=userInfo.getLogName();
        // Example: with logName "Ab", the string "getOftenToCinema.htm" + "Ab" + USERNAME + KEY is
        // lowercased before MD5, so the signature does not depend on letter case.
        String sign = actionName + logName + userName + key;
        sign = MD5.doit(sign.toLowerCase());
        
        
        AbRequestParams params = new AbRequestParams();
        params.put("actionName", actionName);
        params.put("userName", userName);
        params.put("logName",logName);
        params.put("sign", sign);
        
        NetworkWeb networkWeb = NetworkWeb.newInstance(this);
        networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content){
				// The list is cleared only after a response arrives, so a failed request leaves
				// the previous rows in place.
				CinemaNetResult netListResult =AbJsonUtil.fromJson(content, CinemaNetResult.class);
				cinemaInfoList.clear();
				List<CinemaInfo> cinemaListTemp = netListResult.getData();
				if (cinemaListTemp != null && cinemaListTemp.size()>0) {
					cinemaInfoList.addAll(cinemaListTemp);
					adapter.notifyDataSetChanged();
					// addAll has already copied the elements into cinemaInfoList, so clearing the
					// parsed list leaves the shown rows intact.
					cinemaListTemp.clear();
				} else {
					adapter.notifyDataSetChanged();
					// An empty or missing data field also empties the shown list, since it was
					// cleared above.
					showToast("暂无常去影院信息");
					tishiyv_yinyuan.setVisibility(View.VISIBLE);
				}
				if (!flog) {
					cinema_swipeLayout.setRefreshing(false);
				}
				dismissLoadingDialog();
			}
			@Override
			public void onFailure(String content) {
				if (!flog) {
					cinema_swipeLayout.setRefreshing(false);
				}
				showToast(content);
				dismissLoadingDialog();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		
		if (KeyEvent.KEYCODE_BACK == keyCode) {
    		Intent intent = new Intent(this,MyActivity.class);
			// Uses the same result code 1 as the back button, so the caller sees the same outcome
			// either way.
			setResult(1, intent);
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		} else {
			// Other keys keep their default handling.
			return super.onKeyDown(keyCode, keyEvent);
		}
	}
}
