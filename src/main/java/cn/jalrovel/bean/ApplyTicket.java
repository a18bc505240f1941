/*
 * Result of locking seats and placing an order: order number, payment number and the server's
 * message, all read-only.
 */
package cn.jalrovel.bean;

/**
 * 锁座下单结果
 */
public class ApplyTicket {
	private String sid;	//订单号
	private String payNo;	//支付单号
	private String msg;	//系统返回

	public String getSid() {
		return sid;
	}

	public String getPayNo() {
		return payNo;
	}

	public String getMsg() {
		return msg;
	}
}
