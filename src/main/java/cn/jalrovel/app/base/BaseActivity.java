/*
 * Supplies the shared screen behaviour that other activities inherit: an options menu (feedback,
 * about, switch user, exit), a bottom navigation bar, a city picker and several top tab bars.
 * Screens talk to each other only through static fields on CPO. The font colour arrays record
 * which tab is selected (white is selected, 0xffb2b1b1 grey is not), the two selection flags steer
 * date routing, and loginFlag with toClassName steer the login detour. Every navigation reuses the
 * single intent field, starts the target and finishes the current activity. The init methods look
 * up views by id, so a subclass must set a layout containing those ids before calling them.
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

import dalvik.system.VMRuntime;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity{
	/**
	 * One Intent object is shared by every navigation; each call to setClass only replaces its
	 * target class, so anything else a subclass puts on it stays there for later launches.
	 */
	public Intent intent = new Intent();	// intent对象
	/**
	 * Stays null until selCity creates it; the worker thread started there reads it back through
	 * this field to dismiss it.
	 */
	public ProgressDialog  myProgress; // 提示框 
	
    /** 创建选项菜单 */
    public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 1 to 4 must match the case labels in onOptionsItemSelected; changing one
		// without the other leaves the menu entry unhandled.
		menu.add(0, 1, 1, "反馈").setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, 2, 2, "关于").setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 3, 3, "切换用户").setIcon(android.R.drawable.ic_media_next);
        menu.add(0, 4, 4, "退出").setIcon(android.R.drawable.ic_lock_power_off);
		
		return true;
	}
    
    public boolean onOptionsItemSelected(MenuItem item) {
		// Built on every selection but only used by the switch-user case.
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Set to true for any id this class handles; unknown ids fall through to the superclass.
		boolean returnSuper = false;
		switch (item.getItemId()) {
		case 1:
			intent.setClass(BaseActivity.this, Feedback.class);
			this.startActivity(intent);
			returnSuper = true;
			break;
		case 2:
			// String.replace swaps every "?" in the about text, so a resource text of "v?" shows
			// "v" followed by CPO.versionCode.
			tools.showMess(BaseActivity.this, getString(R.string.appAbout).replace("?", CPO.versionCode));
			returnSuper = true;
			break;
		case 3:
			alert.setTitle(R.string.info);
			alert.setMessage("是否切换 用户?");
			alert.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Cleared before the preference write, so any screen that checks
							// loginFlag already treats the user as logged out.
							CPO.loginFlag = false;

							// 获取SharedPreferences对象
							SharedPreferences user = getSharedPreferences("userInfo", 0);
							// 存入数据
							SharedPreferences.Editor editor = user.edit();
							// Written to the "userInfo" file in mode 0; commit writes
							// synchronously, so the flag is stored before the login screen starts.
							editor.putBoolean("autoLogin", false);
							editor.commit();
							
							// Names the class to reach after login, set the same way as the
							// account tab does when no one is logged in.
							CPO.toClassName = "cn.jalrovel.app.account.SelOrder";
							intent.setClass(BaseActivity.this, login.class);
							BaseActivity.this.startActivity(intent);
							// Finished so that Back from the login screen does not return to the
							// previous user's screen.
							BaseActivity.this.finish();
						}
					});
			alert.setNegativeButton(R.string.cancal,
					new DialogInterface.OnClickListener() {

						// Left empty; the dialog closes itself when a button is pressed.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			returnSuper = true;
			break;
			
		case 4:
			// Finishes only the activities registered in CPO.activityList, then ends the whole
			// process regardless.
			for (Activity activity : CPO.activityList) {
				activity.finish();
			}
			android.os.Process.killProcess(android.os.Process.myPid()); 
			returnSuper = true;
			break;
		}
		// Handled items return true; anything else goes to the Activity default.
		if (returnSuper) {
			return returnSuper;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
    
    /**
	 * 底部菜单
	 */
	public void initBottomMenu() {
		//设置堆的利用率和最小值
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		// 1024 * 1024 * 6 is 6,291,456 bytes. Both heap settings are applied again on every call
		// to initBottomMenu.
		VMRuntime.getRuntime().setMinimumHeapSize(1024 * 1024 * 6);
		
		// The seven ids below must all exist in the current layout, or findViewById returns null
		// and the listener setup throws.
		final TextView home = (TextView) findViewById(R.id.home); // 首页
		final TextView filmOff = (TextView) findViewById(R.id.filmOff); // 影院
		final TextView movie = (TextView) findViewById(R.id.movie); // 电影
		final TextView info = (TextView) findViewById(R.id.info); // 资讯
		final TextView acc = (TextView) findViewById(R.id.acc); // 个人
		final TextView titleCity = (TextView) findViewById(R.id.title_city); // 当前城市
		final TextView titleCityImage = (TextView) findViewById(R.id.title_cityImage); // 当前城市图片
		
		// An OnTouchListener sees every MotionEvent, so navigation starts on the first event it
		// receives, usually the press, without waiting for release; returning false leaves the
		// event unconsumed.
		home.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The icon is switched to its highlighted drawable as feedback before the screen
				// closes.
				home.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.home_toc), null,
						null);
				
				intent.setClass(BaseActivity.this, index.class);
				// Each bottom tab clears both selection flags so initDateTop starts from a state
				// with neither film nor cinema chosen.
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				BaseActivity.this.finish();
				return false;
			}
		});
		filmOff.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				filmOff.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.cinema_toc),
						null, null);
				
				intent.setClass(BaseActivity.this, SelCinema.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				BaseActivity.this.finish();
				return false;
			}
		});
		movie.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				movie.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.movies_toc), null, null);
				// Resets the film list to the first tab, matching the colours initFilmAllTop
				// reads: index 0 white, index 1 grey.
				CPO.isHotFilmList = true;
				CPO.filmAllFontColors[0] = Color.WHITE;//字体颜色
				CPO.filmAllFontColors[1] = 0xffb2b1b1;//字体颜色
				intent.setClass(BaseActivity.this, SelFilm.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				BaseActivity.this.finish();
				return false;
			}
		});
		info.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				info.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.news_toc), null, null);
				
				intent.setClass(BaseActivity.this, ActionList.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				BaseActivity.this.finish();
				return false;
			}
		});
		acc.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				acc.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.account_toc), null,
						null);
				
				// Marks the first account tab as selected; index 3 is written too, though
				// initAccountTop only reads indexes 0 to 2.
				CPO.accountFontColors[0] = Color.WHITE;//字体颜色
				CPO.accountFontColors[1] = 0xffb2b1b1;//字体颜色
				CPO.accountFontColors[2] = 0xffb2b1b1;//字体颜色
				CPO.accountFontColors[3] = 0xffb2b1b1;//字体颜色
				
				// When not logged in, the login screen is launched with toClassName pointing at
				// the order list.
				if(CPO.loginFlag){
					intent.setClass(BaseActivity.this, SelOrder.class);
				}else{
					CPO.toClassName = "cn.jalrovel.app.account.SelOrder";
					intent.setClass(BaseActivity.this, login.class);
				}
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				BaseActivity.this.finish();
				return false;
			}
		});
		// The city label and its image both open the same picker; selCity returns false, so the
		// touch is not consumed.
		titleCity.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return selCity();
			}
		});
		titleCityImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return selCity();
			}
		});
	}
	
	/**
	 * 选择城市
	 */
	public boolean selCity() {
		// The dialog lists CPO.citys, and the clicked index is used in both citys and jsonCitys,
		// so the two must hold the same cities in the same order.
		AlertDialog.Builder selCityAlert = new AlertDialog.Builder(
				BaseActivity.this);
		selCityAlert.setTitle("选择城市");
		selCityAlert.setItems(CPO.citys, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// cityName changes first; if reading "cityno" throws, the name is already
					// updated in memory but nothing is committed and no loading starts.
					CPO.cityName = CPO.citys[which];
					// 获取SharedPreferences对象
					SharedPreferences user = getSharedPreferences("userInfo", 0);
					// 存入数据
					SharedPreferences.Editor editor = user.edit();
					editor.putString("cityName", CPO.citys[which]);
					// The entry at the clicked index must be a JSONObject with a "cityno" key.
					String cityCode = ((JSONObject)CPO.jsonCitys.get(which)).getString("cityno");
					CPO.cityCode = cityCode;
					editor.putString("cityCode", cityCode);
					editor.commit();
					
					// Shown on the UI thread before the worker starts, so it is visible while the
					// film data loads.
					myProgress = new ProgressDialog(BaseActivity.this);
					myProgress.setTitle(getString(R.string.wait));
					myProgress.setMessage("正在加载热映影片");
					myProgress.show();

					// tools.getHotFilmInfo runs off the UI thread. index opens whatever it
					// returns, and myProgress is dismissed here once it returns.
					new Thread() {
						// Loading, dismissal and navigation to index all run on this worker
						// thread, in that order, with both selection flags cleared before the
						// launch.
						public void run() {
							tools.getHotFilmInfo();
							myProgress.dismiss();
							
							intent.setClass(BaseActivity.this, index.class);
							CPO.selCinemaFlag = false;
							CPO.selFilmFlag = false;
							startActivity(intent);
							BaseActivity.this.finish();
						};
					}.start();
				} catch (JSONException e) {
					// Only the stack trace is printed; the dialog closes and the user stays on the
					// current screen.
					e.printStackTrace();
				}
			}
		});
		selCityAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		selCityAlert.show();
		// Returns false so the touch listeners that call this leave the event unconsumed.
		return false;
	}
	
	/**
	 * 选择影院
	 */
	public void selFilmOff() {
		// Lists CPO.filmOffs; the item handler is empty, so picking a cinema only closes the
		// dialog.
		AlertDialog.Builder selCityAlert = new AlertDialog.Builder(
				BaseActivity.this);
		selCityAlert.setTitle("选择影院");
		selCityAlert.setItems(CPO.filmOffs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		selCityAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		selCityAlert.show();
	}
	
	/**
	 * Builds three account tabs coloured from CPO.accountFontColors. Clicking a grey tab makes it
	 * the only white entry and opens its screen; clicking the tab that is already white does
	 * nothing.
	 */
	public void initAccountTop() {

		final TableLayout tl = (TableLayout)this.findViewById(R.id.accountTop);
		// 平均分布各列
		tl.setStretchAllColumns(true);
		
		final TextView tv1 = (TextView) findViewById(R.id.accTop1);
		// setTextSize with a bare float uses scaled pixels, so this is 12sp.
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.accountFontColors[0]);// 字体颜色
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with colours {grey, white, grey, grey}, a tap here sets {white,
				// grey, grey, grey} and opens SelOrder.
				if (CPO.accountFontColors[0] != Color.WHITE) {
					CPO.accountFontColors[0] = Color.WHITE;//字体颜色
					CPO.accountFontColors[1] = 0xffb2b1b1;//字体颜色
					CPO.accountFontColors[2] = 0xffb2b1b1;//字体颜色
					CPO.accountFontColors[3] = 0xffb2b1b1;//字体颜色
					intent.setClass(BaseActivity.this, SelOrder.class);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});
		
		final TextView tv2 = (TextView) findViewById(R.id.accTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.accountFontColors[1]);// 字体颜色
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.accountFontColors[1] != Color.WHITE) {
					CPO.accountFontColors[0] = 0xffb2b1b1;//字体颜色
					CPO.accountFontColors[1] = Color.WHITE;//字体颜色
					CPO.accountFontColors[2] = 0xffb2b1b1;//字体颜色
					CPO.accountFontColors[3] = 0xffb2b1b1;//字体颜色
					intent.setClass(BaseActivity.this, SelPoint.class);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});
		
		final TextView tv3 = (TextView) findViewById(R.id.accTop3);
		tv3.setTextSize(12);
		tv3.setTextColor(CPO.accountFontColors[2]);// 字体颜色
		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.accountFontColors[2] != Color.WHITE) {
					CPO.accountFontColors[0] = 0xffb2b1b1;//字体颜色
					CPO.accountFontColors[1] = 0xffb2b1b1;//字体颜色
					CPO.accountFontColors[2] = Color.WHITE;//字体颜色
					CPO.accountFontColors[3] = 0xffb2b1b1;//字体颜色
					intent.setClass(BaseActivity.this, SetUserInfo.class);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});

	}
	
	/**
	 * 影片菜单
	 */
	public void initFilmTop() {

		// Two tabs: the first opens SelFilm, the second opens CinemaInfo; selection is tracked in
		// CPO.filmFontColors.
		final TableLayout tl = (TableLayout) this.findViewById(R.id.filmTop);
		// 平均分布两列
		tl.setStretchAllColumns(true);

		final TextView tv1 = (TextView) findViewById(R.id.filmTop1);
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.filmFontColors[0]);// 字体颜色
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.filmFontColors[0] != Color.WHITE) {
					CPO.filmFontColors[0] = Color.WHITE;// 字体颜色
					CPO.filmFontColors[1] = 0xffb2b1b1;// 字体颜色
					intent.setClass(BaseActivity.this, SelFilm.class);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});

		final TextView tv2 = (TextView) findViewById(R.id.filmTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.filmFontColors[1]);// 字体颜色
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.filmFontColors[1] != Color.WHITE) {
					CPO.filmFontColors[0] = 0xffb2b1b1;// 字体颜色
					CPO.filmFontColors[1] = Color.WHITE;// 字体颜色
					intent.setClass(BaseActivity.this, CinemaInfo.class);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});
	}
	
	/**
	 * 影院菜单
	 */
	public void initCinemaTop() {

		// Two tabs: the first opens SelCinema, the second opens FilmInfo; selection is tracked in
		// CPO.cinemaFontColors.
		final TableLayout tl = (TableLayout) this.findViewById(R.id.cinemaTop);
		// 平均分布两列
		tl.setStretchAllColumns(true);

		final TextView tv1 = (TextView) findViewById(R.id.cinemaTop1);
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.cinemaFontColors[0]);// 字体颜色
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.cinemaFontColors[0] != Color.WHITE) {
					CPO.cinemaFontColors[0] = Color.WHITE;// 字体颜色
					CPO.cinemaFontColors[1] = 0xffb2b1b1;// 字体颜色
					intent.setClass(BaseActivity.this, SelCinema.class);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});

		final TextView tv2 = (TextView) findViewById(R.id.cinemaTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.cinemaFontColors[1]);// 字体颜色
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.cinemaFontColors[1] != Color.WHITE) {
					CPO.cinemaFontColors[0] = 0xffb2b1b1;// 字体颜色
					CPO.cinemaFontColors[1] = Color.WHITE;// 字体颜色
					intent.setClass(BaseActivity.this, FilmInfo.class);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});
	}
	
	/**
	 * 电影日期菜单
	 */
	public void initDateTop() {
		// Three date tabs for today, tomorrow and the day after. A tap sets CPO.selDate, makes
		// that tab the only white one, and routes on the two selection flags.
		final TableLayout tl = (TableLayout) this.findViewById(R.id.dateTop);
		// 平均分布三列
		tl.setStretchAllColumns(true);

		final TextView tv1 = (TextView) findViewById(R.id.dateTop1);
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.dateFontColors[0]);// 字体颜色
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.dateFontColors[0] != Color.WHITE) {
					// For example, tapping the second tab sets selDate to now plus one day and
					// colours {grey, white, grey}.
					CPO.selDate = new Date();
					CPO.dateFontColors[0] = Color.WHITE;//字体颜色
					CPO.dateFontColors[1] = 0xffb2b1b1;//字体颜色
					CPO.dateFontColors[2] = 0xffb2b1b1;//字体颜色
					
					// With both film and cinema chosen this goes to SelArrange; with only the film
					// chosen it goes to SelCinema; with only the cinema chosen it goes to SelFilm.
					// If neither flag is set, no setClass runs and the intent keeps the class from
					// its last setClass call.
					if(CPO.selFilmFlag && CPO.selCinemaFlag){
						intent.setClass(BaseActivity.this, SelArrange.class);
					}else if(CPO.selFilmFlag){
						intent.setClass(BaseActivity.this, SelCinema.class);
					}else if(CPO.selCinemaFlag){
						intent.setClass(BaseActivity.this, SelFilm.class);
					}
					
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});
		

		final TextView tv2 = (TextView) findViewById(R.id.dateTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.dateFontColors[1]);// 字体颜色
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.dateFontColors[1] != Color.WHITE) {
					CPO.selDate = DateUtil.getDateByAddNum(new Date(), 1);
					CPO.dateFontColors[0] = 0xffb2b1b1;//字体颜色
					CPO.dateFontColors[1] = Color.WHITE;//字体颜色
					CPO.dateFontColors[2] = 0xffb2b1b1;//字体颜色
					
					if(CPO.selFilmFlag && CPO.selCinemaFlag){
						intent.setClass(BaseActivity.this, SelArrange.class);
					}else if(CPO.selFilmFlag){
						intent.setClass(BaseActivity.this, SelCinema.class);
					}else if(CPO.selCinemaFlag){
						intent.setClass(BaseActivity.this, SelFilm.class);
					}
					
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});

		final TextView tv3 = (TextView) findViewById(R.id.dateTop3);
		tv3.setTextSize(12);
		tv3.setTextColor(CPO.dateFontColors[2]);// 字体颜色
		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.dateFontColors[2] != Color.WHITE) {
					CPO.selDate = DateUtil.getDateByAddNum(new Date(), 2);
					CPO.dateFontColors[0] = 0xffb2b1b1;//字体颜色
					CPO.dateFontColors[1] = 0xffb2b1b1;//字体颜色
					CPO.dateFontColors[2] = Color.WHITE;//字体颜色
					
					if(CPO.selFilmFlag && CPO.selCinemaFlag){
						intent.setClass(BaseActivity.this, SelArrange.class);
					}else if(CPO.selFilmFlag){
						intent.setClass(BaseActivity.this, SelCinema.class);
					}else if(CPO.selCinemaFlag){
						intent.setClass(BaseActivity.this, SelFilm.class);
					}
					
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});

		// The labels are filled after the listeners are set; the list must hold at least three
		// entries, with index 0 to 2 matching offsets 0, 1 and 2 used by the listeners above.
		List<String> dateList = DateUtil.getDateAsMonthDayByThreeDays();
		tv1.setText(dateList.get(0));
		tv2.setText(dateList.get(1));
		tv3.setText(dateList.get(2));
	}
	
	/**
	 * 影片菜单
	 */
	public void initFilmAllTop() {

		// Both tabs open SelFilm and differ only in CPO.isHotFilmList: true for the first tab,
		// false for the second.
		final TableLayout tl = (TableLayout) this.findViewById(R.id.filmAllTop);
		// 平均分布两列
		tl.setStretchAllColumns(true);

		final TextView tv1 = (TextView) findViewById(R.id.filmAllTop1);
		tv1.setTextSize(12);
		tv1.setTextColor(CPO.filmAllFontColors[0]);// 字体颜色
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.filmAllFontColors[0] != Color.WHITE) {
					CPO.filmAllFontColors[0] = Color.WHITE;// 字体颜色
					CPO.filmAllFontColors[1] = 0xffb2b1b1;// 字体颜色
					// Set before the launch so SelFilm sees which list to show when it starts.
					CPO.isHotFilmList = true;
					intent.setClass(BaseActivity.this, SelFilm.class);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});

		final TextView tv2 = (TextView) findViewById(R.id.filmAllTop2);
		tv2.setTextSize(12);
		tv2.setTextColor(CPO.filmAllFontColors[1]);// 字体颜色
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.filmAllFontColors[1] != Color.WHITE) {
					CPO.filmAllFontColors[0] = 0xffb2b1b1;// 字体颜色
					CPO.filmAllFontColors[1] = Color.WHITE;// 字体颜色
					CPO.isHotFilmList = false;
					intent.setClass(BaseActivity.this, SelFilm.class);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			}
		});
	}
	
}
