/*
 * Shows the order confirmation screen for the chosen seats and sends a ticket application to the
 * server; on success it opens the payment-type screen. bindWidget gathers three inputs: the saved
 * login name, the film, cinema, user and showing objects shared through AppData, and the seat
 * extras from the seat screen. process fills the fixed labels. onResume runs validateWebUser every
 * time the screen comes to the front. That call fetches customer info again, recalculates the
 * total if the fee has changed, and fills in the price, fee and total views. The pay button picks
 * the event or the plain submit path based on the showing's aid.
 */
package cn.jalrovel.activity.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.cinema.SeatActivity;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.ApplyTicket;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.IhciInfo;
import cn.jalrovel.bean.UserEvent;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.StringInfoCenter;
import cn.jalrovel.network.ApplyTicketNetResult;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.UserNetResult;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

public class MyPayOrderActivity extends BaseActivity{
	
	private ImageButton orderBackView;/**返回view*/
	private TextView showNameView;/**影片名称view*/
	private TextView feeTextView;/**开通会员view*/
	private TextView cinemaNameView;/**影院名称view*/
	private TextView showTimeView;/**放映时间view*/
	private TextView priceView;/**票价view*/
	private TextView feeView;/**手续费view*/
	private TextView allPriceView;/**总金额view*/
	private Button payOrderView;/**提交view*/
	private TextView ticketNumView;/**票数view*/
	
	private String name;
	private String seatExtIds = "";//选座ID
	private String seatExtNames = "";//选座名称
	private int seatCount = 0;//座位数量
	private String priceAllVal = "0.00";//总金额
	private int eventSeatCount;
	
	private AppData appData;/**相关数据对象*/
	private UserInfo userInfo;/**用户相关数据对象*/
	private UserInfo userinfos;/**用户相关数据对象*/
	private CinemaInfo cinemaInfo;/**影院相关数据对象*/
	private FilmInfo filmInfo;/**影片信息相关数据对象*/
	private IhciInfo ihciInfo;/**影票信息相关数据对象*/
	private UserEvent userEvent;
	@Override
	public void bindWidget() {
		setContentView(R.layout.my_pay_order);
		// Returns an empty string if no name was ever saved; validateWebUser sends this value as
		// logName.
		SharedPreferences share=getSharedPreferences("test", Context.MODE_PRIVATE);
	    name=share.getString("name", "");
		/**接收数据**/
		appData = (AppData)getApplication();
		appData.addActivity(this);
		filmInfo = appData.getFilmInfo();
		cinemaInfo = appData.getCinemaInfo();
		userInfo = appData.getUserInfo();
		ihciInfo = appData.getIhciInfo();
		userEvent = appData.getUserEvent();
		// Defaults are replaced only when extras exist. The caller must supply "totalPrice",
		// because priceAllVal is later parsed as a double.
		Bundle b=this.getIntent().getExtras();
        if(b!=null){
        	seatExtIds = b.getString("seatExtIds");
        	seatExtNames = b.getString("seatExtNames");
        	seatCount = b.getInt("seatCount");
        	priceAllVal = b.getString("totalPrice");
        	eventSeatCount = b.getInt("eventSeat");
        }
		
		orderBackView = (ImageButton)findViewById(R.id.orderBack);
		showNameView = (TextView)findViewById(R.id.showName);
		feeTextView = (TextView)findViewById(R.id.feeText);
		cinemaNameView = (TextView)findViewById(R.id.cinemaName);
		showTimeView = (TextView)findViewById(R.id.showTime);
		priceView = (TextView)findViewById(R.id.price);
		feeView = (TextView)findViewById(R.id.fee);
		allPriceView = (TextView)findViewById(R.id.allPrice);
		payOrderView = (Button)findViewById(R.id.payOrder);
		ticketNumView = (TextView)findViewById(R.id.ticketNum);
	}

