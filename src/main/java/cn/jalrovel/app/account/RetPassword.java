/*
 * Lets a user reset a password in two steps. getVerify asks the server for a verification code for
 * the typed phone number and keeps the returned verifyid in CPO. send then submits the phone
 * number, that stored verifyid and the typed code. Each step shows a progress dialog that cannot
 * be cancelled and runs the request on a new thread. The thread writes the outcome text to
 * messageString and posts to initDataHandler, which shows that text on the main thread; after a
 * successful reset it also closes the screen.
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

public class RetPassword extends BaseActivity{
	EditText phone;
	EditText verify;
    /**
     * Written by the worker thread before it posts its message, so when initDataHandler runs it
     * reads the text for that same request.
     */
    private String messageString;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView; the title layout is then applied
		// after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.ret_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.initBottomMenu();
		// Paired with the removal in onDestroy, so CPO.activityList holds this screen only while
		// it exists.
		CPO.activityList.add(this);
		
		TextView titile = (TextView)findViewById(R.id.titleName);
		titile.setText("找回密码");
		
		TextView cityName = (TextView)findViewById(R.id.title_city);
		cityName.setText(CPO.cityName);
		
		phone = (EditText)findViewById(R.id.ret_phone);
		verify = (EditText)findViewById(R.id.ret_verify);
		
		Button getVerifyBut = (Button)this.findViewById(R.id.ret_getverify);
		getVerifyBut.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				getVerify();
			}});
		Button sendBut = (Button)this.findViewById(R.id.ret_password);
		sendBut.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				send();
			}
		});
		Button cancalBut = (Button)this.findViewById(R.id.ret_cancal);
		cancalBut.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				cancal();
			}
		});
		
	}
	//发送验证
	public void getVerify(){
		myProgress = new ProgressDialog(this);
        myProgress.setTitle(getString(R.string.wait));
        myProgress.setMessage("正在获取验证码.");
        myProgress.setCancelable(false);
        myProgress.show();
        
		new Thread(){
			public void run(){
				Message msg = initDataHandler.obtainMessage();
				msg.what=1;
				// An empty phone number skips the network call, but the message is still posted
				// with what=1 so the error text is shown.
				if("".equals(phone.getText().toString())){
					messageString = "手机号不能为空！";
				}else{
					try {
						JSONObject obj = tools.sendVerify(phone.getText().toString());
						messageString = obj.getString("resultmsg");
						// Only the success code "0000" stores verifyid. On any other code the
						// server's resultmsg is shown and the earlier CPO.verifyid is kept.
						if("0000".equals(obj.getString("resultcode"))){
							CPO.verifyid = obj.getString("verifyid");
						}
					} catch (Exception e) {
						messageString = "获取验证码失败";
						e.printStackTrace();
						myProgress.dismiss();
					}
				}
				initDataHandler.sendMessage(msg);
				myProgress.dismiss();
			}
		}.start(); 
	}
	//找回密码
	public void send(){
		myProgress = new ProgressDialog(this);
        myProgress.setTitle(getString(R.string.wait));
        myProgress.setMessage("正在找回密码.");
        myProgress.setCancelable(false);
        myProgress.show();
        
		new Thread(){
			public void run(){
				Message msg = initDataHandler.obtainMessage();
				// Starts as what=1, which shows the text and stays on the screen; it becomes 2
				// only when the server returns "0000".
				msg.what=1;
				if("".equals(phone.getText().toString())){
					messageString = "手机号不能为空！";
				}else if("".equals(verify.getText().toString())){
					messageString = "验证码不能为空！";
				}else{
					try {
						// Uses the verifyid saved by the last successful getVerify, so send
						// depends on getVerify having run first.
						JSONObject obj = tools.resetPassword(phone.getText().toString(),CPO.verifyid,verify.getText().toString());
						messageString = obj.getString("resultmsg");
						if("0000".equals(obj.getString("resultcode"))){
							msg.what=2;
						}
					} catch (Exception e) {
						messageString = "找回密码失败";
						e.printStackTrace();
						myProgress.dismiss();
					}
				}
				initDataHandler.sendMessage(msg);
				myProgress.dismiss();
			}
		}.start(); 
	}
	/**
	 * Only the first back press, with a repeat count of 0, closes the screen. It returns false in
	 * every case, so the key event is never reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
		    finish();
	    }
	    return false;
	}
	
	public void cancal(){
		finish();
	}
	
	private Handler initDataHandler = new Handler() {
        // 定义消息处理
        public void handleMessage(Message msg) {
            switch(msg.what){
            	case 1:
            		tools.showMess(RetPassword.this, messageString);
            		break;
            	case 2:
            		// On success the reset message is shown briefly and cancal closes this screen.
            		Toast.makeText(getApplicationContext(), messageString, 10).show();
            		cancal();
            		break;
            	default:
            		break;
            }
        }
    };
    protected void onDestroy(){
		super.onDestroy();
		CPO.activityList.remove(this);
	}
}
