/*
 * Hosts the account screens as a tab activity whose tab strip is hidden, so the indicator labels
 * never show. It inflates the account layout into the tab content area and then adds four tabs:
 * three embed SelOrder, SelPoint and SetUserInfo as child activities, and the fourth shows a view
 * from that layout. On each tab change, the matching child activity is told it has window focus.
 */
package cn.jalrovel.app.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseTabActivity;
import cn.jalrovel.tools.CPO;

public class Account extends BaseTabActivity implements TabHost.OnTabChangeListener {
	private TabHost tabhost = null;
	TabWidget tabWidget;
	SharedPreferences user;
	CheckBox autoLoginCancal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CPO.activityList.add(this);
		tabhost = getTabHost();
		tabWidget = tabhost.getTabWidget();
		tabWidget.setVisibility(View.GONE);
		// The layout must be inflated before setCity runs, because a tab whose content is a view
		// id looks that id up in the tab content view and fails if the view is not there yet.
		LayoutInflater.from(this).inflate(R.layout.account,
				tabhost.getTabContentView(), true);

		// 订单查询
		setOrderTab();
		// 账户查询
		setPointTab();
		// 用户设置
		setUserSetTab();
		// 切换城市
		setCity();

		tabhost.setOnTabChangedListener(this);
	}

	// 订单查询
	private void setOrderTab() {
		Intent intent = new Intent();
		intent.setClass(this, SelOrder.class);
		tabhost.addTab(tabhost.newTabSpec("orderTabId").setIndicator("订单查询")
				.setContent(intent));
	}

	// 账户查询
	private void setPointTab() {
		Intent intent = new Intent();
		intent.setClass(this, SelPoint.class);
		tabhost.addTab(tabhost.newTabSpec("pointTabId").setIndicator("账户查询")
				.setContent(intent));
	}

	// 用户设置
	private void setUserSetTab() {
		Intent intent = new Intent();
		intent.setClass(this, SetUserInfo.class);
		tabhost.addTab(tabhost.newTabSpec("userSetTabId").setIndicator("用户资料")
				.setContent(intent));
	}

	private void setCity() {
		tabhost.addTab(tabhost.newTabSpec("cityTabId").setIndicator("切换城市")
				.setContent(R.id.autoLoginCancal));
	}

	@Override
	public void onTabChanged(String tabId) {
		// Intent-based tabs are started under their tag, so the tag finds the child activity; the
		// city tab has no child activity, so the lookup returns null.
		Activity activity = getLocalActivityManager().getActivity(tabId);
		if (activity != null) {
			activity.onWindowFocusChanged(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}
}
