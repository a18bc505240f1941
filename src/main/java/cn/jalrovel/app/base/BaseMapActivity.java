/*
 * Gives map screens a shared base: an options menu (feedback, about, switch user, exit), a bottom
 * navigation bar, a city picker and several top tab bars. Navigation state lives in static CPO
 * fields (login flag, selection flags, per-bar colour arrays, selected date and city). The
 * handlers set those fields, start the next activity and finish this one. A tab counts as selected
 * when its entry in the matching colour array is white; the screen that calls an init method reads
 * the array back to colour its bar. Each init method looks up its views with findViewById, so the
 * content view holding those ids must already be set, or the lookups return null.
 */
package cn.jalrovel.app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.ActionList;
import cn.jalrovel.app.Feedback;
import cn.jalrovel.app.account.SelOrder;
import cn.jalrovel.app.account.SelPoint;
import cn.jalrovel.app.account.SetUserInfo;
import cn.jalrovel.app.account.login;
import cn.jalrovel.app.cinema.CinemaInfo;
import cn.jalrovel.app.cinema.SelCinema;
import cn.jalrovel.app.film.FilmInfo;
import cn.jalrovel.app.film.SelFilm;
import cn.jalrovel.app.index;
import cn.jalrovel.app.ticket.SelArrange;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;
import cn.jalrovel.util.DateUtil;

import com.autonavi.mapapi.MapActivity;

import dalvik.system.VMRuntime;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the map library's MapActivity, so subclasses are map screens that also get the menus,
 * bars and pickers defined here.
 */
public class BaseMapActivity extends MapActivity{
	/**
	 * Progress dialog for the hot-film reload after a city pick; selCity makes a new one on each
	 * pick.
	 */
	public ProgressDialog myProgress; 
	/**
	 * One Intent shared by every handler; each sets its target with setClass just before
	 * startActivity and puts nothing else in it.
	 */
	Intent intent = new Intent();

