/*
 * Reply to the city-list request: msg holds the status text, data the cities.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.CityInfo;

/**
 * 接口返回：城市列表
 */
public class CityNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<CityInfo> data;

	public String getMsg() {
		return msg;
	}

	public List<CityInfo> getData() {
		return data;
	}
}
