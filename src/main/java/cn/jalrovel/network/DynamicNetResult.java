/*
 * Reply to the verification-code request; it carries only the status text msg.
 */
package cn.jalrovel.network;

/**
 * 接口返回：获取手机验证码，只用到系统返回信息
 */
public class DynamicNetResult {
	private String msg;	//系统返回，"成功"表示成功

	public String getMsg() {
		return msg;
	}
}
