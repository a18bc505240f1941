/*
 * How many coupons an order can use, with the server's message.
 */
package cn.jalrovel.bean;

/**
 * 订单可用通券数量
 */
public class CouponsCount {
	private int count;	//数量
	private String msg;	//提示信息

	public int getCount() {
		return count;
	}

	public String getMsg() {
		return msg;
	}
}
