package cn.jalrovel.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This is the confirmation step between OpenVipActivity and VipPayTypeActivity. Both exits finish
 * this screen, so only one of the two is on the stack.
 */
public class OpenVipComfirmActivity extends BaseActivity {
	private ImageButton loginBack;
	private TextView openpay_comfirm,user_no,open_type,end_date,pay_count;
	private AppData appData;
	private UserInfo userInfo;
	private String vipType;
	//推荐选座
	private String type,seatExtIds,seatExtNames,priceAllVal;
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
		
		setContentView(R.layout.open_vip_confirm);
		user_no = (TextView)findViewById(R.id.user_no);
		open_type = (TextView)findViewById(R.id.open_type);
		end_date = (TextView)findViewById(R.id.end_date);
		pay_count = (TextView)findViewById(R.id.pay_count);
		openpay_comfirm = (TextView)findViewById(R.id.openpay_comfirm);
		loginBack = (ImageButton)findViewById(R.id.loginBack);
		
		appData = (AppData) getApplication();
		userInfo = appData.getUserInfo();
	    appData.addActivity(OpenVipComfirmActivity.this);
	}

	@Override
	public void bindWidgetEevent() {
		// Rebuilds OpenVipActivity with "status" so the chosen plan stays checked, and carries the
		// seat extras back.
		loginBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenVipComfirmActivity.this,	OpenVipActivity.class);
				intent.putExtra("status",vipType);
				intent.putExtra("type", "1");
				intent.putExtra("seatExtIds", seatExtIds);
				intent.putExtra("seatExtNames", seatExtNames);
				intent.putExtra("seatCount", seatCount);
				intent.putExtra("totalPrice", priceAllVal);
				intent.putExtra("eventSeat", eventSeatCount);
				startActivityForResult(intent, 1);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					
			}
		});
		
		openpay_comfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenVipComfirmActivity.this,	VipPayTypeActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("seatExtIds", seatExtIds);
				intent.putExtra("seatExtNames", seatExtNames);
				intent.putExtra("seatCount", seatCount);
				intent.putExtra("totalPrice", priceAllVal);
				intent.putExtra("eventSeat", eventSeatCount);
				// The plan code travels on as "payvipType", together with the phone number from
				// getMsisdn().
				intent.putExtra("payvipType", vipType);
				intent.putExtra("phoneNum", userInfo.getMsisdn());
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
			vipType = extras.getString("vipType");
		}
		user_no.setText(userInfo.getLogName());
		// "5" is monthly; every other code, including the default "48", is treated as yearly.
		if(vipType.equals("5")){
			open_type.setText("包月会员");
			Date date = new Date();//取时间
			SimpleDateFormat formart=new SimpleDateFormat("yyyy/MM/dd");
			// The end date is today plus one calendar month or year, formatted yyyy/MM/dd.
			// Calendar clamps the day, so January 31 plus a month gives the last day of February.
			Calendar c =Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.MONTH, 1);//日期加1个月
			System.out.println(formart.format(c.getTime()));
			end_date.setText(formart.format(c.getTime()));
			// The amount shown equals the plan code string.
			pay_count.setText("5");
		}else{
			open_type.setText("包年会员");
			Date date = new Date();//取时间
			SimpleDateFormat formart=new SimpleDateFormat("yyyy/MM/dd");
			Calendar c =Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.YEAR, 1);//日期加1年
			System.out.println(formart.format(c.getTime()));
			end_date.setText(formart.format(c.getTime()));
			pay_count.setText("48");
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent mIntent = new Intent(this, OpenVipActivity.class);
			mIntent.putExtra("status",vipType);
			mIntent.putExtra("type", "1");
			mIntent.putExtra("seatExtIds", seatExtIds);
			mIntent.putExtra("seatExtNames", seatExtNames);
			mIntent.putExtra("seatCount", seatCount);
			mIntent.putExtra("totalPrice", priceAllVal);
			mIntent.putExtra("eventSeat", eventSeatCount);
			 startActivityForResult(mIntent, 1);
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
