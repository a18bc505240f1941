/*
 * Lists the reviews of the film stored in AppData and lets a logged-in user post a new one.
 * refreshFilmList fetches entries 1 to 30 with a signed request stamped with the current time and
 * fills the adapter's list. The comment button opens the input panel or sends the user to
 * UserLoginActivity. addFilmReview posts the text with a fixed score and, on success, reloads
 * through process. The back button and the back key both finish with RESULT_OK, using an intent
 * whose target class depends on showType.
 */
package cn.jalrovel.activity.film;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jalrovel.R;
import cn.jalrovel.activity.my.UserLoginActivity;
import cn.jalrovel.adapter.CommentAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.BestPay;
import cn.jalrovel.bean.Comment;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.BestPayNetResult;
import cn.jalrovel.network.CommentNetResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FilmCommentActivity extends BaseActivity {

	// 用户打开的activity类型，影片详情界面的view:preview "其它的view"
	private String showType;
	private Button cancel;
	private Button submit;
	private EditText commentEdit;
	private LinearLayout commentLayout;
	private ImageButton filmCommentBack;
	private ListView filmCommentListview;
	private Button filmCommentButton;
	private FilmInfo filmInfo;
	private AppData appData;
	private SwipeRefreshLayout filmCommentswipeLayout;
	private CommentAdapter adapter;
	private List<Comment> commentList;
	private UserInfo userInfo;
	/**
	 * Timestamp of the most recent fetch, sent as searchTime and included in the signature.
	 */
	private String time;

	@Override
	public void bindWidget() {
		setContentView(R.layout.filmcomment);
		filmCommentBack = (ImageButton) findViewById(R.id.film_commentBack);
		filmCommentListview = (ListView) findViewById(R.id.film_comment_listview);
		filmCommentButton = (Button) findViewById(R.id.film_comment);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		cancel = (Button) findViewById(R.id.comment_cancel);
		submit = (Button) findViewById(R.id.comment_submit);
		commentEdit = (EditText) findViewById(R.id.edit_comment);
		filmCommentswipeLayout = (SwipeRefreshLayout) findViewById(R.id.film_comment_swipeLayout);
		filmCommentswipeLayout.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		appData = (AppData) getApplication();

	}

	@Override
	public void bindAdapter() {
		// Without extras showType stays null, which sends the back action down the non-preview
		// branch.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showType = extras.getString("showType");
		}
		// The film must already be in AppData, because both requests read its getExtId.
		filmInfo = appData.getFilmInfo();
		// Read again when the comment button is pressed, so a login made after this screen opened
		// is picked up before addFilmReview uses it.
		userInfo = appData.getUserInfo();
		commentList = new ArrayList<Comment>();

		adapter = new CommentAdapter(this, commentList);
		filmCommentListview.setAdapter(adapter);
	}

	@Override
	public void bindWidgetEevent() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Whitespace-only text is rejected and the input panel stays open.
				if (commentEdit.getText().toString().trim().equals("")) {
					showToast("内容不可为空");
				} else {
					commentLayout.setVisibility(View.GONE);
					addFilmReview();
				}

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				commentLayout.setVisibility(View.GONE);
			}
		});
		filmCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null user means not logged in; the panel is shown only for a logged-in user.
				userInfo = appData.getUserInfo();
				if (userInfo != null) {
					commentLayout.setVisibility(View.VISIBLE);
				} else {
					showToast("请您先登录");
					Intent intent = new Intent(FilmCommentActivity.this,
							UserLoginActivity.class);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_bottom_up,
							R.anim.push_bottom_lost);

				}

			}
		});
		filmCommentBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches finish with RESULT_OK and differ only in the class named in the
				// result intent.
				if ("preview".equals(showType)) {
					Intent intent = new Intent(FilmCommentActivity.this,
							FilmPreviewActivity.class);
					FilmCommentActivity.this.setResult(RESULT_OK, intent);
					FilmCommentActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Intent intent = new Intent(FilmCommentActivity.this,
							IhciActivity.class);
					FilmCommentActivity.this.setResult(RESULT_OK, intent);
					FilmCommentActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}

		});
		filmCommentswipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshFilmList(false);
					}
				});
	}

	@Override
	public void process() {
		refreshFilmList(true);
	}

	private void refreshFilmList(boolean flog) {
		if (!flog) {
			filmCommentswipeLayout.setRefreshing(true);
		}
		// The loading dialog is shown on every call and dismissed in both callbacks.
		showLoadingDialog();
		// Second-precision local time, e.g. 2000-01-01 12:00:00, lowercased along with the rest of
		// the signature string.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		time = formatter.format(curDate);
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getFilmReview.htm";
		// The fetch range is fixed at entries 1 through 30; there is no paging.
		String endIndex = "30";
		String movieId = filmInfo.getExtId();
		String searchTime = time;
		String startIndex = "1";
		// The fields are concatenated in parameter-name order (endIndex, movieId, searchTime,
		// startIndex, userName), then the key; the request is signed with the MD5 of that
		// lowercased string.
		String sign = actionName + endIndex + movieId + searchTime + startIndex
				+ userName + key;
		sign = MD5.doit(sign.toLowerCase());
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("endIndex", endIndex);
		params.put("movieId", movieId);
		params.put("searchTime", searchTime);
		params.put("startIndex", startIndex);
		params.put("sign", sign);
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				// 返回的json字符串,内容转化为bean
				CommentNetResult netListResult = AbJsonUtil.fromJson(content,
						CommentNetResult.class);
				// 清除评论数据
				commentList.clear();
				// 获取data数据
				List<Comment> commentListTemp = netListResult.getData();
				// The list is cleared first, so an empty reply leaves no old reviews in the
				// backing list.
				if (commentListTemp != null && commentListTemp.size() > 0) {
					commentList.addAll(commentListTemp);
					adapter.notifyDataSetChanged();
					commentListTemp.clear();
				} else {
					showToast("暂无留言信息");
				}
				if (!flog) {
					filmCommentswipeLayout.setRefreshing(false);
				}
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				if (!flog) {
					filmCommentswipeLayout.setRefreshing(false);
				}
				dismissLoadingDialog();

			}
		});
	}

	private void addFilmReview() {
		showLoadingDialog();
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "addFilmReview.htm";
		String content = commentEdit.getText().toString().trim();
		String movieId = filmInfo.getExtId();
		String reviewUser = userInfo.getUserName();
		// Every review is submitted with the same score of 8.
		String score = "8";
		// Same signing scheme: content, movieId, reviewUser, score and userName in name order,
		// then the key.
		String sign = actionName + content + movieId + reviewUser + score
				+ userName + key;
		sign = MD5.doit(sign.toLowerCase());
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("content", content);
		params.put("movieId", movieId);
		params.put("reviewUser", reviewUser);
		params.put("score", score);
		params.put("sign", sign);
		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				// 返回的json字符串,内容转化为bean
				BestPayNetResult netListResult = AbJsonUtil.fromJson(content,
						BestPayNetResult.class);
				// 获取data数据
				BestPay commentTemp = netListResult.getData();

				// The reply's result is compared with the string "true"; any other value counts as
				// failure.
				if (commentTemp.getResult().equals("true")) {
					showToast("评论提交成功,请等待审核");
					// Reloads the review list silently (no swipe spinner) so the new review can
					// appear once accepted.
					process();
				} else {
					showToast("评论提交失败");
				}
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				dismissLoadingDialog();
			}
		});
	}

	// 按返回键的动画效果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tag;
		// The back key repeats the back button's finish and animation and reports the key as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if ("preview".equals(showType)) {
				Intent intent = new Intent(FilmCommentActivity.this,
						FilmPreviewActivity.class);
				FilmCommentActivity.this.setResult(RESULT_OK, intent);
				this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				Intent intent = new Intent(FilmCommentActivity.this,
						IhciActivity.class);
				FilmCommentActivity.this.setResult(RESULT_OK, intent);
				this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			tag = true;
		} else {
			// Every other key gets the default handling.
			tag = super.onKeyDown(keyCode, event);
		}
		return tag;
	}

}
