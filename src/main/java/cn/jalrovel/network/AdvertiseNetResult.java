/*
 * Reply to the advertisement request: msg holds the status text, data the adverts.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.Advertise;

/**
 * 接口返回：广告列表
 */
public class AdvertiseNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<Advertise> data;

	public String getMsg() {
		return msg;
	}

	public List<Advertise> getData() {
		return data;
	}
}
