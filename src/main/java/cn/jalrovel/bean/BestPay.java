/*
 * Carries a single result string for a submission or a payment status check.
 */
package cn.jalrovel.bean;

/**
 * 提交结果、支付状态
 */
public class BestPay {
	private String result;	//结果

	public String getResult() {
		return result;
	}
}
