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
	private String openDay;	//上映日期
	private String poster;	//海报
	private String description;	//简介
	private String highlight;	//看点
	private String showVersion;	//版本
	private String preview;	//预告片地址
	private String stagePhoto;	//剧照，多个逗号分隔

	public String getExtId() {
		return extId;
	}

	public void setExtId(String extId) {
		this.extId = extId;
	}

	public String getImdbid() {
		return imdbid;
	}

	public void setImdbid(String imdbid) {
		this.imdbid = imdbid;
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

	public void setShowNameEn(String showNameEn) {
		this.showNameEn = showNameEn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getLeadingRole() {
		return leadingRole;
	}

	public void setLeadingRole(String leadingRole) {
		this.leadingRole = leadingRole;
	}

	public String getDistributor() {
		return distributor;
	}

	public void setDistributor(String distributor) {
		this.distributor = distributor;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getOpenDay() {
		return openDay;
	}

	public void setOpenDay(String openDay) {
		this.openDay = openDay;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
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

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getStagePhoto() {
		return stagePhoto;
	}

	public void setStagePhoto(String stagePhoto) {
		this.stagePhoto = stagePhoto;
	}
}
