/*
 * An advertisement's image and link, both read-only strings.
 */
package cn.jalrovel.bean;

/**
 * 广告
 */
public class Advertise {
	private String adverImg;	//广告图片
	private String advertiseURL;	//广告链接

	public String getAdverImg() {
		return adverImg;
	}

	public String getAdvertiseURL() {
		return advertiseURL;
	}
}
