/*
 * Logs a user in with mobile number and password on a background thread, then opens the screen
 * named by CPO.toClassName, passing on this screen's extras. send rejects empty input, shows a
 * non-cancelable progress dialog and calls tools.login; on result code 0000 it stores person and
 * amount in CPO, sets the login flag, saves the credentials in the userInfo preferences and posts
 * message 2, otherwise message 1 with the server's or a fixed failure text. initDataHandler
 * handles those messages on the main thread. With autoLogin set, onCreate sends the saved
 * credentials at once.
 */
package cn.jalrovel.app.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.app.index;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import org.json.JSONObject;

/**
 * 登录：手机号码和密码登录，成功后打开 CPO.toClassName，并带上本页收到的参数。
 * 设置了自动登录(userInfo的autoLogin)时，用保存的帐号直接登录。
 */
public class login extends BaseActivity {
	EditText mobile;
	EditText password;
	SharedPreferences user;
	/**
	 * Written by the worker thread and read by the handler, so it is set before sendMessage posts
	 * the message.
	 */
	private String messageString;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.initBottomMenu();
		CPO.activityList.add(this);

		((TextView) findViewById(R.id.titleName)).setText("登录");
		((TextView) findViewById(R.id.title_city)).setText(CPO.cityName);

		user = getSharedPreferences("userInfo", 0);
		mobile = (EditText) findViewById(R.id.login_mobile);
		password = (EditText) findViewById(R.id.login_password);
		// Prefills the last saved mobile number, or an empty field if none was saved.
		mobile.setText(user.getString("mobile", ""));

		findViewById(R.id.login_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(mobile.getText().toString(), password.getText().toString());
			}
		});
		// 找回密码
		findViewById(R.id.login_retPassword).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// intent is not declared here, so it comes from BaseActivity and is the same
				// object reused for other navigation.
				intent.setClass(login.this, RetPassword.class);
				startActivity(intent);
			}
		});
		// 自动登录
		if (user.getBoolean("autoLogin", false)) {
			send(user.getString("mobile", ""), user.getString("password", ""));
		}
	}

	// 登录
	public void send(final String mobileNo, final String pass) {
		// Empty fields are rejected before any dialog or thread is started.
		if ("".equals(mobileNo) || "".equals(pass)) {
			tools.showMess(this, "手机号码、密码都不能为空");
			return;
		}
		myProgress = new ProgressDialog(this);
		myProgress.setTitle(getString(R.string.wait));
		myProgress.setMessage("正在登录.");
		myProgress.setCancelable(false);
		myProgress.show();

		new Thread() {
			public void run() {
				// Starts as 1 (failure) and becomes 2 only after a 0000 result, so any exception
				// or other code ends in the failure message.
				Message msg = initDataHandler.obtainMessage();
				msg.what = 1;
				try {
					JSONObject obj = tools.login(mobileNo, pass);
					// If resultmsg is missing, getString throws and the catch sets the fixed 登录失败
					// text.
					messageString = obj.getString("resultmsg");
					if ("0000".equals(obj.getString("resultcode"))) {
						CPO.person = obj.getJSONObject("person");
						CPO.amount = obj.getString("amount");
						CPO.loginFlag = true;
						// 保存帐号，供自动登录
						user.edit().putString("mobile", mobileNo).putString("password", pass).commit();
						msg.what = 2;
					}
				} catch (Exception e) {
					messageString = "登录失败";
					e.printStackTrace();
				}
				myProgress.dismiss();
				initDataHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 1 显示失败信息；2 打开登录前要去的页面，并关闭登录页
	 */
	private Handler initDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tools.showMess(login.this, messageString);
				break;
			case 2:
				try {
					Intent next = new Intent(login.this, Class.forName(CPO.toClassName));
					// Copies every extra this screen was started with onto the next intent, so the
					// target receives what was meant for it before login.
					next.putExtras(getIntent());
					startActivity(next);
					finish();
				} catch (ClassNotFoundException e) {
					// If the class name doesn't resolve, this screen stays open and nothing else
					// happens.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back leads to index rather than the previous screen.
			intent.setClass(this, index.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Keeps CPO.activityList in step with onCreate's add, so index's exit loop doesn't finish
		// an already destroyed screen.
		CPO.activityList.remove(this);
	}
}
