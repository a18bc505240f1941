/*
 * Shows one cinema's films as a strip of posters, the show dates of the selected film, and a grid
 * of that date's shows, then sends a tapped show to seat selection or to login. Data comes through
 * a chain of signed POST requests. process loads the films, and initFilmView builds the posters
 * and calls movieTab for the selected film, which loads its dates. dayListInit builds the date
 * cells and loads shows for the selected date through refreshIhciList, which may send one
 * event-price request per show. Selection lives in selectFilmNumber, selectDayNumber, crrDate and
 * crrDateName, and each tap updates these and then rebuilds its row from scratch.
 */
package cn.jalrovel.activity.cinema;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.FilmCommentActivity;
import cn.jalrovel.activity.my.UserLoginActivity;
import cn.jalrovel.adapter.IhciAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.DateInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.IhciInfo;
import cn.jalrovel.bean.UserEvent;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.image.util.DZImageHandler;
import cn.jalrovel.image.util.ImageFileCache;
import cn.jalrovel.image.util.ImageGetFromHttp;
import cn.jalrovel.image.util.ImageMemoryCache;
import cn.jalrovel.network.DateNetResult;
import cn.jalrovel.network.FilmNetResult;
import cn.jalrovel.network.IhciNetResult;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.UserEventNetResult;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 影院详情－电影详情
 */
public class CinemaDetailActivity extends BaseActivity {
	private LinearLayout filmReviewLayout;
	private LinearLayout filmDetailLayout;
	/**
	 * Reassigned on each pass of initFilmView's loop, so once that loop ends it holds the last
	 * film in filmInfoList; poster click listeners read this field when they run, not when they
	 * are made.
	 */
	private FilmInfo filmInfo;
	/**选中电影编号*/
	private int selectFilmNumber = 0;
	/**选中日期编号*/
	private int selectDayNumber = 0;
	/**选中的日期 或该电影排期默认第一个日期*/
	private String crrDate = "";
	/**选中的日期名称 或该电影排期默认第一个日期名称*/
	private String crrDateName = "";
	/**排期内容单元格子 宽度*/
	private int dateLayOutWidth = 0;
	/**
	 * Both start empty in bindAdapter; refreshIhciList clears and refills them on every show
	 * response.
	 */
	private List<IhciInfo> ihciInfoList, ihciInfoListTemp;
	private AppData appData;
	private UserInfo userInfo;
	private UserEvent userEvent;
	private ImageButton cinemaBackView;
	/**影票配置*/
	private GridView ihciGridView;
	/**木偶娃娃（未获取到排期信息提示文字）*/
	private TextView GridViewNull;
	/**影院名称*/
	private TextView cinemaNameView;
	private TextView showNameView, languageView,showVersionView,remarkView;
	/**日期列表*/
	private LinearLayout dayLayout;
	private LinearLayout filmLayout;
	private ImageButton mapSeachView;
	private RelativeLayout nothingTextLayout;
	private LinearLayout film_line_selectseat;
	private HorizontalScrollView hsday;
	private CinemaInfo cinemaInfo;
	private List<FilmInfo> filmInfoList;
	private List<DateInfo> dateInfoList;
	private IhciAdapter ihciAdapter;
	/**
	 * Only ever set to false, on a poster tap, so once cleared it stays false while this activity
	 * lives.
	 */
	private boolean flage = true;
	
	/**
	 * Keyed by a show's aid; refreshIhciList reads it to reuse an event price without sending
	 * getUserEventInfo again for that aid.
	 */
	private Map<String, UserEvent> userEventInfoMap = new HashMap<String, UserEvent>();
	
