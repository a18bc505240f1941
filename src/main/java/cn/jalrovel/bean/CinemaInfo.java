/*
 * Holds one cinema's details from the server plus two client-computed distance fields. distance is
 * the display text and distanceVal the metres used for sorting; both, and a replacement name, are
 * set by the client.
 */
package cn.jalrovel.bean;

/**
 * 影院信息
 */
public class CinemaInfo {
	private String extId;	//影院编号
	private String cinemaName;	//影院名称
	private String address;	//地址
	private String description;	//简介
	private String busLine;	//公交线路
	private String posDesc;	//取票位置图片
	private String longitude;	//经度
	private String latitude;	//纬度
	private String distance;	//距离，客户端计算后显示
	/**
	 * NaN until a distance is computed. With Double.compare, NaN ranks above every number, which
	 * puts such cinemas last in ascending order.
	 */
	private double distanceVal = Double.NaN;	//距离（米），客户端计算后排序；无坐标时为 NaN，排在最后

	public String getExtId() {
		return extId;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getBusLine() {
		return busLine;
	}

	public String getPosDesc() {
		return posDesc;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getDistanceVal() {
		return distanceVal;
	}

	public void setDistanceVal(double distanceVal) {
		this.distanceVal = distanceVal;
	}
}