	/**
	 * Item ids 1 to 4 are the ids that onOptionsItemSelected switches on; the third argument fixes
	 * their display order.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,1,1,"反馈").setIcon(android.R.drawable.ic_menu_help);
		menu.add(0,2,2,"关于").setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0,3,3,"切换用户").setIcon( android.R.drawable.ic_media_next );
		menu.add(0, 4, 4,"退出").setIcon(android.R.drawable.ic_lock_power_off);
		return true;
	}

	/**
	 * Returns true for the four items added above and lets the superclass answer for any other id.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		boolean flag = false;
		 // Built on every selection but used only by the switch-user case.
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
		switch(item.getItemId()){
			case 1 :
				intent.setClass(this, Feedback.class);
				this.startActivity(intent);
				flag = true;
				break;
			case 2 : //关于
				// String.replace swaps every "?" in the appAbout text for CPO.versionCode before
				// the message is shown.
				tools.showMess(BaseMapActivity.this,getString(R.string.appAbout).replace("?", CPO.versionCode));
				flag = true;
				break;
			case 3 : //切换用户
				alert.setTitle(R.string.info);
				alert.setMessage("是否切换 用户?");
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//将保存在sharedpreferences用户登录信息清空
						CPO.loginFlag=false;
						// Mode 0 opens the same private "userInfo" preferences that selCity writes
						// the city into.
						SharedPreferences user = getSharedPreferences("userInfo", 0);
						SharedPreferences.Editor editor=user.edit();
						// Only autoLogin is reset here, so the saved cityName and cityCode survive
						// a user switch.
						editor.putBoolean("autoLogin", false);
						editor.commit();
						//跳转到登录页面，进行用户登录操作，完成后跳转到我的场次
						CPO.toClassName="cn.jalrovel.app.account.SelOrder";
						intent.setClass(BaseMapActivity.this, login.class);
						BaseMapActivity.this.startActivity(intent);
						// Finishing here removes this screen from the back stack, so pressing back
						// on the login page does not return to it.
						BaseMapActivity.this.finish();
					}
				});
				alert.setNegativeButton(R.string.cancal, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//什么也不做
					}
				});
				alert.show();
				flag = true;
				break;
			case 4 ://退出
				// Finishes every activity registered in CPO.activityList before killing the
				// process, so all registered screens are closed first.
				for(Activity activity : CPO.activityList){
				  activity.finish();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				flag = true;
				break;
			default:
				// Ids other than 1 to 4 fall through to MapActivity's own handling.
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	};

	public void initBottomMenu(){
		// Runs on every initBottomMenu call; the minimum heap is 6*1024*1024 = 6,291,456 bytes.
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f); //设置目标堆的利用因子
		VMRuntime.getRuntime().setMinimumHeapSize(6*1024*1024); //设置堆的最小值
		TextView home=(TextView)findViewById(R.id.home);
		TextView filmOff=(TextView)findViewById(R.id.filmOff);
		TextView movie=(TextView)findViewById(R.id.movie);
		TextView info=(TextView)findViewById(R.id.info);
		TextView acc=(TextView)findViewById(R.id.acc);
		TextView titleCity = (TextView)findViewById(R.id.title_city);
		TextView titleCityImage = (TextView)findViewById(R.id.title_cityImage);
		// Each bottom tab swaps in its highlighted top drawable, clears both selection flags,
		// opens its screen and finishes this one; returning false leaves the touch unconsumed.
		home.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView tv= ((TextView)v);
				tv.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_toc),null,null);
				intent.setClass(BaseMapActivity.this, index.class);
				// Clearing selFilmFlag and selCinemaFlag means a later date tab no longer treats a
				// film or cinema as chosen.
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				BaseMapActivity.this.startActivity(intent);
				BaseMapActivity.this.finish();
				return false;
			}
		});

		filmOff.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView tv= ((TextView)v);
				tv.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.cinema_toc),null,null);
				intent.setClass(BaseMapActivity.this, SelCinema.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				BaseMapActivity.this.startActivity(intent);
				BaseMapActivity.this.finish();
				return false;
			}
		});
		
		movie.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView tv= ((TextView)v);
				tv.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.movies_toc),null,null);
				// Resets the film list to the hot list and makes the first film tab white, the
				// same state the first tab in initFilmAllTop sets.
				CPO.isHotFilmList = true;
				CPO.filmAllFontColors[0] = Color.WHITE;
				CPO.filmAllFontColors[1] = 0xffb2b1b1;
				intent.setClass(BaseMapActivity.this, SelFilm.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				BaseMapActivity.this.startActivity(intent);
				BaseMapActivity.this.finish();
				return false;
			}
		});

		info.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView tv= ((TextView)v);
				tv.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.news_toc),null,null);
				intent.setClass(BaseMapActivity.this, ActionList.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				BaseMapActivity.this.startActivity(intent);
				BaseMapActivity.this.finish();
				return false;
			}
		});

		acc.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.account_toc),null,null);
				// Marks the first account tab selected and greys the other three entries, matching
				// the SelOrder screen this tab leads to.
				CPO.accountFontColors[0] = Color.WHITE;
				CPO.accountFontColors[1] = 0xffb2b1b1;
				CPO.accountFontColors[2] = 0xffb2b1b1;
				CPO.accountFontColors[3] = 0xffb2b1b1;
				if(CPO.loginFlag){ //如果已经登录，则直接跳转到已订场次，反之跳转到登录
					intent.setClass(BaseMapActivity.this, SelOrder.class);
				}else{
					// toClassName is set only on the login branch; a logged-in user goes straight
					// to SelOrder without it.
					CPO.toClassName="cn.jalrovel.app.account.SelOrder";
					intent.setClass(BaseMapActivity.this, login.class);
				}
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				BaseMapActivity.this.startActivity(intent);
				BaseMapActivity.this.finish();
				return false;
			}
		});
		
		// The city title and its image both open the picker; selCity returns false, so these
		// touches are left unconsumed as well.
		titleCity.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return selCity();
			}
		});

		titleCityImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return selCity();
			}
		});
	
	}

	/**
	 * Shows CPO.citys as a pick list. Choosing index 2, for example, sets CPO.cityName to citys[2]
	 * and takes cityCode from the "cityno" of jsonCitys.get(2). Both lists must therefore be in
	 * the same order and have the same length.
	 */
	public boolean selCity(){
		AlertDialog.Builder selCityAlert = new AlertDialog.Builder(BaseMapActivity.this);
		selCityAlert.setTitle("选择城市");
		//构建一个下拉列表
		selCityAlert.setItems(CPO.citys,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				try {
					// CPO.cityName changes in memory before any preference is written, so it is
					// already updated when the JSON read below throws.
					CPO.cityName = CPO.citys[which];
					SharedPreferences user = getSharedPreferences("userInfo", 0);
					SharedPreferences.Editor editor=user.edit();
					editor.putString("cityName", CPO.citys[which]);
					// If the entry has no "cityno" key, getString throws a JSONException. The
					// catch then runs, so no commit happens, no progress dialog is shown and no
					// reload starts.
					String cityCode = ((JSONObject)CPO.jsonCitys.get(which)).getString("cityno");
					CPO.cityCode = cityCode;
					editor.putString("cityCode", cityCode);
					// The name and the code are saved in one commit, so the stored pair stays
					// matched.
					editor.commit();
					myProgress = new ProgressDialog(BaseMapActivity.this); 
					myProgress.setTitle(getString(R.string.wait)); 
					myProgress.setMessage("正在加载热映影片"); 
					// The dialog is shown on the UI thread before the thread starts, so it is
					// visible for the whole load.
					myProgress.show();
					// Loading runs off the UI thread. The progress dialog is dismissed here when
					// loading ends, and index is started either way.
					new Thread(){
						public void run(){
							tools.getHotFilmInfo();
							myProgress.dismiss();
							intent.setClass(BaseMapActivity.this, index.class);
							// Both selection flags are cleared before index opens, as the bottom
							// tabs do.
							CPO.selCinemaFlag = false;
							CPO.selFilmFlag = false;
							BaseMapActivity.this.startActivity(intent);
						}
					}.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		//取消按钮
		selCityAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		//显示下拉列表
		selCityAlert.show();
		// Always false, so the onTouch handlers that return it never consume the event.
		return false;   
	}
	
	/**
	 * Lists CPO.filmOffs in a dialog with a cancel button; the cancel button only dismisses the
	 * dialog.
	 */
	public void selFilmOff(){
		AlertDialog.Builder selCityAlert = new AlertDialog.Builder(BaseMapActivity.this);
		selCityAlert.setTitle("选择影院");
		//构建一个下拉列表
		selCityAlert.setItems(CPO.filmOffs,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		//取消按钮
		selCityAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		//显示下拉列表
		selCityAlert.show();
	}

	//初始化已订场次 顶部菜单
	public void initAccountTop(){
		// All columns stretch so the tabs share the row's width equally.
		TableLayout tl = (TableLayout)findViewById(R.id.accountTop);
		tl.setStretchAllColumns(true);
		
		// Text colour comes from CPO.accountFontColors[0], so this tab shows white when the order
		// screen was the last one chosen.
		TextView tv1 = (TextView)findViewById(R.id.accTop1);
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.accountFontColors[0]);
		tv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The white check makes a tap on the already-selected tab do nothing. A tap on an
				// unselected tab makes it white, greys the rest and reopens the matching screen.
				if(CPO.accountFontColors[0]!=Color.WHITE){
					CPO.accountFontColors[0] = Color.WHITE;
					CPO.accountFontColors[1] = 0xffb2b1b1;
					CPO.accountFontColors[2] = 0xffb2b1b1;
					CPO.accountFontColors[3] = 0xffb2b1b1;
					intent.setClass(BaseMapActivity.this, SelOrder.class);
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});
		
		// The second tab leads to SelPoint and uses index 1 of the same colour array.
		TextView tv2 = (TextView)findViewById(R.id.accTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.accountFontColors[1]);
		tv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.accountFontColors[1]!=Color.WHITE){
					CPO.accountFontColors[0] = 0xffb2b1b1;
					CPO.accountFontColors[1] = Color.WHITE;
					CPO.accountFontColors[2] = 0xffb2b1b1;
					// Three tabs are wired here; index 3 of accountFontColors is only ever set to
					// the grey value in this class.
					CPO.accountFontColors[3] = 0xffb2b1b1;
					intent.setClass(BaseMapActivity.this, SelPoint.class);
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});
		
