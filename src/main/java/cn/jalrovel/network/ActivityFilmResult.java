/*
 * Reply to the event-list request: msg holds the server status text, data the events.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.ActivityFilmInfo;

/**
 * 接口返回：活动列表
 */
public class ActivityFilmResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<ActivityFilmInfo> data;

	public String getMsg() {
		return msg;
	}

	public List<ActivityFilmInfo> getData() {
		return data;
	}
}
