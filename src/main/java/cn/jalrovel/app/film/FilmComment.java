/*
 * Shows a film's comments a page at a time and lets a logged-in user post a comment or share it
 * through the system chooser. The film comes in as a JSON string extra and is kept in filmInfo for
 * every request. getFilmCommentList loads the first page, and scrolling to the bottom fetches the
 * next one. Posting replaces the list with what the post returns. All three go through fillArray,
 * which advances page and clears addItemFlag once a short page arrives, while footViewFlag tracks
 * whether the loading footer is attached.
 */
package cn.jalrovel.app.film;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FilmComment extends BaseListActivity implements OnClickListener,
		OnScrollListener {

	/**
	 * Parsed from the extra; filmno and filmname are read from it, and it is passed back as a
	 * string whenever login or this screen is started.
	 */
	JSONObject filmInfo;
	Intent intent = new Intent();

	ProgressDialog myProgress;
	SimpleAdapter adapter;
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Next page to request. It starts at 1 and moves on after each non-null page.
	 */
	int page = 1;
	/**
	 * Index of the last visible row from the latest scroll callback, compared with the list count
	 * to detect the bottom.
	 */
	int lastItem = 0;
	// 加载标志位
	boolean footViewFlag = false;
	// 是否还要加载新数据标志位
	boolean addItemFlag = true;
	LinearLayout loadingLayout = null;
	ProgressBar progressBar;
	EditText tv;// 内容
	CheckBox shareQQwb;
	CheckBox shareSinaWb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.film_comment);
		CPO.activityList.add(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.initBottomMenu();
		// 获取传递参数
		String filmInfoStr = getIntent().getExtras().getString("filmInfo");
		try {
			// 解析字符串
			filmInfo = new JSONObject(filmInfoStr);
			// 标题
			findViewById(R.id.title_city).setVisibility(View.GONE);
			findViewById(R.id.title_cityImage).setVisibility(View.GONE);
			((TextView) findViewById(R.id.titleName)).setText(filmInfo
					.getString("filmname"));
			((TextView) findViewById(R.id.title_city)).setText(CPO.cityName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A centred spinner inside loadingLayout becomes the list footer while more pages may
		// follow.
		LinearLayout searchLayout = new LinearLayout(this);
		searchLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 10, 0);
		searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		searchLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingLayout.setGravity(Gravity.CENTER);
		tv = (EditText) findViewById(R.id.postComm_filmcon);
		Button but = (Button) findViewById(R.id.postCommFilm_but);
		Button otherShareType = (Button) findViewById(R.id.otherShareType);
		otherShareType.setOnClickListener(this);
		shareQQwb = (CheckBox) findViewById(R.id.shareQQwb);
		but.setOnClickListener(this);
		shareQQwb.setOnClickListener(this);
		if (shareSinaWb != null) {
			shareSinaWb.setOnClickListener(this);
		}

		// 初始化List列表
		new getFilmCommentList().execute();
		getListView().setOnScrollListener(this);
	}

	/**
	 * Does nothing when the text box is empty. Otherwise a background thread restarts paging at
	 * page 1 with a new items list and appends the comments returned by the post as the first
	 * page. initDataHandler then shows them.
	 */
	public void postCommBut() {
		if (tv.getText() == null || "".equals(tv.getText().toString())) {
			return;
		}
		myProgress = new ProgressDialog(this);
		myProgress.setTitle(getString(R.string.wait));
		myProgress.setMessage("正在保存评论.");
		myProgress.setCancelable(false);
		myProgress.show();

		new Thread() {
			@Override
			public void run() {
				try {
					page = 1;
					addItemFlag = true;
					// A new list, not a cleared one, so the current adapter keeps its old rows
					// until initDataHandler calls setList.
					items = new ArrayList<Map<String, Object>>();

					fillArray(tools.postFilmComment(CPO.person.getString("id"),
							filmInfo.getString("filmno"), tv.getText()
									.toString(), ""));
					Message m = initDataHandler.obtainMessage();
					initDataHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					myProgress.dismiss();
				}
				myProgress.dismiss();

			}
		}.start();
	}

	/**
	 * Runs on the UI thread after a post. It needs a new adapter because postCommBut replaced
	 * items.
	 */
	private Handler initDataHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {

			// The footer is added (once) only when the returned page is exactly full, and removed
			// otherwise.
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
			tools.showMess(FilmComment.this, "发送成功");

		}
	};

	public void setList() {
		adapter = new SimpleAdapter(this, items, R.layout.film_comment_row,
				new String[] { "username", "content", "addtime" }, new int[] {
						R.id.com_filmuser, R.id.com_filmcon,
						R.id.com_filmaddTime });

		adapter.setViewBinder(new MyViewBinder());

		setListAdapter(adapter);
	}

	/**
	 * Example with an orderPageSize of 10: ten comments keep addItemFlag true and move page from 1
	 * to 2, while seven comments set addItemFlag false, which stops loading on scroll. A null
	 * array changes nothing. A bad entry throws after earlier entries were added and before page
	 * moves on.
	 */
	private void fillArray(JSONArray jList) throws Exception {
		if (jList != null) {

			if (jList.length() < CPO.orderPageSize) {
				addItemFlag = false;
			}
			for (int i = 0; i < jList.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject filmInfo = jList.getJSONObject(i);
				map.put("id", filmInfo.getString("id"));
				map.put("userid", filmInfo.getString("userid"));
				map.put("username", filmInfo.getString("username"));
				map.put("content", filmInfo.getString("content"));
				map.put("addtime", filmInfo.getString("addtime"));
				map.put("anonymous", filmInfo.getString("anonymous"));
				items.add(map);
			}
			page++;
		}

	}

	/**
	 * Example: firstVisibleItem 5 and visibleItemCount 6 give lastItem 10. The value stops
	 * updating once addItemFlag is false.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (addItemFlag)
			lastItem = firstVisibleItem + visibleItemCount - 1;// 得到最后一行
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 判断滑动到底部
		if (addItemFlag && (lastItem == getListView().getCount() - 1)
				&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
			new Thread() {
				public void run() {
			try {
				final JSONArray array = tools.getFilmCommentList(
						filmInfo.getString("filmno"), String.valueOf(page));
				runOnUiThread(new Runnable() {
					public void run() {
			try {
				fillArray(array);
				if (array != null) {
					// A full page keeps the footer (added once). A shorter one removes it if it is shown.
					if (array.length() == CPO.orderPageSize) {
						if (!footViewFlag) {
							getListView().addFooterView(loadingLayout);
						}
						footViewFlag = true;
					} else if (footViewFlag) {
						getListView().removeFooterView(loadingLayout);
						footViewFlag = false;
					}
				}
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

	class getFilmCommentList extends AsyncTask<String, String, Void> {
		/**
		 * Its own dialog, separate from the activity field that postCommBut uses.
		 */
		ProgressDialog myProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgress = new ProgressDialog(FilmComment.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取影片信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {

			try {
				fillArray(tools.getFilmCommentList(
						filmInfo.getString("filmno"), String.valueOf(page)));
				// Only an exactly full first page can be followed by more. The flag is set so the
				// scroll code will not add the footer a second time.
				if (items.size() == CPO.orderPageSize) {
					// 列表只在界面线程改动
					runOnUiThread(new Runnable() {
						public void run() {
							getListView().addFooterView(loadingLayout);
						}
					});
					footViewFlag = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// On failure the footer is removed and the dialog closed.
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
			// The adapter is built even when the first page is empty or failed.
			setList();
			myProgress.dismiss();
		}
	}

	/**
	 * Every click first stores filmInfo in the intent. Without a login, any button or the check
	 * box leads to the login screen, with CPO.toClassName naming this class, and this screen
	 * finishes. When logged in, only the post and share buttons have a case, so the check box does
	 * nothing here.
	 */
	public void onClick(View view) {
		Bundle b = new Bundle();
		b.putString("filmInfo", filmInfo.toString());// 传递整个影片信息字符串
		intent.putExtras(b);
		if (!CPO.loginFlag) {
			CPO.toClassName = "cn.jalrovel.app.film.FilmComment";
			intent.setClass(this, login.class);
			startActivity(intent);
			finish();
		} else {
			switch (view.getId()) {
			case R.id.postCommFilm_but:
				postCommBut();
				break;
			case R.id.otherShareType:
				try {
					// Sharing needs typed text. The shared text is the film name, a colon, the
					// comment, CPO.weiboStr and the filmphoto value, and the chooser is titled
					// with the activity title.
					if (tv.getText() == null
							|| "".equals(tv.getText().toString())) {
						tools.showMess(this, "请先输入评论内容");
						return;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");

					String mess = filmInfo.getString("filmname") + ":"
							+ tv.getText().toString() + CPO.weiboStr
							+ filmInfo.getString("filmphoto");
					Log.d("FilmComment", mess);
					shareIntent.putExtra(Intent.EXTRA_TEXT, mess);

					startActivity(Intent.createChooser(shareIntent, getTitle()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

}
