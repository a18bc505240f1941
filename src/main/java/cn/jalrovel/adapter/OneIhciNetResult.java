/*
 * A holder for a response's status message and one IhciInfo, with getters only and no setters.
 */
package cn.jalrovel.adapter;

import cn.jalrovel.bean.IhciInfo;

/**
 * 接口返回：单个场次
 */
public class OneIhciNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private IhciInfo data;

	public String getMsg() {
		return msg;
	}

	public IhciInfo getData() {
		return data;
	}
}
