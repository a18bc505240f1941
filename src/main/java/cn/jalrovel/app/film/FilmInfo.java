/*
 * Shows one film's details and its comment list, starting from the film number stored in
 * CPO.filmMap. onCreate builds the views, loads a cached poster and starts getFilmInfo. That task
 * fetches the details on a worker thread, hands them to getInfoHandler for setInfo, then loads the
 * first comment page, which onPostExecute draws with setList. Comments build up in items, and
 * fillArray advances page after each page it receives; moreButFun and postCommBut both rely on
 * that pair. The shared filmInfo field must be filled before the share, post, trailer or
 * more-comments actions read it.
 */
package cn.jalrovel.app.film;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.app.account.login;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//电影信息
public class FilmInfo extends BaseActivity implements View.OnClickListener {
	/**
	 * Film number read from CPO.filmMap in onCreate and passed to getFilmInfo.
	 */
	String filmno;
	/**
	 * Trailer address taken from the details in setInfo; viewNot opens TrailFilm only when this is
	 * a network URL.
	 */
	String filmPath;
	SimpleAdapter adapter;

	/**
	 * Reused for the login and trailer navigation, so extras put on it for the trailer stay
	 * attached to later starts.
	 */
	Intent intent = new Intent();
	//评论条目的集合
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(); 
	/**
	 * Footer row holding the "more" button; setList always adds it as the last child of
	 * listLayout.
	 */
	LinearLayout loadingLayout = null;
	/**
	 * Set together with the footer's visibility, true exactly when the footer was made visible.
	 */
	boolean footViewFlag = false;
	/**
	 * Next comment page to request, starting at 1; fillArray increments it only after a non-null
	 * page has been added.
	 */
	int page = 1;
	/**
	 * Poster decoded from the cache file; it stays null when the shared placeholder CPO.tmpFilm is
	 * shown, so onDestroy only recycles a bitmap this screen decoded itself.
	 */
	Bitmap fimPic = null;

	TextView fileName;
	TextView fileEName;
	RatingBar filmLevel;
	EditText tv;
	Button viewNot;
	
	LinearLayout listLayout = null;
	
	/**
	 * Details JSON written by the background task; it stays null if tools.getFilmInfo throws.
	 */
	private JSONObject filmInfo;
	TextView filmDir;
	TextView filmStr;
	TextView filmTim;
	TextView showTime;
	TextView type;
	TextView desc;
	
	CheckBox shareSinaWb;
	CheckBox shareQQwb;

