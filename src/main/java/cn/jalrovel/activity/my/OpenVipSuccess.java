package cn.jalrovel.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.OpenVip;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;

/**
 * Shown after a VIP purchase. The phone number and expiry come from AppData.getOpenVip(), not from
 * the intent.
 */
public class OpenVipSuccess extends BaseActivity {

	private TextView backMain,showmsg,vipName,vipDate;
	private AppData appData;
	private String vipType;
	private UserInfo userInfo;
	private String date;
	private String phone;
	
	private OpenVip openVip;
	@Override
	public void bindWidget() {
		setContentView(R.layout.open_vip_success);
		
		backMain = (TextView)findViewById(R.id.backMain);
		showmsg = (TextView)findViewById(R.id.showmsg);
		vipName = (TextView) findViewById(R.id.vipName);
		vipDate = (TextView) findViewById(R.id.vipDate);
		
	    
	}

	@Override
	public void bindWidgetEevent() {

		backMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FilmActivity is started without finishing this screen.
				Intent intent = new Intent(OpenVipSuccess.this,FilmActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});

		
	}

	@Override
	public void process() {
		appData  = (AppData) getApplication();
		appData.addActivity(OpenVipSuccess.this);
		openVip = appData.getOpenVip();
		userInfo = appData.getUserInfo();
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			vipType = extras.getString("vipType");
		}
		vipName.setText(openVip.getPhoneNum());
		vipDate.setText(openVip.getExpiredate());
		// Without a "vipType" extra the stored user is left as is. With one, the in-memory
		// UserInfo gets fee "0" and the level: "5" monthly, any other code yearly ("3").
		if(vipType!=null){
			userInfo.setFee("0");
			if(vipType.equals("5")){
				userInfo.setBusLevel(vipType);
				userInfo.setUserTypeName("网站包月");
				showmsg.setText("恭喜，您已成功开通包月会员！");
			}else{
				userInfo.setBusLevel("3");
				userInfo.setUserTypeName("网站包年");
				showmsg.setText("恭喜，您已成功开通包年会员！");
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent(this, MyActivity.class);
			setResult(RESULT_OK, mIntent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
