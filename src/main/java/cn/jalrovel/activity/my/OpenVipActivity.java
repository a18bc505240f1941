package cn.jalrovel.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;

public class OpenVipActivity extends BaseActivity {

	private ImageButton loginBack;
	private TextView user_phone,openpay;
	private ImageView open_monthvip,open_yearvip;
	private AppData appData;
	private UserInfo userInfo;
	private String status;
	/**
	 * This is the plan code sent onward. "48" is the yearly plan and the default, and "5" is the
	 * monthly one; the confirm screen shows the same numbers as the amount.
	 */
	private String vipType="48";
	//推荐选座
	private String type,seatExtIds,seatExtNames,priceAllVal;
	/**
	 * The seat fields pass unchanged to and from the confirm screen. getInt yields 0 when a key is
	 * absent.
	 */
	private Integer seatCount,eventSeatCount;
	@Override
	public void bindWidget() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = extras.getString("type");
			seatExtIds = extras.getString("seatExtIds");
			seatExtNames = extras.getString("seatExtNames");
			seatCount = extras.getInt("seatCount");
			priceAllVal = extras.getString("totalPrice");
			eventSeatCount = extras.getInt("eventSeat");
		}
		setContentView(R.layout.open_vip);
		loginBack = (ImageButton)findViewById(R.id.loginBack);
		user_phone = (TextView)findViewById(R.id.user_phone);
		open_monthvip = (ImageView)findViewById(R.id.open_monthvip);
		open_yearvip = (ImageView)findViewById(R.id.open_yearvip);
		openpay = (TextView)findViewById(R.id.openpay);
	    
		appData = (AppData) getApplication();
		appData.addActivity(OpenVipActivity.this);
	}

	@Override
	public void bindWidgetEevent() {

		loginBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type!=null&&type.equals("1")){
					finish();
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);;
			}
		});

		open_monthvip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vipType="5";
				open_monthvip.setImageResource(R.drawable.check_select);
				open_yearvip.setImageResource(R.drawable.check_nomal);
			}
		});

		open_yearvip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vipType="48";
				open_yearvip.setImageResource(R.drawable.check_select);
				open_monthvip.setImageResource(R.drawable.check_nomal);
			}
		});
		
		// This screen finishes after starting the confirm screen. The confirm screen's back paths
		// start a fresh OpenVipActivity with the chosen code as "status".
		openpay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenVipActivity.this,	OpenVipComfirmActivity.class);
				intent.putExtra("vipType",vipType);
				intent.putExtra("type","1");
				intent.putExtra("seatExtIds", seatExtIds);
				intent.putExtra("seatExtNames", seatExtNames);
				intent.putExtra("seatCount", seatCount);
				intent.putExtra("totalPrice", priceAllVal);
				intent.putExtra("eventSeat", eventSeatCount);
				startActivityForResult(intent, 1);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
			}
		});
		
	}

	@Override
	public void process() {
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			status = extras.getString("status");
		}
		userInfo = appData.getUserInfo();
		user_phone.setText(userInfo.getLogName());
		// "5" checks the monthly box and any other non-empty status checks the yearly one; vipType
		// takes the status too, so the plan ticked is the plan sent. Null or empty leaves the
		// layout's default images, which tick the default "48".
		if(status!=null&&!status.equals("")){
			vipType = status;
			if(status.equals("5")){
				open_monthvip.setImageResource(R.drawable.check_select);
				open_yearvip.setImageResource(R.drawable.check_nomal);
			}else{
				open_yearvip.setImageResource(R.drawable.check_select);
				open_monthvip.setImageResource(R.drawable.check_nomal);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent mIntent = new Intent(this, MyActivity.class);
			 startActivityForResult(mIntent, 0);
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


}
