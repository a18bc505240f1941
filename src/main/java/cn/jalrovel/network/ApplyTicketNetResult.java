/*
 * Reply to seat locking: msg holds the status text, data the ticket order details.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.ApplyTicket;

/**
 * 接口返回：锁座下单结果
 */
public class ApplyTicketNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private ApplyTicket data;

	public String getMsg() {
		return msg;
	}

	public ApplyTicket getData() {
		return data;
	}
}
