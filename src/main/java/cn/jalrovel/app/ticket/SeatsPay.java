/*
 * Runs the payment screen for a ticket order: it builds the seat list and total price from the
 * launching intent, lets the user pick one of four payment methods, checks that method's inputs
 * and then submits the order. onCreate fills seatsInfo and price. Each radio click in onClick sets
 * payType and shows that method's panel, and the submit click copies the entered credentials into
 * fields. A worker thread reads those fields, calls tools.seatPay, polls the order state and posts
 * a result code to initDataHandler on the UI thread. Shared static state in CPO (person, verifyid,
 * amount, jsonCitys, activityList) links this screen to the rest of the app.
 */
package cn.jalrovel.app.ticket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.app.index;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatsPay extends BaseActivity implements View.OnClickListener {
	ProgressDialog myProgress;
	EditText mobileNo;
	
	
	/**
	 * Mobileno, cardNo, ServerPassword, selCityNo and selTypeNo are set by the submit branch or
	 * the spinner listeners, then passed by the worker thread to tools.seatPay.
	 */
	String Mobileno;//手机
	String cardNo;//卡号
	String ServerPassword;//密码
	private String selTypeNo;//登录类型No
	private String selCityNo;//城市No
	String featureappno;//节目编号
	
	//验证码校验
	String verifyid;
	String verifycode;
	
	JSONArray seatsInfo = new JSONArray();
	String messageString;
	/**
	 * Total amount, computed as the unit price times the number of seats.
	 */
	double price = 0.0;
	RadioButton mob;
	RadioButton integral;
	RadioButton bscard;//百事卡
	RadioButton userAcc;//用户余额
	
	Spinner spCity;
	ArrayAdapter<String> adapterCity;
	/**
	 * Parallel arrays rebuilt by getCityList: a spinner position indexes both, so the shown name
	 * maps to its city number.
	 */
	private static String[] cityNoArr;
	private static String[] cityNameArr;

	Spinner spLonin;
	ArrayAdapter<String> adapterLonin;
	/**
	 * Parallel to loninNameArr. The card payment branch uses index 2 ("5") directly instead of
	 * reading the spinner.
	 */
	private static String[] loninNoArr = { "9", "1", "5" };
	private static String[] loninNameArr = { "手机号码", "电话号码", "客户卡号" };
	String cardtype;

	boolean isSelPayType = false;//是否已选择支付方式
	/**
	 * Stays "0" until a radio button is clicked; isSelPayType blocks submit until then.
	 */
	String payType = "0";//1手机支付；4积分支付；7百事卡支付；10用户余额支付
	/**
	 * The device's own number from CPO.IMSIINFO. A mobile payment to this number needs no
	 * verification code.
	 */
	String imsiMobileno = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and setFeatureInt only works
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.seat_pay);
		// Registered in CPO.activityList here and removed again in onDestroy.
		CPO.activityList.add(this);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView title = (TextView) findViewById(R.id.titleName);
		title.setText("支付");
		
		title = (TextView) findViewById(R.id.title_city);
		title.setText(CPO.cityName);
		
		super.initBottomMenu();
		try {
			Bundle bunde = this.getIntent().getExtras();
			featureappno = bunde.getString("featureappno");
			// With no SeatInfo the order uses automatic seating: buyCount placeholder seats with
			// SeatNo "-1". For example, buyCount "3" and price "35.5" give price 106.5.
			if (bunde.getString("SeatInfo") == null
					|| "".equals(bunde.getString("SeatInfo"))) {
				seatsInfo = new JSONArray();
				String buyCount = this.getIntent().getExtras()
						.getString("buyCount");
				for (int i = 0; i < Integer.parseInt(buyCount); i++) {
					JSONObject SelSeat = new JSONObject();
					SelSeat.put("SeatNo", "-1");
					SelSeat.put("TicketPrice", "");
					SelSeat.put("SeatRow", "");
					SelSeat.put("SeatCol", "");
					SelSeat.put("SeatPieceNo", "");
					seatsInfo.put(SelSeat);
				}
				// This branch reads the unit price from the "price" extra, while the seat branch
				// reads it from "apppric".
				price = Double.parseDouble(this.getIntent().getExtras()
						.getString("price"))
						* seatsInfo.length();
				findViewById(R.id.autoNoSeat).setVisibility(View.GONE);
			} else {
				TextView selSeats = (TextView) findViewById(R.id.selSeats);
				String seatInfo = bunde.getString("SeatInfo");
				seatsInfo = new JSONArray(seatInfo);
				price = Double.parseDouble(bunde.getString("apppric"))
						* seatsInfo.length();
				String seatListStr = "";
				// Each seat adds "row排col号，". The trailing comma is then cut, so two seats give
				// "5排8号，5排9号".
				for (int i = 0; i < seatsInfo.length(); i++) {
					seatListStr += seatsInfo.getJSONObject(i).getString(
							"SeatRow")
							+ "排"
							+ seatsInfo.getJSONObject(i).getString("SeatCol")
							+ "号";
					seatListStr += "，";
				}
				selSeats.setTextSize(14);
				// An empty seat array gives an empty string, and substring(0, -1) would throw on
				// it.
				if (!"".equals(seatListStr)) {
					selSeats.setText(seatListStr.substring(0, seatListStr
							.length() - 1));
				}
				findViewById(R.id.autoNoSeat).setVisibility(View.VISIBLE);
			}
			TextView priceText = (TextView) findViewById(R.id.price);
			priceText
					.setText("（共计:" + Math.round(price * 100) / 100.0 + "元）");
			Button sub = (Button) findViewById(R.id.submit);
			sub.setText("支付");
			sub.setOnClickListener(this);
			
			mob = (RadioButton) this.findViewById(R.id.mobile);
			mob.setOnClickListener(this);
			mob
			.setButtonDrawable(R.drawable.radio_button);
			integral = (RadioButton) this.findViewById(R.id.integral);
			integral.setOnClickListener(this);
			integral
					.setButtonDrawable(R.drawable.radio_button);
			bscard = (RadioButton) this.findViewById(R.id.bscard);
			bscard.setOnClickListener(this);
			bscard
					.setButtonDrawable(R.drawable.radio_button);
			userAcc = (RadioButton) this.findViewById(R.id.userAccountRB);
			userAcc.setOnClickListener(this);
			userAcc
					.setButtonDrawable(R.drawable.radio_button);
			findViewById(R.id.pay_getverify).setOnClickListener(this);
			// This is the last step in the try, so if any earlier step throws, imsiMobileno stays
			// "" and every mobile payment needs a code.
			imsiMobileno = CPO.IMSIINFO.getString("mobileno");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		LinearLayout mobileInfo = (LinearLayout) this
				.findViewById(R.id.mobileInfo);
		LinearLayout integralInfo = (LinearLayout) this
				.findViewById(R.id.integralInfo);
		LinearLayout cardInfo = (LinearLayout) this
				.findViewById(R.id.cardInfo);
		LinearLayout cityInfo = (LinearLayout) this
				.findViewById(R.id.cityInfo);
		LinearLayout payVerify = (LinearLayout) this
				.findViewById(R.id.payVerifyInfo);
		LinearLayout userAccount = (LinearLayout) this
		.findViewById(R.id.userAccountInfo);
		// mobileNo is reassigned on every click, so getVerify, which is reached only through this
		// method, sees the current field.
		mobileNo = (EditText)findViewById(R.id.mobileNo);
		
		switch (v.getId()) {
		// Each payment case checks exactly one radio button, shows its own panel and hides the
		// others.
		case R.id.mobile:
			mob.setChecked(true);
			integral.setChecked(false);
			bscard.setChecked(false);
			userAcc.setChecked(false);
			mobileInfo.setVisibility(View.VISIBLE);
			integralInfo.setVisibility(View.GONE);
			cardInfo.setVisibility(View.GONE);
			userAccount.setVisibility(View.GONE);
			cityInfo.setVisibility(View.GONE);
			payVerify.setVisibility(View.VISIBLE);
			isSelPayType = true;
			payType = "1";
			break;
		case R.id.integral:
			mob.setChecked(false);
			integral.setChecked(true);
			bscard.setChecked(false);
			userAcc.setChecked(false);
			mobileInfo.setVisibility(View.GONE);
			integralInfo.setVisibility(View.VISIBLE);
			cardInfo.setVisibility(View.GONE);
			userAccount.setVisibility(View.GONE);
			// Points payment shows both the city and the login-type spinners; their listeners fill
			// selCityNo and selTypeNo.
			cityInfo.setVisibility(View.VISIBLE);
			payVerify.setVisibility(View.GONE);
			SpCity();
			SpLonin();
			isSelPayType = true;
			payType = "4";
			break;
		case R.id.bscard:
			mob.setChecked(false);
			integral.setChecked(false);
			bscard.setChecked(true);
			userAcc.setChecked(false);
			mobileInfo.setVisibility(View.GONE);
			integralInfo.setVisibility(View.GONE);
			cardInfo.setVisibility(View.VISIBLE);
			userAccount.setVisibility(View.GONE);
			cityInfo.setVisibility(View.VISIBLE);
			payVerify.setVisibility(View.GONE);
			SpCity();
			isSelPayType = true;
			payType = "7";
			break;
		case R.id.userAccountRB:
			mob.setChecked(false);
			integral.setChecked(false);
			bscard.setChecked(false);
			userAcc.setChecked(true);
			mobileInfo.setVisibility(View.GONE);
			integralInfo.setVisibility(View.GONE);
			cardInfo.setVisibility(View.GONE);
			userAccount.setVisibility(View.VISIBLE);
			cityInfo.setVisibility(View.GONE);
			payVerify.setVisibility(View.GONE);
			SpCity();
			isSelPayType = true;
			payType = "10";
			((TextView)findViewById(R.id.userAmountTV)).setText(CPO.amount);
			break;
		case R.id.pay_getverify:
			// The old id is cleared first, so a failed request (resultcode other than "0000")
			// leaves no stale id for submit to send.
			CPO.verifyid = "";
			getVerify();
			break;
		case R.id.submit:
			try {
				if (seatsInfo != null) {
					seatsInfo.length();
				}
				
				if(!isSelPayType){
					tools.showMess(this, "请选择支付类型");
					break;
				}
				
				// Card payment fixes the login type to "5"; selCityNo comes from the city spinner
				// listener.
				if ("7".equals(payType)) {
					EditText cardno = (EditText) findViewById(R.id.cardNo);
					EditText cardPass = (EditText) findViewById(R.id.cardPass);
					if ("".equals(cardno.getText().toString()) || "".equals(cardPass.getText().toString())) {
						tools.showMess(this, "百事卡卡号、密码都不能为空");
						break;
					}
					
					cardNo = cardno.getText().toString();
					Mobileno = CPO.person.getString("mobileno");
					ServerPassword = cardPass.getText().toString();
					selTypeNo = loninNoArr[2];
					verifyid = "";
					verifycode = "";
				}else if("1".equals(payType)){
					EditText mobilePass = (EditText) findViewById(R.id.mobilePass);
					if ("".equals(mobileNo.getText().toString())) {
						tools.showMess(this, "手机号码不能为空");
						break;
					}else if("".equals(mobilePass.getText().toString())){
						tools.showMess(this, "密码不能为空");
						break;
					}else{
						// A code is needed only when the typed number differs from the device's
						// number. Otherwise verifyid and verifycode keep whatever values they held
						// before.
						if(!imsiMobileno.equals(mobileNo.getText().toString())){
							EditText payVerify1 = (EditText) findViewById(R.id.pay_verify);
							if("".equals(payVerify1.getText().toString())){
								tools.showMess(this, "验证码不能为空");
								break;
							}else{
								verifycode = payVerify1.getText().toString();
								verifyid = CPO.verifyid;
							}
						}
					}
					
					// Mobileno is always the logged-in person's number, while cardNo carries the
					// number typed for payment.
					Mobileno = CPO.person.getString("mobileno");
					selCityNo = "";
					selTypeNo = "";
					cardNo = mobileNo.getText().toString();
					ServerPassword = mobilePass.getText().toString();
				}else if("4".equals(payType)){
					EditText integralNo = (EditText) findViewById(R.id.integralNo);
					EditText integralPass = (EditText) findViewById(R.id.integralPass);
					if ("".equals(integralNo.getText().toString()) || "".equals(integralPass.getText().toString())) {
						tools.showMess(this, "登录号码、密码都不能为空");
						break;
					}
					
					cardNo = integralNo.getText().toString();
					Mobileno = CPO.person.getString("mobileno");
					ServerPassword = integralPass.getText().toString();
					verifyid = "";
					verifycode = "";
				}else if("10".equals(payType)){
					// Blocks the payment when the balance is short: amount "50" against price
					// 106.5 stops here. A non-numeric amount throws and lands in the catch below.
					if(Double.parseDouble(CPO.amount)<price){
						tools.showMess(this, "您的余额不足，提前到网站上充值就可以随时用手机订票啦！");
						break;
					}
					cardNo = "";
					Mobileno = CPO.person.getString("mobileno");
					ServerPassword = "";
					selCityNo = "";
					selTypeNo = "";
					verifyid = "";
					verifycode = "";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			// The dialog cannot be cancelled; the worker thread dismisses it on every path.
			myProgress = new ProgressDialog(this);
			myProgress.setTitle(this.getString(R.string.wait));
			myProgress.setMessage("正在支付");
			myProgress.setCancelable(false);
			myProgress.show();
			new Thread() {
				@Override
				public void run() {
					Message msg = SeatsPay.this.initDataHandler.obtainMessage();
					try {
						// One serial number is made per submit; the same value tags the order and
						// is used to poll its state.
						String serialNum = tools.getOrderSerialNum(CPO.person.getString("id"));
						tools.seatPay(seatsInfo,featureappno, 
								payType, Mobileno, cardNo,
								ServerPassword, selCityNo, selTypeNo,
								serialNum,verifyid,verifycode);
						
						//每秒查询一次订单结果，20次后超时跳出循环
						boolean succFlag = true;
						// Checks up to 20 times and sleeps 1 s after each result that is not
						// "0000", about 20 s in all. If "0000" arrives on the third check, the
						// loop ends after two sleeps and succFlag is false.
						for(int i=0;succFlag&&i<20;i++){
							String returnStr = tools.getOrderState(CPO.person.getString("id"), serialNum);
							if ("0000".equals(returnStr)) {
								succFlag = false;
							} else {
								Thread.sleep(1000);
							}
						}
						// Result codes for the handler: 4 is a timeout, 2 is success and 1 is an
						// exception.
						if(succFlag){
							msg.what = 4;
						}else{
							msg.what = 2;
							// 支付成功后在本线程重新获取余额
							 try {
								 // The balance is refreshed on this thread before the message is
								 // sent. A failure here is only printed, and the success message
								 // is still sent.
								 JSONObject uAmountObj = tools.getUserAmount(CPO.person.getString("id"));
								if (uAmountObj != null
									&& !"".equals(uAmountObj)
									&& uAmountObj.getString("amount") != null
									&& !"".equals(uAmountObj.getString("amount"))) {
									CPO.amount = uAmountObj.getString("amount");
								}else{
									CPO.amount = "0";
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						SeatsPay.this.initDataHandler.sendMessage(msg);
						SeatsPay.this.myProgress.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
						msg.what = 1;
						SeatsPay.this.myProgress.dismiss();
						SeatsPay.this.initDataHandler.sendMessage(msg);
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}
	
	public void getVerify(){
		// Requires a non-empty number; otherwise it shows a notice and starts nothing.
		if(mobileNo != null && !"".equals(mobileNo.getText().toString())){
			myProgress = new ProgressDialog(this);
			myProgress.setTitle(this.getString(R.string.wait));
			myProgress.setMessage("正在获取验证码.");
			myProgress.setCancelable(false);
			myProgress.show();

			new Thread() {
				@Override
				public void run() {
					Message msg = SeatsPay.this.initDataHandler.obtainMessage();
					// Code 3 is sent even when sendVerify throws; messageString then keeps its
					// previous value.
					msg.what = 3;
					try {
						JSONObject obj = tools.sendVerify(mobileNo.getText()
								.toString());
						messageString = obj.getString("resultmsg");
						// The id is stored only on resultcode "0000", for submit to pair with the
						// typed code.
						if ("0000".equals(obj.getString("resultcode"))) {
							CPO.verifyid = obj.getString("verifyid");
						}
					} catch (Exception e) {
						e.printStackTrace();
						SeatsPay.this.myProgress.dismiss();
					}
					SeatsPay.this.initDataHandler.sendMessage(msg);
					SeatsPay.this.myProgress.dismiss();
				}
			}.start();
		}else{
			tools.showMess(this, "手机号码不能为空");
		}
	}
	
	/**
	 * Rebuilds the city spinner's adapter and listener each time a payment type that calls it is
	 * chosen.
	 */
	private void SpCity(){
		getCityList();
		spCity = (Spinner) findViewById(R.id.sp1);
		// 将可选内容与ArrayAdapter连接起来
		adapterCity = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityNameArr);
		// 设置下拉列表的风格
		adapterCity
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// 将adapter 添加到spinner中
		spCity.setAdapter(adapterCity);
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the selected position, which indexes the parallel cityNoArr.
				selCityNo = cityNoArr[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(SeatsPay.this,
						"没选中", 10).show();
			}
		});
	}
	
	/**
	 * Sizes both arrays to CPO.jsonCitys. A JSON error stops the loop, leaving the later entries
	 * null.
	 */
	public void getCityList() {
		cityNoArr = new String[CPO.jsonCitys.length()];
		cityNameArr = new String[CPO.jsonCitys.length()];
		try {
			for (int i = 0; i < CPO.jsonCitys.length(); i++) {
				JSONObject obj = CPO.jsonCitys.getJSONObject(i);
				cityNoArr[i] = obj.getString("cityno");
				cityNameArr[i] = obj.getString("cityname");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void SpLonin(){
		spLonin = (Spinner) findViewById(R.id.sp2);
		// 将可选内容与ArrayAdapter连接起来
		adapterLonin = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, loninNameArr);
		// 设置下拉列表的风格
		adapterLonin
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spLonin.setAdapter(adapterLonin);
		spLonin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Maps position to login type: "电话号码" at position 1 gives "1".
				selTypeNo = loninNoArr[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(SeatsPay.this,
						"没选中", 10).show();
			}
		});
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler initDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tools.showMess(SeatsPay.this, "支付失败,请重试");
				break;
			case 2:
				AlertDialog.Builder alert = new AlertDialog.Builder(SeatsPay.this);
				alert.setTitle(R.string.info);
				alert.setMessage("支付成功，请查收短信！");
				alert.setPositiveButton(
				R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Uses the intent field inherited from BaseActivity to open the index
							// screen once the user confirms.
							intent.setClass(SeatsPay.this, index.class);
							startActivity(intent);
						}
					});
				alert.show();
				break;
			case 3:
				tools.showMess(SeatsPay.this, messageString);
				break;
			case 4:
				tools.showMess(SeatsPay.this, "支付超时，请查询订单详情！");
				break;
			}
		}
	};

	/**
	 * Back finishes the screen. False is returned for every key, including back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Keeps CPO.activityList from holding this finished screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}
}
