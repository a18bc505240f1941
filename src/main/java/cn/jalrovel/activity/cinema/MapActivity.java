/*
 * Shows a Baidu map centred on the cinema held in AppData and returns to the caller when the back
 * button is pressed. bindWidget sets up the map and a location client that reports every 10
 * seconds. Each report goes to MyLocationListenner, which draws the location marker at the
 * cinema's stored coordinates, uses the device fix only for its accuracy circle, and moves the
 * camera there once. process reads the mapType, crrDate and crrDateName extras that decide what
 * the back button hands back, and onDestroy nulls mMapView so that late callbacks are ignored.
 */
package cn.jalrovel.activity.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.IhciActivity;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.common.AppData;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

/**
 * 定位界面
 */
public class MapActivity extends BaseActivity {
    private BaiduMap mBaiduMap;
    // 影院名称
    private TextView cinemaNameView;
    // 地图
    private MapView mMapView;
    private CinemaInfo cinemaInfo;
    private AppData appdata;
    /**
     * Description: 返回
     */
    private ImageButton mapBackView;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Cleared after the first handled report, so the camera pans to the cinema once and later
     * reports only refresh the marker.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Any value other than "film" makes the back button return a result with no data; process
     * replaces it with the mapType extra when that extra is present.
     */
    private String mapType = "cinema";
    /**
     * Date values received as extras and passed back unchanged when mapType is "film"; they stay
     * null if the extras omit them.
     */
    private String crrDate;
    private String crrDateName;

    @Override
    public void bindWidget() {
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        // 注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.cinema_map);
        findViewById(R.id.old_views).setVisibility(View.GONE);
        AppData appData = ((AppData) getApplication());
        // This must already be set in AppData, because its name is read below for the location
        // option and its coordinates are read on every callback.
        cinemaInfo = appData.getCinemaInfo();
        mapBackView = (ImageButton) findViewById(R.id.mapBack);
        cinemaNameView = (TextView) findViewById(R.id.cinemaName);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 设置缩放级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17f).build()));
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setProdName(cinemaInfo.getCinemaName());
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(10000);//设置发起定位请求的间隔时间为10000ms
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void bindWidgetEevent() {
        mapBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With "film" the caller gets both date extras back; otherwise the result carries
            	// no data. The target class in each Intent is not started, since setResult only
            	// delivers the Intent to the activity that started this one.
            	if(mapType.equals("film")){
            		Intent intent = new Intent(MapActivity.this,IhciActivity.class);
					intent.putExtra("showTime", crrDate);
					intent.putExtra("showTimeName", crrDateName);
            		setResult(RESULT_OK, intent);
    				finish();
    				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            	}else{
            		Intent intent = new Intent(MapActivity.this,CinemaDetailActivity.class);
            		setResult(RESULT_OK, intent);
    				finish();
    				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            	}
            }
        });
    }

    @Override
    public void process() {
        // 名称
        cinemaNameView.setText(cinemaInfo.getCinemaName());
        // Without any extras, all three fields keep their initial values.
        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The two-argument getString keeps the "cinema" default when mapType is absent, while
			// crrDate and crrDateName become null.
			mapType = extras.getString("mapType", mapType);
			crrDate = extras.getString("crrDate");
			crrDateName = extras.getString("crrDateName");
		}
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // mMapView is nulled after its own teardown, so a listener callback that arrives later
        // returns early instead of touching a destroyed view.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
        	try{
        		// Coordinates are parsed before the null check, so a missing or unparseable cinema
        		// coordinate ends in the catch even when location is null.
        		double mLon = Double.parseDouble(cinemaInfo.getLongitude());
    			double mLat = Double.parseDouble(cinemaInfo.getLatitude());
    			// map view 销毁后不在处理新接收的位
    			if (location == null || mMapView == null)
    				return;
    			// The marker uses the cinema's coordinates, not the device position; only the
    			// fix's radius is taken, and the heading is fixed at 100.
    			MyLocationData locData = new MyLocationData.Builder()
    					.accuracy(location.getRadius())
    					// 此处设置开发者获取到的方向信息，顺时针0-360
    					.direction(100).latitude(mLat).longitude(mLon).build();
    			mBaiduMap.setMyLocationData(locData);
    			// Example: the first report, with coordinate strings "39.9" and "116.4", animates
    			// the camera to that point and clears the flag; reports every 10 s after that only
    			// redraw the marker.
    			if (isFirstLoc) {
    				isFirstLoc = false;
    				LatLng ll = new LatLng(mLat, mLon);
    				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
    				mBaiduMap.animateMapStatus(u);
    			}
        	}catch(Exception e){
        		// Any exception lands here, including a NumberFormatException from the coordinate
        		// strings, and is only logged, so the map keeps its previous state.
        		Log.i("错误", "系统提供经纬度错误");
        		e.printStackTrace();
        	}
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
