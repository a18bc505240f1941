/*
 * Lets the user pay a seat order with vouchers (通券) and follows the order until it ends. process()
 * asks the server how many voucher slots the order allows and builds one input row per slot. It
 * also loads the user's vouchers into a list, and tapping a list entry fills the row that last had
 * focus. The pay button first checks that the order still awaits payment, then submits the filled
 * voucher numbers joined by "@". After a successful submission it polls the order status every
 * five seconds until a final result opens the result or error screen. Every request is signed with
 * the MD5 of the lowercased concatenation of action name, request values, user name and key.
 */
package cn.jalrovel.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.adapter.VoucherAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.Etag;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.Voucher;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.BestPayNetResult;
import cn.jalrovel.network.CouponsCountNetResult;
import cn.jalrovel.network.CouponsPayNetResult;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.QueryEtagUsableResult;
import cn.jalrovel.network.VoucherResult;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通卷支付页面
 */
public class CouponsPayActivity extends BaseActivity {
	
	private CityInfo cityInfo;
	private AppData appData;
	/**
	 * Defaults hold only when the intent has no extras; if extras exist but lack a key, getString
	 * replaces the default with null.
	 */
	private String seatExtIds = "";
	private String seatExtNames = "";
	private int seatCount = 0;
	/**
	 * Order number taken from the intent; it is the sid or orderNo of every order request and part
	 * of each signature.
	 */
	private String payNo = "";
	private String priceAllVal = "0.00";
	private ImageButton couponsBackView;
	private FilmInfo filmInfo;
	
	private LinearLayout couponsLayout;
	private Button couponsPayView;
	/**
	 * Number of voucher rows to build, set from the getEtagCount.htm reply before couponsCreate
	 * runs.
	 */
	private int couponsCount = 0;
	/**
	 * Accumulator for the "@"-joined voucher numbers; couponsPay builds it and both of its
	 * callbacks reset it so a later attempt starts empty.
	 */
	private String couponsNumbers = "";
	
	private ListView tongjuanlistview;
	private List<Voucher> list = new ArrayList<Voucher>();
	private VoucherAdapter adapter;
	private ScrollView srcoll;
	
