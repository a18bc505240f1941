/*
 * Collects a feedback message, a phone number and a contact name from the form and submits them
 * through tools.feedback on a background thread. The worker thread stores the text to show in
 * messageString and posts a what-code to initDataHandler. On code 1 the handler shows that text in
 * a dialog; on code 2 it toasts the text and closes the screen. A non-cancelable progress dialog
 * covers the screen while the request runs, and the activity is listed in CPO.activityList from
 * creation until destroy.
 */
package cn.jalrovel.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 意见反馈页面
 */
public class Feedback extends BaseActivity {
    String message,phone,person;//反馈信息,联系电话,联系人
    /**
     * The worker thread writes this before it posts a message, and initDataHandler reads it when
     * that message is handled, so the text shown always belongs to the latest result.
     */
    private String messageString;
    ProgressDialog myProgress;//进度条
    /**
     * The handler is created on the thread that builds the activity, so handleMessage runs on the
     * UI thread, where dialogs and toasts may be shown.
     */
    private Handler initDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tools.showMess(Feedback.this, messageString);
                    break;
                case 2:
                    // This is the success path. The toast, unlike the dialog in case 1, is not
                    // tied to this window, so the screen can be finished right after it.
                    Toast.makeText(getApplicationContext(), messageString, 5).show();
                    cancal();
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//必须放在第一句
        // requestWindowFeature must be called before setContentView, and the custom title layout
        // can only be applied after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置Title
        setContentView(R.layout.feedback);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // Registered here and removed in onDestroy, so the shared list holds this screen only
        // while it exists.
        CPO.activityList.add(this);
        super.initBottomMenu();	//方法在BaseActivity中
        TextView tv = (TextView) findViewById(R.id.titleName);
        tv.setText("反馈");
        TextView city = (TextView) findViewById(R.id.title_city);
        city.setText(CPO.cityName);
        //发送按钮点击事件
        Button but = (Button) findViewById(R.id.fee_send);
        but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send();
            }
        });
        //取消按钮点击事件
        Button can = (Button) findViewById(R.id.fee_cancal);
        can.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancal();
            }
        });
    }

    /**
     * 发送意见
     */
    public void send() {
        message = ((EditText)findViewById(R.id.fee_message)).getText().toString();
        phone = ((EditText)findViewById(R.id.fee_phone)).getText().toString();
        person = ((EditText)findViewById(R.id.fee_person)).getText().toString();
        // Only the message is required. An empty phone or contact name is still sent, which leaves
        // blank lines in the joined text.
        if ("".equals(message)) {
            Toast.makeText(this, "反馈意见不能为空！", 10).show();
        } else {
            myProgress = new ProgressDialog(this);
            myProgress.setTitle(getString(R.string.wait));
            myProgress.setMessage("正在保存反馈意见.");
            // The dialog is not cancelable, so the user cannot leave it while the request thread
            // is still running.
            myProgress.setCancelable(false);
            myProgress.show();
            new Thread() {
                public void run() {
                    try {
                        // The message is obtained up front so that both result codes fill and post
                        // the same Message.
                        Message msg = initDataHandler.obtainMessage();
                        JSONObject obj;
                        if (CPO.loginFlag) {
                            // The three fields are joined a line each, e.g. "abc", "555" and "x"
                            // give "abc\n555\nx". A user who is not logged in is sent as id "0".
                            obj = tools.feedback(CPO.person.getString("id"), "1",message+"\n"+phone+"\n"+person);
                        } else {
                            obj = tools.feedback("0", "1", message + "\n" + phone + "\n" + person);
                        }
                        messageString = obj.getString("resultmsg");
                        // "0000" is the only result code treated as success, and its server text
                        // is replaced by a fixed success text. Any other code keeps resultmsg for
                        // the dialog shown in case 1.
                        if ("0000".equals(obj.getString("resultcode"))) {
                            messageString = "保存反馈意见成功";
                            msg.what = 2;
                        } else {
                            msg.what = 1;
                        }
                        initDataHandler.sendMessage(msg);
                        myProgress.dismiss();
                    } catch (Exception e) {
                        // Any failure ends here with a fixed failure text shown through case 1.
                        // This includes a missing resultmsg or resultcode key, a null reply, or a
                        // missing id on the logged-in person.
                        messageString = "保存反馈意见失败";
                        initDataHandler.sendEmptyMessage(1);
                        myProgress.dismiss();
                        e.printStackTrace();
                    }
                }

            }.start();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // This mirrors the add in onCreate and drops this screen from the shared activity list.
        CPO.activityList.remove(this);
    }
    /**
     * 退出
     */
    public void cancal() {
        finish();
    }
}
