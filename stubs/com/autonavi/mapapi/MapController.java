package com.autonavi.mapapi;

/**
 * Stand-in for the AutoNavi map SDK's map controller: keeps the zoom level and the centre it is given
 * and has its MapView redraw its placeholder.
 */
public class MapController {
	private final MapView mapView;
	private int zoom;
	private GeoPoint center;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		mapView.invalidate();
	}

	GeoPoint getCenter() {
		return center;
	}
}
