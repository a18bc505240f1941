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

	public void setCount(int count) {
		this.count = count;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
