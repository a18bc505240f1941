/*
 * Reply to the user-event request: status text plus the UserEvent record.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.UserEvent;

/**
 * 接口返回：用户活动信息
 */
public class UserEventNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private UserEvent data;

	public String getMsg() {
		return msg;
	}

	public UserEvent getData() {
		return data;
	}
}
