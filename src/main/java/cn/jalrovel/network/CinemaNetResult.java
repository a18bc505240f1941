/*
 * Reply to the cinema-list request: msg holds the status text, data the cinemas.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.CinemaInfo;

/**
 * 接口返回：影院列表
 */
public class CinemaNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<CinemaInfo> data;

	public String getMsg() {
		return msg;
	}

	public List<CinemaInfo> getData() {
		return data;
	}
}
