package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's map controller: it keeps the location layer switch, the map status and
 * the location data it is given, and has its MapView redraw its placeholder. No map is rendered.
 */
public class BaiduMap {
	private final MapView mapView;
	private boolean myLocationEnabled;
	private MapStatus mapStatus = new MapStatus.Builder().build();
	private MyLocationData locationData;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		mapView.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
		mapView.invalidate();
	}

	/** Moves at once: the stand-in has nothing to animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationData(MyLocationData data) {
		this.locationData = data;
		mapView.invalidate();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}
}
