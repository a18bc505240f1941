/*
 * Pairs a show date value with its display name; both are plain strings set through setters, with
 * no parsing.
 */
package cn.jalrovel.bean;

/**
 * 日期信息
 */
public class DateInfo {
	private String featureDate;
	private String featureDateName;
	public String getFeatureDate() {
		return featureDate;
	}
	public void setFeatureDate(String featureDate) {
		this.featureDate = featureDate;
	}
	public String getFeatureDateName() {
		return featureDateName;
	}
	public void setFeatureDateName(String featureDateName) {
		this.featureDateName = featureDateName;
	}
	
}