	/**
	 * Brings the fetch result back to the thread that created the handler: what 1 means filmInfo
	 * is ready to show, what 2 means the fetch failed.
	 */
	private Handler getInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setInfo(filmInfo);
				break;
			case 2:
				tools.showMess(FilmInfo.this, "获取影片详细信息失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup is inside one try, so a failure at any step only prints a stack trace and
		// leaves the screen partly built.
		try {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to run before setContentView, and setFeatureInt after it,
			// for the custom title layout to apply.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//加载标题
			setContentView(R.layout.filminfo);
			
			// Registered in the shared activity list; onDestroy removes it again.
			CPO.activityList.add(this);

			//设置标题并绑定
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			super.initBottomMenu();	//加载底部的菜单   
			super.initCinemaTop();  //加载标题

			((TextView) this.findViewById(R.id.titleName)).setText(CPO.filmMap.get("filmname").toString());
			((TextView) this.findViewById(R.id.titleName)).setTextSize(18);
			findViewById(R.id.title_city).setVisibility(View.GONE);
			findViewById(R.id.title_cityImage).setVisibility(View.GONE);
			
			ImageView filmImg = (ImageView) findViewById(R.id.filmImg);
			
			filmno = CPO.filmMap.get("filmno").toString();
			Log.d("filmInfo", "FilmNo:" + filmno);
			String filmnoStr;
			// Cache file name: films not from the hot list get a "fi_" prefix, so film 123 is read
			// from CPO.cmtsDir + "fi_123", while a hot-list film reads CPO.cmtsDir + "123".
			if(!CPO.isHotFilmList){
				filmnoStr="fi_"+filmno;
			}else{
				filmnoStr=filmno;
			}
			Log.d("FilmInfo", CPO.isHotFilmList + "---" + filmnoStr);
			if (new File(CPO.cmtsDir + filmnoStr).exists()) {
				fimPic = BitmapFactory.decodeFile(CPO.cmtsDir + filmnoStr);
				filmImg.setImageBitmap(fimPic);
			} else {
				filmImg.setImageBitmap(CPO.tmpFilm);
			}

			fileName = (TextView) findViewById(R.id.filmName);
			fileEName = (TextView) findViewById(R.id.filmEName);
			filmLevel = (RatingBar) findViewById(R.id.filmLevel);
			filmDir = (TextView) findViewById(R.id.filmDir);
			filmStr = (TextView) findViewById(R.id.filmStr);
			filmTim = (TextView) findViewById(R.id.filmTim);
			showTime = (TextView) findViewById(R.id.showTime);
			type = (TextView) findViewById(R.id.filmType);
			desc = (TextView) findViewById(R.id.filmDesc);
			
			viewNot = (Button) findViewById(R.id.viewNot);
			Button viewComment = (Button) findViewById(R.id.viewComment);
			
			viewNot.setOnClickListener(this);
			viewComment.setOnClickListener(this);
			
			// The footer is built in code and stays hidden until a full page of comments arrives.
			loadingLayout = new LinearLayout(this);
			loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
			loadingLayout.setGravity(Gravity.CENTER);
			Button moreBut = new Button(this);
			moreBut.setText("更多");
			moreBut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moreButFun();
				}
			});
			
			loadingLayout.addView(moreBut, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			loadingLayout.setVisibility(View.GONE);
			
			tv = (EditText) findViewById(R.id.postComm_filmcon);
			Button but = (Button)findViewById(R.id.postCommFilm_but);
			Button can = (Button)findViewById(R.id.postCommFilm_can);
			Button otherShareType=(Button)findViewById(R.id.otherShareType);
			otherShareType.setOnClickListener(this);
			but.setOnClickListener(this);
			can.setOnClickListener(this);
			
			listLayout = (LinearLayout)findViewById(R.id.cinemaListLL);
			
			// 设置发送评论（显示隐藏）
			findViewById(R.id.filmInfo_comment).setVisibility(View.GONE);
			
			// Started last so every view that setInfo and setList touch has already been looked
			// up.
			getFilmInfo ft = new getFilmInfo();
			ft.execute(filmno);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (fimPic != null && !fimPic.isRecycled()) {
			fimPic.recycle();
			fimPic = null;
			System.gc();
		}  
		super.onDestroy();
		//当销毁页面时，移除记录在集合中的activity
		CPO.activityList.remove(this);
	}

	/**
	 * A missing key throws a JSONException that is caught, so fields set before it keep their text
	 * and the later ones stay empty. The rating bar is disabled so it only displays the level,
	 * parsed from its string form, for example "3.5" becomes 3.5 stars.
	 */
	public void setInfo(JSONObject filmInfo) {
		if(filmInfo != null) {
			try {
				fileName.setText("名称:" + filmInfo.getString("filmname"));
				filmLevel.setEnabled(false);
				filmLevel.setRating(Float.parseFloat(filmInfo.getString("level")));
				fileEName.setText(filmInfo.getString("filmename"));
				filmDir.setText("导演:" + filmInfo.getString("direct"));
				filmStr.setText("主演:" + filmInfo.getString("player"));
				filmTim.setText("时长:" + filmInfo.getString("filmtime") + "分钟");
				showTime.setText("上映时间:" + filmInfo.getString("showtime"));
				type.setText("类型:" + filmInfo.getString("genreno"));
				desc.setText(filmInfo.getString("filmsis"));
				
				filmPath = filmInfo.getString("trailer");
				// A trailer value that is not an http or https address, such as an empty string,
				// greys out and disables the trailer button.
				if(!URLUtil.isNetworkUrl(filmPath)){
					viewNot.setBackgroundResource(R.drawable.btn_gray);
					viewNot.setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Login, posting, sharing and trailer actions need filmInfo; if it is still null they throw
	 * and the surrounding catch only logs it.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.otherShareType:
				// A user who is not logged in is sent to the login screen, with this class
				// recorded in CPO.toClassName, and this screen is finished.
				if (!CPO.loginFlag) {
					CPO.toClassName = "cn.jalrovel.app.film.FilmInfo";
					intent.setClass(FilmInfo.this, login.class);
					startActivity(intent);
					finish();
				}else{
					// The post runs on its own thread while the share chooser opens immediately.
					// The share text is the film name, the comment, CPO.weiboStr and the film's
					// photo field.
					postCommBut();
					try {
						if(tv.getText()!=null && !"".equals(tv.getText().toString())){
							Intent intent=new Intent(Intent.ACTION_SEND);
					        intent.setType("text/plain"); // 纯文本
					        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					        String mess="分享电影："+filmInfo.getString("filmname")+"　"+tv.getText().toString()+CPO.weiboStr+filmInfo.getString("filmphoto");
					        intent.putExtra(Intent.EXTRA_TEXT, mess);
					        startActivity(Intent.createChooser(intent, getTitle()));
						} else {
							tools.showMess(this, "请先输入评论内容");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
				
				break;
			// Cancel hides the comment panel and shows the detail panel again.
			case R.id.postCommFilm_can:
				findViewById(R.id.filmInfo_comment).setVisibility(View.GONE);
				findViewById(R.id.filmInfo_info).setVisibility(View.VISIBLE);
				break;
			case R.id.postCommFilm_but:
				postCommBut();
				break;
			case R.id.viewComment:
				findViewById(R.id.filmInfo_comment).setVisibility(View.VISIBLE);
				findViewById(R.id.filmInfo_info).setVisibility(View.GONE);
				// Scrolls to the top so the newly shown comment panel starts in view.
				ScrollView sv = (ScrollView)findViewById(R.id.filmInfo_scroll);
				sv.scrollTo(0, 0);
				break;
			case R.id.viewNot:
				try {
					if (URLUtil.isNetworkUrl(filmPath)) {
						Bundle bundle = new Bundle();
						bundle.putString("TrailFilmPath", filmPath);
						intent.putExtras(bundle);
						
						//视频播放统计，在后台发送
						final String detail = "filmno:"+filmInfo.getString("filmno")
								+",mobileno:"+CPO.IMSIINFO.getString("mobileno")
								+",cityname:"+CPO.IMSIINFO.getString("cityname");
						// The play count is sent on a separate thread so the network call does not
						// delay opening the trailer. The detail string has the form
						// "filmno:…,mobileno:…,cityname:…".
						new Thread() {
							public void run() {
								try {
									tools.statistics("videoplay", detail);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
						
						intent.setClass(FilmInfo.this, TrailFilm.class);
						startActivity(intent);
					} else {
						tools.showMess(FilmInfo.this, "此影片没有预告片");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	/**
	 * An empty comment does nothing and shows no message. The rating is cut to an int, so 3.5
	 * stars is sent as "3".
	 */
	public void postCommBut() {
		if (!CPO.loginFlag) {
			CPO.toClassName = "cn.jalrovel.app.film.FilmInfo";
			intent.setClass(FilmInfo.this, login.class);
			startActivity(intent);
			finish();
		}else{
			final RatingBar rb = (RatingBar) findViewById(R.id.comm_Level);
			if(tv.getText()!= null && !"".equals(tv.getText().toString())){
				
				myProgress = new ProgressDialog(this);
				myProgress.setTitle(getString(R.string.wait));
				myProgress.setMessage("正在保存评论.");
				myProgress.setCancelable(false);
				myProgress.show();
				
				new Thread() {
					public void run() {
						try {
							// Resets the page and the list so the server's reply replaces the
							// shown comments; fillArray then moves page on to 2.
							page = 1;
							items = new ArrayList<Map<String, Object>>();

							fillArray(tools.postFilmComment(CPO.person.getString("id"),
									filmInfo.getString("filmno"), 
									tv.getText().toString(), 
									String.valueOf((int)(rb.getRating()))
									));
							
							// The reply is drawn through initDataHandler so the view changes run
							// on the handler's thread rather than on this worker.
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
		}
	}
	
	/**
	 * 初始化Filmcomment数据
	 */
	private Handler initDataHandler = new Handler(){
        // After a successful post, clears the input, redraws the list from items and switches back
        // to the detail panel.
        @Override
        public void handleMessage(Message msg){
			tv.setText("");
        	setList();
        	findViewById(R.id.filmInfo_comment).setVisibility(View.GONE);
			findViewById(R.id.filmInfo_info).setVisibility(View.VISIBLE);
			
        	Toast.makeText(getApplicationContext(), "发送成功", 5).show();
        }
	};
	
	/**
	 * A null array leaves both items and page unchanged. Each entry must have all six keys; a
	 * missing one throws after the earlier entries were added, and page is then not incremented.
	 */
	private void fillArray(JSONArray jList) throws Exception {
		if (jList != null) {
			for (int i = 0; i < jList.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject filmInfo = jList.getJSONObject(i);
				
				map.put("id", filmInfo.getString("id"));
				map.put("userid", filmInfo.getString("userid"));
				map.put("username", filmInfo.getString("username"));
				map.put("content", filmInfo.getString("content"));
				map.put("addtime", filmInfo.getString("addtime"));
				map.put("anonymous", filmInfo.getString("anonymous"));

				// 添加评论条目
				items.add(map);
			}
			page++;
		}
	}
	
	/**
	 * Rebuilds the whole list on each call: a separator image, the comment text, then the user
	 * name and time aligned right. The footer is added last.
	 */
	public void setList(){
		listLayout.removeAllViews();
		for(Map<String, Object> map : items){
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.parting_line));
			listLayout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
			
			TextView tv = new TextView(this);
			tv.setTextSize(14);
			tv.setTextColor(Color.WHITE);
			tv.setText(map.get("content").toString());
			listLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			TextView tv2 = new TextView(this);
			tv2.setTextSize(14);
			tv2.setTextColor(Color.WHITE);
			tv2.setText(map.get("username").toString() + "　" + map.get("addtime").toString());
			tv2.setGravity(Gravity.RIGHT);
			listLayout.addView(tv2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		listLayout.addView(loadingLayout, 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * The page is fetched on a worker thread and shown on the UI thread. The footer stays visible
	 * only when exactly CPO.orderPageSize comments arrive; with a page size of 10, receiving 7
	 * hides it. A null array leaves the footer as it was.
	 */
	public void moreButFun() {
		new Thread() {
			public void run() {
		try {
			final JSONArray array  = tools.getFilmCommentList(filmInfo.getString("filmno"), String
					.valueOf(page));
			// fillArray and the footer changes run on the UI thread, so items and page are changed
			// there, not on this worker.
			runOnUiThread(new Runnable() {
				public void run() {
		try {
			fillArray(array);
			if (array != null) {
				if (array.length() == CPO.orderPageSize) {
					loadingLayout.setVisibility(View.VISIBLE);
					footViewFlag = true;
				} else {
					loadingLayout.setVisibility(View.GONE);
					footViewFlag = false;
				}
			}
			
			setList();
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
	
	/**
	 * Back finishes the screen only on its first press, not on key repeats. The method returns
	 * false for every key, so no event is reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	
	/**
	 * onPreExecute shows a non-cancelable dialog. doInBackground fetches the details and then the
	 * first comment page, and onPostExecute draws the list and closes the dialog.
	 */
	class getFilmInfo extends AsyncTask<String, String, Void> {

		ProgressDialog myProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgress = new ProgressDialog(FilmInfo.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取影片信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			String filmno = params[0];
			Message msg = getInfoHandler.obtainMessage();
			try {
				// If this throws, filmInfo stays null, handler code 2 is sent, and the getString
				// call in the next block throws too, so its catch hides the footer.
				filmInfo  = tools.getFilmInfo(filmno);
				msg.what = 1;
			} catch (Exception e) {
				msg.what = 2;
				Log.d("FilmInfo", String.valueOf(e.getMessage()));
			}
			getInfoHandler.sendMessage(msg);
			
			try {
				fillArray(tools.getFilmCommentList(filmInfo.getString("filmno"), String
						.valueOf(page)));

				// Only the first page has been loaded here, so a full page means items.size()
				// equals CPO.orderPageSize. For example, with a page size of 10, exactly 10
				// comments show the footer.
				if (items.size() == CPO.orderPageSize) {
					loadingLayout.setVisibility(View.VISIBLE);
					footViewFlag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				footViewFlag = false;
				loadingLayout.setVisibility(View.GONE);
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
}