		// The third tab leads to SetUserInfo and uses index 2.
		TextView tv3 = (TextView)findViewById(R.id.accTop3);
		tv3.setTextSize(12);
		tv3.setTextColor(CPO.accountFontColors[2]);
		tv3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.accountFontColors[2]!=Color.WHITE){
					CPO.accountFontColors[0] = 0xffb2b1b1;
					CPO.accountFontColors[1] = 0xffb2b1b1;
					CPO.accountFontColors[2] = Color.WHITE;
					CPO.accountFontColors[3] = 0xffb2b1b1;
					intent.setClass(BaseMapActivity.this, SetUserInfo.class);
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});

	}
	//初始化影片查看顶部菜单
	public void initFilmTop(){
		// Two tabs driven by CPO.filmFontColors: the first opens SelFilm and the second opens
		// CinemaInfo, each only when not already white.
		TableLayout tl = (TableLayout)findViewById(R.id.filmTop);
		tl.setStretchAllColumns(true);
		TextView tv1 = (TextView)findViewById(R.id.filmTop1);
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.filmFontColors[0]);
		tv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.filmFontColors[0]!=Color.WHITE){
					CPO.filmFontColors[0] = Color.WHITE;
					CPO.filmFontColors[1] = 0xffb2b1b1;
					intent.setClass(BaseMapActivity.this, SelFilm.class);
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});
		
		TextView tv2 = (TextView)findViewById(R.id.filmTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.filmFontColors[1]);
		tv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.filmFontColors[1]!=Color.WHITE){
					CPO.filmFontColors[0] = 0xffb2b1b1;
					CPO.filmFontColors[1] = Color.WHITE;
						intent.setClass(BaseMapActivity.this, CinemaInfo.class);
						BaseMapActivity.this.startActivity(intent);
						BaseMapActivity.this.finish();
				}
			}
		});

	}
	//初始化影院查看顶部菜单
	public void initCinemaTop(){
		// Same pattern using CPO.cinemaFontColors: the first tab opens SelCinema and the second
		// opens FilmInfo.
		TableLayout tl = (TableLayout)findViewById(R.id.cinemaTop);
		tl.setStretchAllColumns(true);
		TextView tv1 = (TextView)findViewById(R.id.cinemaTop1);
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.cinemaFontColors[0]);
		tv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.cinemaFontColors[0]!=Color.WHITE){
					CPO.cinemaFontColors[0] = Color.WHITE;
					CPO.cinemaFontColors[1] = 0xffb2b1b1;
					intent.setClass(BaseMapActivity.this, SelCinema.class);
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});
		TextView tv2 = (TextView)findViewById(R.id.cinemaTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.cinemaFontColors[1]);
		tv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.cinemaFontColors[1]!=Color.WHITE){
					CPO.cinemaFontColors[0] = 0xffb2b1b1;
					CPO.cinemaFontColors[1] = Color.WHITE;
						intent.setClass(BaseMapActivity.this, FilmInfo.class);
						BaseMapActivity.this.startActivity(intent);
						BaseMapActivity.this.finish();
				}
			}
		});
	}
	//初始化选择日期顶部
	public void initDateTop(){
		// Three date tabs store CPO.selDate (today, or DateUtil offsets 1 and 2 from now). Where
		// each goes next depends on the selection flags. Both flags set opens SelArrange, only the
		// film flag opens SelCinema, and only the cinema flag opens SelFilm.
		TableLayout tl = (TableLayout)findViewById(R.id.dateTop);
		tl.setStretchAllColumns(true);
		TextView tv1 = (TextView)findViewById(R.id.dateTop1);
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.dateFontColors[0]);
		tv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.dateFontColors[0]!=Color.WHITE){
					// selDate is set before the screen switch, so the next screen sees the new
					// date.
					CPO.selDate=new Date();
					CPO.dateFontColors[0] = Color.WHITE;
					CPO.dateFontColors[1] = 0xffb2b1b1;
					CPO.dateFontColors[2] = 0xffb2b1b1;
					// Example: after a film is picked but no cinema, selFilmFlag is true and
					// selCinemaFlag is false, so this tab opens SelCinema.
					if(CPO.selFilmFlag&&CPO.selCinemaFlag){
						intent.setClass(BaseMapActivity.this, SelArrange.class);
					}else if(CPO.selFilmFlag) {
						intent.setClass(BaseMapActivity.this, SelCinema.class);
					}else if(CPO.selCinemaFlag){
						intent.setClass(BaseMapActivity.this, SelFilm.class);
					}
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});
		TextView tv2 = (TextView)findViewById(R.id.dateTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.dateFontColors[1]);
		tv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.dateFontColors[1]!=Color.WHITE){
					// DateUtil.getDateByAddNum with offset 1 from the current time gives the
					// second tab's date.
					CPO.selDate=DateUtil.getDateByAddNum(new Date(), 1);
					CPO.dateFontColors[0] = 0xffb2b1b1;
					CPO.dateFontColors[1] = Color.WHITE;
					CPO.dateFontColors[2] = 0xffb2b1b1;
					if(CPO.selFilmFlag&&CPO.selCinemaFlag){
						intent.setClass(BaseMapActivity.this, SelArrange.class);
					}else if(CPO.selFilmFlag) {
						intent.setClass(BaseMapActivity.this, SelCinema.class);
					}else if(CPO.selCinemaFlag){
						intent.setClass(BaseMapActivity.this, SelFilm.class);
					}
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});
		TextView tv3 = (TextView)findViewById(R.id.dateTop3);
		tv3.setTextSize(12);
		tv3.setTextColor(CPO.dateFontColors[2]);
		tv3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.dateFontColors[2]!=Color.WHITE){
					// Offset 2 gives the third tab's date; the branch order below matches the
					// first two tabs.
					CPO.selDate=DateUtil.getDateByAddNum(new Date(), 2);
					CPO.dateFontColors[0] = 0xffb2b1b1;
					CPO.dateFontColors[1] = 0xffb2b1b1;
					CPO.dateFontColors[2] = Color.WHITE;
					if(CPO.selFilmFlag&&CPO.selCinemaFlag){
						intent.setClass(BaseMapActivity.this, SelArrange.class);
					}else if(CPO.selFilmFlag) {
						intent.setClass(BaseMapActivity.this, SelCinema.class);
					}else if(CPO.selCinemaFlag){
						intent.setClass(BaseMapActivity.this, SelFilm.class);
					}
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});
		
		// Labels are set after the listeners are attached. The list must hold at least three
		// entries, or get(2) throws IndexOutOfBoundsException.
		List<String> dateList = DateUtil.getDateAsMonthDayByThreeDays();
		tv1.setText(dateList.get(0));
		tv2.setText(dateList.get(1));
		tv3.setText(dateList.get(2));
	}
	
	//初始化影片选择顶部
	public void initFilmAllTop(){
		// Both tabs reopen SelFilm. They differ only in CPO.isHotFilmList (true for the first,
		// false for the second) and in which colour is white.
		TableLayout tl = (TableLayout)findViewById(R.id.filmAllTop);
		tl.setStretchAllColumns(true);
		TextView tv1 = (TextView)findViewById(R.id.filmAllTop1);
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.filmAllFontColors[0]);
		tv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.filmAllFontColors[0]!=Color.WHITE){
					CPO.filmAllFontColors[0] = Color.WHITE;
					CPO.filmAllFontColors[1] = 0xffb2b1b1;
					// The list flag is set together with the colours, so the colours and
					// CPO.isHotFilmList always change as a pair.
					CPO.isHotFilmList = true;
					intent.setClass(BaseMapActivity.this, SelFilm.class);
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});
		TextView tv2 = (TextView)findViewById(R.id.filmAllTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.filmAllFontColors[1]);
		tv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CPO.filmAllFontColors[1]!=Color.WHITE){
					CPO.filmAllFontColors[0] = 0xffb2b1b1;
					CPO.filmAllFontColors[1] = Color.WHITE;
					// Clearing isHotFilmList before SelFilm starts means the new screen opens with
					// the flag already false.
					CPO.isHotFilmList = false;
					intent.setClass(BaseMapActivity.this, SelFilm.class);
					BaseMapActivity.this.startActivity(intent);
					BaseMapActivity.this.finish();
				}
			}
		});
	}
}
