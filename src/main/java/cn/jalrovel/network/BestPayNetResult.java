/*
 * Reply to submission or payment-status queries: status text plus the payment record.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.BestPay;

/**
 * 接口返回：提交结果、订单支付状态
 */
public class BestPayNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private BestPay data;

	public String getMsg() {
		return msg;
	}

	public BestPay getData() {
		return data;
	}
}
