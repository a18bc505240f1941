/*
 * Reply to VIP purchase: status text plus the purchase record.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.OpenVip;

/**
 * 接口返回：开通会员
 */
public class OpenVipNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private OpenVip data;

	public String getMsg() {
		return msg;
	}

	public OpenVip getData() {
		return data;
	}
}
