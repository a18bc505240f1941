/*
 * Reply to resending the ticket pickup code: msg holds the status text, data the result record.
 */
package cn.jalrovel.network;

import cn.jalrovel.bean.ReSentTicketPass;

/**
 * 接口返回：重发取票码结果
 */
public class ReSentTicketPassNetResult {
	private String msg;	//系统返回，"成功"表示成功
	private ReSentTicketPass data;

	public String getMsg() {
		return msg;
	}

	public ReSentTicketPass getData() {
		return data;
	}
}