	@Override
	public void bindWidget() {
		// setContentView must run before every findViewById below, or each lookup returns null.
		setContentView(R.layout.cinema_film);
		GridViewNull = (TextView) findViewById(R.id.GridViewNull);
		ihciGridView = (GridView) findViewById(R.id.ihciGridView);
		cinemaBackView = (ImageButton) findViewById(R.id.cinemaBack);
		showNameView = (TextView) findViewById(R.id.showName);
		languageView = (TextView) findViewById(R.id.language);
		showVersionView = (TextView) findViewById(R.id.showVersion);
		cinemaNameView = (TextView) findViewById(R.id.cinemaName);

		dayLayout = (LinearLayout) findViewById(R.id.dayLayout);
		filmReviewLayout = (LinearLayout) findViewById(R.id.film_review_layout);
		filmDetailLayout = (LinearLayout) findViewById(R.id.film_detail_layout);
		remarkView = (TextView) findViewById(R.id.remark);
		filmLayout = (LinearLayout) findViewById(R.id.filmLayout);
		nothingTextLayout = (RelativeLayout) findViewById(R.id.nothingTextLayout);
		film_line_selectseat = (LinearLayout) findViewById(R.id.film_line_selectseat);
		hsday = (HorizontalScrollView)findViewById(R.id.hsday);
		mapSeachView = (ImageButton) findViewById(R.id.mapSeach);
		appData = (AppData) getApplication();
		appData.addActivity(this);
		// process dereferences cinemaInfo without a check, so AppData must already hold a cinema
		// when this screen opens.
		cinemaInfo = appData.getCinemaInfo();
		
	}

