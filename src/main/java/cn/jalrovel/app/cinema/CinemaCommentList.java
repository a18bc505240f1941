/*
 * Shows the comments for the cinema held in CPO.cinemaMap, loaded page by page from the server. An
 * AsyncTask fetches the first page, and scrolling to the last row while idle fetches the next.
 * fillArray appends each result to items and advances page. Posting a comment resets page and
 * items, then refills them from the array the post returns. The fields items, page, addItemFlag
 * and footViewFlag are shared by these paths, and the loading footer is shown only while a full
 * page came back.
 */
package cn.jalrovel.app.cinema;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.app.account.login;
import cn.jalrovel.app.base.BaseListActivity;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.MyViewBinder;
import cn.jalrovel.tools.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CinemaCommentList extends BaseListActivity implements OnScrollListener,OnClickListener {
	Intent intent = new Intent();
	ProgressDialog myProgress;
	SimpleAdapter adapter;
	/**
	 * Row maps keyed id, userid, username, content, addtime and anonymous; setList binds only
	 * username, content and addtime.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Number of the next page to request; fillArray increments it after each non-null result.
	 */
	int page = 1;
	ProgressBar progressBar;
	/**
	 * Index of the last visible row, compared with the list count to decide when to load more.
	 */
	int lastItem = 0;
	/**
	 * Records whether loadingLayout is currently a footer, so it is added at most once and removed
	 * only when present.
	 */
	boolean footViewFlag = false;
	/**
	 * Cleared by fillArray when a page shorter than CPO.orderPageSize arrives, which stops further
	 * paging; a new post sets it back to true.
	 */
	boolean addItemFlag = true;
	LinearLayout loadingLayout = null;
    EditText tv;
    CheckBox shareSinaWb;
    CheckBox  shareQQwb;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cinema_comment_list);
		
		CPO.activityList.add(this);
		
		getListView().setCacheColorHint(0);
		
		this.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		super.initBottomMenu();
		
		((TextView) findViewById(R.id.titleName)).setText(CPO.cinemaMap.get("cinemname").toString());
		((TextView) findViewById(R.id.titleName)).setTextSize(18);
	    
		findViewById(R.id.title_city).setVisibility(View.GONE);
		findViewById(R.id.title_cityImage).setVisibility(View.GONE);
		
	

		// A centred spinner wrapped in loadingLayout, used as the list footer while more pages may
		// exist.
		LinearLayout searchLayout = new LinearLayout(this);  
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);  
        progressBar.setPadding(0, 0, 10, 0);  
        searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchLayout.setGravity(Gravity.CENTER);  
        
        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingLayout.setGravity(Gravity.CENTER);
        
        
        
        Button but = (Button) findViewById(R.id.postComm_but);
        but.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				postCommBut();
			}
		});
        Button otherShareType = (Button) findViewById(R.id.otherShareType);
        otherShareType.setOnClickListener(this);
        new getCinemaCommentList().execute();
        getListView().setOnScrollListener(this);
        
	}
	
	/**
	 * Does nothing unless the user is logged in and the text box is non-empty. The network post
	 * runs on a worker thread, and initDataHandler then rebuilds the list on the thread that owns
	 * the handler.
	 */
	public void postCommBut(){
		this.tv = (EditText) findViewById(R.id.postComm_con);
		if(!loginJudge()){
			return;
		}
		if(this.tv.getText()==null || "".equals(this.tv.getText().toString())){
			return;
		}
		myProgress = new ProgressDialog(CinemaCommentList.this);
		myProgress.setTitle(getString(R.string.wait));
		myProgress.setMessage("正在保存评论.");
		myProgress.setCancelable(false);
		myProgress.show();
		new Thread(){

			@Override
			public void run() {
				try {
					page = 1;
					addItemFlag = true;
					// A new list rather than an appended one, because the post returns the comment
					// list starting again from page 1; setList binds a fresh adapter to it.
					items = new ArrayList<Map<String,Object>>();
					fillArray(tools.postCinemaComment(CPO.person.getString("id"),CPO.cinemaMap.get("cinemno").toString(),tv.getText().toString(),"0"));
					Message msg = initDataHandler.obtainMessage();
					initDataHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					myProgress.dismiss();
				}
				myProgress.dismiss();
			}
		}.start();
	}
	/**
	 * Created while the activity is constructed, so it handles messages on that thread and may
	 * touch the views.
	 */
	private Handler initDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading footer is shown (once) only when exactly one full page is held, and removed
			// otherwise. footViewFlag records that it was added.
			if (items.size() == CPO.orderPageSize) {
				if (!footViewFlag) {
					getListView().addFooterView(loadingLayout);
				}
				footViewFlag = true;
			} else if (footViewFlag) {
				getListView().removeFooterView(loadingLayout);
				footViewFlag = false;
			}
			tv.setText("");
			setList();
			Toast.makeText(getApplicationContext(), "发送成功", 5).show();
		}
	};
	/**
	 * Builds a new adapter over the current items, mapping three keys to the row's text views, and
	 * installs it on the list.
	 */
	public void setList(){
		adapter = new SimpleAdapter(this, items,
				R.layout.cinema_comment_list_row, 
				new String[] { "username","content","addtime" },
				new int[] {R.id.com_user,R.id.com_con,R.id.com_addTime });
        adapter.setViewBinder(new MyViewBinder());
        setListAdapter(adapter);
	}
	/**
	 * A null array leaves items and page unchanged. For example, with orderPageSize 10 and 7 rows
	 * returned, addItemFlag becomes false, 7 maps are appended and page goes from 1 to 2.
	 */
	private void fillArray(JSONArray jList) throws Exception {
		if(jList!=null){
			if(jList.length()<CPO.orderPageSize){
				addItemFlag = false;
			}
			Map<String, Object> map;
			JSONObject cinemaInfo;
			for (int i = 0; i < jList.length(); i++) {
				map = new HashMap<String, Object>();
				cinemaInfo = jList.getJSONObject(i);
				map.put("id", cinemaInfo.getString("id"));
				map.put("userid", cinemaInfo.getString("userid"));
				map.put("username", cinemaInfo.getString("username"));
				map.put("content", cinemaInfo.getString("content"));
				map.put("addtime", cinemaInfo.getString("addtime"));
				map.put("anonymous", cinemaInfo.getString("anonymous"));
				items.add(map);
			}
			page++;
		}
	}
	/**
	 * Loads the first page with a blocking dialog, then binds the list in onPostExecute.
	 */
	class getCinemaCommentList extends AsyncTask<String, String, Void>{
		ProgressDialog myProgress ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgress = new ProgressDialog(CinemaCommentList.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取影院信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				fillArray(tools.getCinemaCommentList(CPO.cinemaMap.get("cinemno").toString(),String.valueOf(page)));
				// On the first load the total equals this page's size, so a full first page adds
				// the footer.
				if(items.size()==CPO.orderPageSize){
					// 列表只在界面线程改动
					runOnUiThread(new Runnable() {
						public void run() {
							getListView().addFooterView(loadingLayout);
						}
					});
					footViewFlag = true;
				}
			} catch (Exception e) {
				// On failure the footer is removed and the dialog dismissed; onPostExecute still
				// binds whatever items holds.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						getListView().removeFooterView(loadingLayout);
					}
				});
				footViewFlag = false;
				myProgress.dismiss();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setList();
			myProgress.dismiss();
		}
	}
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引
		if (addItemFlag) {
			// For example, firstVisibleItem 5 and visibleItemCount 6 give lastItem 10. Once paging
			// stops, lastItem keeps its old value.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 滚动停在最后一条时加载下一页，并按返回条数显示或移除底部的视图
		if (addItemFlag && lastItem == getListView().getCount() - 1
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// The request runs on a worker thread, while fillArray and the footer changes run on
			// the UI thread, so items only changes there.
			new Thread() {
				public void run() {
			try {
				final JSONArray array = tools.getCinemaCommentList(CPO.cinemaMap
						.get("cinemno").toString(), String.valueOf(page));
				runOnUiThread(new Runnable() {
					public void run() {
			try {
				fillArray(array);
				if (array != null) {
					// Judged by the size of this page, not the total. A full page keeps the
					// footer (added once); a short one removes it if present.
					if (array.length() == CPO.orderPageSize) {
						if (!footViewFlag) {
							getListView().addFooterView(loadingLayout);
						}
						footViewFlag = true;
					} else {
						if (footViewFlag) {
							getListView().removeFooterView(loadingLayout);
							footViewFlag = false;
						}
					}
				}
				// The adapter wraps the same items list that fillArray appended to, so notifying
				// it shows the new rows.
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
				}
			}.start();

		}
	}
	/**
	 * Only otherShareType is handled: it posts the comment first, then offers the same text, the
	 * cinema name and CPO.weiboStr to any app that accepts ACTION_SEND.
	 */
	public void onClick(View v) {
		if(!loginJudge()){
			return;
		}
		switch (v.getId()) {


		case R.id.otherShareType:
			postCommBut();
			try {
				if (this.tv == null || this.tv.getText()==null || "".equals(this.tv.getText().toString())) {
					tools.showMess(CinemaCommentList.this, "请先输入评论内容");
					return;
				}
				Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, "分享影院："+CPO.cinemaMap.get("cinemname").toString()+"　"+this.tv.getText().toString()+CPO.weiboStr);
                      
                intent = Intent.createChooser(intent,getTitle());
                startActivity(intent);   
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	/**
	 * When logged out, it records this class name in CPO.toClassName before opening the login
	 * screen, and returns false so the caller stops.
	 */
	public boolean loginJudge(){
		if(CPO.loginFlag==false){
			CPO.toClassName = "cn.jalrovel.app.cinema.CinemaCommentList";
			intent.setClass(CinemaCommentList.this, login.class);
			startActivity(intent);
			return false;
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add to CPO.activityList in onCreate.
		CPO.activityList.remove(this);
	}
}
