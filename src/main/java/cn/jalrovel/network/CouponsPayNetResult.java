/*
 * Reply to paying with coupons: msg holds the status text, data the payment result.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.CouponsPay;

/**
 * 接口返回：通券支付结果
 */
public class CouponsPayNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private CouponsPay data;

	public String getMsg() {
		return msg;
	}

	public CouponsPay getData() {
		return data;
	}
}
