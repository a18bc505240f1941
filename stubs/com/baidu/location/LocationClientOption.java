package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options. LocationClient uses the scan span (ms between reports;
 * under 1000, one report only); the others are kept as given.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private String prodName;
	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private LocationMode locationMode;

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}
