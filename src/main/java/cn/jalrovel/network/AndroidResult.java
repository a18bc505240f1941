/*
 * Reply to the version query: status text plus the server's client build record.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.Android;

/**
 * 接口返回：客户端版本信息
 */
public class AndroidResult {
	private String msg;	//系统返回，"成功"表示成功
	private Android data;

	public String getMsg() {
		return msg;
	}

	public Android getData() {
		return data;
	}
}
