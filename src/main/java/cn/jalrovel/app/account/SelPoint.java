/*
 * Shows the signed-in user's points total and the amount held in CPO. On create, getPointList
 * fetches point info for CPO.person's id on AsyncTask's background thread and copies the fields
 * into item through fillItem. It then posts to getInfoHandler, which on the main thread either
 * fills the views through setInfo or shows a failure dialog. Of the eight copied fields, setInfo
 * displays only IntegralTotal.
 */
package cn.jalrovel.app.account;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.app.index;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelPoint extends BaseActivity{
	/**
	 * Written by fillItem on the background thread and read by setInfo on the main thread after
	 * the handler message arrives.
	 */
	Map<String,Object> item =new HashMap<String,Object>();
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.point_list);
		CPO.activityList.add(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        super.initBottomMenu();
        super.initAccountTop();
        
        TextView titile = (TextView)findViewById(R.id.titleName);
		titile.setText("积分");
		
		TextView cityName = (TextView)findViewById(R.id.title_city);
		cityName.setText(CPO.cityName);
		//获得用户积分列表，手机页面默认显示积分列表
    	new getPointList().execute();
	}
	
	class getPointList extends AsyncTask< String, String, Void> {

        ProgressDialog myProgress;

        protected void onPreExecute()
        {
            super.onPreExecute();
            myProgress = new ProgressDialog(SelPoint.this);
            myProgress.setTitle(getString(R.string.wait));
            myProgress.setMessage("正在获取积分信息.");
            myProgress.setCancelable(false);
            myProgress.show();
        }
			
		@Override
		protected Void doInBackground(String... params) {
			// The message is obtained from a handler on the main thread, so setInfo can touch
			// views even though this method runs on a worker thread.
			Message msg = getInfoHandler.obtainMessage();
			try{
				JSONObject ob = tools.getPointInfo(CPO.person.getString("id").toString());
				// A null response leaves item empty but still posts what=1, so setInfo falls back
				// to showing 0.
				fillItem(ob);
				msg.what=1;
			}catch(Exception e){
				Log.d("SelPoint", String.valueOf(e.getMessage()));
				msg.what=2;
				myProgress.dismiss();
			}
			getInfoHandler.sendMessage(msg);
			return null;
		}
		protected void onPostExecute(Void unused){
            super.onPostExecute(unused);
            myProgress.dismiss();
        }
     }
	private Handler getInfoHandler = new Handler() {
        	// 定义消息处理
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    setInfo();
                    break;
                case 2:
                    tools.showMess(SelPoint.this, "获取积分信息失败");

                    break;
                default:
                    break;
            }
        }
    };
    private void fillItem(JSONObject ob){
    	if(ob!=null){
        	// A missing key throws and stops copying at that key. Keys copied before it stay in
        	// item.
        	try{
        		item.put("IntegralTotal", ob.getString("IntegralTotal"));
        		item.put("IntegralLogin", ob.getString("IntegralLogin"));
        		item.put("IntegralAward", ob.getString("IntegralAward"));
        		item.put("IntegralTick", ob.getString("IntegralTick"));
        		item.put("IntegralInvite", ob.getString("IntegralInvite"));
        		item.put("IntegralOther", ob.getString("IntegralOther"));
        		item.put("Invite", ob.getString("Invite"));
        		item.put("AwardTime", ob.getString("AwardTime"));
        	}catch(JSONException e){
        		e.printStackTrace();
        	}
    	}
    }
    
	public void setInfo(){
		TextView tv1 = (TextView)findViewById(R.id.totalP);
		// Falls back to "0" when the total is absent or its text is "null". For example, a stored
		// "120" is shown as is.
		if(item!=null && item.get("IntegralTotal")!=null && !item.get("IntegralTotal").equals("null")){
			tv1.setText(item.get("IntegralTotal").toString());
		}else{
			tv1.setText("0");
		}
		
		TextView tv2 = (TextView)findViewById(R.id.point_amount);
		// The amount comes from CPO, not from this request.
		tv2.setText(CPO.amount);
	}
	/**
	 * Back opens the index screen and closes this one, and the event is still reported as not
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.intent.setClass(this, index.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
	protected void onDestroy(){
		super.onDestroy();
		CPO.activityList.remove(this);
	}
}
