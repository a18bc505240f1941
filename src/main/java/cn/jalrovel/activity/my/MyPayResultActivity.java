/*
 * Shows the result screen after payment with film, cinema, time, seats, price, fee and total. It
 * also registers this device's push registration ID against the order sid on the server.
 * bindWidget reads the shared AppData objects and the extras, then sends that registration when a
 * sid is stored. process fills the labels. The two buttons lead to the order list or the film
 * list, and the back key is blocked.
 */
package cn.jalrovel.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.IhciInfo;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.StringInfoCenter;
import cn.jalrovel.network.AndroidResult;
import cn.jalrovel.network.NetworkWeb;
import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

public class MyPayResultActivity extends BaseActivity{
	private TextView showNameView;/**影片名称view*/
	private TextView cinemaNameView;/**影院名称view*/
	private TextView showTimeView;/**放映时间view*/
	private TextView priceView;/**票价view*/
	private TextView feeView;/**手续费view*/
	private TextView allPriceView;/**总金额view*/
	private Button payOrderView;/**查看订单view*/
	private Button backHomeView;/**返回首页view*/
	private TextView ticketNumView;/**票数view*/
	
	private String seatExtNames = "";//选座名称
	private int seatCount = 0;//座位数量
	private String priceAllVal = "0.00";//总金额
	
	private AppData appData;/**相关数据对象*/
	private UserInfo userInfo;/**用户相关数据对象*/
	private CinemaInfo cinemaInfo;/**影院相关数据对象*/
	private FilmInfo filmInfo;/**影片信息相关数据对象*/
	private IhciInfo ihciInfo;/**影票信息相关数据对象*/
	private String registrationID;
	@Override
	public void bindWidget() {
		setContentView(R.layout.my_pay_result);
		/**接收数据**/
		appData = (AppData)getApplication();
		appData.addActivity(this);
		filmInfo = appData.getFilmInfo();
		cinemaInfo = appData.getCinemaInfo();
		userInfo = appData.getUserInfo();
		ihciInfo = appData.getIhciInfo();
		Bundle b=this.getIntent().getExtras();
        if(b!=null){
        	seatExtNames = b.getString("seatExtNames");
        	seatCount = b.getInt("seatCount");
        	priceAllVal = b.getString("priceAllVal");
        }
		
		showNameView = (TextView)findViewById(R.id.showName);
		cinemaNameView = (TextView)findViewById(R.id.cinemaName);
		showTimeView = (TextView)findViewById(R.id.showTime);
		priceView = (TextView)findViewById(R.id.price);
		feeView = (TextView)findViewById(R.id.fee);
		allPriceView = (TextView)findViewById(R.id.allPrice);
		ticketNumView = (TextView)findViewById(R.id.ticketNum);
		payOrderView = (Button)findViewById(R.id.payOrder);
		backHomeView = (Button)findViewById(R.id.backHome);
		//获取当前设备的注册id
		registrationID = JPushInterface.getRegistrationID(this);
		// The sid is set by MyPayOrderActivity after a successful ticket application. Without it,
		// only a toast is shown.
		if(appData.getSid()!=null){
			Log.i("url", appData.getSid());
			message(registrationID, appData.getSid());
			Log.i("url", registrationID+"=="+appData.getSid());
		}else{
			Toast.makeText(this, "无法推送用订单过期", 1000).show();
		}
	}

	@Override
	public void bindWidgetEevent() {
		payOrderView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPayResultActivity.this,MyOrderListActivity.class);
				// CLEAR_TOP closes any activities above an existing order list in the task, so the
				// payment screens do not stay on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    }
		});
		backHomeView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//结束当前界面....回电影列表界面
				Intent intent = new Intent();
				intent.setClass(MyPayResultActivity.this, FilmActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
			    finish();
			    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public void process() {
		showNameView.setText(filmInfo.getShowName());
		cinemaNameView.setText(cinemaInfo.getCinemaName());
		showTimeView.setText(ihciInfo.getShowTime());
		ticketNumView.setText(new StringBuilder().append(seatCount).append("张(").append(seatExtNames).append(")").toString());
		priceView.setText(new StringBuilder().append(ihciInfo.getPrice()).append("元/张").toString());
		String feeVal;double fee;
		feeVal = userInfo.getFee();
		fee = Double.parseDouble(feeVal);
		// Unlike the per-ticket price, the fee shown is the total for all seats. For example, 3
		// seats at a fee of 2 gives formatDouble(6.0) followed by "元".
		feeView.setText(new StringBuilder().append(StringInfoCenter.formatDouble(seatCount*fee)).append("元").toString());
		// This shows the total exactly as received from the previous screen, without
		// re-formatting.
		allPriceView.setText(new StringBuilder().append(priceAllVal).append("元").toString());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// 支付完成后屏蔽返回键
		if (keyCode==KeyEvent.KEYCODE_BACK){
			// Returning true consumes the back key, so the user can leave only through the two
			// buttons.
			result = true;
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Requires both the registration ID and the sid to be non-null and non-empty; otherwise only a
	 * toast is shown. The sign is built from actionName, registID, sid and userName in that
	 * alphabetical order, then the key.
	 */
	public void message(String registID,String sid) {
		if(registID!=null&&sid!=null&&!registID.equals("")&&!sid.equals("")){
		//密匙
		String key = NetworkWeb.KEY;
		//用户名
		String userName = NetworkWeb.USERNAME;
		//方法类型
		String actionName = "getMobilePush.htm";
		//MD5加密
		String sign = actionName + 
				registID +sid+
				userName + key ;
	    sign = MD5.doit(sign.toLowerCase());
	  	
	    //请求参数
	    AbRequestParams params = new AbRequestParams();   
	  	params.put("actionName", actionName);
	  	params.put("userName", userName);
	  	params.put("sign", sign);
	    params.put("registID", registID);
	    params.put("sid", sid);
	    NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				//将结果内容转换为AndroidResult对象
				AndroidResult netResult = AbJsonUtil.fromJson(content, AndroidResult.class);
				Log.i("url",content);
			}
			@Override  
			public void onFailure(String content) {
			}
		});
		}else{
			Toast.makeText(this, "获取基本字段错误", 1000).show();
		}
	}
	

}
