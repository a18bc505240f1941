/*
 * Shows the seat map for one screening, lets the user pick up to four seats, prices them and
 * passes the choice on to the order screen. bindWidget finds the views and reads the film, cinema,
 * user and screening from AppData; process fills the header and sends signed POST requests for the
 * seat list and, when the screening has an event code, for the user's voucher data. Seats are
 * stored in seatInfoMap under row*ROW_MULTIPLIER+column keys and turned into a status grid for
 * SeatDrawable, which the PhotoView shows. Taps change seat statuses, copy the selection into
 * seatSelectMap and reprice it. Any result from a child screen resets both maps and reloads the
 * seats.
 */
package cn.jalrovel.activity.cinema;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.IhciActivity;
import cn.jalrovel.activity.film.IhciChangeActivity;
import cn.jalrovel.activity.my.MyPayOrderActivity;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.IhciInfo;
import cn.jalrovel.bean.SeatInfo;
import cn.jalrovel.bean.UserEvent;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.StringInfoCenter;
import cn.jalrovel.common.SystemDate;
import cn.jalrovel.graphics.SeatDrawable;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.SeatNetResult;
import cn.jalrovel.network.UserEventNetResult;
import cn.jalrovel.widget.PhotoView;
import cn.jalrovel.widget.PhotoViewAttacher;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeatActivity extends BaseActivity {

	private final static String TAG = "SeatActivity";

	//工程内部的数据(存放城市 用户 影片 影院 场次 座位信息)
	private AppData appData;
	private FilmInfo filmInfo;
	private CinemaInfo cinemaInfo;
	private UserInfo userInfo;
	private IhciInfo ihciInfo;

	private String cinemaType;
	private String crrDate;
	private String crrDateName;
	private String showTime;
	private String activity;

	//title、影片名称、日期控件、场次时间、版本、语言、影院名称、厅名

	private TextView showNameView;
	private TextView crrDateView;
	private TextView crrDateNameView;
	private TextView showTimeView;
	private TextView languageView;
	private TextView showVersionView;
	private TextView cinemaNameView;
	private TextView hallNameView;


	//座位控件
	private PhotoView mSeatChooseView;
	private SeatDrawable mSeatDrawable;

	private LinearLayout selectSeatLayout;
	private TextView priceView;
	private ImageButton ichiBackView;
	private Button changeFeatureView;
	private Button seatSubmitView;

	ImageView imageView;
	int keys;
	Integer selectId;

	/**
	 * Cap on seats in one order; isSelectedFull counts a couple seat as two against it.
	 */
	private static int MAXCOUNT = 4;//最多购票数量
	/**
	 * Builds the seatInfoMap key as row*1000+column, so row 3 column 12 becomes 3012; this stays
	 * unique only while column numbers are below 1000.
	 */
	public  static final int ROW_MULTIPLIER = 1000;
	public static final int ROW_MAX = 50;
	/**
	 * Bounds on the widest visible column count that initSeatData uses to choose the zoom levels.
	 */
	private static final int COLU_MIDDLE = 15;
	private static final int COLU_LARGER = 25;

	//座位价格处理
	private String totalPrice = "0.00";

	//电子优惠卷
	private UserEvent userEvent;
	/**
	 * Number of selected seats priced at the voucher price; getTicketPriceAndDealShowInfo
	 * recomputes it and the submit handler passes it on.
	 */
	private int eventSeat = 0;

	/**
	 * Insertion-ordered selection that SeatDrawable fills; its values are looked up in
	 * seatInfoMap, so they must use the same row*ROW_MULTIPLIER+column keys.
	 */
	private Map<Integer, Integer> seatSelectMap;
	/**
	 * All seats of the current screening, keyed by row*ROW_MULTIPLIER+column; it is empty until
	 * the seat list response arrives.
	 */
	private Map<Integer, SeatInfo> seatInfoMap;

	@Override
	public void bindWidget() {
		// The views bound here are used by process and by the listeners, so this must run before
		// either of them.
		setContentView(R.layout.cinema_seat);

		appData = (AppData)getApplication();
		appData.addActivity(this);

		appData.getCityInfo();
		filmInfo = appData.getFilmInfo();
		cinemaInfo = appData.getCinemaInfo();
		userInfo = appData.getUserInfo();
		ihciInfo = appData.getIhciInfo();

		appData.getActivityFilmInfo();

		showNameView = (TextView)findViewById(R.id.showName);
		crrDateView = (TextView)findViewById(R.id.crrDate);
		crrDateNameView = (TextView)findViewById(R.id.crrDateName);
		showTimeView = (TextView)findViewById(R.id.showTime);
		languageView = (TextView)findViewById(R.id.language);
		showVersionView = (TextView)findViewById(R.id.showVersion);
		cinemaNameView = (TextView)findViewById(R.id.cinemaName);
		hallNameView = (TextView)findViewById(R.id.hallName);

		//座位控件
		mSeatChooseView = (PhotoView)findViewById(R.id.seat_choose_view);
		selectSeatLayout = (LinearLayout)findViewById(R.id.selectSeatLayout);
		ichiBackView = (ImageButton)findViewById(R.id.ichiBack);
		priceView = (TextView)findViewById(R.id.price);
		seatSubmitView = (Button)findViewById(R.id.seatSubmit);
		changeFeatureView = (Button)findViewById(R.id.changeFeature);

		// The LinkedHashMap keeps seats in selection order, and the submit and label code list
		// them in that order.
		seatSelectMap = new LinkedHashMap<Integer, Integer>();

	}

	@Override
	public void process() {
		// Created fresh here so that taps made before the seat list arrives hit the empty-map
		// guard in onPhotoTap.
		seatInfoMap = new HashMap<Integer, SeatInfo>();

		final Bundle extras = getIntent().getExtras();

		// Without extras the screen falls back to the current system date, labelled as today.
		if(extras!=null){
			cinemaType = extras.getString("cinemaType");
			crrDate = extras.getString("crrDate");
			crrDateName = extras.getString("crrDateName");
			showTime = extras.getString("showTime");
			activity = extras.getString("activity");
		}else{
			crrDate = SystemDate.getDate();
			crrDateName = "今天";
		}

		// A screening show time is split at its space into a date part and a clock part, and these
		// override the date and time from the extras.
		if(ihciInfo!=null&&ihciInfo.getShowTime()!=null){
			String [] dateShow =ihciInfo.getShowTime().split(" ");
			crrDate = dateShow[0];
			showTime = dateShow[1];
		}

		if(crrDate!=null&&!"".equals(crrDate)){

			String crrDates[]= crrDate.split("-");

			// A date with at least three hyphen-separated parts is shown as its second part
			// followed by 月 and its third part followed by 日; any other text is shown unchanged.
			if(crrDates!=null&&crrDates.length>2){
				crrDateView.setText(new StringBuilder().append(crrDates[1]).append("月").append(crrDates[2]).append("日").toString());
			}else{
				crrDateView.setText(crrDate);
			}

		}


		showTimeView.setText(showTime);

		if(filmInfo!=null){
			showNameView.setText(filmInfo.getShowName());
		}
		if(cinemaInfo!=null){
			cinemaNameView.setText(cinemaInfo.getCinemaName());
		}
		if(ihciInfo!=null){
			hallNameView.setText(ihciInfo.getHallName());
			showVersionView.setText(ihciInfo.getShowVersion());
		}

		getSeatMap();

		// The voucher request runs next to the seat request, and the price only takes the voucher
		// into account on the first repricing after that response arrives.
		if(ihciInfo.getAid()!=null&&!ihciInfo.getAid().equals("")){
			getUserEventInfo();
		}
	}

	@Override
	public void bindWidgetEevent() {

		mSeatChooseView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Taps before the seat list has loaded, or after a load that returned no seats,
				// change nothing.
				if(seatInfoMap==null||seatInfoMap.size()==0)
				{
					Log.e(TAG,"seat information map have not data!");
					return;
				}

				// rc receives the row and column under the tap, and its status code decides the
				// toggle below.
				int[] rc = new int[2];
				mSeatDrawable.getSeatRowColumn(rc, x, y);

				int state = mSeatDrawable.getSeatStatus(rc);

				// 1/3 普通座位 可选/已选, 4/6 情侣座左 可选/已选, 7/9 情侣座右 可选/已选
				switch (state) {
					case 1:
						// Taking a free seat is refused when the cap would be passed; the early
						// return leaves the selection map and the price untouched.
						if (!checkSelectedFull(false)) {
							mSeatDrawable.setSeatStatus(rc, 3, false);
						} else {
							return;
						}

						break;
					case 3:
						mSeatDrawable.setSeatStatus(rc, 1, false);
						break;
					case 4:
						// Couple seats are checked as two seats, so with three already chosen a
						// couple seat is refused (3+2>4) while a regular seat is still allowed
						// (3+1=4).
						if (!checkSelectedFull(true)) {
							mSeatDrawable.setSeatStatus(rc, 6,true);
						}else{
							return;
						}

						break;
					case 6:
						mSeatDrawable.setSeatStatus(rc, 4,true);
						break;
					case 7:
						if (!checkSelectedFull(true)) {
							mSeatDrawable.setSeatStatus(rc, 9,true);
						}else{
							return;
						}

						break;
					case 9:
						mSeatDrawable.setSeatStatus(rc, 7,true);
						break;
					default:
						break;
				}

				// Runs after every accepted toggle, including deselection, so that seatSelectMap
				// and the price follow the drawable's state.
				mSeatDrawable.getSelectSeatMap(seatSelectMap);

				//座位价格处理
				seatPriceDeal();
			}
		});

		ichiBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_info = new Intent(SeatActivity.this, IhciActivity.class);

				// The caller receives the current date as "showTime" and its label as
				// "showTimeName"; the back key sends the same extras.
				intent_info.putExtra("showTime", crrDate);

				intent_info.putExtra("showTimeName", crrDateName);

				SeatActivity.this.setResult(Activity.RESULT_OK,intent_info);
				SeatActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// Activity code "2" blocks changing the screening; other values open the change screen,
		// whose result comes back through onActivityResult.
		changeFeatureView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//更换场次
				if(activity!=null&&activity.equals("2")){
					showToast("秒杀活动无法更换场次");
				}else{
					Intent intentIhci = new Intent(SeatActivity.this, IhciChangeActivity.class);
					intentIhci.putExtra("cinemaType", cinemaType);
					intentIhci.putExtra("activity", activity);
					intentIhci.putExtra("showTime", crrDate);
					intentIhci.putExtra("showTimeName", crrDateName);
					startActivityForResult(intentIhci,1);
					overridePendingTransition(R.anim.push_bottom_up, R.anim.push_bottom_lost);
				}

			}
		});
		seatSubmitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//订单提交处理
				if(mSeatDrawable!=null){

					// The joined strings start empty, and nothing is submitted when no seat is
					// selected.
					String seatExtIds = "";
					String seatExtNames = "";

					if(seatSelectMap!=null&&seatSelectMap.size()>0){
						int seatCount = seatSelectMap.size();//选择的座位数

						int number = 0;
						// Builds external IDs joined by "@" and names joined by ",", with no
						// separator after the last seat, so two seats X and Y give "X@Y" and their
						// names with a comma between them.
						for(Integer key :seatSelectMap.keySet()){

							int val = seatSelectMap.get(key);

							SeatInfo seatInfo = seatInfoMap.get(val);

							seatInfo.getRow();
							seatInfo.getColumn();

							// The last item is found by counting against seatCount, because a
							// keySet loop has no index.
							if(number == (seatCount-1)){
								seatExtIds = new StringBuilder().append(seatExtIds).append(seatInfo.getExtId()).toString();
								seatExtNames = new StringBuilder().append(seatExtNames).append(seatInfo.getName()).toString();
							}else{
								seatExtIds = new StringBuilder().append(seatExtIds).append(seatInfo.getExtId()).append("@").toString();
								seatExtNames = new StringBuilder().append(seatExtNames).append(seatInfo.getName()).append(",").toString();
							}
							number++;
						}

						//进入下一个流程页面
						Intent intent = new Intent(SeatActivity.this, MyPayOrderActivity.class);
						intent.putExtra("seatExtIds", seatExtIds);
						intent.putExtra("seatExtNames", seatExtNames);
						intent.putExtra("eventSeat", eventSeat);
						intent.putExtra("seatCount", seatCount);
						intent.putExtra("totalPrice", totalPrice);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					}else{
						showToast("至少购买一张电影票");
					}
				}
			}
		});
	}

	/**
	 * Gives each 1-based row its label from the first seat found in that row, with the label's
	 * last character removed; rows that have no seat stay null.
	 */
	private String[] getRowNameArray(Map<Integer, SeatInfo> seatInfoMap,int maxRow) {
		String [] rowNames = new String [maxRow];
		for(Map.Entry<Integer, SeatInfo> entry : seatInfoMap.entrySet()){
			SeatInfo seatInfo = entry.getValue();
			int row = seatInfo.getRow()-1;
			if(rowNames[row] == null){
				String name =seatInfo.getRowName();
				rowNames[row] = name.substring(0, name.length()-1);
			}
		}
		return rowNames;
	}

	/**
	 * 初始化座位参数
	 * @param maxRow
	 * @param maxCell
	 */
	private void initSeatData(int maxRow,int maxCell){
		// With no seats, no drawable is created; onPhotoTap relies on the empty map to keep it
		// from being used.
		if(seatInfoMap!=null&&seatInfoMap.size()>0){
			mSeatDrawable = new SeatDrawable(this);
			String rowNames [] = getRowNameArray(seatInfoMap,maxRow);
			int seatStatus [][] = getAllSeatStatus(seatInfoMap,maxRow,maxCell);
			mSeatDrawable.setSeatDate(seatStatus);
			mSeatChooseView.setRowName(rowNames);
			mSeatChooseView.setImageDrawable(mSeatDrawable);

			//根据最大可见列数设置缩放级别和初始显示比例
			int visibleColu = mSeatDrawable.getMaxVisibleColumn();

			// More than 25 visible columns gives zoom levels 1, 4 and 5 with a start scale of 3.
			if(visibleColu>COLU_LARGER){
				//大于25
				mSeatChooseView.setScaleLevels(1.0f,4f,5f);
				mSeatChooseView.setScale(3.0f, false);

			}else if(visibleColu>=COLU_MIDDLE&&visibleColu<=COLU_LARGER){
				//15-25
				mSeatChooseView.setScaleLevels(1.0f,2.5f,4f);
				// From 15 to 25 columns the start scale is 1+(4-1)*0.25 = 1.75; with fewer than 15
				// columns only the levels are set and the scale is left as it is.
				mSeatChooseView.setScale(1+(4-1)*0.25f, false);
			}else{
				mSeatChooseView.setScaleLevels(1.0f,1.75f,4f);
			}
		}
	}

	private int [][] getAllSeatStatus(Map<Integer, SeatInfo> seatInfoMap,int maxRow,int maxColumn) {
		// Cells start at -1 so that gaps without a seat are told apart from real seats; server
		// rows and columns are 1-based and are shifted by one.
		int [][] seatStatus = new int [maxRow][maxColumn];
		for(int i=0;i<maxRow;i++){
			for(int j=0;j<maxColumn;j++){
				seatStatus[i][j] = -1;
			}
		}


		for(Map.Entry<Integer, SeatInfo> entry : seatInfoMap.entrySet()){
			SeatInfo seatInfo = entry.getValue();
			// Status codes come in triples: regular seats use 1 for free and 2 for taken, left
			// couple halves use 4 and 5, right halves use 7 and 8, and 3, 6 and 9 mark a selection
			// made in onPhotoTap; any other server status leaves the cell at -1.
			int row = seatInfo.getRow()-1;
			int colu = seatInfo.getColumn()-1;

			//flag: 0 普通座位, 1 情侣座左, 2 情侣座右; status: 1 可选, -1/0 不可选
			if(seatInfo.getFlag()==0){
				switch (seatInfo.getStatus()) {

				case -1:
				case 0:
					seatStatus[row][colu] = 2;
					break;
				case 1:
					seatStatus[row][colu] = 1;
					break;
				}
			}else if(seatInfo.getFlag()==1){
				switch (seatInfo.getStatus()) {

				case -1:
				case 0:
					seatStatus[row][colu] = 5;
					break;
				case 1:
					seatStatus[row][colu] = 4;
					break;
				}
			}else if(seatInfo.getFlag()==2){
				switch (seatInfo.getStatus()) {

				case -1:
				case 0:
					seatStatus[row][colu] = 8;
					break;
				case 1:
					seatStatus[row][colu] = 7;
					break;
				}
			}
		}
		return seatStatus;
	}

	private boolean checkSelectedFull(boolean isLover){

		boolean result=false;
		// The count of seats already selected comes from the drawable, not from seatSelectMap.
		boolean isFull = isSelectedFull(mSeatDrawable.getSelectedSeatNumber(),isLover);
		if(isFull){
			showToast("本次最多可以购买" + MAXCOUNT + "张电影票");
			result = true;
		}
		return result;
	}

	private boolean isSelectedFull(int curSelectedCount,boolean isLover){

		int addNum = 1;
		if(isLover){
			addNum = 2;
		}

		// A tap is refused only when the new total would go above MAXCOUNT; reaching it exactly is
		// allowed.
		if((curSelectedCount+addNum)>MAXCOUNT){
			return true;
		}
		return false;
	}

	private void getSeatMap(){
		showLoadingDialog();
		//MD5签名
		String key=NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName="seatList.htm";


		// The sign is the MD5 of the lower-cased concatenation of the action name, cinema ID,
		// schedule ID, user name and key, in that order; changing the order changes the signature.
		String str = new StringBuilder().append(actionName).append(ihciInfo.getCinemaExtId()).append(ihciInfo.getExtId()).append(userName).append(key).toString();
		str = MD5.doit(str.toLowerCase());

		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("cinemaExtId",ihciInfo.getCinemaExtId());
		params.put("scheduleExtId",ihciInfo.getExtId());
		params.put("sign", str);

		NetworkWeb networkWeb=NetworkWeb.newInstance(this);

		networkWeb.post(params,new AbHttpListener(){

			@Override
			public void onSuccess(String content) {
				SeatNetResult seatNetResult = AbJsonUtil.fromJson(content, SeatNetResult.class);
				Log.i("url", "影院主键"+ihciInfo.getCinemaExtId()+"场次主键"+ihciInfo.getExtId());

				List<SeatInfo> seatInfoList= seatNetResult.getData();


				if(seatInfoList!=null&&seatInfoList.size()>0){
					int maxRow=0;
					int maxCell=0;

					// Tracks the largest row and column numbers, which become the sizes of the
					// status grid and the row-name array.
					int rowCount=seatInfoList.size();
					for(int i=0;i<rowCount;i++){
						SeatInfo seatInfo=seatInfoList.get(i);
						int row=seatInfo.getRow();
						int column=seatInfo.getColumn();
						if(maxRow<row){
							maxRow=row;
						}

						if(maxCell<column){
							maxCell=column;
						}

						int keyId=row*ROW_MULTIPLIER+column;

						seatInfoMap.put(keyId, seatInfo);
					}
					// Without a positive row and column the drawable is never built, and taps stay
					// blocked by the empty map.
					if(maxRow!=0&&maxCell!=0){
						initSeatData(maxRow, maxCell);
					}
				}else{
					showToast("未获取到排期座位信息");
				}
				// Repriced on both success and failure so that the label reset and the price of
				// zero show after a reload.
				seatPriceDeal();
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				seatPriceDeal();
				dismissLoadingDialog();
			}

		});

	}


	private void seatPriceDeal(){
		// The selected-seat labels are rebuilt from scratch each time, so removing them first
		// keeps old labels from piling up.
		selectSeatLayout.removeAllViews();

		if(seatSelectMap!=null&&seatSelectMap.size()>0){
			priceView.setText(StringInfoCenter.formatDouble(getTicketPriceAndDealShowInfo()));
		}else{
			priceView.setText("0");
		}
	}

	private double getTicketPriceAndDealShowInfo(){

		//显示已选座位
		for(Integer key :seatSelectMap.keySet()){
			int val=seatSelectMap.get(key);
			SeatInfo seatInfo=seatInfoMap.get(val);
			TextView seatText = new TextView(this);
			ViewGroup.LayoutParams layoutParams =new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			seatText.setLayoutParams(layoutParams);
			seatText.setGravity(Gravity.CENTER);
			seatText.setPadding(10, 0, 0, 0);
			seatText.setText(seatInfo.getName());
			seatText.setTextScaleX(0.85f);
			seatText.setTextSize(14);
			seatText.setTextColor(getResources().getColor(R.color.text_color));

			selectSeatLayout.addView(seatText);
		}

		// Each selected seat is priced at the screening price plus the user's fee, and the voucher
		// price replaces the screening price for as many seats as the voucher allows.
		int alreaySelectedCount=seatSelectMap.size();

		String eventCode=ihciInfo.getAid();//活动编号

		String priceVal=ihciInfo.getPrice();
		String feeVal=userInfo.getFee();


		double price = Double.parseDouble(priceVal);
		double fee = Double.parseDouble(feeVal);
		double priceAll = 0;
		eventSeat = 0;
		// Voucher pricing needs an event code on the screening, a userEvent with privileges "1",
		// remaining votes for this user and current votes above zero.
		if(eventCode!=null&&!eventCode.equals("")){
			int canUserEventTicketCount = 0;

			if(userEvent!=null&&userEvent.getEventPrivileges()!=null&&userEvent.getEventPrivileges().equals("1")){
				//有资格
				canUserEventTicketCount = Integer.parseInt(userEvent.getIndividualVotes()) - Integer.parseInt(userEvent.getEventTicketCountUsed());
			}



			// The number of seats the user can still take at the voucher price is IndividualVotes
			// minus EventTicketCountUsed.
			if(canUserEventTicketCount>0&&Integer.parseInt(userEvent.getCurrentVotes())>0){
				//还有库存
				//使用电子券价格计算
				double eventPriceVal = Double.parseDouble(userEvent.getEventPrice());
				// With 5 voucher seats left, 3 selected, a price of 10 and a fee of 2, all 3 seats
				// use the voucher price: (10+2)*3 = 36.
				if(canUserEventTicketCount>alreaySelectedCount){
					//固定为alreaySelectedCount
					eventSeat = alreaySelectedCount;
					priceAll = (eventPriceVal+fee)*alreaySelectedCount;
				}else{
					// With 1 voucher seat left, 3 selected, a voucher price of 10, a price of 30
					// and a fee of 2, the total is (10+2)*1 + (30+2)*2 = 76, and eventSeat becomes
					// 1.
					priceAll = (eventPriceVal+fee)*(canUserEventTicketCount)+(price+fee)*(alreaySelectedCount-canUserEventTicketCount);
					eventSeat = canUserEventTicketCount;
				}
			}else{
				priceAll = (price+fee)*alreaySelectedCount;
			}
		}else{
			//不考虑优惠券的问题
			priceAll = (price+fee)*alreaySelectedCount;
		}

		// Keeps the formatted total for the order screen while returning the raw value for the
		// price label.
		totalPrice = StringInfoCenter.formatDouble(priceAll);

		return priceAll;
	}

    //获取电子优惠券
	private void getUserEventInfo(){

		//MD5签名
		String key=NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName="getCustomerEventInfo.htm";


		// The voucher request is signed the same way as the seat request, with the event code and
		// the user's login name as the variable parts.
		String eventCode=ihciInfo.getAid();//活动编号
		String logName=userInfo.getLogName();

		String str = new StringBuilder().append(actionName).append(eventCode).append(logName).append(userName).append(key).toString();
		str = MD5.doit(str.toLowerCase());

		AbRequestParams params = new AbRequestParams();

		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("eventCode",eventCode);
		params.put("logName",logName);
		params.put("sign", str);

		NetworkWeb networkWeb=NetworkWeb.newInstance(this);

		networkWeb.post(params, new AbHttpListener(){
			@Override
			public void onSuccess(String content) {
				UserEventNetResult userEventNetResult = AbJsonUtil.fromJson(content, UserEventNetResult.class);
				userEvent=userEventNetResult.getData();
				appData.setUserEvent(userEvent);

				// An empty or missing voucher price is replaced with a fixed default before any
				// pricing uses it.
				if(userEvent.getEventPrice()==null||userEvent.getEventPrice().equals("")){
					userEvent.setEventPrice("9.9");
				}
			}

			@Override
			public void onFailure(String content) {
				// A failed request clears the voucher, so pricing falls back to the regular price
				// on every seat.
				userEvent=null;
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {

		// Result code 10 comes back from the screening change; it reloads the screening from
		// AppData and repeats the date and time handling of process.
		switch (resultCode)
		{

			case 10:
				//更换场次后的处理
				ihciInfo=appData.getIhciInfo();
				// This branch reads the returned intent and expects it to be present.
				final Bundle extras = data.getExtras();
				if(extras!=null){
					crrDate = extras.getString("crrDate");
					crrDateName = extras.getString("crrDateName");
					showTime = extras.getString("showTime");
				}else{
					crrDate = SystemDate.getDate();
					crrDateName = "今天";
				}

				// The new screening's show time takes precedence over the returned extras, as it
				// does in process.
				if(ihciInfo!=null&&ihciInfo.getShowTime()!=null){
					String [] dateShow =ihciInfo.getShowTime().split(" ");
					crrDate = dateShow[0];
					showTime = dateShow[1];
				}

				if(crrDate!=null&&!"".equals(crrDate)){

					String crrDates[]= crrDate.split("-");

					if(crrDates!=null&&crrDates.length>2){
						crrDateView.setText(new StringBuilder().append(crrDates[1]).append("月").append(crrDates[2]).append("日").toString());
					}else{
						crrDateView.setText(crrDate);
					}

				}


				showTimeView.setText(showTime);

				break;

			default:

				break;
		}


		//表示替换场次后会影响座位的显示 重置数据即可
		seatInfoMap = new HashMap<Integer, SeatInfo>();
		seatSelectMap = new LinkedHashMap<Integer, Integer>();
		// With the maps now empty, this clears the seat labels and shows a price of 0 until
		// getSeatMap loads the seats again.
		seatPriceDeal();
		getSeatMap();
	}

	//回退键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key sends the same result as the on-screen back button and consumes the event;
		// all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent_info = new Intent(this, IhciActivity.class);

			intent_info.putExtra("showTime", crrDate);

			intent_info.putExtra("showTimeName", crrDateName);

			SeatActivity.this.setResult(Activity.RESULT_OK,intent_info);
			SeatActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
