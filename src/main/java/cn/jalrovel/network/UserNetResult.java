/*
 * Reply to user requests: status text plus the user's UserInfo record.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.UserInfo;

/**
 * 接口返回：用户信息
 */
public class UserNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private UserInfo data;

	public String getMsg() {
		return msg;
	}

	public UserInfo getData() {
		return data;
	}
}
