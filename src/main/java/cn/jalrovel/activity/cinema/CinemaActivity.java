/*
 * Lists the cinemas of the current city, fetched from the server, and shows one advertising image
 * above the list. Setup runs in stages: bindWidget finds views and starts location updates,
 * bindAdapter wires empty lists to their adapters, bindWidgetEevent adds click handlers, and
 * process registers the location listener and requests the advert. The first location fix triggers
 * initView, which fills cinemaList and works out each cinema's distance from the device; the two
 * tab layouts reload the list with or without re-sorting. oftenInitView builds the "often visited"
 * list from entries that also appear in cinemaList, so it relies on cinemaList having been loaded.
 */
package cn.jalrovel.activity.cinema;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.adapter.CinemaAdapter;
import cn.jalrovel.adapter.OftenCinemaAdapter;
import cn.jalrovel.base.IndexBaseActivity;
import cn.jalrovel.bean.Advertise;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.ComparatorCinema;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.StringInfoCenter;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.network.AdvertiseNetResult;
import cn.jalrovel.network.CinemaNetResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.image.AbImageLoader;
import com.ab.util.AbJsonUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CinemaActivity extends IndexBaseActivity {
	private ListView cinema_index_listview,cinema_often_listview;
	private LinearLayout defaultCinemaLayout,distanceCinemaLayout,oftenLayout;
	private CinemaAdapter cinemaAdapter;
	private OftenCinemaAdapter oftenAdapter;
	private List<CinemaInfo> cinemaList,oftenCinemaList;
	private RelativeLayout cinema_index_margin_bottom;
	private ImageView cinemaAdvertise;
	private AppData appData;
	private UserInfo userInfo;
	private CityInfo cityInfo;
	private AbImageLoader mAbImageLoader = null;
	private List<Advertise> advertiseList;
	private TextView defaultStringView,distanceStringView;
	//定位相关
	private LocationClient locationClient = null;
	/**
	 * Lets only the first location fix load the list; later fixes just refresh longitude and
	 * latitude.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Both coordinates stay 0 until the first fix arrives, so a tab click before then measures
	 * distances from (0,0).
	 */
	double longitude = 0; //经度
	double latitude = 0;  //纬度
	/**
	 * 0 keeps the server's order; 1, set by the distance tab, makes initView and oftenInitView
	 * re-sort with ComparatorCinema.
	 */
	private int operateType = 0;//列表默认排序为官方排序
	private int moveSize = 0;
	@Override
	public void bindWidget() {
		// The map SDK is initialised before setContentView, ahead of any use of the location
		// client or DistanceUtil.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.cinema_index);
		indexNumber = 1;
		cinema_index_listview = (ListView) findViewById(R.id.cinema_index_listview);
		cinema_often_listview = (ListView) findViewById(R.id.cinema_often_listview);
		cinemaAdvertise = (ImageView) findViewById(R.id.cinema_index_advert);
		cinema_index_margin_bottom = (RelativeLayout)findViewById(R.id.cinema_index_margin_bottom);
		defaultCinemaLayout = (LinearLayout) findViewById(R.id.defaultCinemaLayout); 
		distanceCinemaLayout = (LinearLayout) findViewById(R.id.distanceCinemaLayout); 
		defaultStringView = (TextView) findViewById(R.id.defaultString);
		distanceStringView = (TextView) findViewById(R.id.distanceString);
		oftenLayout = (LinearLayout)findViewById(R.id.oftenLayout);
		this.appData = (AppData) this.getApplication();
		appData.addActivity(this);
		this.cityInfo = appData.getCityInfo();
		userInfo = appData.getUserInfo();
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setProdName("院线通");
		option.setOpenGps(true);//打开gps
		// bd09ll coordinates are what the LatLng points passed to DistanceUtil later in this class
		// are built from.
		option.setCoorType("bd09ll");     //设置坐标类型
		// Requests repeated fixes, and each one updates longitude and latitude in the listener.
		option.setScanSpan(1000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(option);
		locationClient.start();
    }

	@Override
	public void bindAdapter() {
		mAbImageLoader = new AbImageLoader(CinemaActivity.this);
		mAbImageLoader.setErrorImage(R.drawable.ad);
		mAbImageLoader.setEmptyImage(R.drawable.ad);
		cinemaList = new ArrayList<CinemaInfo>();
		advertiseList = new ArrayList<Advertise>();
		oftenCinemaList = new ArrayList<CinemaInfo>();
		// The adapters keep these same list instances, so later code changes the lists in place
		// and calls notifyDataSetChanged instead of replacing them.
		this.cinemaAdapter = new CinemaAdapter(this, cinemaList);
		this.oftenAdapter = new OftenCinemaAdapter(this, oftenCinemaList);
		cinema_index_listview.setAdapter(cinemaAdapter);
		cinema_often_listview.setAdapter(oftenAdapter);
	}

	

	@Override
	public void bindWidgetEevent() {
		cinemaAdvertise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 广告尚未加载时不处理点击
				if (advertiseList.isEmpty()) {
					return;
				}
				// Only the first advert is ever shown, so only its link is opened in whatever app
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(advertiseList.get(0).getAdvertiseURL());  
		        Intent intent = new Intent(Intent.ACTION_VIEW); 
		        intent.setData(uri);
		        startActivity(intent);
			}
		});
		this.cinema_index_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen cinema is handed to the detail screen through AppData rather than
				// through the Intent.
				appData.setCinemaInfo(cinemaList.get(position));
				Intent intent = new Intent(CinemaActivity.this,CinemaDetailActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		defaultCinemaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultStringView.setTextColor(getResources().getColor(R.color.TextColorBlack));
				distanceStringView.setTextColor(getResources().getColor(R.color.TextColorGray));
				// Setting operateType before initView decides whether the fresh result is
				// re-sorted.
				operateType = 0;
				initView();
			}
		});
		distanceCinemaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultStringView.setTextColor(getResources().getColor(R.color.TextColorGray));
				distanceStringView.setTextColor(getResources().getColor(R.color.TextColorBlack));
				operateType = 1;
				initView();
			}
		});
	}

	@Override
	public void process() {
		this.cinema_index_margin_bottom.setVisibility(View.GONE);
		this.cinema_index_listview.setVisibility(View.VISIBLE);
		// The listener is registered here while the client was already started in bindWidget; the
		// isFirstLoc check makes sure the list is fetched once on startup, whatever fix arrives
		// first.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					return;
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				if (isFirstLoc) {
					isFirstLoc = false;
					// 获取影院信息
					initView();
				}
			}
		});
		this.addAdvertise();
	}
	
	
	/**
	 * Posts a request for the city's cinemas; the sign is actionName + areaNo + userName + key,
	 * lowercased and passed to MD5.doit, and it matches the parameters sent.
	 */
	public void initView() {
		this.showLoadingDialog();
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "cinemaList.htm";
		String areaNo = null;
		if (cityInfo.getAreaNo() != null) {
			areaNo = cityInfo.getAreaNo();
		}
		String sign = actionName + areaNo + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("areaNo", areaNo);
		params.put("sign", sign);
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				CinemaNetResult netListResult = AbJsonUtil.fromJson(content,CinemaNetResult.class);
				// The old entries are cleared before the new ones are checked, so an empty reply
				// leaves the list empty after the refresh below.
				cinemaList.clear();
				List<CinemaInfo> cinemaListTemp = netListResult.getData();
				if (cinemaListTemp != null && cinemaListTemp.size() > 0) {
					cinemaList.addAll(cinemaListTemp);
					// For each cinema, its latitude and longitude strings are parsed and the
					// distance in metres to the device is stored both as a number (distanceVal)
					// and as display text.
					int count = cinemaList.size();
					for (int i = 0; i < count; i++) {
						CinemaInfo cinemaInfoTemp = cinemaList.get(i);
						try {
							String longitudeTemp = cinemaInfoTemp.getLongitude();
							String latitudeTemp = cinemaInfoTemp.getLatitude();
							// Missing or empty coordinates, and any parse error caught below, give
							// an empty distance text instead of aborting the loop.
							if (longitudeTemp != null && !"".equals(longitudeTemp)  && latitudeTemp != null && !"".equals(latitudeTemp)) {
								double longitudePoint = Double.parseDouble(longitudeTemp);
								double latitudePoint = Double.parseDouble(latitudeTemp);
								LatLng startLatLng = new LatLng(latitude, longitude);
								LatLng endLatLng = new LatLng(latitudePoint, longitudePoint);
								double metre = DistanceUtil.getDistance(startLatLng,endLatLng);
								cinemaInfoTemp.setDistanceVal(metre);
								// For example 850.7 m becomes "850m", because the int cast
								// truncates; 2345 m becomes formatDouble(2.345) + "km".
								if (metre >= 1000) {
									cinemaInfoTemp.setDistance(StringInfoCenter.formatDouble(metre / 1000) + "km");
								} else {
									cinemaInfoTemp.setDistance((int) metre + "m");
								}
							} else {
								cinemaInfoTemp.setDistance("");
							}
						} catch (Exception e) {
							cinemaInfoTemp.setDistance("");
						}
					}
					// Only an odd operateType (the distance tab) re-sorts; otherwise the server
					// order is kept.
					if(operateType % 2 != 0){
						Comparator cmp = new ComparatorCinema();    
				        Collections.sort(cinemaList,cmp);
					}
					cinemaAdapter.notifyDataSetChanged();
					// Clearing the parsed list does not affect cinemaList, which already holds its
					// own references to the entries.
					cinemaListTemp.clear();
				} else {
					showToast("未获取到影片信息");
					cinemaAdapter.notifyDataSetChanged();
				}
				dismissLoadingDialog(); // 关闭进度条
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				dismissLoadingDialog(); // 关闭进度条
			}
		});
	}
	
	/**
	 * Fetches the user's frequently visited cinemas, keyed by the user's logName, with the same
	 * signing scheme as initView.
	 */
	public void oftenInitView() {
		this.showLoadingDialog();
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getOftenToCinema.htm";
		String logName = userInfo.getLogName();
		String sign = actionName + logName + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("logName", logName);
		params.put("sign", sign);
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				CinemaNetResult netListResult = AbJsonUtil.fromJson(content,CinemaNetResult.class);
				oftenCinemaList.clear();
				List<CinemaInfo> cinemaListTemp = netListResult.getData();
				if (cinemaListTemp != null && cinemaListTemp.size() > 0) {
					List<CinemaInfo> cinemaLists = new ArrayList<CinemaInfo>();
					cinemaLists.addAll(cinemaListTemp);
					// Keeps only the returned cinemas whose extId matches a loaded cinema, in
					// cinemaList order; if cinemaList is empty nothing is kept, and an extId that
					// appears more than once is added more than once.
					for(int j=0;j<cinemaList.size();j++){
						for(int i = 0 ;i <cinemaLists.size();i++){
							if(cinemaLists.get(i).getExtId().equals(cinemaList.get(j).getExtId())){
								oftenCinemaList.add(cinemaLists.get(i));
							}
						}
					}
					// Uses the same distance and formatting rules as initView, measured from the
					// latest fix.
					int count = oftenCinemaList.size();
					for (int i = 0; i < count; i++) {
						CinemaInfo cinemaInfoTemp = oftenCinemaList.get(i);
						try {
							String longitudeTemp = cinemaInfoTemp.getLongitude();
							String latitudeTemp = cinemaInfoTemp.getLatitude();
							if (longitudeTemp != null && !"".equals(longitudeTemp)  && latitudeTemp != null && !"".equals(latitudeTemp)) {
								double longitudePoint = Double.parseDouble(longitudeTemp);
								double latitudePoint = Double.parseDouble(latitudeTemp);
								LatLng startLatLng = new LatLng(latitude, longitude);
								LatLng endLatLng = new LatLng(latitudePoint, longitudePoint);
								double metre = DistanceUtil.getDistance(startLatLng,endLatLng);
								cinemaInfoTemp.setDistanceVal(metre);
								if (metre >= 1000) {
									cinemaInfoTemp.setDistance(StringInfoCenter.formatDouble(metre / 1000) + "km");
								} else {
									cinemaInfoTemp.setDistance((int) metre + "m");
								}
							} else {
								cinemaInfoTemp.setDistance("");
							}
						} catch (Exception e) {
							cinemaInfoTemp.setDistance("");
						}
					}
					if(operateType % 2 != 0){
						Comparator cmp = new ComparatorCinema();    
				        Collections.sort(oftenCinemaList,cmp);
					}
					oftenAdapter.notifyDataSetChanged();
					cinemaListTemp.clear();
				} else {
					showToast("暂无常去影院信息");
				}
				dismissLoadingDialog(); // 关闭进度条
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				dismissLoadingDialog(); // 关闭进度条
			}
		});
	}

	/**
	 * 添加影院广告图片
	 */
	private void addAdvertise() {
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getAppAdvertise.htm";
		String areaNo = this.cityInfo.getAreaNo();
		String type = "7";
		String sign = actionName + areaNo + type + userName + key;
		sign = MD5.doit(sign.toLowerCase());
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("areaNo", areaNo);
		params.put("type", type);
		params.put("sign", sign);
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				AdvertiseNetResult netListResult = AbJsonUtil.fromJson(content,AdvertiseNetResult.class);
				// advertiseList is refilled here, and the image click handler reads its first
				// entry.
				advertiseList.clear();
				String msg = netListResult.getMsg();
				List<Advertise> advertiseTemp = netListResult.getData();
				if (msg.equals("成功")) {
					if (advertiseTemp != null && advertiseTemp.size() > 0) {
						advertiseList.addAll(advertiseTemp);
						if (advertiseTemp.get(0).getAdverImg() != null) {
							mAbImageLoader.display(cinemaAdvertise, URLConvert.urlFormat(advertiseTemp.get(0).getAdverImg()));
						}
					}
				} else {
					Log.d("影院广告", "未获取到广告图片");
				}
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		locationClient.stop();
		super.onDestroy();
	}
}
