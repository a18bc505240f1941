package cn.jalrovel.bean;

/**
 * 活动信息
 */
public class ActivityFilmInfo {
	private String eventCode;	//活动编号
	private String endTime;	//结束时间 yyyy-MM-dd HH:mm:ss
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

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRangle() {
		return rangle;
	}

	public void setRangle(String rangle) {
		this.rangle = rangle;
	}

	public String getCinemaPlanId() {
		return cinemaPlanId;
	}

	public void setCinemaPlanId(String cinemaPlanId) {
		this.cinemaPlanId = cinemaPlanId;
	}

	public String getCinemaNames() {
		return cinemaNames;
	}

	public void setCinemaNames(String cinemaNames) {
		this.cinemaNames = cinemaNames;
	}

	public String getFilmName() {
		return filmName;
	}

	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}

	public String getEventImg() {
		return eventImg;
	}

	public void setEventImg(String eventImg) {
		this.eventImg = eventImg;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}
}
