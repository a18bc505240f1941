/*
 * Reply to the coupon-usability check: status text plus the Etag record.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.Etag;

/**
 * 接口返回：通券是否可用
 */
public class QueryEtagUsableResult {
	private String msg;	//系统返回，"成功"表示成功
	private Etag data;

	public String getMsg() {
		return msg;
	}

	public Etag getData() {
		return data;
	}
}
