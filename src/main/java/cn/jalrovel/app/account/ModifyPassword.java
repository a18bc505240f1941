/*
 * Lets the user change their password. send() reads the three fields and stops at the first failed
 * check. When all checks pass, it shows a non-cancelable progress dialog and calls
 * tools.modifyPassword on a background thread with the id from CPO.person. The thread stores the
 * server text in messageString and posts a message to initDataHandler. The handler then shows an
 * error dialog for what 1, or a toast for what 2 before closing the screen.
 */
package cn.jalrovel.app.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import org.json.JSONObject;

public class ModifyPassword extends BaseActivity {
	String oldPassword;
	String newPassword;
	String repPassword;
	ProgressDialog myProgress;
	private String messageString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.initBottomMenu();
		CPO.activityList.add(this);
		((TextView) this.findViewById(R.id.titleName)).setText("修改密码");
		((TextView) this.findViewById(R.id.title_city)).setText(CPO.cityName);

		Button sendBut = ((Button) this.findViewById(R.id.password_send));
		sendBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		Button cancalBut = ((Button) this.findViewById(R.id.password_cancal));
		cancalBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancal();
			}
		});
	}

	public void send() {
		this.oldPassword = ((EditText) findViewById(R.id.old_password))
				.getText().toString();
		this.newPassword = ((EditText) findViewById(R.id.new_password))
				.getText().toString();
		this.repPassword = ((EditText) findViewById(R.id.new_repeat)).getText()
				.toString();

		// The checks run in this order and only the first failure is shown; for example, an empty
		// old password with mismatched new ones gives only the empty-old-password toast.
		if ("".equals(this.oldPassword)) {
			Toast.makeText(this, "旧密码不能为空！", 10).show();
		} else if ("".equals(this.newPassword)) {
			Toast.makeText(this, "新密码不能为空！", 10).show();
		} else if ("".equals(this.repPassword)) {
			Toast.makeText(this, "确认密码不能为空！", 10).show();
		} else if (!this.newPassword.equals(this.repPassword)) {
			Toast.makeText(this, "两次输入密码不一致！", 10).show();
		} else {
			myProgress = new ProgressDialog(ModifyPassword.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在保存密码.");
			myProgress.setCancelable(false);
			myProgress.show();

			new Thread() {
				public void run() {
					Message msg = initDataHandler.obtainMessage();
					try {
						// The reply is read inside the try, so a network error or a missing
						// resultmsg or resultcode lands in the catch, which sets the fixed failure
						// text and what 1.
						JSONObject obj = tools.modifyPassword(CPO.person
								.getString("id"), oldPassword, newPassword);
						messageString = obj.getString("resultmsg");
						// Only resultcode "0000" counts as success; any other code keeps the
						// server's resultmsg and reports what 1.
						if ("0000".equals(obj.getString("resultcode"))) {
							msg.what = 2;
						} else {
							msg.what = 1;
						}
					} catch (Exception e) {
						messageString = "修改密码失败";
						msg.what = 1;
						myProgress.dismiss();
						e.printStackTrace();
					}
					initDataHandler.sendMessage(msg);
					myProgress.dismiss();
				}
			}.start();
		}
	}

	/**
	 * The handler is created as a field, so it is bound to the thread that builds the activity,
	 * the main thread; handleMessage therefore runs there and may touch views.
	 */
	private Handler initDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tools.showMess(ModifyPassword.this, messageString);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), messageString, 5)
						.show();
				ModifyPassword.this.cancal();
				break;
			}
		}
	};

	public void cancal() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press finishes the screen; repeats from a held key
		// do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
