/*
 * Turns server-relative paths into full addresses by prefixing the address AppData sets at
 * startup; absolute http or https URLs and null pass through unchanged.
 */
package cn.jalrovel.common;

/**
 * 服务器返回的路径转为完整地址
 */
public class URLConvert {

	//服务器地址，AppData启动时从R.string.server_address设置
	private static String serverAddress;

	public static void setServerAddress(String address) {
		serverAddress = address;
	}

	/**
	 * 服务器路径加上服务器地址；完整地址原样返回，null返回null
	 */
	public static String urlFormat(String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// Drops one leading slash, e.g. "/files/a.png" becomes serverAddress + "files/a.png". No
		// separator is added, so the configured address must end with one.
		if (url.startsWith("/")) {
			url = url.substring(1);
		}
		return serverAddress + url;
	}
}
