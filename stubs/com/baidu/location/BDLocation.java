package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix: latitude, longitude (degrees) and radius (accuracy, metres),
 * taken by LocationClient from the platform's LocationManager.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;

	public BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
