/*
 * Reply to the coupon-count query: status text plus the count record for an order.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.CouponsCount;

/**
 * 接口返回：订单可用通券数量
 */
public class CouponsCountNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private CouponsCount data;

	public String getMsg() {
		return msg;
	}

	public CouponsCount getData() {
		return data;
	}
}
