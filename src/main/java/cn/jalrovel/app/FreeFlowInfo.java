/*
 * Shows a promotional image and lets the user either claim free data or open the feedback screen.
 * Claiming runs on a background thread. It reads mobileno and cityname from CPO.IMSIINFO, sends
 * them through tools.statistics under the tag "100mnet", and posts a what-code with its text in
 * messageString. On the UI thread, initDataHandler shows a plain dialog for codes 1 and 3. For
 * code 2 it shows a confirmation whose OK button opens index and closes this screen.
 */
package cn.jalrovel.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import org.json.JSONObject;

/**
 * 免费流量功能主页面
 *
 */
public class FreeFlowInfo extends BaseActivity 	//继承公共类
{

	/**
	 * The field starts empty, so a blank result text can be detected and replaced in case 2.
	 */
	private String messageString = "";
	
	private Handler initDataHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			
			switch (msg.what)
			{
				case 1:
					tools.showMess(FreeFlowInfo.this,messageString);
					break;
				case 2: 
					AlertDialog.Builder alert = new AlertDialog.Builder(FreeFlowInfo.this); 		
					// A blank or whitespace-only success text is swapped for a fixed success text,
					// so the confirmation never appears empty.
					if("".equals(messageString.trim())){messageString = "获取流量成功";}
					alert.setTitle(R.string.info);
					alert.setMessage(messageString);
					alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							//关闭当前窗口
        					intent.setClass(FreeFlowInfo.this, index.class); 							
        					startActivity(intent);
        					finish();
						}
					});
					alert.show();
					
					break;	
				case 3://非电信用户
					tools.showMess(FreeFlowInfo.this,messageString);
					break;	
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);	
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		  
	     setContentView(R.layout.freeflow_info);
	     //自定义的title title.xml
	     getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	     super.initBottomMenu();	//方法在BaseActivity中
	     CPO.activityList.add(this);
	     TextView tv = (TextView) findViewById(R.id.titleName);			//自定义的title title.xml
	     tv.setText("获取免费流量");
	     TextView city = (TextView) findViewById(R.id.title_city);			//自定义的title title.xml
	     city.setText(CPO.cityName);
	     ImageView image=(ImageView) findViewById(R.id.freeflow_image);
	     // The promotional bitmap is decoded from the drawable resource and set directly on the
	     // image view.
	     image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.freeflow));
	     Button getFreeFlowBut=(Button) findViewById(R.id.getFreeFlowBut);
	     getFreeFlowBut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					getFreeFlow();//获取流量
				}
			});
	     Button feedbackBut=(Button) findViewById(R.id.feedbackBut);
	     feedbackBut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					feedback();//意见反馈
				}
			});
	  }
	
	/**
	 * 获取流量
	 */
	public void getFreeFlow()
	{
		myProgress = new ProgressDialog(this);
		myProgress.setTitle(getString(R.string.wait));
		myProgress.setMessage("正在获取流量.");
		myProgress.setCancelable(false);
		myProgress.show();
		new Thread()
		{
			public void run()
			{
				// The message is obtained before the try, so the catch block sets what on the same
				// Message, and the single send after the try posts it on every path.
				Message msg = initDataHandler.obtainMessage();
				try 
				{
					// 获取IMSI信息
					String mobileno = CPO.IMSIINFO.getString("mobileno");
					String cityname = CPO.IMSIINFO.getString("cityname");
					//电信用户
					if(mobileno!=null&&!mobileno.equals("null")&&!mobileno.equals(""))
					{					

					    // The payload is one comma-joined string. For example, mobileno 123 and
					    // cityname X give "mobileno:123,cityname:X".
					    JSONObject obj = tools.statistics("100mnet", "mobileno:"+ mobileno+ ",cityname:" + cityname);
				
						messageString = obj.getString("resultmsg");
						// "0000" is the only success code, and resultmsg is kept as the
						// confirmation text.
						if ("0000".equals(obj.getString("resultcode"))) 
						{	
							msg.what = 2;
						} 
						else 
						{
							msg.what = 1;
						}
					}
					//非电信用户提示信息
					else 
					{
						msg.what = 3;
						messageString="非电信用户不可领取";
					}
				}
				catch (Exception e) 
				{
					// Any exception, such as a missing IMSIINFO key or a failed request, is
					// reported as code 1 with a fixed failure text.
					msg.what = 1;
					messageString = "获取流量失败";
					e.printStackTrace();
					myProgress.dismiss();
				}
				initDataHandler.sendMessage(msg);
				myProgress.dismiss();
		  }
		}.start();
	}
	/**
	 * 反馈意见
	 */
	public void feedback()
	{
		// The feedback screen is opened without finishing this one, so Back returns here.
		intent.setClass(this, Feedback.class); 							
		startActivity(intent);
	}

}
