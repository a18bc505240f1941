/*
 * Watches for SMS content changes. On each change it reads the newest inbox message and copies its
 * first standalone run of 4 to 6 digits into the given input field. The caller must register it
 * with a content resolver. The Handler passed in decides which thread onChange runs on, and
 * setText needs that to be the main thread.
 */
package cn.jalrovel.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信观察者：收到新短信时，把最新一条短信中的验证码（第一段4到6位数字）填入输入框
 */
public class SmsContext extends ContentObserver {

	/**
	 * The lookarounds forbid a digit right before or after the match. Example: "code 12345678" has
	 * no match, while "code 4821, ref 99" gives 4821.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Activity activity;
	private EditText editText;

	public SmsContext(Activity activity, Handler handler, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				Matcher matcher = CODE.matcher(body != null ? body : "");
				if (matcher.find()) {
					editText.setText(matcher.group());
				}
			}
		} catch (RuntimeException e) {
			// 没有短信（权限或内容提供者）时什么也不做
		} finally {
			// The cursor is closed on every path, including after a caught exception.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
