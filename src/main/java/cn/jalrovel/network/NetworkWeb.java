/*
 * Sends each API call as a UTF-8 form POST to the server's "app" path and returns the reply body
 * through an AbHttpListener. post starts a new thread for every call, and doPost builds the body
 * from the request's URL parameters and reads the whole reply. The outcome is posted to the main
 * looper, so both callbacks run on the UI thread. A non-200 status or any exception becomes
 * onFailure with a fixed message; otherwise onSuccess receives the raw text for the caller to
 * parse.
 */
package cn.jalrovel.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import cn.jalrovel.common.URLConvert;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;

/**
 * 与服务器通信：表单POST到服务器的app接口，后台线程请求，结果在主线程回调
 */
public class NetworkWeb {

	//签名密钥，不发送
	public static final String KEY = "jalrovel-sign-key";
	//接口用户名，作为userName参数发送
	public static final String USERNAME = "android";

	/**
	 * The context is not used; each call returns a new instance that holds no state.
	 */
	public static NetworkWeb newInstance(Context context) {
		return new NetworkWeb();
	}

	/**
	 * 发送请求，成功回调onSuccess(返回内容)，失败回调onFailure(失败信息)
	 */
	public void post(final AbRequestParams params, final AbHttpListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String content = null;
				// error stays null on success, and that is how the main-thread runnable chooses
				// onSuccess.
				String error = null;
				try {
					content = doPost(params);
				} catch (Exception e) {
					e.printStackTrace();
					error = "网络连接失败";
				}
				final String result = content;
				final String message = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (message == null) {
							listener.onSuccess(result);
						} else {
							listener.onFailure(message);
						}
					}
				});
			}
		}.start();
	}

	private String doPost(AbRequestParams params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
			// Example: {a: "1 2", b: null} becomes a=1+2&b=. URLEncoder turns spaces into +, and
			// null values are sent as empty strings.
			if (body.length() > 0) {
				body.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");

		// The endpoint is serverAddress + "app" through URLConvert, so AppData must have set the
		// address first.
		HttpURLConnection conn = (HttpURLConnection) new URL(URLConvert.urlFormat("app")).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			// Throwing here sends a non-200 reply to post's catch, which reports the generic
			// network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
