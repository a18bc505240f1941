/*
 * Reply to the coupon-list request: msg holds the status text, data the vouchers.
 */
package cn.jalrovel.network;

import java.util.List;
import cn.jalrovel.bean.Voucher;

/**
 * 接口返回：通券列表
 */
public class VoucherResult {
	private String msg;	//系统返回，"成功"表示成功
	private List<Voucher> data;

	public String getMsg() {
		return msg;
	}

	public List<Voucher> getData() {
		return data;
	}
}
