/*
 * Describes a client release offered by the server: version code, whether the update is optional,
 * and the package's address and file name.
 */
package cn.jalrovel.bean;

/**
 * 安卓客户端版本信息
 */
public class Android {
	private String versionCode;	//版本号
	/**
	 * Only "0" makes the update optional; any other value forces it.
	 */
	private String isupdate;	//0：可选更新，其它：强制更新
	private String url;	//安装包地址
	private String name;	//安装包文件名

	public String getVersionCode() {
		return versionCode;
	}

	public String getIsupdate() {
		return isupdate;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}
}
