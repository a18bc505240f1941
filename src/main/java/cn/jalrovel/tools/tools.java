/*
 * Wraps each server call as a synchronous form POST to the "tools" address and parses the JSON
 * reply. Every public call goes through post, which builds the body, sends it, reads the whole
 * reply as UTF-8 text and returns it; the callers then turn that text into a JSONObject or
 * JSONArray. A few calls store their result in shared CPO fields and report failure with false or
 * a fallback value instead of throwing. The rest pass exceptions on to their callers. Each call
 * blocks the calling thread until the reply arrives or a timeout fires.
 */
package cn.jalrovel.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import cn.jalrovel.common.URLConvert;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公用方法：提示框和服务器接口。接口都是同步的表单POST(UTF-8)，发往服务器的tools，
 * 参数为 method=方法名 加各自的参数，返回JSON文本。
 */
public class tools {

	// 提示框
	public static void showMess(Context context, String message) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// 清除海报缓存
	public static void clearBitMap() {
		// The poster map is emptied in place rather than replaced, so any code holding a reference
		// to the same map sees it empty.
		CPO.filmBitMap.clear();
	}

	/**
	 * 发送请求，params为 参数名,参数值,... ；null值按空串发送
	 */
	private static String post(String method, String... params) throws Exception {
		// Params are read as name/value pairs, so the array length must be even; an odd count
		// makes params[i + 1] run past the end. Only values are URL-encoded. Example:
		// post("login", "mobile", "138", "password", "a b") builds
		// "method=login&mobile=138&password=a+b".
		StringBuilder body = new StringBuilder("method=" + method);
		for (int i = 0; i < params.length; i += 2) {
			body.append('&').append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(URLConvert.urlFormat("tools")).openConnection();
		// Allows up to 8 s to connect and 20 s for each read; either timeout reaches the caller as
		// an exception.
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		// setDoOutput(true) is what allows getOutputStream below to carry the request body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Writing the body and closing the stream sends the request. getInputStream then waits for
		// the reply and throws on HTTP error statuses, so only a successful response comes back as
		// text.
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		// The whole reply is collected first and decoded as UTF-8 only once all bytes are in.
		// Decoding each 1 KB chunk on its own could split a multi-byte Chinese character.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			data.write(buf, 0, len);
		}
		in.close();
		conn.disconnect();
		return new String(data.toByteArray(), "UTF-8");
	}

