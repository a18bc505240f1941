/*
 * Reply to the schedule-date request: msg holds the status text, data the dates.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.DateInfo;

/**
 * 接口返回：排期日期列表
 */
public class DateNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<DateInfo> data;

	public String getMsg() {
		return msg;
	}

	public List<DateInfo> getData() {
		return data;
	}
}
