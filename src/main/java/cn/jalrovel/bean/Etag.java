/*
 * Result of checking whether a coupon can be used: result, type and message strings, all
 * read-only.
 */
package cn.jalrovel.bean;

/**
 * 通券可用查询结果
 */
public class Etag {
	private String result;	//结果
	private String type;	//类型
	private String message;	//提示信息

	public String getResult() {
		return result;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
