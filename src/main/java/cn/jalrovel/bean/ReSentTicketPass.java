/*
 * Result of asking to resend the ticket pickup code: a result string and a message.
 */
package cn.jalrovel.bean;

/**
 * 重发取票码结果
 */
public class ReSentTicketPass {
	private String result;	//结果
	private String msg;	//提示信息

	public String getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