	@Override
	public void bindWidgetEevent() {
		orderBackView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
        	    // This intent is used only as result data for setResult. finish() is what actually
        	    // returns to the previous screen, with RESULT_OK.
        	    Intent intent = new Intent(MyPayOrderActivity.this,SeatActivity.class);
			    setResult(RESULT_OK, intent);
			    finish();
			    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		payOrderView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A non-empty aid selects the event order path. getAid() must not be null here.
				if(!(ihciInfo.getAid().equals(""))){
					eventSeatSubmit();
				}else{
					seatSubmit();
				}
		    }
		});
		feeTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Forwards the whole current selection with type "1" and request code 1, so the
				// order can continue after the membership screen.
				Intent intent=new Intent(MyPayOrderActivity.this,OpenVipActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("seatExtIds", seatExtIds);
				intent.putExtra("seatExtNames", seatExtNames);
				intent.putExtra("seatCount", seatCount);
				intent.putExtra("totalPrice", priceAllVal);
				intent.putExtra("eventSeat", eventSeatCount);
				startActivityForResult(intent, 1);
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
	}
	
	/**
	 * Builds and posts the event-ticket application. The amount sent is priceAllVal re-formatted
	 * through formatDouble, so a value like "70.0" is normalised first. The showing ids all come
	 * from ihciInfo.
	 */
	private void eventSeatSubmit() {
		showLoadingDialog();
		String priceVal,feeVal,priceAllTemp;
		priceVal = ihciInfo.getPrice();
		feeVal = userInfo.getFee();
		double fee,price,priceAll;
		price = Double.parseDouble(priceVal);
		fee = Double.parseDouble(feeVal);
		priceAll = Double.parseDouble(priceAllVal);
		priceAllTemp = StringInfoCenter.formatDouble(priceAll);
		
		//密匙
		String key = NetworkWeb.KEY;
		//用户名
		String userName = NetworkWeb.USERNAME;
		//方法类型
		String actionName = "applyTicket.htm";
		String mobile = userInfo.getMsisdn();
		String msgType = "1";
		//MD5加密
		String sign = actionName + 
				ihciInfo.getAid() + priceAllTemp +
				ihciInfo.getCinemaExtId() + eventSeatCount +
				userInfo.getLogName() + mobile +
				msgType + ihciInfo.getExtId() +
				seatExtIds + ihciInfo.getShowExtId() +
				userName + key ;
	    // The signed string is the request's values in alphabetical order of their parameter names
	    // (actionName, aid, amount, cinemaExtId, eventTicketCount, logName, mobile, msgType,
	    // scheduleExtId, seatExtIds, showExtId, userName), followed by the key. It is lowercased
	    // before hashing. A new parameter must have its value inserted at its sorted position, or
	    // the sign will not match.
	    sign = MD5.doit(sign.toLowerCase());
	  	
	    //请求参数
	    AbRequestParams params = new AbRequestParams();   
	    // The key is only part of the sign and is never sent as a parameter.
	    params.put("scheduleExtId", ihciInfo.getExtId());
	    params.put("cinemaExtId", ihciInfo.getCinemaExtId());
	    params.put("showExtId", ihciInfo.getShowExtId());
	    params.put("seatExtIds", seatExtIds);
	    params.put("mobile", mobile);
	    params.put("msgType", msgType);
	    params.put("amount", priceAllTemp);
	    params.put("aid", ihciInfo.getAid());
	    params.put("eventTicketCount", String.valueOf(eventSeatCount));
	    params.put("logName", userInfo.getLogName());
	  	params.put("actionName", actionName);
	  	params.put("userName", userName);
	  	params.put("sign", sign);
	    
	    NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				//将结果内容转换为ApplyTicketNetResult对象
				ApplyTicketNetResult netResult = AbJsonUtil.fromJson(content, ApplyTicketNetResult.class);
				//提示框
				String msg = netResult.getMsg();
				//返回数据
				ApplyTicket data = netResult.getData();
				
				// Success requires the top-level msg to equal "成功" exactly. In every other case
				// the toast shows the message from the data object.
				if("成功".equals(msg)){
					Intent intent = new Intent(MyPayOrderActivity.this,MyPayTypeActivity.class);
					// The sid is kept in AppData so MyPayResultActivity can later register push
					// delivery for this order.
					if(data.getSid() != null) appData.setSid(data.getSid());
					intent.putExtra("seatExtIds", seatExtIds);
					intent.putExtra("seatExtNames", seatExtNames);
					intent.putExtra("seatCount", seatCount);
					intent.putExtra("payNo", data.getPayNo());
					intent.putExtra("priceAllVal", priceAllVal);
					// Request code 3 distinguishes the payment screen's result from the membership
					// screen, which uses request code 1.
					startActivityForResult(intent, 3);
			        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else{
					showToast(data.getMsg());
				}
				// The dialog is closed on both the success and the error branch.
				dismissLoadingDialog();
			}  
			@Override  
			public void onFailure(String content) {
				dismissLoadingDialog();
				showToast(content);
			}
		});
	}
	/**
	 * Non-event variant of the submit. It has no aid or eventTicketCount. cinemaExtId and
	 * showExtId come from cinemaInfo and filmInfo instead of ihciInfo, and the sign still follows
	 * the alphabetical order of the parameters sent.
	 */
	private void seatSubmit() {
		showLoadingDialog();
		double priceAll;
		String priceAllTemp;
		priceAll = Double.parseDouble(priceAllVal);
		priceAllTemp = StringInfoCenter.formatDouble(priceAll);
		
		//密匙
		String key = NetworkWeb.KEY;
		//用户名
		String userName = NetworkWeb.USERNAME;
		//方法类型
		String actionName = "applyTicket.htm";
		String mobile = userInfo.getMsisdn();
		String msgType = "1";
		//MD5加密
		String sign = actionName + 
				priceAllTemp +
				cinemaInfo.getExtId() +
				userInfo.getLogName() + mobile +
				msgType + ihciInfo.getExtId() +
				seatExtIds + filmInfo.getExtId() +
				userName + key ;
	    sign = MD5.doit(sign.toLowerCase());
	  	
	    //请求参数
	    AbRequestParams params = new AbRequestParams();   
	    params.put("scheduleExtId", ihciInfo.getExtId());
	    params.put("cinemaExtId", cinemaInfo.getExtId());
	    params.put("showExtId", filmInfo.getExtId());
	    params.put("seatExtIds", seatExtIds);
	    params.put("mobile", mobile);
	    params.put("msgType", msgType);
	    params.put("amount", priceAllTemp);
	    params.put("logName", userInfo.getLogName());
	  	params.put("actionName", actionName);
	  	params.put("userName", userName);
	  	params.put("sign", sign);
	    
	    NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				//将结果内容转换为ApplyTicketNetResult对象
				ApplyTicketNetResult netResult = AbJsonUtil.fromJson(content, ApplyTicketNetResult.class);
				//提示框
				String msg = netResult.getMsg();
				//返回数据
				ApplyTicket data = netResult.getData();
				
				if("成功".equals(msg)){
					Intent intent = new Intent(MyPayOrderActivity.this,MyPayTypeActivity.class);
					if(data.getSid() != null) appData.setSid(data.getSid());
					intent.putExtra("seatExtIds", seatExtIds);
					intent.putExtra("seatExtNames", seatExtNames);
					intent.putExtra("seatCount", seatCount);
					intent.putExtra("payNo", data.getPayNo());
					intent.putExtra("priceAllVal", priceAllVal);
					startActivityForResult(intent, 3);
			        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else{
					showToast(data.getMsg());
				}
				dismissLoadingDialog();
			}  
			@Override  
			public void onFailure(String content) {
				dismissLoadingDialog();
				showToast(content);
			}
		});
	}
	
	/**
	 * Runs after the first setup and again when returning from another screen such as the
	 * membership screen, so the fee and total shown always reflect the latest customer data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		validateWebUser(name);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// The back key behaves the same as the on-screen back button: it returns RESULT_OK to the
		// previous screen.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(MyPayOrderActivity.this,SeatActivity.class);
		    setResult(RESULT_OK, intent);
		    finish();
		    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Posts getCustomerInfo for the given login name, signed as actionName, logName, userName plus
	 * key. The reply drives the fee, total and membership-link views.
	 */
	public void validateWebUser(String userNames) {
		showLoadingDialog();
		//密匙
		String key = NetworkWeb.KEY;
		//用户名
		String userName = NetworkWeb.USERNAME;
		//方法类型
		String actionName = "getCustomerInfo.htm";
		String userLoginName=userNames;
		//MD5加密
		String sign = actionName + 
				userLoginName + 
				userName + key ;
	    sign = MD5.doit(sign.toLowerCase());
	    //请求公共参数
    	AbRequestParams params = new AbRequestParams();   
    	params.put("actionName", actionName);
    	params.put("userName", userName);
    	params.put("logName", userLoginName);
    	params.put("sign", sign);
    	
    	NetworkWeb networkWeb = NetworkWeb.newInstance(this);
    	networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				//将结果内容转换为UserNetResult对象
				UserNetResult userNetResult = AbJsonUtil.fromJson(content, UserNetResult.class);
				// If the reply cannot be parsed, no view is updated, but the dialog is still
				// closed.
				if(userNetResult!=null){
				String msg=userNetResult.getMsg();
				String msgs=userNetResult.getData().getMsg();
				userinfos=userNetResult.getData();
				String priceVal,feeVal;double fee,price;
				priceVal = ihciInfo.getPrice();
				feeVal = userInfo.getFee();
				price = Double.parseDouble(priceVal);
				fee = Double.parseDouble(feeVal);
				// 手续费与登录时不同时按最新手续费重算总金额
				if(Double.parseDouble(userinfos.getFee())!=fee){
					fee = Double.parseDouble(userinfos.getFee());
					priceAllVal=""+(price+fee)*seatCount;
				    showToast("您会员已过期需要收取手续费,或您刚开通会员不收取手续费,建议您重新登录", 5000);
				}
				// The total is shown as stored. It is either the value passed in or the
				// recalculated string from just above.
				allPriceView.setText(priceAllVal);
				priceView.setText(new StringBuilder().append(StringInfoCenter.formatDouble(price)).append("元/张").toString());
				feeView.setText(new StringBuilder().append(StringInfoCenter.formatDouble(fee)).append("元/张").toString());
				// The "open membership" link is visible only when busLevel is "0".
				if(userinfos.getBusLevel().equals("0")){
					feeTextView.setVisibility(View.VISIBLE);
				}else{
					feeTextView.setVisibility(View.GONE);
				}
				}
				dismissLoadingDialog();
				}
	   @Override
       public void onFailure(String content) {
        	dismissLoadingDialog();
			
		}
		});
		}

}
