/*
 * Holds one promotional event for a film: its code, end time, target screening, cinema and film
 * names, image, introduction and lowest price. Every field is a String with a getter only.
 */
package cn.jalrovel.bean;

/**
 * 活动信息
 */
public class ActivityFilmInfo {
	private String eventCode;	//活动编号
	private String endTime;	//结束时间 yyyy-MM-dd HH:mm:ss
	/**
	 * Per the field note, 1 means going straight to seat selection.
	 */
	private String rangle;	//1：直接选座
	private String cinemaPlanId;	//场次编号
	private String cinemaNames;	//影院名称
	private String filmName;	//影片名称
	private String eventImg;	//活动图片
	private String introduction;	//活动介绍
	private String minPrice;	//最低价格

	public String getEventCode() {
		return eventCode;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getRangle() {
		return rangle;
	}

	public String getCinemaPlanId() {
		return cinemaPlanId;
	}

	public String getCinemaNames() {
		return cinemaNames;
	}

	public String getFilmName() {
		return filmName;
	}

	public String getEventImg() {
		return eventImg;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getMinPrice() {
		return minPrice;
	}
}
