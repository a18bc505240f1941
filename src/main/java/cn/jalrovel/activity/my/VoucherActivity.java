/*
 * Lists the tickets a logged-in user can still use, fetched from the server for the user's msisdn.
 * bindWidget looks up the views, sets the refresh colours and makes the back button close the
 * screen. process loads the list once, and the pull-to-refresh listener loads it again through the
 * same getdata. getdata signs and posts the request. Its callback keeps only records with status
 * "2" or "4", shows them through a fresh VoucherAdapter, and stops the refresh spinner whether the
 * request succeeds or fails.
 */
package cn.jalrovel.activity.my;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.adapter.VoucherAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.Voucher;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.VoucherResult;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.ArrayList;
import java.util.List;

/*
 *选择优惠券的页面
 */

public class VoucherActivity extends BaseActivity {

	private ImageButton back;
	private ListView youhuijuanlist;
	private TextView tishiyv_piaoquan;
	/**
	 * Holds the full, unfiltered server result of the latest successful fetch; each success
	 * replaces it rather than appending to it.
	 */
	private List<Voucher> list = new ArrayList<Voucher>();
	private VoucherAdapter adapter;
	private AppData appData;
	private SwipeRefreshLayout orderSwipeLayout;
	@Override
	public void bindWidget() {
		setContentView(R.layout.voucher);
		back = (ImageButton) findViewById(R.id.voucher_back);
		youhuijuanlist = (ListView) findViewById(R.id.youhuijuan_list);
		tishiyv_piaoquan = (TextView) findViewById(R.id.tishiyv_piaoquan);
		// The application object must be an AppData, since the msisdn for every request comes from
		// its user info.
		appData = (AppData) getApplication();
		orderSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.orderSwipeLayouts);
		orderSwipeLayout.setColorScheme(android.R.color.holo_blue_light,
		                android.R.color.holo_green_light,
		                android.R.color.holo_orange_light,
		                android.R.color.holo_red_light);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				VoucherActivity.this.finish();
			}
		});
		
	};
	@Override
	public void bindWidgetEevent() {
		super.bindWidgetEevent();
		//设置刷新的监听事件
		orderSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				String id = appData.getUserInfo().getMsisdn();
				getdata(id);
			}
			
		});
	};
	@Override
	public void process() {
		String id =appData.getUserInfo().getMsisdn();
		getdata(id);
	};
	//抓取数据
	public void getdata(final String id) {
		orderSwipeLayout.setRefreshing(true);
		showLoadingDialog();
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getPreSellTicketByCustomer.htm";
		// The signature is the MD5 of action name, msisdn, user name and key joined in that order
		// and lowercased before hashing; changing the order, the case or any part changes the
		// digest.
		String signInfo = actionName + id + userName + key;
		String sign = MD5.doit(signInfo.toLowerCase());
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("sign", sign);
		params.put("msisdn", id);
		// 请求网络
		final NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String json) {
				VoucherResult netListResult = AbJsonUtil.fromJson(json,
						VoucherResult.class);
				list = netListResult.getData();
				List<Voucher> vouchers = new ArrayList<Voucher>() ; // 可用票券列表
				int url = 0 ;
				// Only status "2" or "4" passes, so a result with statuses 1, 2 and 4 shows two
				// rows; a new adapter is built from this filtered list on every success.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getStatus().equals("2")
						||list.get(i).getStatus().equals("4")) {
						vouchers.add(list.get(i));
					}
				} 
				Log.i("url", url+"");
				adapter = new VoucherAdapter(vouchers, VoucherActivity.this);
				youhuijuanlist.setAdapter(adapter);
				
				if (list.size() == 0) {
					showToast("您没有可用的票券", 2000);
					tishiyv_piaoquan.setVisibility(View.VISIBLE);
				}
				orderSwipeLayout.setRefreshing(false);
			}
			@Override
			public void onFailure(String content) {
				dismissLoadingDialog();
				showToast("获取内容失败", 1000);
				orderSwipeLayout.setRefreshing(false);
			}
		});
		dismissLoadingDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and returns true so the base class does not also handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
