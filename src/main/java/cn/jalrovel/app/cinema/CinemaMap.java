/*
 * Shows a map centred at zoom 16 on the cinema's position, marked with a balloon. The position
 * comes from CPO.cinemaMap's "postion" entry as "lat,lon". Any failure while setting up the map or
 * parsing is caught, which leaves the map without a centre or marker.
 */
package cn.jalrovel.app.cinema;

import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseMapActivity;
import cn.jalrovel.app.base.GeoItemizedOverlay;
import cn.jalrovel.tools.CPO;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.MapController;
import com.autonavi.mapapi.MapView;
import com.autonavi.mapapi.OverlayItem;

import java.util.Locale;

public class CinemaMap extends BaseMapActivity {
	MapController mapCtrl;
	private MapView sgMapView;
	GeoPoint point;
	Geocoder geoCoder;
	GeoItemizedOverlay itemizedOverlay;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cinema_map);
		findViewById(R.id.current_views).setVisibility(View.GONE);
		CPO.activityList.add(this);
		this.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		super.initBottomMenu();
		
		((TextView) findViewById(R.id.titleName)).setText("影院地图");
		((TextView) findViewById(R.id.title_city)).setText(CPO.cityName);
		try {
			geoCoder = new Geocoder(this, Locale.CHINA);

			sgMapView = (MapView) findViewById(R.id.sgmapview);
			sgMapView.setEnabled(true);
			sgMapView.setClickable(true);

			sgMapView.setBuiltInZoomControls(true);
			mapCtrl = sgMapView.getController();
			mapCtrl.setZoom(16);
			// For example, "39.9,116.4" gives lat 39.9 and lon 116.4, hence a GeoPoint of
			// (39900000, 116400000) in micro-degrees; the int cast truncates any further decimals.
			// A value without a comma throws, and the catch skips the centring and the marker.
			Double lat = Double.parseDouble(CPO.cinemaMap.get("postion").toString().split(",")[0]);
			Double lon = Double.parseDouble(CPO.cinemaMap.get("postion").toString().split(",")[1]);
			point = new GeoPoint((int) (lat * 1E6),
					(int) (lon * 1E6));
			mapCtrl.setCenter(point);
			this.addOverlay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses point and sgMapView set in onCreate, so it must run after both are assigned; it adds a
	 * single item with empty title and snippet.
	 */
	public void addOverlay(){
		Drawable marker = getResources().getDrawable(R.drawable.balloon);
		
		itemizedOverlay = new GeoItemizedOverlay(marker);
		OverlayItem oItem = new OverlayItem(point, "", "");
		itemizedOverlay.addOverlay(oItem);
		sgMapView.getOverlays().add(itemizedOverlay);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}
	//返回键关闭地图页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}
}
