/*
 * Reply to the seat-list request: msg holds the status text, data the seats.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.SeatInfo;

/**
 * 接口返回：座位列表
 */
public class SeatNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<SeatInfo> data;

	public String getMsg() {
		return msg;
	}

	public List<SeatInfo> getData() {
		return data;
	}
}
