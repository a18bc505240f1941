/*
 * Reply to the showing-list request: msg holds the status text, data the IhciInfo entries.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.IhciInfo;

/**
 * 接口返回：场次列表
 */
public class IhciNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<IhciInfo> data;

	public String getMsg() {
		return msg;
	}

	public List<IhciInfo> getData() {
		return data;
	}
}
