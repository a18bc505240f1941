/*
 * Shows one activity picked in the activity list and lets the user buy tickets for it. The header
 * fields come straight from intent extras, while the getActionInfo task fetches the activity
 * record and then its film details. That task fills featureappno, price, filmno and filmInfo, and
 * its onPostExecute passes filmInfo to setInfo. The pay button checks the typed count and sends
 * featureappno, price and the count to SeatsPay, or to login when the user is not logged in. The
 * sliding drawer swaps its handle image when opened or closed.
 */
package cn.jalrovel.app;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.account.login;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.app.film.FilmComment;
import cn.jalrovel.app.film.TrailFilm;
import cn.jalrovel.app.ticket.SeatsPay;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import java.io.File;

import org.json.JSONObject;

/**
 * Screen for a single activity; it is registered in CPO.activityList for its lifetime.
 */
public class ActionInfo extends BaseActivity implements OnClickListener{
	
	/**
	 * Film detail views, filled only by setInfo once the background fetch finishes.
	 */
	TextView fileName,fileEName,filmDir,filmStr,filmTim,showTime,type,desc;
	ImageView imbg;
	/**
	 * Stays null until getActionInfo succeeds; the viewNot and viewComment cases of onClick read
	 * it directly.
	 */
	private JSONObject filmInfo;
	RatingBar filmLevel;
	/**
	 * Start empty, so a purchase made before the task returns carries empty featureappno and
	 * price.
	 */
	String activityid="",featureappno="",filmno="",price="";
	/**
	 * Holds the cached activity poster so onDestroy can recycle it.
	 */
	Bitmap fimPic=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title must be requested before setContentView; Android throws if it comes later.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.actioninfo);
		
		CPO.activityList.add(this);
		// Title layout can only be applied after setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.initBottomMenu();
		
		TextView mycitytitlename=(TextView)findViewById(R.id.titleName);
		mycitytitlename.setText("活动");
		TextView tmpTextView = (TextView)findViewById(R.id.title_city);
		tmpTextView.setText(CPO.cityName);
		
		findViewById(R.id.cinemaTop).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.act_titleName)).setText(getIntent().getCharSequenceExtra("title"));
		((TextView) findViewById(R.id.act_cinemaName)).setText("影院："+getIntent().getCharSequenceExtra("cinemaname"));
		((TextView) findViewById(R.id.act_content)).setText("详情："+getIntent().getCharSequenceExtra("content"));
		((TextView) findViewById(R.id.act_feaDate)).setText("放映时间："+getIntent().getCharSequenceExtra("featuredate"));
		((TextView) findViewById(R.id.act_filmName)).setText("影片："+getIntent().getCharSequenceExtra("filmname"));
		((TextView) findViewById(R.id.act_price)).setText("价格："+getIntent().getCharSequenceExtra("price"));
		((TextView) findViewById(R.id.act_spiketDate)).setText("秒杀时间："+getIntent().getCharSequenceExtra("spikedate"));
		((TextView) findViewById(R.id.act_spiketType)).setText("会员专享："+getIntent().getCharSequenceExtra("spiketTypeName"));
		((TextView) findViewById(R.id.act_state)).setText("状态："+getIntent().getCharSequenceExtra("stateName"));
		
		ImageView filmImg = (ImageView)findViewById(R.id.act_image);
		// Cache key is "ac_" plus activityid, the same key ActionList's loadImg passes to GetImage
		// for each row image.
		String path = CPO.cmtsDir+"ac_"+getIntent().getCharSequenceExtra("activityid");
		if(new File(path).exists())
		{
			fimPic = BitmapFactory.decodeFile(CPO.cmtsDir+"ac_"+getIntent().getCharSequenceExtra("activityid"));
			filmImg.setImageBitmap(fimPic);
		}else{
			// No cached file yet, so the shared placeholder bitmap is shown.
			filmImg.setImageBitmap(CPO.tmpFilm);
		}
		
		Button but = (Button)findViewById(R.id.actionPay);
		but.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// Count checks run in order: empty, more than 4, then 0; for example "3" passes
				// and "5" is rejected with the over-4 message.
				String buyCount = ((EditText) findViewById(R.id.action_buyCount)).getText().toString();
				if("".equals(buyCount))
					tools.showMess(ActionInfo.this, "购买数量不能为空");
				else if(Integer.parseInt(buyCount) > 4)
					tools.showMess(ActionInfo.this, "购买数量不能大于4");
				else if(Integer.parseInt(buyCount) == 0)
					tools.showMess(ActionInfo.this, "购买数量不能为0");
				else
				{
					Bundle bundel = new Bundle();
					bundel.putString("featureappno", featureappno);
					bundel.putString("price", price);
					bundel.putString("buyCount", buyCount);
					intent.putExtras(bundel);
					
					// When logged out, CPO.toClassName records SeatsPay as the destination and the
					// user goes to login first.
					if(CPO.loginFlag)
					{
						intent.setClass(ActionInfo.this, SeatsPay.class);
					}
					else
					{
						CPO.toClassName = "cn.jalrovel.app.ticket.SeatsPay";
						intent.setClass(ActionInfo.this, login.class);
					}
					startActivity(intent);
				}
			}
			
		});
		
		// Buy controls appear only for state "0", the code ActionList labels as running; every
		// other state hides them.
		if("0".equals(getIntent().getCharSequenceExtra("state")))
		{
			but.setVisibility(View.VISIBLE);
			findViewById(R.id.action_buyLL).setVisibility(View.VISIBLE);
		}else{
			but.setVisibility(View.GONE);
			findViewById(R.id.action_buyLL).setVisibility(View.GONE);
		}
		
		
		//get filminfo
		activityid = getIntent().getCharSequenceExtra("activityid").toString();
		
		fileName = (TextView) findViewById(R.id.filmName);
		fileEName = (TextView) findViewById(R.id.filmEName);
		filmLevel = (RatingBar) findViewById(R.id.filmLevel);
		filmDir = (TextView) findViewById(R.id.filmDir);
		filmStr = (TextView) findViewById(R.id.filmStr);
		filmTim = (TextView) findViewById(R.id.filmTim);
		showTime = (TextView) findViewById(R.id.showTime);
		type = (TextView) findViewById(R.id.filmType);
		desc = (TextView) findViewById(R.id.filmDesc);

		Button viewNot = (Button) findViewById(R.id.viewNot);
		Button viewComment = (Button) findViewById(R.id.viewComment);
		viewNot.setOnClickListener(this);
		viewComment.setOnClickListener(this);
		// Comment and trailer buttons are wired to onClick but hidden here.
		findViewById(R.id.filmInfo_comment).setVisibility(View.GONE);
		findViewById(R.id.viewComment).setVisibility(View.GONE);
		findViewById(R.id.viewNot).setVisibility(View.GONE);
		
		
		// Started after activityid and the film views are assigned, since the task reads the first
		// and setInfo writes the second.
		new getActionInfo().execute();
		
		SlidingDrawer mDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		imbg = (ImageView)findViewById(R.id.handle);
		mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener()
		{
			public void onDrawerOpened()
			{
				imbg.setBackgroundResource(R.drawable.close);
			}
		});

		mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener()
		{
			public void onDrawerClosed()
			{
				imbg.setBackgroundResource(R.drawable.open);
			}
		});

		mDrawer.setOnDrawerScrollListener(new OnDrawerScrollListener()
		{
			public void onScrollEnded()
			{
			}
			public void onScrollStarted()
			{

			}
		});
	}
	
	@Override
	protected void onDestroy(){
		// Recycles the bitmap only once, guarding against a second onDestroy pass on an already
		// recycled image.
		if(fimPic!=null&&fimPic.isRecycled()==false){
			fimPic.recycle();
			fimPic=null;
			System.gc();
		}
		CPO.activityList.remove(this);
		super.onDestroy();
	}
	
	/**
	 * Null input leaves the panel untouched; a missing key throws, is caught, and leaves fields
	 * after that key unset while earlier ones keep their new text.
	 */
	public void setInfo(JSONObject filmInfo) {
		if(filmInfo==null)
			return;
		try {
			fileName.setText("名称:"+filmInfo.getString("filmname"));
			fileEName.setText(filmInfo.getString("filmename"));
			filmDir.setText("导演:"+filmInfo.getString("direct"));
			filmStr.setText("主演:"+filmInfo.getString("player"));
			filmTim.setText("时长:"+filmInfo.getString("filmtime")+"分钟");
			showTime.setText("上映时间:"+filmInfo.getString("showtime"));
			type.setText("类型:"+filmInfo.getString("genreno").toString());
			desc.setText(filmInfo.getString("filmsis"));
			
			Log.d("filmInfo", "FilmNo:"+this.filmno);
			ImageView filmImg = (ImageView)findViewById(R.id.filmImg);
			// Film poster cache uses the bare filmno as file name, unlike the "ac_" prefix used
			// for activity images.
			String path = CPO.cmtsDir+this.filmno;
			if(new File(path).exists())
			{
				filmImg.setImageBitmap(BitmapFactory.decodeFile(CPO.cmtsDir+this.filmno));
			}else{
				filmImg.setImageBitmap(CPO.tmpFilm);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewNot:
			try {
				// Only http or https trailer addresses open TrailFilm; anything else shows a
				// no-trailer message.
				String filmPath = filmInfo.getString("trailer");
				if(URLUtil.isNetworkUrl(filmPath))
				{
					Bundle bundle = new Bundle();
					bundle.putString("TrailFilmPath", filmPath);
					intent.putExtras(bundle);
					intent.setClass(ActionInfo.this, TrailFilm.class);
					startActivity(intent);
				}else
					tools.showMess(this, "此影片没有预告片");
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.viewComment:
			Bundle bundle = new Bundle();
			// The whole film record travels as a JSON string in the extras.
			bundle.putString("filmInfo", filmInfo.toString());
			intent.putExtras(bundle);
			
			if(CPO.loginFlag)
			{
				intent.setClass(ActionInfo.this, FilmComment.class);
				startActivity(intent);
			}
			else
			{
				// Same login detour as the pay button, with FilmComment as the destination.
				CPO.toClassName = "cn.jalrovel.app.film.FilmComment";
				intent.setClass(ActionInfo.this, login.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}
	
// -------------------------------------- get infomation --------------------------------------	
    class getActionInfo extends AsyncTask<String, String, Void>{

		ProgressDialog myProgress;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			myProgress = new ProgressDialog(ActionInfo.this);  
			myProgress.setTitle(getString(R.string.wait));  
			myProgress.setMessage("正在获取活动信息.");  
			// Not cancelable, so the user waits until onPostExecute or the catch in doInBackground
			// dismisses it.
			myProgress.setCancelable(false);  
			myProgress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The film lookup has to follow the activity lookup, because filmno comes from the
				// activity record; on failure the fields keep their earlier values.
				JSONObject obj = tools.getActionInfo(activityid);
				featureappno = obj.getString("featureappno");
				price = obj.getString("price");
				filmno = obj.getString("filmno");
				filmInfo = tools.getFilmInfo(filmno);
			} catch (Exception e) {
				e.printStackTrace();
				myProgress.dismiss();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread; if filmInfo is still null, setInfo returns at once.
			setInfo(filmInfo);
			myProgress.dismiss();
		}
    	
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Repeat count 0 limits this to the first press of a held key; back always leads to the
		// activity list and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			intent.setClass(ActionInfo.this, ActionList.class);
			startActivity(intent); 
			finish();
		}
		return false;
	}


}
