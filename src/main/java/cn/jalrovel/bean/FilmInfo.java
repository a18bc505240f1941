/*
 * Holds one film's details as strings from the server: names, type, language, rating, people,
 * release data, poster, texts and media addresses. Only showName and showVersion have setters, so
 * they are the only fields code can change after the object is built.
 */
package cn.jalrovel.bean;

/**
 * 影片信息
 */
public class FilmInfo {
	private String extId;	//影片编号
	private String imdbid;
	private String showName;	//影片名称
	private String showNameEn;	//英文名称
	private String type;	//类型
	private String language;	//语言
	private String remark;	//评分
	private String director;	//导演
	private String leadingRole;	//主演
	private String distributor;	//发行商
	private String country;	//国家
	private String duration;	//片长
	/**
	 * Kept as text; no date parsing happens in this class.
	 */
	private String openDay;	//上映日期
	private String poster;	//海报
	private String description;	//简介
	private String highlight;	//看点
	private String showVersion;	//版本
	private String preview;	//预告片地址
	/**
	 * Several photo addresses share this one field, separated by commas, so callers split it
	 * before use.
	 */
	private String stagePhoto;	//剧照，多个逗号分隔

	public String getExtId() {
		return extId;
	}

	public String getImdbid() {
		return imdbid;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getShowNameEn() {
		return showNameEn;
	}

	public String getType() {
		return type;
	}

	public String getLanguage() {
		return language;
	}

	public String getRemark() {
		return remark;
	}

	public String getDirector() {
		return director;
	}

	public String getLeadingRole() {
		return leadingRole;
	}

	public String getDistributor() {
		return distributor;
	}

	public String getCountry() {
		return country;
	}

	public String getDuration() {
		return duration;
	}

	public String getOpenDay() {
		return openDay;
	}

	public String getPoster() {
		return poster;
	}

	public String getDescription() {
		return description;
	}

	public String getHighlight() {
		return highlight;
	}

	public String getShowVersion() {
		return showVersion;
	}

	public void setShowVersion(String showVersion) {
		this.showVersion = showVersion;
	}

	public String getPreview() {
		return preview;
	}

	public String getStagePhoto() {
		return stagePhoto;
	}
}
