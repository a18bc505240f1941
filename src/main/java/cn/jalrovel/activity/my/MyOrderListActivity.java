/*
 * Lists the logged-in user's orders fetched from the server and lets the user pull down to reload
 * them. bindWidget finds the views and reads the user, bindAdapter binds an adapter to the shared
 * orderList, and both process and the pull-to-refresh listener call refreshFilmList, which posts a
 * signed request and replaces orderList with the response. reSentTicketPass posts a second signed
 * request for one order and only reports the server's message. Leaving by the back button or the
 * back key returns result code 1 to MyActivity.
 */
package cn.jalrovel.activity.my;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.adapter.OrderListAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.Order;
import cn.jalrovel.bean.ReSentTicketPass;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.OrderNetResult;
import cn.jalrovel.network.ReSentTicketPassNetResult;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表界面
 * 
 */
public class MyOrderListActivity extends BaseActivity {
	//订单列表
	private ListView orderIndexListView;
	//下拉刷新
	private SwipeRefreshLayout orderSwipeLayout;
	private ImageButton loginBack;
	private OrderListAdapter orderListAdapter;
	/**
	 * Shared with the adapter and only changed in place, so the adapter keeps seeing the same list
	 * object.
	 */
	private List<Order> orderList;	
	private TextView tishiyv_dingdan;

	private UserInfo userInfo;	
	private AppData appData;

		
	@Override
	public void bindWidget() {
		setContentView(R.layout.my_order_list);
		appData = (AppData) this.getApplication();
		appData.addActivity(MyOrderListActivity.this);
		// Read once here; refreshFilmList needs it non-null, which holds when reached from
		// MyActivity, since that only opens this screen with a user present.
		userInfo = appData.getUserInfo();
		//返回
		loginBack = (ImageButton) findViewById(R.id.loginBackss);
		//订单
		orderIndexListView = (ListView)findViewById(R.id.orderIndexList);
		//暂无订单
		tishiyv_dingdan=(TextView)findViewById(R.id.tishiyv_dingdan);
		orderSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.orderSwipeLayout);
		//下拉刷新
		orderSwipeLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);	
	}


	@Override
	public void bindAdapter() {
		this.orderList = new ArrayList<Order>();
		orderListAdapter = new OrderListAdapter(MyOrderListActivity.this, orderList);
		orderIndexListView.setAdapter(orderListAdapter);
	}

	@Override
	public void bindWidgetEevent() {
		//返回上级
		loginBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyOrderListActivity.this,MyActivity.class);
				// Result code 1 makes MyActivity re-read the user and redraw its header.
				setResult(1, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
			}
		});
		//设置下拉刷新触发事件
		orderSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshFilmList(false);
			}
		});
	}

	@Override
	public void process() {		
		//进入此列表自动加载订单
		refreshFilmList(false);		
	}

	/**
	 * 刷新订单列表
	 */
	private void refreshFilmList(final boolean flog) {
		// When flog is false the pull-to-refresh spinner is shown along with the loading dialog,
		// and both callbacks hide it again under the same test.
		if(!flog){
			orderSwipeLayout.setRefreshing(true);
		}
		showLoadingDialog();
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getCustomerOrder.htm";
		//获取登陆用户名
		String logName=userInfo.getLogName();
		 //查询订单支付状态
		String status="支付成功";

		// The sign is the MD5 of the lower-cased concatenation of action name, login name, status,
		// account user name and key, in that order; changing any sent value or the order changes
		// the sign.
		String temp = actionName+logName+status+ userName+ key;
		String sign = MD5.doit(temp.toLowerCase());	
		
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("logName", logName);
		params.put("status", status);
		params.put("sign", sign);	
		
		NetworkWeb networkWeb = NetworkWeb.newInstance(MyOrderListActivity.this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				/**
				 * 返回Json传递实体对象
				 */
				OrderNetResult netListResult = AbJsonUtil.fromJson(
						content, OrderNetResult.class);
				// Clearing first makes each load replace the previous orders instead of appending;
				// notifying in both branches also empties the visible list when nothing comes
				// back.
				orderList.clear();
				List<Order> orderListTemp = netListResult.getData();
			
				if (orderListTemp != null && orderListTemp.size() > 0) {
					
					
					orderList.addAll(orderListTemp);
					orderListAdapter.notifyDataSetChanged();
					// addAll copied the elements into orderList, so clearing the response list
					// leaves the shown orders intact.
					orderListTemp.clear();
					tishiyv_dingdan.setVisibility(View.GONE);
				} else {
					orderListAdapter.notifyDataSetChanged();
					showToast("暂无订单信息");
					tishiyv_dingdan.setVisibility(View.VISIBLE);
				}
				if(!flog){
					orderSwipeLayout.setRefreshing(false);
				}
				dismissLoadingDialog();

			}
			@Override
			public void onFailure(String content) {
				showToast(content);
				if(!flog){
					orderSwipeLayout.setRefreshing(false);
				}
				dismissLoadingDialog();
			}
			
		});
	}
	
	/**
	 * 重取电子票接口
	 * 
	 */
	public void reSentTicketPass(String orderNo) {
		showLoadingDialog();
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "reSentTicketPass.htm";
		String sid = orderNo;

		// Same signing scheme as the order list, but over action name, order number, account user
		// name and key.
		String temp = actionName+sid+ userName+ key;
		String sign = MD5.doit(temp.toLowerCase());

		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("sid", sid);
		params.put("sign", sign);

		NetworkWeb networkWeb = NetworkWeb
				.newInstance(MyOrderListActivity.this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				/**
				 * 返回Json传递实体对象
				 */
				ReSentTicketPassNetResult netListResult = AbJsonUtil.fromJson(
						content, ReSentTicketPassNetResult.class);
				ReSentTicketPass reSentTicketPass = netListResult
						.getData();
				// The server's message is shown whatever the result field says; only a network
				// failure shows the fixed failure text.
				if(reSentTicketPass.getResult().equals("true")){								
					showToast(reSentTicketPass.getMsg());
				}else {
					showToast(reSentTicketPass.getMsg());
				}
				dismissLoadingDialog();
				
			}

			@Override
			public void onFailure(String content) {
				showToast("发送失败");
				dismissLoadingDialog();
			}
		});
	}
	
	/***
	 * 把惯用值转成像素值
	 * 
	 * @param unit
	 *            TypedValueForDimensionUnit
	 * @param value
	 * 
	 * @return
	 *         <li>(others) the raw value in pixel
	 */
	public float getRawSize(int unit, float value) {
	    // applyDimension scales by the display metrics; for example, 10 in dip units on a screen
	    // of density 2.0 gives 20 pixels.
	    Resources res = this.getResources();
		return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
	}

	/**
	 * 点击返回后触发
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=true;
		// The back key does what the back button does, returning result 1, and the event is
		// consumed; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(MyOrderListActivity.this,
					MyActivity.class);
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
}
