/*
 * Confirms a VIP membership purchase charged to a phone bill and submits it to the server. The
 * membership type and phone number arrive as intent extras; process shows the matching name and
 * price, and the pay button calls openVip, which signs the request, posts it through NetworkWeb
 * and, when the response's msg is 成功, stores the returned OpenVip in AppData and moves to
 * OpenVipSuccess. Any other response opens PayErrorActivity with the best available message, and a
 * network failure only shows a toast.
 */
package cn.jalrovel.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.OpenVip;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.OpenVipNetResult;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

/**
 * 开通会员的支付：话费支付（openVip.htm），成功进入OpenVipSuccess，失败进入PayErrorActivity
 */
public class VipPayTypeActivity extends BaseActivity {

	private ImageButton vipPayBackView;
	private TextView openTypeView, payCountView, phoneNumView;
	private Button vipPayView;

	/**
	 * Only the exact string "5" selects monthly; anything else, including null when no extra was
	 * given, is treated as yearly.
	 */
	private String payvipType;//开通类型 "5"包月，其它包年
	private String phoneNum;//手机号
	/**
	 * Set in process and reused as the showName extra on openVip's error path, so process must run
	 * before the pay button is used.
	 */
	private String openTypeName;

	private AppData appData;

	@Override
	public void bindWidget() {
		setContentView(R.layout.vip_pay_type);
		appData = (AppData)getApplication();
		appData.addActivity(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			payvipType = extras.getString("payvipType");
			phoneNum = extras.getString("phoneNum");
		}

		vipPayBackView = (ImageButton)findViewById(R.id.vipPayBack);
		openTypeView = (TextView)findViewById(R.id.open_type);
		payCountView = (TextView)findViewById(R.id.pay_count);
		phoneNumView = (TextView)findViewById(R.id.phone_num);
		vipPayView = (Button)findViewById(R.id.vipPay);
	}

	@Override
	public void bindWidgetEevent() {
		vipPayBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		vipPayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openVip();
			}
		});
	}

	@Override
	public void process() {
		if ("5".equals(payvipType)) {
			openTypeName = "包月会员";
			// Both prices are fixed text here, not values from the server.
			payCountView.setText("5元");
		} else {
			openTypeName = "包年会员";
			payCountView.setText("48元");
		}
		openTypeView.setText(openTypeName);
		phoneNumView.setText(phoneNum);
	}

	/**
	 * 开通会员
	 */
	private void openVip() {
		showLoadingDialog();
		// Requires a logged-in user in AppData, because getUserInfo's result is used without a
		// null check.
		String logName = appData.getUserInfo().getLogName();
		String actionName = "openVip.htm";
		String userName = NetworkWeb.USERNAME;
		String key = NetworkWeb.KEY;
		// The sign input is actionName, logName, payvipType, phoneNum, userName and key joined in
		// that order, then lowercased and passed to MD5.doit; reordering parts or skipping the
		// lowercasing changes the sign. A null part is joined as the text "null".
		String sign = actionName + logName + payvipType + phoneNum + userName + key;
		sign = MD5.doit(sign.toLowerCase());

		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("logName", logName);
		params.put("payvipType", payvipType);
		params.put("phoneNum", phoneNum);
		params.put("sign", sign);

		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				// A body that can't be parsed leaves netResult null, which falls to the error
				// branch.
				OpenVipNetResult netResult = AbJsonUtil.fromJson(content, OpenVipNetResult.class);
				OpenVip data = netResult != null ? netResult.getData() : null;
				if (netResult != null && "成功".equals(netResult.getMsg())) {
					appData.setOpenVip(data);
					Intent intent = new Intent(VipPayTypeActivity.this, OpenVipSuccess.class);
					intent.putExtra("vipType", payvipType);
					startActivityForResult(intent, 1);
					// This screen finishes on success so back from the success page skips it; on
					// the error path it stays open underneath.
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent(VipPayTypeActivity.this, PayErrorActivity.class);
					intent.putExtra("showName", openTypeName);
					// Prefers the payload's msg, then the top-level msg, then the fixed text 支付失败.
					intent.putExtra("result", data != null && data.getMsg() != null ? data.getMsg()
							: (netResult != null ? netResult.getMsg() : "支付失败"));
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}

			@Override
			public void onFailure(String content) {
				dismissLoadingDialog();
				// The failure content is shown to the user as is.
				showToast(content);
			}
		});
	}
}
