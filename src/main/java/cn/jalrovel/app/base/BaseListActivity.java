/*
 * Supplies the options menu, bottom tab bar, city picker and several top tab bars for list
 * screens. Each init method looks views up by id, so it must run after the layout holding those
 * ids is set; findViewById returns null otherwise and the listener setters throw. Every tab
 * handler writes selection state into static CPO fields, points the shared intent at the next
 * screen and starts it, and most also finish the current activity so screens replace each other.
 * The options menu offers feedback, an about message, a user switch that clears auto-login, and an
 * exit that finishes each activity in CPO.activityList.
 */
package cn.jalrovel.app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

/**
 * Base list screen shared by the app's tabs. Every handler reuses the one intent field, so
 * setClass replaces its target while any extras added elsewhere carry over to the next start. Each
 * tab bar keeps its selection in a CPO color array where Color.WHITE marks the selected slot and
 * 0xffb2b1b1 marks the others; a handler only acts while its own slot is not Color.WHITE.
 */
public class BaseListActivity extends ListActivity {

	/**
	 * Created by the city picker's item handler on each pick and dismissed from its loader thread;
	 * it stays null until a city is chosen.
	 */
	public ProgressDialog myProgress;

	Intent intent = new Intent();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds four items with ids Menu.FIRST to Menu.FIRST + 3 and order values 1 to 4;
		// onOptionsItemSelected switches on exactly these ids, so a new item needs a matching case
		// there. Returning true lets the menu show.
		menu.add(Menu.NONE, Menu.FIRST + 0, 1, "反馈").setIcon(
				android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "关于").setIcon(
				android.R.drawable.ic_menu_agenda);
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "切换用户").setIcon(
				android.R.drawable.ic_media_next);
		menu.add(Menu.NONE, Menu.FIRST + 3, 4, "退出").setIcon(
				android.R.drawable.ic_lock_power_off);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the four handled ids so the selection counts as consumed; any other id
		// takes the superclass result instead.
		boolean result = true;
		// Built for every selection but only used by the switch-user case.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		switch (item.getItemId()) {

		case Menu.FIRST + 0:
			intent.setClass(this, Feedback.class);
			startActivity(intent);
			break;
		case Menu.FIRST + 1:// about
			// String.replace swaps every question mark in the about text for CPO.versionCode, so a
			// text holding two of them shows the version twice.
			tools.showMess(this,
					getString(R.string.appAbout).replace("?", CPO.versionCode));
			break;
		case Menu.FIRST + 2:// 切换用户
			alert.setTitle(R.string.info);
			alert.setMessage("是否切换 用户?");
			alert.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clears the in-memory login flag and stores autoLogin as false in the
							// userInfo preferences, where mode 0 is private; commit writes
							// synchronously before login is started.
							CPO.loginFlag = false;
							SharedPreferences userInfo = getSharedPreferences(
									"userInfo", 0); // 存入数据
							Editor editor = userInfo.edit();
							editor.putBoolean("autoLogin", false);
							editor.commit();
							// Names SelOrder as the class to reach after login, the same value the
							// account tab stores before sending a logged-out user to login.
							CPO.toClassName = "cn.jalrovel.app.account.SelOrder";
							intent.setClass(BaseListActivity.this,
									login.class);
							startActivity(intent);
							// Finishing here removes this screen from the back stack, so backing
							// out of login does not return to it.
							finish();
						}
					});
			alert.setNegativeButton(R.string.cancal,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			break;
		case Menu.FIRST + 3:// exit
			// Finishes every activity registered in CPO.activityList, then kills this process, so
			// the break below is not reached.
			for (Activity act : CPO.activityList) {
				act.finish();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * 初始化底部按钮
	 */
	public void initBottomMenu() {
		// Sets the VM's target heap utilization to 0.75 and its minimum heap to 6 * 1024 * 1024 =
		// 6,291,456 bytes, each time the bottom bar is initialised.
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		VMRuntime.getRuntime().setMinimumHeapSize(6 * 1024 * 1024);
		// All five tab views and both title views must be in the current layout; a missing id
		// yields null and the matching setOnTouchListener call throws NullPointerException.
		TextView home = (TextView) findViewById(R.id.home);
		TextView filmOff = (TextView) findViewById(R.id.filmOff);
		TextView movie = (TextView) findViewById(R.id.movie);
		TextView info = (TextView) findViewById(R.id.info);
		TextView acc = (TextView) findViewById(R.id.acc);

		// 城市
		TextView titleCity = (TextView) findViewById(R.id.title_city);
		TextView titleCityImage = (TextView) findViewById(R.id.title_cityImage);

		home.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the touched tab's top drawable for its highlighted variant, clears both
				// selection flags, opens the tab's screen and finishes this one; returning false
				// leaves the touch unconsumed. The other four tabs follow the same steps with
				// their own drawable and target.
				TextView textView = (TextView) v;
				textView.setCompoundDrawablesWithIntrinsicBounds(
						null,
						BaseListActivity.this.getResources().getDrawable(
								R.drawable.home_toc), null, null);
				intent.setClass(BaseListActivity.this, index.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				finish();
				return false;
			}
		});

		filmOff.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = (TextView) v;
				textView.setCompoundDrawablesWithIntrinsicBounds(
						null,
						BaseListActivity.this.getResources().getDrawable(
								R.drawable.cinema_toc), null, null);
				intent.setClass(BaseListActivity.this, SelCinema.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				finish();
				return false;
			}
		});

		// 当选择电影时，需要进入热映电影List界面
		movie.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = (TextView) v;
				textView.setCompoundDrawablesWithIntrinsicBounds(
						null,
						BaseListActivity.this.getResources().getDrawable(
								R.drawable.movies_toc), null, null);
				// Presets the film list tab bar so SelFilm opens on the hot list with slot 0
				// white, the same state initFilmAllTop's first button writes.
				CPO.isHotFilmList = true;
				CPO.filmAllFontColors[0] = Color.WHITE;
				CPO.filmAllFontColors[1] = 0xffb2b1b1;
				intent.setClass(BaseListActivity.this, SelFilm.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				finish();
				return false;
			}
		});

		// 当选择新闻信息时，需要进入最新消息列表界面
		info.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = (TextView) v;
				textView.setCompoundDrawablesWithIntrinsicBounds(
						null,
						BaseListActivity.this.getResources().getDrawable(
								R.drawable.news_toc), null, null);
				intent.setClass(BaseListActivity.this, ActionList.class);
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				finish();
				return false;
			}
		});

		// 当选择个人中心时，需要进入个人中心列表界面
		acc.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = (TextView) v;
				textView.setCompoundDrawablesWithIntrinsicBounds(
						null,
						BaseListActivity.this.getResources().getDrawable(
								R.drawable.account_toc), null, null);
				// Resets the account tab bar to slot 0, the slot that initAccountTop ties to
				// SelOrder, so the account screens open on it.
				CPO.accountFontColors[0] = Color.WHITE;
				CPO.accountFontColors[1] = 0xffb2b1b1;
				CPO.accountFontColors[2] = 0xffb2b1b1;
				CPO.accountFontColors[3] = 0xffb2b1b1;
				// A logged-in user goes straight to SelOrder; otherwise login opens with SelOrder
				// recorded in CPO.toClassName.
				if (CPO.loginFlag)
					intent.setClass(BaseListActivity.this, SelOrder.class);
				else {
					CPO.toClassName = "cn.jalrovel.app.account.SelOrder";
					intent.setClass(BaseListActivity.this, login.class);
				}
				CPO.selCinemaFlag = false;
				CPO.selFilmFlag = false;
				startActivity(intent);
				finish();
				return false;
			}
		});
		// Both city views open the same picker; selCity returns false so the touch is left
		// unconsumed.
		titleCity.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return selCity();
			}
		});
		titleCityImage.setOnTouchListener(new OnTouchListener() {
			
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
		// Shows CPO.citys as dialog items; a tap at index which reads the same index from
		// CPO.jsonCitys, so the two must share order and length.
		AlertDialog.Builder selCityAlert = new AlertDialog.Builder(this);
		selCityAlert.setTitle("选择城市");
		selCityAlert.setItems(CPO.citys, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// If reading cityno throws JSONException, CPO.cityName has already changed,
					// the stored cityName stays uncommitted and CPO.cityCode keeps its old value;
					// the exception is only printed and no loading starts.
					CPO.cityName = CPO.citys[which];
					SharedPreferences userInfo = getSharedPreferences(
							"userInfo", 0); // 存入数据
					Editor editor = userInfo.edit();
					editor.putString("cityName", CPO.citys[which]);
					CPO.cityCode = ((JSONObject) (CPO.jsonCitys.get(which)))
							.getString("cityno");
					editor.putString("cityCode", CPO.cityCode);
					editor.commit();
					// A new dialog is made on each pick and kept in the field so the loader thread
					// below can reach it.
					myProgress = new ProgressDialog(BaseListActivity.this);
					myProgress.setTitle(getString(R.string.wait));
					myProgress.setMessage("正在加载热映影片");
					myProgress.show();
					// Loading runs on a separate thread so the progress dialog can show. The
					// dialog is dismissed here once getHotFilmInfo returns, and index is started
					// either way.
					new Thread() {
						public void run() {
							tools.getHotFilmInfo();
							myProgress.dismiss();
							// Unlike the tab handlers, this path does not finish the current
							// activity, so it stays below index.
							intent.setClass(BaseListActivity.this, index.class);
							CPO.selCinemaFlag = false;
							CPO.selFilmFlag = false;
							startActivity(intent);
						}
					}.start();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Cancelling only dismisses the dialog; city name and code are left unchanged.
		selCityAlert.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		selCityAlert.show();
		return false;
	}

	/**
	 * 选择影院
	 */
	public void selFilmOff() {
		AlertDialog.Builder selCityAlert = new AlertDialog.Builder(this);
		selCityAlert.setTitle("选择影院");
		selCityAlert.setItems(CPO.filmOffs,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		selCityAlert.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		selCityAlert.show();
	}

	/**
	 * 初始化帐号顶部按钮
	 */
	public void initAccountTop() {
		TableLayout tl = (TableLayout) findViewById(R.id.accountTop);
		// Stretching all columns spreads the tab cells evenly across the row's width.
		tl.setStretchAllColumns(true);

		// Slots 0, 1 and 2 lead to SelOrder, SelPoint and SetUserInfo; each handler rewrites all
		// four slots so only the tapped one is white, and each text color is read from the array
		// so the last selection shows as current.
		TextView tv1 = (TextView) findViewById(R.id.accTop1);
		tv1.setTextSize(12f);
		tv1.setTextColor(CPO.accountFontColors[0]);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slot 3 is reset too, so the four-slot array keeps a single Color.WHITE even though only
				// three views are bound here.
				if (CPO.accountFontColors[0] != Color.WHITE) {
					CPO.accountFontColors[0] = Color.WHITE;
					CPO.accountFontColors[1] = 0xffb2b1b1;
					CPO.accountFontColors[2] = 0xffb2b1b1;
					CPO.accountFontColors[3] = 0xffb2b1b1;
					intent.setClass(BaseListActivity.this, SelOrder.class);
					startActivity(intent);
					finish();
				}
			}
		});
		TextView tv2 = (TextView) findViewById(R.id.accTop2);
		tv2.setTextSize(12f);
		tv2.setTextColor(CPO.accountFontColors[1]);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.accountFontColors[1] != Color.WHITE) {
					CPO.accountFontColors[0] = 0xffb2b1b1;
					CPO.accountFontColors[1] = Color.WHITE;
					CPO.accountFontColors[2] = 0xffb2b1b1;
					CPO.accountFontColors[3] = 0xffb2b1b1;
					intent.setClass(BaseListActivity.this, SelPoint.class);
					startActivity(intent);
					finish();
				}
			}
		});
		TextView tv3 = (TextView) findViewById(R.id.accTop3);
		tv3.setTextSize(12f);
		tv3.setTextColor(CPO.accountFontColors[2]);
		tv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.accountFontColors[2] != Color.WHITE) {
					CPO.accountFontColors[0] = 0xffb2b1b1;
					CPO.accountFontColors[1] = 0xffb2b1b1;
					CPO.accountFontColors[2] = Color.WHITE;
					CPO.accountFontColors[3] = 0xffb2b1b1;
					intent.setClass(BaseListActivity.this, SetUserInfo.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * 初始化电影信息顶部按钮
	 */
	public void initFilmTop() {
		// Two-slot bar over CPO.filmFontColors: slot 0 opens SelFilm and slot 1 opens CinemaInfo,
		// each handler rewriting both entries.
		TableLayout tl = (TableLayout) findViewById(R.id.filmTop);
		tl.setStretchAllColumns(true);

		TextView tv1 = (TextView) findViewById(R.id.filmTop1);
		tv1.setTextSize(12f);
		tv1.setTextColor(CPO.filmFontColors[0]);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.filmFontColors[0] != Color.WHITE) {
					CPO.filmFontColors[0] = Color.WHITE;
					CPO.filmFontColors[1] = 0xffb2b1b1;
					intent.setClass(BaseListActivity.this, SelFilm.class);
					startActivity(intent);
					finish();
				}
			}
		});
		TextView tv2 = (TextView) findViewById(R.id.filmTop2);
		tv2.setTextSize(12f);
		tv2.setTextColor(CPO.filmFontColors[1]);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.filmFontColors[1] != Color.WHITE) {
					CPO.filmFontColors[0] = 0xffb2b1b1;
					CPO.filmFontColors[1] = Color.WHITE;
					intent.setClass(BaseListActivity.this, CinemaInfo.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * 初始化影院信息顶部按钮
	 */
	public void initCinemaTop() {
		// Two-slot bar over CPO.cinemaFontColors: slot 0 opens SelCinema and slot 1 opens
		// FilmInfo, each handler rewriting both entries.
		TableLayout tl = (TableLayout) findViewById(R.id.cinemaTop);
		tl.setStretchAllColumns(true);

		TextView tv1 = (TextView) findViewById(R.id.cinemaTop1);
		tv1.setTextSize(12f);
		tv1.setTextColor(CPO.cinemaFontColors[0]);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.cinemaFontColors[0] != Color.WHITE) {
					CPO.cinemaFontColors[0] = Color.WHITE;
					CPO.cinemaFontColors[1] = 0xffb2b1b1;
					intent.setClass(BaseListActivity.this, SelCinema.class);
					startActivity(intent);
					finish();
				}
			}
		});
		TextView tv2 = (TextView) findViewById(R.id.cinemaTop2);
		tv2.setTextSize(12f);
		tv2.setTextColor(CPO.cinemaFontColors[1]);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.cinemaFontColors[1] != Color.WHITE) {
					CPO.cinemaFontColors[0] = 0xffb2b1b1;
					CPO.cinemaFontColors[1] = Color.WHITE;
					intent.setClass(BaseListActivity.this, FilmInfo.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * 初始化日期选择顶部按钮
	 */
	public void initDateTop() {
		// Three date tabs set CPO.selDate and then choose the next screen from the film and cinema
		// selection flags.
		TableLayout tl = (TableLayout) findViewById(R.id.dateTop);
		tl.setStretchAllColumns(true);

		TextView tv1 = (TextView) findViewById(R.id.dateTop1);
		tv1.setTextSize(12f);
		tv1.setTextColor(CPO.dateFontColors[0]);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.dateFontColors[0] != Color.WHITE) {
					// new Date() captures the current instant, so selDate carries today's clock
					// time rather than midnight.
					CPO.selDate = new Date();
					CPO.dateFontColors[0] = Color.WHITE;
					CPO.dateFontColors[1] = 0xffb2b1b1;
					CPO.dateFontColors[2] = 0xffb2b1b1;
					// With both a film and a cinema chosen, SelArrange opens; with only a film,
					// SelCinema; with only a cinema, SelFilm. When neither flag is set no setClass
					// runs, so the start reuses whatever class the shared intent last targeted.
					if (CPO.selFilmFlag && CPO.selCinemaFlag) {
						intent.setClass(BaseListActivity.this,
								SelArrange.class);
					} else {
						if (CPO.selFilmFlag)
							intent.setClass(BaseListActivity.this,
									SelCinema.class);
						else if (CPO.selCinemaFlag)
							intent.setClass(BaseListActivity.this,
									SelFilm.class);
					}
					startActivity(intent);
					finish();
				}
			}
		});
		TextView tv2 = (TextView) findViewById(R.id.dateTop2);
		tv2.setTextSize(12f);
		tv2.setTextColor(CPO.dateFontColors[1]);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.dateFontColors[1] != Color.WHITE) {
					// Uses the same helper with offset 1, and the third tab below passes 2, to
					// derive the other two dates from the current instant.
					CPO.selDate = DateUtil.getDateByAddNum(new Date(), 1);
					CPO.dateFontColors[0] = 0xffb2b1b1;
					CPO.dateFontColors[1] = Color.WHITE;
					CPO.dateFontColors[2] = 0xffb2b1b1;
					if (CPO.selFilmFlag && CPO.selCinemaFlag) {
						intent.setClass(BaseListActivity.this,
								SelArrange.class);
					} else {
						if (CPO.selFilmFlag)
							intent.setClass(BaseListActivity.this,
									SelCinema.class);
						else if (CPO.selCinemaFlag)
							intent.setClass(BaseListActivity.this,
									SelFilm.class);
					}
					startActivity(intent);
					finish();
				}
			}
		});
		TextView tv3 = (TextView) findViewById(R.id.dateTop3);
		tv3.setTextSize(12f);
		tv3.setTextColor(CPO.dateFontColors[2]);
		tv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.dateFontColors[2] != Color.WHITE) {
					CPO.selDate = DateUtil.getDateByAddNum(new Date(), 2);
					CPO.dateFontColors[0] = 0xffb2b1b1;
					CPO.dateFontColors[1] = 0xffb2b1b1;
					CPO.dateFontColors[2] = Color.WHITE;
					if (CPO.selFilmFlag && CPO.selCinemaFlag) {
						intent.setClass(BaseListActivity.this,
								SelArrange.class);
					} else {
						if (CPO.selFilmFlag)
							intent.setClass(BaseListActivity.this,
									SelCinema.class);
						else if (CPO.selCinemaFlag)
							intent.setClass(BaseListActivity.this,
									SelFilm.class);
					}
					startActivity(intent);
					finish();
				}
			}
		});

		// Labels are filled after the listeners from a list that must hold at least three entries;
		// get(2) throws IndexOutOfBoundsException on a shorter list.
		List<String> dateList = DateUtil.getDateAsMonthDayByThreeDays();
		tv1.setText(dateList.get(0));
		tv2.setText(dateList.get(1));
		tv3.setText(dateList.get(2));
	}

	/**
	 * 初始化热映/全部电影顶部按钮
	 */
	public void initFilmAllTop() {
		// Both slots open SelFilm; CPO.isHotFilmList separates them, true for slot 0 and false for
		// slot 1, and it is set before startActivity so it is in place when SelFilm starts.
		TableLayout tl = (TableLayout) findViewById(R.id.filmAllTop);
		tl.setStretchAllColumns(true);

		TextView tv1 = (TextView) findViewById(R.id.filmAllTop1);
		tv1.setTextSize(12f);
		tv1.setTextColor(CPO.filmAllFontColors[0]);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.filmAllFontColors[0] != Color.WHITE) {
					CPO.filmAllFontColors[0] = Color.WHITE;
					CPO.filmAllFontColors[1] = 0xffb2b1b1;
					CPO.isHotFilmList = true;
					intent.setClass(BaseListActivity.this, SelFilm.class);
					startActivity(intent);
					finish();
				}
			}
		});
		TextView tv2 = (TextView) findViewById(R.id.filmAllTop2);
		tv2.setTextSize(12f);
		tv2.setTextColor(CPO.filmAllFontColors[1]);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CPO.filmAllFontColors[1] != Color.WHITE) {
					CPO.filmAllFontColors[0] = 0xffb2b1b1;
					CPO.filmAllFontColors[1] = Color.WHITE;
					CPO.isHotFilmList = false;
					intent.setClass(BaseListActivity.this, SelFilm.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

}
