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

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getPayNo() {
		return payNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
