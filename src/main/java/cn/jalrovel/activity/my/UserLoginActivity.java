/*
 * Runs a login screen with two modes: a username and password login (loginType 0) and a phone
 * number login with an SMS code (loginType 1). The two tabs reconfigure the same pair of input
 * fields, and the login button calls validateWebUser or validatePhoneRond to match. Each request
 * builds an MD5 sign over the action name, the field values, NetworkWeb.USERNAME and
 * NetworkWeb.KEY, then posts it through NetworkWeb. On success the user is stored in the "test"
 * preferences and in AppData, and the activity finishes with result 1. Requesting a code goes
 * through getPhoneRond, which starts a Timer whose ticks are handed to timeHandler to count down
 * 60 seconds.
 */
package cn.jalrovel.activity.my;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.activity.film.IhciActivity;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.DynamicNetResult;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.UserNetResult;
import cn.jalrovel.sms.SmsContext;

import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;
import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserLoginActivity extends BaseActivity {
	private String type = "";
	/**
	 * Read from the launch extras and passed back as "showTime" when the screen is closed by its
	 * close button or after a web login. It stays null when no extras were given.
	 */
	private String crrDate;
	private String crrDateName;
	private AppData appData;
	private CityInfo cityInfo;
	// 短信内容观察者
	private SmsContext content;

	private ImageButton loginBackView; // 关闭登录页
	private LinearLayout webloginLayout; // web登录
	private LinearLayout phoneLoginLayout; // 手机号码登录
	private EditText userNameView; // 用户名
	private EditText userPassView; // 密码/验证码 输入框
	private ImageView shuxianView; // 分隔符
	private TextView dynamicView; // 动态验证码
	private Button loginView; // 登录按钮
	// 判断当前登录方式 0 是web登录 1是手机号码登录
	private int loginType = 1;
	// 判断是否显示对话框 0 没有显示 1 显示
	private int dialogStatus;
	// 判断是否验证码发送中 0 false 1 true
	private int dynamicStatus = 0;

	/**
	 * The message codes sent from the timer thread to timeHandler: START counts down one second,
	 * STOP ends the countdown.
	 */
	private static final int TIME_START = 0;
	private static final int TIME_STOP = 1;
	// 收到验证码等待时间
	private static final int TIME_WAIT = 60;
	// 等待时间
	private int mWaitTime = TIME_WAIT;
	// 处理动态验证码定时器
	private Timer mTimer;
	// 获取动态码
	private String mDynaCodeBefore;
	/**
	 * During the countdown the code button shows the remaining seconds followed by this suffix,
	 * e.g. 59 plus the suffix. mDynaCodeBefore is the label restored when the countdown ends.
	 */
	private String mDynaCodeAfter;

	// 登录名
	private TextView iconuserView;
	private TextView webTextView;
	private TextView phoneTextView;
	private ImageView userNameClearView;
	private ImageView userPassClearView;
	private TextView iconpasswordView;

	@Override
	public void bindWidget() {
		// Finds every view and loads the strings. It must run before bindWidgetEevent and process,
		// because both dereference the fields set here.
		setContentView(R.layout.user_login);
		Resources res = getResources();
		mDynaCodeBefore = res.getString(R.string.phone_rond);
		mDynaCodeAfter = res.getString(R.string.get_back_dyna_text);
		appData = (AppData) getApplication();
		// Cached once here. validatePhoneRond reads its area number into both the sign and the
		// "areaNo" parameter.
		cityInfo = appData.getCityInfo();
		loginBackView = (ImageButton) findViewById(R.id.loginBack);
		webloginLayout = (LinearLayout) findViewById(R.id.webloginLayout);
		phoneLoginLayout = (LinearLayout) findViewById(R.id.phoneLoginLayout);
		userNameView = (EditText) findViewById(R.id.userName);
		userPassView = (EditText) findViewById(R.id.userPass);
		dynamicView = (TextView) findViewById(R.id.dynamic);
		loginView = (Button) findViewById(R.id.login);
		shuxianView = (ImageView) findViewById(R.id.shuxian);
		iconuserView = (TextView) findViewById(R.id.iconuser);

		webTextView = (TextView) findViewById(R.id.webText);
		phoneTextView = (TextView) findViewById(R.id.phoneText);
		userNameClearView = (ImageView) findViewById(R.id.userNameClear);
		userPassClearView = (ImageView) findViewById(R.id.userPassClear);
		iconpasswordView = (TextView) findViewById(R.id.iconpassword);

		// 接受参数
		Bundle bundle = getIntent().getExtras();

		// Without extras, type keeps "" and the two date fields stay null, so null is put into the
		// result intent as "showTime".
		if (bundle != null) {
			type = bundle.getString("type");
			crrDate = bundle.getString("crrDate");
			crrDateName = bundle.getString("crrDateName");
		}

	}

	@Override
	public void bindWidgetEevent() {
		// The clear icons empty their field. They are only visible while that field has focus, as
		// the focus listeners below arrange.
		userPassClearView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				userPassView.setText("");
			}
		});

		userNameClearView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				userNameView.setText("");

			}
		});

		// 退出页面
		loginBackView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Returns result 1 to the caller and echoes the date extras back.
				// overridePendingTransition after finish plays the slide-down exit animation.
				Intent intent = new Intent(UserLoginActivity.this,
						IhciActivity.class);
				intent.putExtra("showTime", crrDate);
				intent.putExtra("showTimeName", crrDateName);
				UserLoginActivity.this.setResult(1, intent);
				UserLoginActivity.this.finish();
				overridePendingTransition(R.anim.push_bottom_lost,
						R.anim.push_bottom_down);
			}
		});

		// web登录
		webloginLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Switches to web mode. The password variation masks the second field, and the
				// code button and its divider are hidden since no SMS code is used.
				loginType = 0;
				// 提示信息
				userNameView.setHint("请输入用户名");
				userPassView.setHint("请输入密码");

				userNameView.setText("");

				userNameView.setInputType(InputType.TYPE_CLASS_TEXT);

				userPassView.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

				webloginLayout
						.setBackgroundResource(R.drawable.login_banner_phone_over);
				phoneLoginLayout
						.setBackgroundResource(R.drawable.login_banner_username_nor);
				iconuserView.setBackgroundResource(R.drawable.icon_user_over);
				dynamicView.setVisibility(View.GONE);
				shuxianView.setVisibility(View.GONE);
				// 切换字体颜色
				webTextView.setTextColor(getResources()
						.getColor(R.color.white));
				phoneTextView.setTextColor(getResources().getColor(
						R.color.red));
				// 自动填充内容
				SharedPreferences mySharedPreferences = getSharedPreferences(
						"test", Context.MODE_PRIVATE);

				// The "name" key holds whatever name was last saved by saveUserLoginInfo, so it
				// can be a phone number from an earlier phone login.
				String username = mySharedPreferences.getString("name", "");
				String password = mySharedPreferences.getString("pwd", "");
				userNameView.setText(username);
				// 设置状态
				userPassView.setText("");
				userPassView.setHint("请输入密码");
				userNameView.requestFocus();
				userNameView.setFocusable(true);
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				// Hides the keyboard of the focused view. requestFocus above makes the name field
				// that view.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});

		// 手机登录
		phoneLoginLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Switches to phone mode. The focus listener set here shows a toast when the field
				// loses focus while its length is not 11, and it only checks while the phone hint
				// is set.
				loginType = 1;
				// 提示信息
				userNameView.setHint("请输入手机号");
				userNameView.setText("");

				userNameView.setInputType(InputType.TYPE_CLASS_NUMBER);
				userNameView.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {

						if (!userNameView.hasFocus()) {
							if (userNameView.getHint().equals("请输入手机号")) {
								if (userNameView.length() != 11) {
									Toast toast = Toast.makeText(
											UserLoginActivity.this, "请输入正确的手机号",
											500);
									toast.show();
								}
							}

						}
					}
				});

				webloginLayout
						.setBackgroundResource(R.drawable.login_banner_phone_nor);
				phoneLoginLayout
						.setBackgroundResource(R.drawable.login_banner_username_over);
				iconuserView.setBackgroundResource(R.drawable.icon_phone_over);
				dynamicView.setVisibility(View.VISIBLE);
				shuxianView.setVisibility(View.VISIBLE);
				// 切换字体颜色
				webTextView.setTextColor(getResources()
						.getColor(R.color.red));
				phoneTextView.setTextColor(getResources().getColor(
						R.color.white));
				// 自动填充内容
				SharedPreferences mySharedPreferences = getSharedPreferences(
						"test", Context.MODE_PRIVATE);
				String phoneNum = mySharedPreferences.getString("name", "");
				userNameView.setText(phoneNum);

				// 设置状态
				userPassView.setText("");
				userPassView.setHint("请输入动态验证码");
				userPassView.setInputType(InputType.TYPE_CLASS_NUMBER);
				// 注册内容观察者，先注销上次注册的
				if (content != null) {
					UserLoginActivity.this.getContentResolver().unregisterContentObserver(content);
				}
				content = new SmsContext(UserLoginActivity.this, new Handler(),
						userPassView);
				// 注册短息内容观察者
				UserLoginActivity.this.getContentResolver()
						.registerContentObserver(
								Uri.parse("content://sms/"), true, content);
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});

		userNameView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Shows the clear icon only while focused. The icon style follows loginType: a
				// user icon in web mode, a phone icon in phone mode.
				if (hasFocus) {

					userNameClearView.setVisibility(View.VISIBLE);
					if (loginType == 0) {
						iconuserView
								.setBackgroundResource(R.drawable.icon_user_over);
					} else {
						iconuserView
								.setBackgroundResource(R.drawable.icon_phone_over);
					}
				} else {
					userNameClearView.setVisibility(View.GONE);
					if (loginType == 0) {
						iconuserView
								.setBackgroundResource(R.drawable.icon_user_nor);
					} else {
						iconuserView
								.setBackgroundResource(R.drawable.icon_phone_nor);
					}
				}
			}
		});

		userPassView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					userPassClearView.setVisibility(View.VISIBLE);
					iconpasswordView
							.setBackgroundResource(R.drawable.icon_password_over);
				} else {
					userPassClearView.setVisibility(View.GONE);
					iconpasswordView
							.setBackgroundResource(R.drawable.icon_password_nor);
				}
			}
		});

		// 动态验证码
		dynamicView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Disabled at once to block double taps. getPhoneRond re-enables it on an invalid
				// number or a failed request; otherwise it stays disabled until timeHandler
				// handles STOP.
				dynamicView.setClickable(false);
				// 切换键盘
				InputMethodManager imm = (InputMethodManager) UserLoginActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// 获取动态验证码
				getPhoneRond();

			}
		});

		// 登录
		loginView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String userName = userNameView.getText().toString();
				String passWord = userPassView.getText().toString();

				// A login with an empty field only shows a toast, and no request is sent. In
				// either case the keyboard is hidden below.
				if (userName == null || "".equals(userName) || passWord == null
						|| "".equals(passWord)) {
					showToast("请输入正确的信息，登录失败");
				} else {
					if (loginType == 0) {
						validateWebUser();
					} else {
						// 短息登录
						validatePhoneRond();
						Log.i("cu", "解除监听");
					}
				}

				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) UserLoginActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	@Override
	public void process() {
		// Prefills the name field with the last saved login name. The password is never restored
		// into the field.
		SharedPreferences mySharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		String phoneNum = mySharedPreferences.getString("name", "");
		String password = mySharedPreferences.getString("pwd", "");
		userNameView.setText(phoneNum);
	}

	/** 手机短信登录验证 */
	public void validatePhoneRond() {
		// The loading dialog is dismissed in both callbacks. The sign input is the action name,
		// area number, phone, account name, code and key joined in that order, then lowercased
		// before MD5. For example, "validatePhone.htm" with phone 13812345678 and code 123456
		// becomes "validatephone.htm" + area + "13812345678" + account + "123456" + key.
		showLoadingDialog();
		String phoneNum = userNameView.getText().toString();
		String key = NetworkWeb.KEY; // 秘钥
		String userName = NetworkWeb.USERNAME; // 用户名
		String actionName = "validatePhone.htm";
		// 验证码
		String validateCode = userPassView.getText().toString();
		String sign = new StringBuilder(actionName).append(cityInfo.getAreaNo())
				.append(phoneNum).append(userName).append(validateCode)
				.append(key).toString();
		// 加密
		sign = MD5.doit(sign.toLowerCase());

		// 创建请求参数
		AbRequestParams params = new AbRequestParams();
		// 充入参数
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("phoneNum", phoneNum);
		params.put("validateCode", validateCode);
		params.put("areaNo", cityInfo.getAreaNo());
		params.put("sign", sign);

		// 发送post请求
		NetworkWeb network = NetworkWeb.newInstance(this);

		network.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				// A body that does not parse yields null, which is reported the same way as a
				// failed check.
				UserNetResult userNet = AbJsonUtil.fromJson(content,
						UserNetResult.class);

				if (userNet != null) {
					String msg = userNet.getMsg();
					// 判断数据是否有效
					if ("成功".equals(msg)) {
						// 有效数据
						saveUserLoginInfo(userNet.getData());
						appData.setUserInfo(userNet.getData());

						Intent intent = new Intent(UserLoginActivity.this,
								IhciActivity.class);
						UserLoginActivity.this.setResult(1, intent);
						UserLoginActivity.this.finish();
						overridePendingTransition(R.anim.push_bottom_lost,
								R.anim.push_bottom_down);

					} else {
						// 无效数据
						showToast("动态验证码验证失败");
					}

				} else {
					// 数据错误
					showToast("动态验证码验证失败");
				}

			}

			@Override
			public void onFailure(String content) {
				showToast("动态验证码验证失败");
				dismissLoadingDialog();

			}

		});

	}

	/** web登录验证 */
	public void validateWebUser() {
		showLoadingDialog();

		String key = NetworkWeb.KEY; // 秘钥
		String userName = NetworkWeb.USERNAME; // 用户名
		String actionName = "getCustomerInfo.htm";

		String userLoginName = userNameView.getText().toString();
		String passWord = userPassView.getText().toString();
		// The sign input is the action name, login name, password, account name and key joined and
		// lowercased before MD5, in a different order from the phone login.
		String sign = new StringBuilder(actionName).append(userLoginName)
				.append(passWord).append(userName).append(key).toString();

		// 加密
		sign = MD5.doit(sign.toLowerCase());

		// 创建请求参数
		AbRequestParams params = new AbRequestParams();

		// 充入参数
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("logName", userLoginName);
		params.put("logPass", passWord);
		params.put("sign", sign);

		// 发送post请求
		NetworkWeb network = NetworkWeb.newInstance(this);

		network.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();

				UserNetResult userNet = AbJsonUtil.fromJson(content,
						UserNetResult.class);

				if (userNet != null) {
					String msg = userNet.getMsg();
					// Read before the success check because it is the server text shown in the
					// toast when msg is not "成功".
					String showMsg = userNet.getData().getMsg();
					// 判断数据是否有效
					if ("成功".equals(msg)) {
						// 有效数据

						saveUserLoginInfo(userNet.getData());

						appData.setUserInfo(userNet.getData());

						// 判断用户信息
						UserInfo userinfo = appData.getUserInfo();

						// 会员等级为0时提示开通会员
						if (userinfo.getBusLevel().equals("0")) {
							// 判断是否显示过对话框
							if (dialogStatus != 1) {
								AbDialogUtil
										.showAlertDialog(
												UserLoginActivity.this,
												R.drawable.ic_alert,
												"提示",
												"是否开通会员，开通会员最高可免手续费3元",
												new AbDialogOnClickListener() {

													@Override
													public void onPositiveClick() {
														AbToastUtil.showToast(
																UserLoginActivity.this,
																"开通");
														// 开通会员
														Intent intent = new Intent(
																UserLoginActivity.this,
																OpenVipActivity.class);
														// Accepting opens OpenVipActivity with request code
														// 1 and leaves this screen open behind it.
														UserLoginActivity.this
																.startActivityForResult(
																		intent,
																		1);
														UserLoginActivity.this
																.overridePendingTransition(
																		R.anim.push_left_in,
																		R.anim.push_left_out);
													}

													@Override
													public void onNegativeClick() {

														AbToastUtil
																.showToast(
																		UserLoginActivity.this,
																		"跳过");
														// Declining records that the dialog was shown, then
														// returns result 1 with the date extras, like the
														// close button.
														UserLoginActivity.this.dialogStatus = 1;
														// 跳过会员购买
														Intent intent = new Intent(
																UserLoginActivity.this,
																IhciActivity.class);
														intent.putExtra(
																"showTime",
																crrDate);
														intent.putExtra(
																"showTimeName",
																crrDateName);
														UserLoginActivity.this
																.setResult(1,
																		intent);
														UserLoginActivity.this
																.finish();
														UserLoginActivity.this
																.overridePendingTransition(
																		R.anim.push_bottom_lost,
																		R.anim.push_bottom_down);
													}
												});
							}

						} else {
							// 其他会员

							Intent intent = new Intent(UserLoginActivity.this,
									IhciActivity.class);
							intent.putExtra("showTime", crrDate);
							intent.putExtra("showTimeName", crrDateName);
							UserLoginActivity.this.setResult(1, intent);
							UserLoginActivity.this.finish();
							overridePendingTransition(R.anim.push_bottom_lost,
									R.anim.push_bottom_down);

						}

					} else {
						// 无效数据
						showToast(showMsg);
					}

				} else {
					// 数据错误
					showToast("登录失败");
				}

			}

			@Override
			public void onFailure(String content) {
				showToast("登录失败");
				dismissLoadingDialog();

			}
		});

	}

	// 保存用户登录信息
	public void saveUserLoginInfo(UserInfo userInfo) {
		// 获取系统共享首选项
		SharedPreferences mySharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// 得到编辑器
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// 存放数据
		editor.putString("name", userNameView.getText().toString());
		// 会员状态
		editor.putString("busLevel", userInfo.getBusLevel());
		editor.putString("busLevel", userInfo.getBusLevel());
		editor.putString("busLevel", userInfo.getBusLevel());
		// 提交数据
		editor.commit();
	}

	/** 获取手机动态验证码 NetworkWeb */
	public void getPhoneRond() {
		// 判断发送手机验证码状态
		if (dynamicStatus == 0) {
			String phoneNum = userNameView.getText().toString();
			// The format check runs on the untrimmed text. On failure the button is re-enabled
			// here, because the click handler had already disabled it.
			if (phoneNum == null || "".equals(phoneNum)
					|| !isMobileNum(phoneNum)) {
				userNameView.requestFocus();
				userNameView.setFocusable(true);
				showToast("请输入有效的手机号码");
				dynamicView.setClickable(true);
				return;
			}
			showLoadingDialog();
			dynamicStatus = 1;

			// 处理字符串
			phoneNum = phoneNum.trim();

			String key = NetworkWeb.KEY; // 秘钥
			String userName = NetworkWeb.USERNAME; // 用户名
			String actionName = "getPhoneValidateCode.htm";
			// The sign input is the action name, phone, account name and key, lowercased before
			// MD5.
			String sign = new StringBuilder(actionName).append(phoneNum)
					.append(userName).append(key).toString();
			// 加密
			sign = MD5.doit(sign.toLowerCase());

			// 创建请求参数
			AbRequestParams params = new AbRequestParams();
			// 充入参数
			params.put("actionName", actionName);
			params.put("userName", userName);
			params.put("phoneNum", phoneNum);
			params.put("sign", sign);

			// 提交请求参数
			NetworkWeb network = NetworkWeb.newInstance(this);

			network.post(params, new AbHttpListener() {

				@Override
				public void onSuccess(String content) {
					DynamicNetResult dynamicNet = AbJsonUtil.fromJson(content,
							DynamicNetResult.class);

					if (dynamicNet != null) {
						String msg = dynamicNet.getMsg();
						// 判断数据是否有效
						if ("成功".equals(msg)) {
							// 有效数据
							showToast("动态验证码发送成功");
							// 开始计时
							settingDynaCodeWaiting();
						} else {
							// 无效数据
							showToast("获取动态验证码失败");
							dynamicView.setClickable(true);
						}

					} else {
						// 数据错误
						showToast("获取动态验证码失败");
						dynamicView.setClickable(true);
					}
					// Cleared after both success and failure so a later request can be sent. The
					// timer keeps the button locked meanwhile.
					dynamicStatus = 0;
					dismissLoadingDialog();

				}

				@Override
				public void onFailure(String content) {
					showToast("获取动态验证码失败");
					dynamicView.setClickable(true);
					dynamicStatus = 0;
					// 关闭加载对话框
					dismissLoadingDialog();
				}

			});

		}

	}

	/** 设置60秒动态码重新申请 */
	private void settingDynaCodeWaiting() {
		// The task runs on the Timer's own thread, so it only posts a message and timeHandler
		// changes the views on the UI thread. The first tick comes after 1 s and then every 1 s.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// 创建任务
		TimerTask timeTask = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				// The test reads mWaitTime before the handler decrements it. Ticks at 1 to 60 s
				// send START and show 59 down to 0; the tick at 61 s sees 0 and sends STOP.
				if (mWaitTime <= 0) {
					msg.what = TIME_STOP;
				} else {
					msg.what = TIME_START;
				}
				timeHandler.sendMessage(msg);
			}
		};
		// 按钮状态
		dynamicView.setClickable(false);
		mTimer.schedule(timeTask, 1000L, 1000L);
	}

	final Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_START:
				mWaitTime--;
				dynamicView.setText(new StringBuilder(
						String.valueOf(mWaitTime)).append(mDynaCodeAfter)
						.toString());
				break;
			case TIME_STOP:
				// Restores the start state: 60 seconds, a clickable button and the original label.
				mWaitTime = TIME_WAIT;
				dynamicView.setClickable(true);
				dynamicView.setText(mDynaCodeBefore);
				// a slow UI thread can still have a second stop queued from the timer's last ticks
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 手机号码判断
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNum(String mobiles) {
		// The number must be 11 digits starting with 1 followed by 3, 5, 8 or 7, and matches()
		// requires the whole string to fit. For example, "13812345678" passes, while "12812345678"
		// and "+8613812345678" fail.
		Pattern p = Pattern.compile("1[3587]\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result 1 without the date extras, unlike the close button. Returning true
		// consumes the key so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(UserLoginActivity.this,
					IhciActivity.class);
			UserLoginActivity.this.setResult(1, intent);
			UserLoginActivity.this.finish();
			overridePendingTransition(R.anim.push_bottom_lost,
					R.anim.push_bottom_down);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// 注销短信内容观察者
		if (content != null) {
			getContentResolver().unregisterContentObserver(content);
		}
		super.onDestroy();
	}

}