	// 当前城市的热映影片
	public static boolean getHotFilmInfo() {
		try {
			// CPO.jsonHotFilms is replaced only when the reply parses as a JSON array. On any
			// failure the previous list stays and false is returned. The city sent is
			// CPO.cityCode.
			CPO.jsonHotFilms = new JSONArray(post("getHotFilmInfo", "cityCode", CPO.cityCode));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 城市列表
	public static boolean getAreaInfo() {
		try {
			// All names are extracted before either shared field is assigned. A reply with a
			// missing "cityname" therefore leaves both CPO.jsonCitys and CPO.citys as they were,
			// and the two never disagree in length.
			JSONArray citys = new JSONArray(post("getAreaInfo"));
			String[] names = new String[citys.length()];
			for (int i = 0; i < citys.length(); i++) {
				names[i] = citys.getJSONObject(i).getString("cityname");
			}
			CPO.jsonCitys = citys;
			CPO.citys = names;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 版本信息 {version, updateflag, size, downurl}，失败返回"-1"
	public static String getAppVersion() {
		try {
			// The reply is returned as raw text for the caller to parse.
			return post("getAppVersion");
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}
	}

	// 本机号码和城市
	public static void getMobileInfo() {
		try {
			CPO.IMSIINFO = new JSONObject(post("getMobileInfo", "imsi", CPO.imis));
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, a stub with empty "mobileno" and "cityname" replaces any earlier value,
			// so readers can look up both keys without a missing-key error.
			CPO.IMSIINFO = new JSONObject();
			try {
				// put declares JSONException, hence the inner try; it throws only for a null key
				// or a non-finite number, and neither occurs here.
				CPO.IMSIINFO.put("mobileno", "").put("cityname", "");
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * From here on, network failures, HTTP error statuses and unparsable replies all reach the
	 * caller as exceptions. Null arguments are sent as empty values.
	 */
	public static JSONObject statistics(String type, String detail) throws Exception {
		return new JSONObject(post("statistics", "type", type, "detail", detail));
	}

	public static JSONObject feedback(String userId, String type, String content) throws Exception {
		return new JSONObject(post("feedback", "userId", userId, "type", type, "content", content));
	}

	// 登录，成功时返回 person 和 amount
	public static JSONObject login(String mobile, String password) throws Exception {
		return new JSONObject(post("login", "mobile", mobile, "password", password));
	}

	public static JSONObject modifyPassword(String userId, String oldPassword, String newPassword) throws Exception {
		return new JSONObject(post("modifyPassword", "userId", userId, "oldPassword", oldPassword,
				"newPassword", newPassword));
	}

	public static JSONObject modifyUserInfo(String userId, String gender, String birthday, String cityNo,
			String address, String email) throws Exception {
		return new JSONObject(post("modifyUserInfo", "userId", userId, "gender", gender, "birthday", birthday,
				"cityNo", cityNo, "address", address, "email", email));
	}

	public static JSONObject resendOrder(String userId, String orderno) throws Exception {
		return new JSONObject(post("resendOrder", "userId", userId, "orderno", orderno));
	}

	public static JSONObject sendVerify(String mobile) throws Exception {
		return new JSONObject(post("sendVerify", "mobile", mobile));
	}

	// 找回密码，新密码为验证码
	public static JSONObject resetPassword(String mobile, String verifyid, String code) throws Exception {
		return new JSONObject(post("resetPassword", "mobile", mobile, "verifyid", verifyid, "code", code,
				"password", ""));
	}

	public static JSONArray getOrderList(String userId, String page, String state) throws Exception {
		// Page size is not a parameter here. It comes from CPO.orderPageSize, which the action
		// list and both comment lists also use.
		return new JSONArray(post("getOrderList", "userId", userId, "page", page,
				"pageSize", String.valueOf(CPO.orderPageSize), "state", state));
	}

	public static JSONObject getPointInfo(String userId) throws Exception {
		return new JSONObject(post("getPointInfo", "userId", userId));
	}

	public static JSONArray getActionList(String cityCode, String page) throws Exception {
		return new JSONArray(post("getActionList", "cityCode", cityCode, "page", page,
				"pageSize", String.valueOf(CPO.orderPageSize)));
	}

	public static JSONObject getActionInfo(String activityid) throws Exception {
		return new JSONObject(post("getActionInfo", "activityid", activityid));
	}

	public static JSONObject getFilmInfo(String filmno) throws Exception {
		return new JSONObject(post("getFilmInfo", "filmno", filmno));
	}

	public static JSONArray getCinemaList() throws Exception {
		return new JSONArray(post("getCinemaList", "cityCode", CPO.cityCode));
	}

	public static JSONArray getFilmCinemaList(String filmno, String date) throws Exception {
		return new JSONArray(post("getFilmCinemaList", "cityCode", CPO.cityCode, "filmno", filmno, "date", date));
	}

	public static JSONObject getCinemaInfo(String cinemno) throws Exception {
		return new JSONObject(post("getCinemaInfo", "cinemno", cinemno));
	}

	public static JSONArray getCinemaCommentList(String cinemno, String page) throws Exception {
		return new JSONArray(post("getCinemaCommentList", "cinemno", cinemno, "page", page,
				"pageSize", String.valueOf(CPO.orderPageSize)));
	}

	public static JSONArray postCinemaComment(String userId, String cinemno, String content, String anonymous)
			throws Exception {
		return new JSONArray(post("postCinemaComment", "userId", userId, "cinemno", cinemno, "content", content,
				"anonymous", anonymous));
	}

	public static JSONArray getCinemaFilmList(String cinemno, String date) throws Exception {
		return new JSONArray(post("getCinemaFilmList", "cinemno", cinemno, "date", date));
	}

	public static JSONArray getFilmList(String type) throws Exception {
		return new JSONArray(post("getFilmList", "cityCode", CPO.cityCode, "type", type));
	}

	public static JSONArray getFilmCommentList(String filmno, String page) throws Exception {
		return new JSONArray(post("getFilmCommentList", "filmno", filmno, "page", page,
				"pageSize", String.valueOf(CPO.orderPageSize)));
	}

	public static JSONArray postFilmComment(String userId, String filmno, String content, String level)
			throws Exception {
		return new JSONArray(post("postFilmComment", "userId", userId, "filmno", filmno, "content", content,
				"level", level));
	}

	public static JSONArray getFilmFeatureList(String cinemno, String filmno, String date) throws Exception {
		return new JSONArray(post("getFilmFeatureList", "cinemno", cinemno, "filmno", filmno, "date", date));
	}

	public static JSONObject getSeatInfo(String featureappno) throws Exception {
		return new JSONObject(post("getSeatInfo", "featureappno", featureappno));
	}

	// 订单流水号
	public static String getOrderSerialNum(String userId) throws Exception {
		// getString throws if the reply has no "serialnum", so a missing serial number surfaces as
		// an exception rather than null.
		return new JSONObject(post("getOrderSerialNum", "userId", userId)).getString("serialnum");
	}

	// 支付，用户为当前登录用户
	public static JSONObject seatPay(JSONArray seats, String featureappno, String payType, String mobileno,
			String cardNo, String password, String cityNo, String loginTypeNo, String serialNum, String verifyid,
			String verifycode) throws Exception {
		// The user id comes from CPO.person, so a person object with an "id" must be set before
		// paying. The seats array is sent as its JSON text.
		return new JSONObject(post("seatPay", "userId", CPO.person.getString("id"), "seats", seats.toString(),
				"featureappno", featureappno, "payType", payType, "mobileno", mobileno, "cardNo", cardNo,
				"password", password, "cityNo", cityNo, "loginTypeNo", loginTypeNo, "serialNum", serialNum,
				"verifyid", verifyid, "verifycode", verifycode));
	}

	// 订单状态，"0000"为支付成功
	public static String getOrderState(String userId, String serialNum) throws Exception {
		// Only "resultcode" is returned and the rest of the reply is dropped; a reply without that
		// key throws.
		return new JSONObject(post("getOrderState", "userId", userId, "serialNum", serialNum))
				.getString("resultcode");
	}

	public static JSONObject getUserAmount(String userId) throws Exception {
		return new JSONObject(post("getUserAmount", "userId", userId));
	}
}