	@Override
	public void bindWidgetEevent() {
		/** 影评*/
		filmReviewLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(CinemaDetailActivity.this, FilmCommentActivity.class);
				intent.putExtra("showType", "preview");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		/** 详细信息*/
		filmDetailLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(CinemaDetailActivity.this, CinemaInfoActivity.class);
				intent.putExtra("showType", "preview");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		 /** 地图搜索 */
		 mapSeachView.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(CinemaDetailActivity.this, MapActivity.class);
				 intent.putExtra("mapType", "ciema");
				 // Opened for result with request code 1, but onActivityResult below ignores every
				 // result.
				 startActivityForResult(intent, 1);
				 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			 }
		 });
		 /** 返回 */
		cinemaBackView.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CinemaDetailActivity.this, CinemaActivity.class);
				// Returns RESULT_OK to the caller, the same way as the hardware back key in
				// onKeyDown.
				setResult(RESULT_OK, intent);
				CinemaDetailActivity.this.finish();
				onTrimMemory(TRIM_MEMORY_COMPLETE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
		// 选择排期 ，弹出验证是否登录，注册，忘记密码
		ihciGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// userInfo is read again on each tap, so a login finished in UserLoginActivity
				// takes effect on the next tap without any reload here.
				userInfo = appData.getUserInfo();
				if(userInfo != null){
					// The show time is taken from the tapped cell's own view text, not from the
					// IhciInfo object.
					TextView showTimeView = (TextView)view.findViewById(R.id.showTime);
					// The chosen show goes through AppData, and the date and time go as extras;
					// position is valid for ihciInfoList because the adapter's list is copied from
					// it in the same order.
					appData.setIhciInfo(ihciInfoList.get(position));
					Intent intent = new Intent(CinemaDetailActivity.this,SeatActivity.class);
					intent.putExtra("cinemaType", "1");
					intent.putExtra("crrDate", crrDate);
					intent.putExtra("crrDateName", crrDateName);
					intent.putExtra("showTime", showTimeView.getText());
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Intent intent = new Intent(CinemaDetailActivity.this,UserLoginActivity.class);
					intent.putExtra("type", "1");
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_bottom_up, R.anim.push_bottom_lost);
				}
			}
		});
	}

	@Override
	public void bindAdapter() {
		ihciInfoList = new ArrayList<IhciInfo>();
		ihciInfoListTemp = new ArrayList<IhciInfo>();
		// The adapter keeps a reference to ihciInfoListTemp, so that list must be cleared and
		// refilled in place, never reassigned, or the grid stops updating.
		ihciAdapter = new IhciAdapter(this, ihciInfoListTemp);
		ihciGridView.setAdapter(ihciAdapter);
		filmInfoList = new ArrayList<FilmInfo>();
		dateInfoList = new ArrayList<DateInfo>();

	}

	@Override
	public void process() {
		// Three date cells fill the visible strip; for example a 1080 px wide screen gives 360 px
		// per cell.
		dateLayOutWidth = screenWidth / 3;
		cinemaNameView.setText(cinemaInfo.getCinemaName());
		refreshFilmList();
		
	}

	/** 取影院电影列表*/
	public void refreshFilmList() {
		// The dialog is dismissed in both callbacks below.
		showLoadingDialog();
		String userName = NetworkWeb.USERNAME;
		String key = NetworkWeb.KEY;
		String actionName = "getMovieListByCinema.htm";
		String interfaceName = actionName;
		String extId = cinemaInfo.getExtId();
		/** 加密验证 md5*/
		String orignSign = interfaceName+extId+userName+key;
		String sign = MD5.doit(orignSign.toLowerCase());
		
		/** 传递参数*/
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("extId", extId);
		params.put("sign", sign);
		
		final NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				FilmNetResult netListResult = AbJsonUtil.fromJson(content, FilmNetResult.class);
				// Cleared before the data is checked, so a null or empty answer leaves no films
				// and shows the empty layout in place of the date strip and the seat row.
				filmInfoList.clear();
				List<FilmInfo> filmInfoListTemp = netListResult.getData();
				if (filmInfoListTemp != null && filmInfoListTemp.size() > 0) {
					filmInfoList.addAll(filmInfoListTemp);
					initFilmView();
					// Safe to clear after addAll, because the elements were already copied into
					// filmInfoList.
					filmInfoListTemp.clear();
				} else {
					hsday.setVisibility(View.GONE);
					film_line_selectseat.setVisibility(View.GONE);
					nothingTextLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * flog true leaves the loading dialog to the caller; dayListInit, the only caller here, passes
	 * false, so this call dismisses the dialog in both outcomes. The sign order is action, cinema,
	 * date, film name, movie, user name, key.
	 */
	private void refreshIhciList(boolean flog, FilmInfo filmInfo, String featureDate) {
		String userName = NetworkWeb.USERNAME;
		String key = NetworkWeb.KEY;
		String actionName = "getCPListByCinemaAndMov.htm";
		String interfaceName = actionName;
		String cinemaId = cinemaInfo.getExtId();
		// This local shadows the crrDate field, which this method does not change.
		String crrDate = featureDate;
		String filmName = filmInfo.getShowName();
		String movieId = filmInfo.getExtId();
		/** 加密验证 md5*/
		String orignSign = interfaceName+cinemaId+crrDate+filmName+movieId+userName+key;
		String sign = MD5.doit(orignSign.toLowerCase());
			
		/** 传递参数*/
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("movieId", movieId);
		params.put("cinemaId", cinemaId);
		params.put("featureDate", crrDate);
		params.put("filmName", filmName);
		params.put("sign", sign);
		
		final NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				IhciNetResult IncetResult = AbJsonUtil.fromJson(content, IhciNetResult.class);
				ihciInfoList.clear();
				ihciInfoListTemp.clear();
				// ihciInfoList is replaced by the response's own list, when it has one, while
				// ihciInfoListTemp stays the adapter's backing list. The grid click handler indexes
				// ihciInfoList by adapter position, so both lists must keep the same order, which
				// the addAll below provides.
				if (IncetResult.getData() != null) {
					ihciInfoList = IncetResult.getData();
				}
				// Reached with the old, already cleared list when the response has no data, so
				// that case falls through to the empty branch.
				if (ihciInfoList != null && ihciInfoList.size() > 0) {
					GridViewNull.setVisibility(View.GONE);
					
					// Stored in the field because getUserEventInfo reads userInfo directly; the
					// condition below sends a request only when userInfo is non-null.
					userInfo = appData.getUserInfo();
					
					for (int i = 0; i < ihciInfoList.size(); i++) {
						// A show with no aid, or a user who is not logged in or has no log name,
						// simply shows its normal price as formerPrice.
						if(ihciInfoList.get(i).getAid() == null 
								|| ihciInfoList.get(i).getAid().equals("")
								|| userInfo == null
								|| userInfo.getLogName().equals("")){
							ihciInfoList.get(i).setFormerPrice(ihciInfoList.get(i).getPrice());
							continue;
						}
						
						try {
							// A cached event price is applied at once. Otherwise a request goes
							// out for this show, and its answer arrives later and redraws the grid
							// itself.
							if (userEventInfoMap.get(ihciInfoList.get(i).getAid()) != null){
								
								UserEvent userEventInfo = userEventInfoMap.get(ihciInfoList.get(i).getAid());
								ihciInfoList.get(i).setFormerPrice(userEventInfo.getEventPrice());
								
							}else{
								getUserEventInfo(i);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The copy is made after the prices are set, and both lists hold the same
					// IhciInfo objects, so later async price updates show up with just a notify.
					ihciInfoListTemp.addAll(ihciInfoList);
					ihciAdapter.notifyDataSetChanged();
					
				} else {
					showToast("未获取到场次信息");
					// ihciInfoListTemp was already cleared above, so this notify empties the grid.
					ihciAdapter.notifyDataSetChanged();
					GridViewNull.setVisibility(View.VISIBLE);
				}
				if (!flog) {
					dismissLoadingDialog();
				}
			}
			
			@Override
			public void onFailure(String content) {
				showToast(content);
				if (!flog) {
					dismissLoadingDialog();
				}
			}
		});
	}
	
	/** 获取用户活动促销信息 **/
	private void getUserEventInfo(final int index){
		String userName = NetworkWeb.USERNAME;
		String key = NetworkWeb.KEY;
		String actionName = "getCustomerEventInfo.htm";
		String interfaceName = actionName;
		// The show itself is kept, since another date or film may replace ihciInfoList before the
		// answer comes.
		final IhciInfo ihciInfo = ihciInfoList.get(index);
		String eventCode = ihciInfo.getAid();
		String logName = userInfo.getLogName();
		
		/** 加密验证 md5*/
		String orignSign = interfaceName+eventCode+logName+userName+key;
		String sign = MD5.doit(orignSign.toLowerCase());
		
		/** 传递参数*/
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("eventCode", eventCode);
		params.put("logName", logName);
		params.put("sign", sign);
		
		final NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				onFailure(content);
				
				UserEventNetResult userEventNetResult = AbJsonUtil.fromJson(content, UserEventNetResult.class);
				userEvent = userEventNetResult.getData();
				appData.setUserEvent(userEvent);
				
				// A missing or empty event price is replaced with a fixed default string before it
				// is used.
				if (userEvent.getEventPrice() == null || userEvent.getEventPrice().equals("")) {
					userEvent.setEventPrice("9.9");
				}
				
				// The event price applies only when privileges equal "1" and the vote count parses
				// above zero; for example "1" with "2" gives the event price, while "1" with "0"
				// gives the normal price.
				if (userEvent.getEventPrivileges().equals("1") && Integer.parseInt(userEvent.getIndividualVotes()) > 0){
					ihciInfo.setFormerPrice(userEvent.getEventPrice());
					/** 活动促销信息Map缓存*/
					userEventInfoMap.put(ihciInfo.getAid(), userEvent);
				}else{
					ihciInfo.setFormerPrice(ihciInfo.getPrice());
				}
				
				// Works without touching the lists because ihciInfo is the same object the
				// adapter's list holds.
				ihciAdapter.notifyDataSetChanged();
				
				userEventInfoMap.clear();
				
			}
			
			@Override
			public void onFailure(String content) {
				userEvent = null;
			}
		});
		
	}
	
	
	
	 /**
     * 影院电影列表添加
     */
    public void initFilmView() {
		// The strip is rebuilt from nothing on each call; without removeAllViews every tap would
		// append another full set of posters.
		filmLayout.removeAllViews();
		nothingTextLayout.setVisibility(View.GONE);
		if (filmInfoList != null && filmInfoList.size() > 0) {
			int filmCount = filmInfoList.size();
			for (int i = 0; i < filmCount; i++) {
				filmInfo = filmInfoList.get(i);
				// 电影条目
				
				android.widget.LinearLayout.LayoutParams filmLinearParams = new android.widget.LinearLayout.LayoutParams((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 80), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 120));
				filmLinearParams.setMargins((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 14), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 3), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 3));
				ImageView filmImgView = new ImageView(this);
				filmImgView.setLayoutParams(filmLinearParams);
				filmImgView.setPadding((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 10));
				filmImgView.setScaleType(ImageView.ScaleType.FIT_XY);
				String poster = filmInfo.getPoster();
				// flage stays true only until the first film click. After that, posters are loaded
				// through getBitmap on a worker thread (UpdateTextTask) instead of DZImageHandler.
				if (poster != null && poster != "null" && flage) {
					DZImageHandler handler = new DZImageHandler(this,filmImgView);
					handler.showImage(URLConvert.urlFormat(poster));
				}else{
					new UpdateTextTask(filmImgView).execute(URLConvert.urlFormat(poster));
				}
				// Only the poster at selectFilmNumber is highlighted and runs movieTab, so each
				// rebuild sends exactly one date request.
				if (i == selectFilmNumber) {
					filmImgView.setBackgroundResource(R.drawable.film_feature_bg);
					appData.setFilmInfo(filmInfo);
					/***************** 电影介绍与排期Tab页面 *****************/
					movieTab(filmInfo);
				}
				filmLayout.addView(filmImgView);
				// A final copy of i, so each listener keeps its own position.
				final int number = i;
				// 点击切换电影数据内容
				filmImgView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						selectFilmNumber = number;
						appData.setFilmInfo(filmInfo);
						flage = false;
						// The rebuild also reloads every poster and, through movieTab, resets the
						// date selection to the first date.
						initFilmView();
					}
				});
				
			}
		}
	}
    
    /**
     * 电影介绍与排期Tab页面
     */
    public void movieTab(FilmInfo filmInfo){
    	// Fills the text fields at once, then loads dates, which in turn loads shows.
    	showNameView.setText(filmInfo.getShowName());
 		languageView.setText(filmInfo.getLanguage());
 		showVersionView.setText(filmInfo.getShowVersion());
 		remarkView.setText(filmInfo.getRemark());
					
		/***************** 获取影院电影日期列表 *****************/
    	refreshDateList(filmInfo);
    }
    
    /***
	 * 日期列表初始化
	 */
	public void dayListInit(FilmInfo filmInfo) {
		// Rebuilt on each date tap with the new selectDayNumber, so only the selected cell sends
		// refreshIhciList.
		dayLayout.removeAllViews();
		if (dateInfoList != null && dateInfoList.size() > 0) {
			int dateInfoCount = dateInfoList.size();
			for (int i = 0; i < dateInfoCount; i++) {
				DateInfo dateInfo = dateInfoList.get(i);
				String featureDate = dateInfo.getFeatureDate();
				String featureDateName = dateInfo.getFeatureDateName();
				// crrDate is empty only just after refreshDateList resets it, so the first date
				// becomes the default only then; later rebuilds keep the tapped date.
				if (i == 0 && (crrDate == null || "".equals(crrDate))) {
					// 记录选中的日期 或该电影排期默认第一个日期
					crrDate = featureDate;
					// 记录选中的日期名称 或该电影排期默认第一个日期名称
					if (featureDateName == null || "".equals(featureDateName)) {
						// A featureDate with three dash-separated parts becomes month part + 月 +
						// day part + 日, so a value in Y-MM-DD form shows as MM月DD日; any other
						// shape leaves the name empty.
						String[] dateArr = featureDate.split("-");
						if (dateArr != null && dateArr.length == 3) {
							crrDateName = dateArr[1] + "月" + dateArr[2] + "日";
						} else {
							crrDateName = "";
						}
					} else {
						crrDateName = featureDateName;
					}
				}
				if (featureDateName == null || "".equals(featureDateName)) {
					// The same fallback as above, but for each cell's label; with a differently
					// shaped date the label stays null or empty.
					String[] dateArr = featureDate.split("-");
					if (dateArr != null && dateArr.length == 3) {
						featureDateName = dateArr[1] + "月" + dateArr[2] + "日";
					}
				}

				LinearLayout dateInfoLinearLayout = new LinearLayout(this);
				// The container, label and hidden date view get ids i, i+100 and i+200, so they
				// differ within one cell.
				dateInfoLinearLayout.setId(i);
				dateInfoLinearLayout.setOrientation(LinearLayout.VERTICAL);
				LayoutParams dateInfoLinearParams = new LayoutParams(dateLayOutWidth, LayoutParams.MATCH_PARENT);
				dateInfoLinearLayout.setLayoutParams(dateInfoLinearParams);
				/* 日期名称*/
				TextView featureDateView = new TextView(this);
				featureDateView.setId(i+100);
				ViewGroup.LayoutParams featureDateLinearParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				featureDateView.setLayoutParams(featureDateLinearParams);
				featureDateView.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
				featureDateView.setText(featureDateName);
				if (i == selectDayNumber) {
					featureDateView.setTextColor(getResources().getColor(R.color.white));
					refreshIhciList(false,filmInfo,featureDate);
				} else {
					featureDateView.setTextColor(getResources().getColor(R.color.color_8a8a8e));
				}
				featureDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				featureDateView.setVisibility(View.VISIBLE);
				dateInfoLinearLayout.addView(featureDateView);
				/* 日期详情*/
				TextView featureDateNameView = new TextView(this);
				featureDateNameView.setId(i+200);
				ViewGroup.LayoutParams featureDateNameLinearParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				featureDateNameView.setLayoutParams(featureDateNameLinearParams);
				// Hidden; it only carries the raw featureDate inside the cell.
				featureDateNameView.setVisibility(View.GONE);
				featureDateNameView.setText(featureDate);
				dateInfoLinearLayout.addView(featureDateNameView);
				
				dateInfoLinearLayout.setVisibility(View.VISIBLE);
				dayLayout.addView(dateInfoLinearLayout);
				
				final int dayNumber = i;
				final String selectDateName = featureDateName;
				/**
				 * 点击切换排期的日期数据内容
				 */
				featureDateView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Dismissed by refreshIhciList, which the rebuild below calls for the
						// newly selected cell.
						showLoadingDialog();
						
						selectDayNumber = dayNumber;
						// featureDate is a local that the listener captures, so each cell restores
						// its own date.
						crrDate = featureDate;
						crrDateName = selectDateName;
						dayListInit(filmInfo);
					}
				});
			}
		}
	}
	
	
	/** 取影院电影日期列表*/
	private void refreshDateList(final FilmInfo filmInfo){
		// The dialog shown here is dismissed by refreshIhciList, called from dayListInit, or here when no dates come.
		showLoadingDialog();
		
		String userName = NetworkWeb.USERNAME;
		String key = NetworkWeb.KEY;
		String actionName = "getFeatureDateByMovAndCinema.htm";
		String interfaceName = actionName;
		String cinemaId = cinemaInfo.getExtId();
		String movieId = filmInfo.getExtId();
		/** 加密验证 md5*/
		String orignSign = interfaceName+cinemaId+movieId+userName+key;
		String sign = MD5.doit(orignSign.toLowerCase());
			
		/** 传递参数*/
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("movieId", movieId);
		params.put("cinemaId", cinemaId);
		params.put("sign", sign);
		
		final NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				
				DateNetResult dateNetResult = AbJsonUtil.fromJson(content, DateNetResult.class);
				dateInfoList.clear();
				List<DateInfo> dateInfoListTemp = dateNetResult.getData();
				if (dateInfoListTemp != null && dateInfoListTemp.size() > 0) {
					dateInfoList.addAll(dateInfoListTemp);
					// Resets the selection to the first date and empties crrDate, so dayListInit
					// picks the default date and name again.
					selectDayNumber = 0;
					crrDate = "";
					dayListInit(filmInfo);
					dateInfoListTemp.clear();
				} else {
					showToast("未获取到排期日期信息");
					dismissLoadingDialog();
				}
			}
			
			@Override
			public void onFailure(String content) {
				showToast(content);
				dismissLoadingDialog();
			}
		});
	}
	
	/** 不处理返回结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	};
	 
	 /** 按指定单位（如dp）换算为px */
	 public float getRawSize(int unit, float value) {
		 // For example 14 dip at a density of 2.0 returns 28.0; callers cast the result to int,
		 // which drops any fraction.
		 Resources res = getResources();
		 return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
	 }
	 
	
	// 返回监听
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Behaves like the on-screen back button: RESULT_OK, finish, then a right-slide
		// transition.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent intent = new Intent(this, CinemaActivity.class);
			setResult(RESULT_OK, intent);
			finish();
			onTrimMemory(TRIM_MEMORY_COMPLETE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /***
	 * 获取bitmap
	 * @param url
	 * @return
	 */
	public Bitmap getBitmap(final String url){
		// Looks in memory first, then in the file cache, then on the network. A network hit is
		// saved to both caches, and a file hit is copied to memory. Returns null when all three
		// fail. It runs on the AsyncTask worker thread, so blocking here does not freeze the UI.
		ImageMemoryCache memoryCache=new ImageMemoryCache(this);
		Bitmap result=memoryCache.getBitmapFromCache(url);
		if(result==null){
			ImageFileCache fileCache=new ImageFileCache();
			result=fileCache.getImage(url);
			if (result==null) {
				result=ImageGetFromHttp.downloadBitmap(url);
				if (result != null) {
						fileCache.saveBitmap(result, url);
						memoryCache.addBitmapToCache(url, result);
					}
				}else{
					memoryCache.addBitmapToCache(url, result);
				}
		}
		
		return result;
	}
	
	/**
	 * 设置
	 * @param bm
	 * @param imageView
	 */
	public void setBitmap(final Bitmap bm,final ImageView imageView){
		// Re-encodes as JPEG at quality 100, then decodes at a reduced size. BitmapFactory rounds
		// sample sizes down to a power of two, so 3 acts as 2: a 600×900 source decodes to about
		// 300×450. The source bitmap is then recycled.
		if(bm != null) {
			//将位图压缩为JPEG字节流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(CompressFormat.JPEG, 100, baos);
			InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
			//Bitmap工厂类，通过解析封装类型为InputStream文件流生成为Bitmap
			Options options=new Options();
			options.inJustDecodeBounds = true;
			options.inSampleSize = 3;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(sbs,null,options);
			imageView.setImageBitmap(bitmap);
			if(!bm.isRecycled()) {
                bm.recycle();
                System.gc();
            }
		}
	}
	
	/**
     * 异步加载图片并显示到ImageView
     *String,Integer,Bitmap
     *第一个参数，表示传递的参数的类型，onPreExecute和doInBackground方法需使用，
     *第二个参数，表示任务执行过程中的监听，也是onProgressUpdate所接受的参数类型，
     *第三个参数，表示任务完成后的返回，也是onPostExecute所接受的参数类型，返回的中间结果。
     */
     public class UpdateTextTask extends AsyncTask<String, Integer, Bitmap>{
        /**
         * Held until onPostExecute sets the poster on it.
         */
        private ImageView img;
        
        public UpdateTextTask(ImageView img){
             this.img = img;
         }
        /**
         * onPreExecute方法用于在执行后台任务前做一些UI操作
         */
        @Override
        public void onPreExecute(){
         }
        
        /**
         * doInBackground方法内部执行后台任务，不可在此方法内修改UI
         */
        @Override
        public Bitmap doInBackground(String... params){
             // Runs off the UI thread, so the disk and network access in getBitmap does not block
             // the screen.
             return getBitmap(params[0]);
         }
        /**
         * onProgressUpdate方法用于更新进度信息
         */
        @Override
        public void onProgressUpdate(Integer... progresses){
                    
         }

        /**
         * onPostExecute方法用于在执行完后台任务后更新UI,显示结果
         */
        @Override
        public void onPostExecute(Bitmap bm){
        	// This uses the same downscale as setBitmap, in RGB_565. A null result leaves the
        	// ImageView unchanged.
        	if(bm != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(CompressFormat.JPEG, 100, baos);
                InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
                Options options=new Options();
                options.inJustDecodeBounds = true;
                options.inSampleSize = 3;
                options.inPurgeable = true;
                // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory for each poster
                // compared with setBitmap's default.
                options.inPreferredConfig = Config.RGB_565;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeStream(sbs,null,options);
				img.setImageBitmap(bitmap);
                lenght++;
				if(!bm.isRecycled()) {
	                bm.recycle();
	                System.gc();
	            }
			}
        }
    }
     
 	/**
 	 * Incremented in onPostExecute once for each poster a task decodes and sets.
 	 */
 	private int lenght;

}