	/**
	 * Status label of each voucher row, keyed by row index from 0; queryEtagUsable writes into it.
	 */
	private Map<Integer, TextView> textMap = new HashMap<Integer, TextView>();
	private TextView textViewShow;
	private EditText editText;
	/**
	 * Input field of each voucher row, keyed by row index from 0; the duplicate check and
	 * list-item filling read it by index.
	 */
	private Map<Integer, EditText> editMap = new HashMap<Integer, EditText>();
	private Etag etag;
	@Override
	public void bindWidget() {
		setContentView(R.layout.coupons_pay);

		Bundle extras = getIntent().getExtras();
		appData = ((AppData)getApplication());
		appData.addActivity(this);
		filmInfo = appData.getFilmInfo();
		cityInfo = appData.getCityInfo();
		if (extras != null) {
			seatExtIds = extras.getString("seatExtIds");
			seatExtNames = extras.getString("seatExtNames");
			seatCount = extras.getInt("seatCount");
			payNo = extras.getString("payNo");
			priceAllVal = extras.getString("priceAllVal");
		}
		// Placeholder only; couponsCreate assigns each row's new field to this variable in turn.
		editText= new EditText(this);;
		LayoutParams etParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 40));
	
		couponsBackView = (ImageButton) findViewById(R.id.couponsBack);
		couponsLayout = (LinearLayout) findViewById(R.id.couponsLayout);
		couponsPayView = (Button) findViewById(R.id.couponsPay);
		tongjuanlistview=(ListView)findViewById(R.id.tongjuan_list);
		srcoll=(ScrollView)findViewById(R.id.scroll);
		// Touching the scroll area moves focus onto the container, so no voucher field keeps focus
		// while the user scrolls.
		srcoll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				couponsLayout.setFocusable(true);
				couponsLayout.setFocusableInTouchMode(true);
				couponsLayout.requestFocus();
				// Returning false leaves the touch unconsumed so the ScrollView still scrolls.
				return false;
			}
		});
		
	}

	@Override
	public void bindWidgetEevent() {
		couponsBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CouponsPayActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		couponsPayView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkVerify();
			}
		});
		// Default list-tap handler that only moves focus; it is replaced as soon as any voucher
		// field gains focus.
		tongjuanlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					final int postion, long id) {
				couponsLayout.setFocusable(true);
				couponsLayout.setFocusableInTouchMode(true);
				couponsLayout.requestFocus();
			}
		});

	}
	 /**
	  * Confirms with getOrder.htm that the order is still awaiting payment before spending any
	  * vouchers.
	  */
	 public void checkVerify() {
			
			String actionName = "getOrder.htm";
			String userName = NetworkWeb.USERNAME;
			String key = NetworkWeb.KEY;
			// Signature input order is action name, order number, user name, then key; the whole
			// string is lowercased before hashing.
			String sign = actionName + payNo + userName + key;
			sign = MD5.doit(sign.toLowerCase());
			
			AbRequestParams params = new AbRequestParams();
			params.put("actionName", actionName); 
			params.put("userName", userName); 
			params.put("sid", payNo);
			params.put("sign", sign);
			
			NetworkWeb networkWeb = NetworkWeb.newInstance(this);
			networkWeb.post(params, new AbHttpListener() {

				@Override
				public void onSuccess(String content) {
					BestPayNetResult bestPayNetResult = AbJsonUtil.fromJson(content, BestPayNetResult.class); 
					String result = bestPayNetResult.getData().getResult();
					// "待支付" means awaiting payment; any other status is treated as already handled
					// and sent to the error screen.
					if ("待支付".equals(result)) {
						couponsPay();
					} else {
						payError("该订单已被处理,请返回主页！");
					}
				}
				@Override
				public void onFailure(String content) {
				}
			});
		}
		/**
		 * Opens the error screen with the show name and the given message, using request code 1.
		 */
		public void payError(String errorContent){
			Intent intent = new Intent(this, PayErrorActivity.class);
			intent.putExtra("showName",filmInfo.getShowName() );
			intent.putExtra("result",errorContent);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		/**
		 * Opens the payment result screen, forwarding the seat and price values this screen
		 * received.
		 */
		public void seeResult(){
			Intent intent = new Intent(this, MyPayResultActivity.class);
			intent.putExtra("seatExtIds", seatExtIds);
			intent.putExtra("seatExtNames", seatExtNames);
			intent.putExtra("seatCount", seatCount);
			intent.putExtra("payNo", payNo);
			intent.putExtra("priceAllVal", priceAllVal);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		Handler handler = new Handler();
		/**
		 * True while a status request is in flight, so a tick that finds it set skips sending
		 * another request.
		 */
		private boolean execStatus = false;
		/**
		 * Polling task: at most one getOrder.htm request is in flight, and each tick schedules the
		 * next one five seconds later whether or not it sent a request.
		 */
		Runnable runnable = new Runnable() {
		    @Override
		    public void run() {
		    	if (!execStatus) {
		    		execStatus = true;
		    		String actionName = "getOrder.htm";
		    		String userName = NetworkWeb.USERNAME;
		    		String key = NetworkWeb.KEY;
		    		String sign = "getOrder.htm" + payNo + userName + key;
		    		sign = MD5.doit(sign.toLowerCase());
		
		    		AbRequestParams params = new AbRequestParams();
		    		params.put("actionName", actionName);
		    		params.put("userName", userName); 
		    		params.put("sid", payNo);
		    		params.put("sign", sign);
		
		    		NetworkWeb networkWeb = NetworkWeb.newInstance(CouponsPayActivity.this);
		    		networkWeb.post(params, new AbHttpListener() {
		    		@Override
		    		public void onSuccess(String content) {
		    			BestPayNetResult bestPayNetResult = AbJsonUtil.fromJson(content, BestPayNetResult.class);
		    			String result = bestPayNetResult.getData().getResult();
		    			// "支付失败" (payment failed), "支付成功" (paid) and "支付成功订单失败" (paid but order
		    			// failed) are final; each cancels the queued next tick before leaving this
		    			// screen.
		    			if ("支付失败".equals(result)) {
		    				handler.removeCallbacks(runnable);
		    				payError(result);
		    			} else if ("支付成功".equals(result)) {
		    				handler.removeCallbacks(runnable);
		    				seeResult();
		    			} else if ("支付成功订单失败".equals(result)) {
		    				handler.removeCallbacks(runnable);
		    				payError(result);} 
		    			// Any other status leaves polling running; clearing the flag lets the next
		    			// tick send a new request.
		    			execStatus = false;
		    		}
		    		@Override
		    		public void onFailure(String content) {
		    			execStatus = false;
		    		}
		    	});
		    }
		    // Re-posting runs on every tick, so polling continues until removeCallbacks is called.
		    handler.postDelayed(this, 5 * 1000);
		  }
		};
		@Override
		public void process() {
		    // The slot count and the user's voucher list are requested at the same time; their
		    // replies can arrive in either order.
		    couponsInit();
		    getdata(appData.getUserInfo().getMsisdn(), appData.getSid());
		    Log.i("url", appData.getSid());
		}
		@Override
		protected void onDestroy() {
		    // Stops any queued poll so no status request or screen change fires after the activity
		    // is destroyed.
		    handler.removeCallbacks(runnable);
		    super.onDestroy();
		}
	
	/**
	 * 从获取的数据中获取所使用的通卷进行支付
	 */
	public void couponsPay(){
		// Rows are LinearLayouts holding label, field and status; the separator ImageViews fail
		// the instanceof check and are skipped.
		int count = couponsLayout.getChildCount();
		
		for(int i=0; i<count; i++){
			if(couponsLayout.getChildAt(i) instanceof LinearLayout){
				LinearLayout linearLayout = (LinearLayout)couponsLayout.getChildAt(i);
				
				int childcount=linearLayout.getChildCount();
				for(int j=0; j<childcount; j++){
					if(linearLayout.getChildAt(j) instanceof EditText){
						EditText editText = (EditText)linearLayout.getChildAt(j);

						String number = editText.getText().toString();
						
						// Empty fields are skipped, so for fields "A", "" and "B" the accumulator
						// becomes "@A@B".
						if(number !=null && !"".equals(number)){
							couponsNumbers += "@" + number;
						}
					}
				}
			}
		}
		
		// Drops the leading "@": "@A@B" becomes "A@B"; with no filled field it stays empty.
		couponsNumbers = !"".equals(couponsNumbers)?couponsNumbers.substring(1,couponsNumbers.length()):"";
		showLoadingDialog();
		final String orderNo = payNo;
		String actionName = "etagPay.htm";
		String userName = NetworkWeb.USERNAME;
		String key = NetworkWeb.KEY;
		String etagNos = couponsNumbers;
		// Signature order here is action, area number, voucher numbers, order number, user name,
		// key, and it differs from the order in which the values are put into params.
		String sign = actionName + cityInfo.getAreaNo() + etagNos + orderNo + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName); 
		params.put("userName", userName); 
		params.put("orderNo", orderNo);
		params.put("etagNos", etagNos);
		params.put("areaNo", cityInfo.getAreaNo());
		params.put("sign", sign);
		
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				CouponsPayNetResult couponsPayNetResult = AbJsonUtil.fromJson(content, CouponsPayNetResult.class);
				
				dismissLoadingDialog();
				// Reset before the result is checked so that a retry after a rejection does not
				// append to old numbers.
				couponsNumbers = "";
				if (couponsPayNetResult != null) {
					// A "true" result only means the vouchers were accepted; the final order
					// outcome comes from the polling task, which starts five seconds later.
					if("true".equals(couponsPayNetResult.getData().getResult())){
						handler.postDelayed(runnable, 5 * 1000);
						
					}else {
						new AlertDialog.Builder(CouponsPayActivity.this).setTitle("提示")// 标题
								.setMessage(couponsPayNetResult.getData().getMessage())// 内容
								.setPositiveButton("",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).setNegativeButton("确定", // 关闭按钮
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel(); // 关闭窗口
									}
								}).show();
					
					}		
				}else {
					showToast("通券支付失败");
				}
			}
			@Override
			public void onFailure(String content) {
				// Same reset as on success, for network failures.
				couponsNumbers = "";
				showToast("通券支付失败");
				dismissLoadingDialog();
			}
		});
	}

	
	public void couponsCreate(){

		for(int i=0; i<couponsCount; i++){
			// A final copy of the row index, because the focus listener below needs it to find
			// this row's field in editMap.
			final int number=i;
			LinearLayout couponsRowLayout = new LinearLayout(this);
			LinearLayout.LayoutParams couponsParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			couponsRowLayout.setLayoutParams(couponsParams);
			couponsRowLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView textView = new TextView(this);
			
			LayoutParams textParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 40));
			textView.setLayoutParams(textParams);
			textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			textView.setPadding(
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 15), 
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), 
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), 
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0));
			textView.setTextColor(getResources().getColor(R.color.color_2c2c2c));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setText("通券" + (i + 1));
			couponsRowLayout.addView(textView);
			
			editText = new EditText(this);
			// Registered by index so that later code can look up this row's field by number.
			editMap.put(i, editText); 
			LayoutParams etParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 40));
			editText.setLayoutParams(etParams);
			editText.setPadding(
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 10), 
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), 
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), 
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0));
			editText.setBackgroundResource(R.color.full_transparent);
			editText.setHint("请输入通券密码");
			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			editText.setSingleLine(true);
			// Limits input to 20 characters.
			InputFilter [] filter = {new InputFilter.LengthFilter(20)};  
			editText.setFilters(filter);  
			
			// When this field gains focus it becomes the target of list taps; no code clears that
			// on focus loss, so the last focused field stays the target.
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tongjuanlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, final View view,
								final int postion, long id) {
							// Reads the voucher number from the tapped row, inflating a fresh row
							// view when the tapped item is off screen.
							TextView juanhao=(TextView)getViewByPosition(postion, tongjuanlistview).findViewById(R.id.voucher_model_number);
							editMap.get(number).setText(juanhao.getText());
							couponsLayout.setFocusable(true);
							couponsLayout.setFocusableInTouchMode(true);
							couponsLayout.requestFocus();
							// Duplicate check: for each filled field j it counts matching fields
							// in index order and clears the second match. With "X", "X", "Y" it
							// clears field 1 and keeps field 0, so the lowest index always keeps
							// the value.
							for(int j=0;j<editMap.size();j++){//检查键盘框是否有相同的
								int c=0;
								if(!editMap.get(j).getText().toString().equals("")){
									String neirong=editMap.get(j).getText().toString();
									for(int k=0;k<editMap.size();k++){
										if(!editMap.get(k).getText().toString().equals("")){
											if(editMap.get(k).getText().toString().equals(neirong)){
												// Resetting c after clearing lets a third copy of
												// the same value be found and cleared as well.
												if(++c>=2)
												{
													//内容重复的提示
													EditText editText2 = editMap.get(k);
													editText2.setFocusable(true);
											    	editText2.setFocusableInTouchMode(true);
											    	editText2.requestFocus();
													editText2.setText("");
													showToast("不可输入相同的通卷号",2000);
													c=0;
												}
											}
										}
									}
								}
							}
						}
					});
				}
				}
			});
			
			couponsRowLayout.addView(editText);
			
			textViewShow = new TextView(this);
			// The row's status label is stored by index so queryEtagUsable can update it; the
			// field variable itself is overwritten on the next row.
			textMap.put(i, textViewShow);
			LayoutParams textParamsShow = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 40));
			textViewShow.setGravity(Gravity.CENTER);
			textViewShow.setLayoutParams(textParamsShow);
			textViewShow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textViewShow.setPadding((int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 10),
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), 
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), 
					(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0));
			textViewShow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			
			couponsRowLayout.addView(textViewShow);
			couponsLayout.addView(couponsRowLayout);
			
			ImageView imageView = new ImageView(this);
			ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(imageParams);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.line);
			
			couponsLayout.addView(imageView);
		}

		//让第一个edittext聚焦
		EditText edit=editMap.get(0);
		// Null when the server reports zero slots, in which case no rows exist and focus is left
		// alone.
		if(edit != null){
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
		}
	}
	
	/**
	 * 查询通券数量
	 */
	public void couponsInit(){
		String orderNo = payNo;
		String actionName = "getEtagCount.htm";
		String userName = NetworkWeb.USERNAME;
		String key = NetworkWeb.KEY;
		// Signature here covers action name, order number, user name and key.
		String sign = actionName + orderNo + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName); 
		params.put("userName", userName); 
		params.put("orderNo", orderNo);
		params.put("sign", sign);
		
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				CouponsCountNetResult couponsCountNetResult = AbJsonUtil.fromJson(content, CouponsCountNetResult.class);
				
				if (couponsCountNetResult != null) {
					String msg = couponsCountNetResult.getMsg();
					// "成功" means success; only then is the count stored and the rows built, so a
					// failed reply builds no input rows.
					if ("成功".equals(msg)){
						couponsCount = couponsCountNetResult.getData().getCount();
						couponsCreate();
					} else{
						// On a non-success message the text shown comes from the data part of the
						// reply.
						showToast(couponsCountNetResult.getData().getMsg());
					}
				}else {
					showToast("获取通券数量失败");
				}
			}
			@Override
			public void onFailure(String content) {
				
				showToast("获取通券数量失败");
				// Also closes the loading dialog that getdata opened, since both requests start
				// together.
				dismissLoadingDialog();
			}
		});
		
	}
	
	/**
	 * 查询通卷是否可用
	 */
	public void queryEtagUsable(String egNo,final int index){
		final String orderNo = payNo;
		String actionName = "queryEtagUsable.htm";
		String userName = NetworkWeb.USERNAME;
		String key = NetworkWeb.KEY;
		String etagNo = egNo;
		// Signature order is action, area number, voucher number, order number, user name, key;
		// index must be a row index already in textMap.
		String sign = actionName + cityInfo.getAreaNo() + etagNo + orderNo + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName); 
		params.put("userName", userName); 
		params.put("areaNo", cityInfo.getAreaNo());
		params.put("etagNo", etagNo);
		params.put("orderNo", orderNo);
		params.put("sign", sign);
		
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				QueryEtagUsableResult queryEtagUsableResult = AbJsonUtil.fromJson(content, QueryEtagUsableResult.class);
				
				if (queryEtagUsableResult != null) {
					queryEtagUsableResult.getMsg();
					etag = queryEtagUsableResult.getData();
					
					if(etag.getResult().equals("true")){
						// An accepted voucher shows its type followed by "可用" (usable) in green; a
						// refusal shows the server message in red.
						textMap.get(index).setText(etag.getType()+"   可用");
						textMap.get(index).setTextColor(getResources().getColor(R.color.green));
					}else {
						textMap.get(index).setText(etag.getMessage());
						textMap.get(index).setTextColor(getResources().getColor(R.color.red));
					}	
				}else {
					showToast("验证通券失败");
				}
			}
			@Override
			public void onFailure(String content) {
				
				showToast("获取通券数量失败");
			}
		});
	}	
	/**
	 * 获取个人通卷信息
	 */
	public void getdata(String msisdn, String sid){
		
		showLoadingDialog();
		String actionName = "getEtagsByCustomer.htm";
		String userName = NetworkWeb.USERNAME;
		String key = NetworkWeb.KEY;
		// The sid passed in is signed here and sent as orderNo.
		String sign = actionName + msisdn + sid + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName); 
		params.put("userName", userName); 
		params.put("sign", sign);
		params.put("msisdn", msisdn);
		// AppData's sid is sent in the orderNo field, not payNo.
		params.put("orderNo", sid);
		
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				VoucherResult netListResult = AbJsonUtil.fromJson(content, VoucherResult.class);
				// The full list is kept in the field, while only vouchers whose status is "2" go
				// to the adapter.
				list = netListResult.getData();
				List<Voucher> list2=new ArrayList<Voucher>();
		
				int number=0;
				for(int i=0;i<list.size();i++){
					if(list.get(i).getStatus().equals("2")){
						list2.add(list.get(i));
					}
				}
				Log.i("url", number+"");
				
				adapter = new VoucherAdapter(list2,CouponsPayActivity.this);
				tongjuanlistview.setAdapter(adapter);
				// Checks the unfiltered list, so the toast appears only when the user has no
				// vouchers at all.
				if(list.size()==0)
				showToast("您没有可用的通券",3000);
				dismissLoadingDialog();
			}
			@Override
			public void onFailure(String content) {
				
				dismissLoadingDialog();
				showToast("获取内容失败",3000);
			}
		});
	}
	
	/**
	 * Converts a size in the given unit to pixels with the screen's display metrics; 40 dip at
	 * density 2.0 gives 80 px.
	 */
	public float getRawSize(int unit, float size){
		Resources res = this.getResources();
		return TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
	}
	
	 public View getViewByPosition(int pos, ListView listView)
	    {
	        final int firstListItemPosition = listView.getFirstVisiblePosition();
	        final int lastListItemPosition = firstListItemPosition
	                + listView.getChildCount() - 1;
	 
	        // Visible range is first visible position through first plus child count minus one;
	        // with first 3 and 5 children that is 3 to 7.
	        if (pos < firstListItemPosition || pos > lastListItemPosition )
	        {
	            // Off-screen items have no attached view, so the adapter builds a new one without
	            // a recycled view.
	            return listView.getAdapter().getView(pos, null, listView);
	        }
	        else
	        {
	            final int childIndex = pos - firstListItemPosition;
	            // An on-screen item maps to a child index relative to the first visible row;
	            // position 5 with first 3 gives child 2.
	            return listView.getChildAt(childIndex);
	        }
	    }
}
