/*
 * Carries the outcome of a VIP sign-up: a result and message, the phone number and order number,
 * the granted level, start and expiry dates, and a state. All eight fields are strings set through
 * setters with no parsing.
 */
package cn.jalrovel.bean;

/**
 * 开通VIP
 *
 *
 */
public class OpenVip {
	private String result;
	private String msg;
	private String phoneNum;
	private String cstorderNo;
	private String buslevel;
	/**
	 * expiredate and effectiveDate stay unparsed strings, so any date comparison needs them parsed
	 * first.
	 */
	private String expiredate;
	private String effectiveDate;
	private String state;
	public String getEffectiveDate() {
		return effectiveDate;
	}
	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getCstorderNo() {
		return cstorderNo;
	}
	public void setCstorderNo(String cstorderNo) {
		this.cstorderNo = cstorderNo;
	}
	public String getBuslevel() {
		return buslevel;
	}
	public void setBuslevel(String buslevel) {
		this.buslevel = buslevel;
	}
	public String getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

}
