/*
 * Provides the shared navigation for the app's tabbed screens: an options menu, a bottom tab bar,
 * a city picker, and several rows of top tabs. Every navigation handler reuses the one intent
 * field. It sets a target class, updates shared static state on CPO (selection flags, colour
 * arrays, city, date), starts the target and in most cases finishes the current screen. Subclasses
 * call the init methods once their layout is in place, because each one looks up views by id. The
 * colour arrays act as selection state between screens: a row reads them to colour its entries and
 * writes them before navigating, so the next screen draws the new choice.
 */
package cn.jalrovel.app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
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

public class BaseTabActivity extends TabActivity {
    /**
     * Shared by all handlers below instead of building a new intent each time. Whatever class was
     * set most recently stays in place until the next setClass call.
     */
    Intent intent = new Intent();
    /**
     * Replaced with a new dialog on each city choice in selCity, then dismissed by the loader
     * thread. It is public, so subclasses can reach it.
     */
    public ProgressDialog myProgress;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids run from Menu.FIRST to Menu.FIRST + 3. The order arguments 1 to 4 fix the
        // display order: feedback, about, switch user, exit.
        menu.add(Menu.NONE, Menu.FIRST, 1, "反馈").setIcon(
                android.R.drawable.ic_menu_help);
        menu.add(Menu.NONE, Menu.FIRST + 1, 2, "关于").setIcon(
                android.R.drawable.ic_menu_agenda);
        menu.add(Menu.NONE, Menu.FIRST + 2, 3, "切换用户").setIcon(
                android.R.drawable.ic_media_next);
        menu.add(Menu.NONE, Menu.FIRST + 3, 4, "退出").setIcon(
                android.R.drawable.ic_lock_power_off);

        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the ids in onCreateOptionsMenu change, these cases must change with them.
        boolean result = true;
        // Built for every selection, but shown only by the switch-user case.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        switch (item.getItemId()) {
            case Menu.FIRST:
                intent.setClass(this, Feedback.class);
                startActivity(intent);
                break;
            case Menu.FIRST + 1:
                // The about text is a string resource. Every "?" in it is replaced with the
                // version text held in CPO.versionCode.
                tools.showMess(BaseTabActivity.this, getString(R.string.appAbout).
                        replace("?", CPO.versionCode));
                break;
            case Menu.FIRST + 2:
                alert.setTitle(R.string.info);
                alert.setMessage("是否切换 用户?");
                alert.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the in-memory login flag and also writes autoLogin=false
                                // to the userInfo preferences. Both the running session and the
                                // saved setting then read as not logged in.
                                CPO.loginFlag = false;
                                SharedPreferences user = getSharedPreferences("userInfo", 0);
                                SharedPreferences.Editor editor = user.edit();
                                editor.putBoolean("autoLogin", false);
                                editor.commit();
                                // Records SelOrder in toClassName before opening login. The
                                // account tab stores the same value when the user is not logged
                                // in.
                                CPO.toClassName = "cn.jalrovel.app.account.SelOrder";
                                intent.setClass(BaseTabActivity.this, login.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so pressing
                                // back from login does not return here.
                                BaseTabActivity.this.finish();
                            }
                        });
                // The cancel handler is empty because an AlertDialog button closes the dialog by
                // itself.
                alert.setNegativeButton(R.string.cancal,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alert.show();
                break;
            case Menu.FIRST + 3:
                // Finishes each activity registered in CPO.activityList, then kills the process.
                // All static state held in CPO is lost, and a later launch starts fresh.
                for (Activity ac : CPO.activityList) {
                    ac.finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:
                // Ids not added in onCreateOptionsMenu go to the framework, and its answer is
                // returned.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void initBottomMenu() {
        //初始化分配的堆内存
        VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
        // 6 * 1024 * 1024 bytes is a 6 MB floor for the heap.
        VMRuntime.getRuntime().setMinimumHeapSize(6 * 1024 * 1024);
        // Each of these ids must exist in the subclass layout. A missing one gives null, and the
        // listener setup below then throws.
        TextView home = (TextView) findViewById(R.id.home);
        TextView filmOff = (TextView) findViewById(R.id.filmOff);
        TextView movie = (TextView) findViewById(R.id.movie);
        TextView info = (TextView) findViewById(R.id.info);
        TextView acc = (TextView) findViewById(R.id.acc);
        TextView titleCity = (TextView) findViewById(R.id.title_city);
        TextView titleCityImage = (TextView) findViewById(R.id.title_cityImage);

        // The five bottom tabs share one pattern: show the highlighted icon, point the shared
        // intent at the tab's screen, clear both selection flags read by initDateTop, start the
        // screen and finish this one. Returning false leaves the touch event unconsumed.
        home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tv = (TextView) v;
                // Sets only the top drawable. The left, right and bottom drawables are cleared to
                // null.
                tv.setCompoundDrawablesWithIntrinsicBounds(null, BaseTabActivity.this.getResources().getDrawable(R.drawable.home_toc), null, null);
                intent.setClass(BaseTabActivity.this, index.class);
                CPO.selCinemaFlag = false;
                CPO.selFilmFlag = false;
                startActivity(intent);
                BaseTabActivity.this.finish();
                return false;
            }
        });

        filmOff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tv = (TextView) v;
                tv.setCompoundDrawablesWithIntrinsicBounds(null, BaseTabActivity.this.getResources().getDrawable(R.drawable.cinema_toc), null, null);
                // Leads to the cinema list. The flags are cleared the same way as for the home
                // tab.
                intent.setClass(BaseTabActivity.this, SelCinema.class);
                CPO.selCinemaFlag = false;
                CPO.selFilmFlag = false;
                startActivity(intent);
                BaseTabActivity.this.finish();
                return false;
            }
        });

        movie.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tv = (TextView) v;
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        BaseTabActivity.this.getResources().getDrawable(R.drawable.movies_toc), null, null);
                // Opening films from the bottom bar always selects the first entry of the
                // film-list row. The hot-list flag is set to true, and the colours are set so that
                // entry 0 is WHITE, as tapping that entry in initFilmAllTop would do.
                CPO.isHotFilmList = true;
                CPO.filmAllFontColors[0] = Color.WHITE;
                CPO.filmAllFontColors[1] = 0xffb2b1b1;
                intent.setClass(BaseTabActivity.this, SelFilm.class);
                CPO.selCinemaFlag = false;
                CPO.selFilmFlag = false;
                startActivity(intent);
                BaseTabActivity.this.finish();
                return false;
            }
        });

        info.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tv = (TextView) v;
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        BaseTabActivity.this.getResources().getDrawable(R.drawable.news_toc), null, null);
                // Leads to ActionList, with the same flag reset as the other tabs.
                intent.setClass(BaseTabActivity.this, ActionList.class);
                CPO.selCinemaFlag = false;
                CPO.selFilmFlag = false;
                startActivity(intent);
                BaseTabActivity.this.finish();
                return false;
            }
        });

        acc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tv = (TextView) v;
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        BaseTabActivity.this.getResources().getDrawable(R.drawable.account_toc), null, null);
                // Resets the account row so that entry 0, the order screen, is marked. This
                // matches the screen opened when the user is logged in.
                CPO.accountFontColors[0] = Color.WHITE;
                CPO.accountFontColors[1] = 0xffb2b1b1;
                CPO.accountFontColors[2] = 0xffb2b1b1;
                CPO.accountFontColors[3] = 0xffb2b1b1;
                // When not logged in, opens login with SelOrder recorded in toClassName in place
                // of opening SelOrder directly.
                if (CPO.loginFlag) {
                    intent.setClass(BaseTabActivity.this, SelOrder.class);
                } else {
                    CPO.toClassName = "cn.jalrovel.app.account.SelOrder";
                    intent.setClass(BaseTabActivity.this, login.class);
                }
                CPO.selCinemaFlag = false;
                CPO.selFilmFlag = false;
                startActivity(intent);
                BaseTabActivity.this.finish();
                return false;
            }
        });
        // The city label and its image both open the same picker. selCity returns false, so the
        // touch stays unconsumed.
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
     * Shows CPO.citys as a list. The indexes of CPO.citys and CPO.jsonCitys must line up, because
     * the chosen index reads the name from one and the cityno code from the other. Returns false
     * so that touch listeners can pass its result on.
     */
    public boolean selCity() {
        AlertDialog.Builder selCityAlert = new AlertDialog.Builder(this);
        selCityAlert.setTitle("选择城市");
        selCityAlert.setItems(CPO.citys,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The city name and code are kept both in CPO and in the userInfo
                            // preferences, which are committed only after both values are in the
                            // editor.
                            CPO.cityName = CPO.citys[which];
                            SharedPreferences user = getSharedPreferences("userInfo", 0);
                            SharedPreferences.Editor editor = user.edit();
                            editor.putString("cityName", CPO.citys[which]);
                            // If the entry lacks cityno, getString throws JSONException. In that
                            // case the name is already set in CPO, nothing has been committed, and
                            // no loading starts.
                            CPO.cityCode = ((JSONObject) CPO.jsonCitys.get(which)).getString("cityno");
                            editor.putString("cityCode", CPO.cityCode);
                            editor.commit();
                            // A fresh dialog is stored in the field on each choice, so the thread
                            // below dismisses the dialog shown for this choice.
                            myProgress = new ProgressDialog(BaseTabActivity.this);
                            myProgress.setTitle(BaseTabActivity.this.getString(R.string.wait));
                            myProgress.setMessage("正在加载热映影片");
                            myProgress.show();
                            // The hot film list is fetched on a separate thread. The dialog is
                            // dismissed here once getHotFilmInfo returns. index is started in
                            // both cases.
                            Thread getFilmThread = new Thread() {
                                @Override
                                public void run() {
                                    // Runs on the worker thread, so the UI thread is not blocked
                                    // while the list loads.
                                    tools.getHotFilmInfo();
                                    myProgress.dismiss();
                                    // Unlike the tab handlers, this path starts index without
                                    // finishing the current screen.
                                    intent.setClass(BaseTabActivity.this, index.class);
                                    CPO.selCinemaFlag = false;
                                    CPO.selFilmFlag = false;
                                    startActivity(intent);
                                }
                            };
                            getFilmThread.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Cancel closes the picker without changing any city state.
        selCityAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        selCityAlert.show();
        // Returns false at once. The picker stays open on its own, and the choice is handled later
        // by the item listener.
        return false;
    }

    /**
     * Shows CPO.filmOffs as a pick list titled for cinemas, with a cancel button that closes it.
     */
    public void selFilmOff() {
        AlertDialog.Builder selCityAlert = new AlertDialog.Builder(this);
        selCityAlert.setTitle("选择影院");
        selCityAlert.setItems(CPO.filmOffs,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        selCityAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        selCityAlert.show();
    }

    /**
     * In each top row, a WHITE entry in the shared colour array marks the current page. All other
     * entries hold 0xffb2b1b1. Tapping the current entry does nothing. The colours are updated
     * before the new activity starts, because its own init call reads them to draw the row.
     */
    public void initAccountTop() {
        // The layout must contain accountTop and accTop1 to accTop3. Index 0 opens SelOrder, 1
        // opens SelPoint and 2 opens SetUserInfo.
        TableLayout tl = (TableLayout) findViewById(R.id.accountTop);
        // Stretching all columns shares the spare width among the entries, so they spread across
        // the row.
        tl.setStretchAllColumns(true);
        TextView tv1 = (TextView) findViewById(R.id.accTop1);
        // setTextSize(float) takes scaled pixels, so 12 here is 12sp.
        tv1.setTextSize(12);
        tv1.setTextColor(CPO.accountFontColors[0]);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap on an entry that is not already WHITE does anything. Example: with
                // the colours {WHITE, grey, grey, grey}, tapping tv1 is ignored, while tapping tv2
                // rewrites the array to {grey, WHITE, grey, grey} and opens SelPoint.
                if (CPO.accountFontColors[0] != Color.WHITE) {
                    CPO.accountFontColors[0] = Color.WHITE;
                    CPO.accountFontColors[1] = 0xffb2b1b1;
                    CPO.accountFontColors[2] = 0xffb2b1b1;
                    CPO.accountFontColors[3] = 0xffb2b1b1;
                    intent.setClass(BaseTabActivity.this, SelOrder.class);
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });

        TextView tv2 = (TextView) findViewById(R.id.accTop2);
        tv2.setTextSize(12);
        tv2.setTextColor(CPO.accountFontColors[1]);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes all four slots, including index 3, which has no view in this row but is
                // also reset by the account bottom tab.
                if (CPO.accountFontColors[1] != Color.WHITE) {
                    CPO.accountFontColors[0] = 0xffb2b1b1;
                    CPO.accountFontColors[1] = Color.WHITE;
                    CPO.accountFontColors[2] = 0xffb2b1b1;
                    CPO.accountFontColors[3] = 0xffb2b1b1;
                    intent.setClass(BaseTabActivity.this, SelPoint.class);
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });

        TextView tv3 = (TextView) findViewById(R.id.accTop3);
        tv3.setTextSize(12);
        tv3.setTextColor(CPO.accountFontColors[2]);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.accountFontColors[2] != Color.WHITE) {
                    CPO.accountFontColors[0] = 0xffb2b1b1;
                    CPO.accountFontColors[1] = 0xffb2b1b1;
                    CPO.accountFontColors[2] = Color.WHITE;
                    CPO.accountFontColors[3] = 0xffb2b1b1;
                    intent.setClass(BaseTabActivity.this, SetUserInfo.class);
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });
    }

    /**
     * A two-entry row: index 0 opens SelFilm and index 1 opens CinemaInfo. It follows the same
     * colour rule as initAccountTop, using CPO.filmFontColors.
     */
    public void initFilmTop() {
        TableLayout tl = (TableLayout) findViewById(R.id.filmTop);
        tl.setStretchAllColumns(true);
        TextView tv1 = (TextView) findViewById(R.id.filmTop1);
        tv1.setTextSize(12);
        tv1.setTextColor(CPO.filmFontColors[0]);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.filmFontColors[0] != Color.WHITE) {
                    CPO.filmFontColors[0] = Color.WHITE;
                    CPO.filmFontColors[1] = 0xffb2b1b1;
                    intent.setClass(BaseTabActivity.this, SelFilm.class);
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });

        TextView tv2 = (TextView) findViewById(R.id.filmTop2);
        tv2.setTextSize(12);
        tv2.setTextColor(CPO.filmFontColors[1]);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.filmFontColors[1] != Color.WHITE) {
                    CPO.filmFontColors[0] = 0xffb2b1b1;
                    CPO.filmFontColors[1] = Color.WHITE;
                    intent.setClass(BaseTabActivity.this, CinemaInfo.class);
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });
    }

    /**
     * A two-entry row: index 0 opens SelCinema and index 1 opens FilmInfo. Both colour slots are
     * rewritten before each start.
     */
    public void initCinemaTop() {
        TableLayout tl = (TableLayout) findViewById(R.id.cinemaTop);
        tl.setStretchAllColumns(true);
        TextView tv1 = (TextView) findViewById(R.id.cinemaTop1);
        tv1.setTextSize(12);
        tv1.setTextColor(CPO.cinemaFontColors[0]);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.cinemaFontColors[0] != Color.WHITE) {
                    CPO.cinemaFontColors[0] = Color.WHITE;
                    CPO.cinemaFontColors[1] = 0xffb2b1b1;
                    intent.setClass(BaseTabActivity.this, SelCinema.class);
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });

        TextView tv2 = (TextView) findViewById(R.id.cinemaTop2);
        tv2.setTextSize(12);
        tv2.setTextColor(CPO.cinemaFontColors[1]);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.cinemaFontColors[1] != Color.WHITE) {
                    CPO.cinemaFontColors[0] = 0xffb2b1b1;
                    CPO.cinemaFontColors[1] = Color.WHITE;
                    intent.setClass(BaseTabActivity.this, FilmInfo.class);
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });
    }

    /**
     * A three-entry date row. Each entry sets CPO.selDate, marks itself WHITE in
     * CPO.dateFontColors, then reopens a screen chosen by the two selection flags.
     */
    public void initDateTop() {
        TableLayout tl = (TableLayout) findViewById(R.id.dateTop);
        tl.setStretchAllColumns(true);
        TextView tv1 = (TextView) findViewById(R.id.dateTop1);
        tv1.setTextSize(12);
        tv1.setTextColor(CPO.dateFontColors[0]);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.dateFontColors[0] != Color.WHITE) {
                    // new Date() is the current moment, including the time of day. The other two
                    // entries pass it to getDateByAddNum with 1 or 2.
                    CPO.selDate = new Date();
                    CPO.dateFontColors[0] = Color.WHITE;
                    CPO.dateFontColors[1] = 0xffb2b1b1;
                    CPO.dateFontColors[2] = 0xffb2b1b1;
                    // The target depends on what is already chosen. With film and cinema both set,
                    // it goes to SelArrange. With film only, it goes to SelCinema. With cinema
                    // only, it goes to SelFilm. With neither flag set, no setClass runs here, and
                    // the intent keeps whatever class it last held.
                    if (CPO.selFilmFlag && CPO.selCinemaFlag) {
                        intent.setClass(BaseTabActivity.this, SelArrange.class);
                    } else if (CPO.selFilmFlag) {
                        intent.setClass(BaseTabActivity.this, SelCinema.class);
                    } else if (CPO.selCinemaFlag) {
                        intent.setClass(BaseTabActivity.this, SelFilm.class);
                    }
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });

        TextView tv2 = (TextView) findViewById(R.id.dateTop2);
        tv2.setTextSize(12);
        tv2.setTextColor(CPO.dateFontColors[1]);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.dateFontColors[1] != Color.WHITE) {
                    // Same routing as the first entry. Only the date offset and the slot marked
                    // WHITE differ.
                    CPO.selDate = DateUtil.getDateByAddNum(new Date(), 1);
                    CPO.dateFontColors[0] = 0xffb2b1b1;
                    CPO.dateFontColors[1] = Color.WHITE;
                    CPO.dateFontColors[2] = 0xffb2b1b1;
                    if (CPO.selFilmFlag && CPO.selCinemaFlag) {
                        intent.setClass(BaseTabActivity.this, SelArrange.class);
                    } else if (CPO.selFilmFlag) {
                        intent.setClass(BaseTabActivity.this, SelCinema.class);
                    } else if (CPO.selCinemaFlag) {
                        intent.setClass(BaseTabActivity.this, SelFilm.class);
                    }
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });

        TextView tv3 = (TextView) findViewById(R.id.dateTop3);
        tv3.setTextSize(12);
        tv3.setTextColor(CPO.dateFontColors[2]);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.dateFontColors[2] != Color.WHITE) {
                    // Same routing again, this time with offset 2 and slot 2 marked.
                    CPO.selDate = DateUtil.getDateByAddNum(new Date(), 2);
                    CPO.dateFontColors[0] = 0xffb2b1b1;
                    CPO.dateFontColors[1] = 0xffb2b1b1;
                    CPO.dateFontColors[2] = Color.WHITE;
                    if (CPO.selFilmFlag && CPO.selCinemaFlag) {
                        intent.setClass(BaseTabActivity.this, SelArrange.class);
                    } else if (CPO.selFilmFlag) {
                        intent.setClass(BaseTabActivity.this, SelCinema.class);
                    } else if (CPO.selCinemaFlag) {
                        intent.setClass(BaseTabActivity.this, SelFilm.class);
                    }
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });

        // The labels are filled in after the listeners are attached. DateUtil must return at least
        // three entries, or get(2) throws.
        List<String> dateList = DateUtil.getDateAsMonthDayByThreeDays();

        tv1.setText(dateList.get(0));
        tv2.setText(dateList.get(1));
        tv3.setText(dateList.get(2));
    }

    /**
     * Both entries open SelFilm. They differ only in CPO.isHotFilmList, which is true for index 0
     * and false for index 1 and is set before the start.
     */
    public void initFilmAllTop() {
        TableLayout tl = (TableLayout) findViewById(R.id.filmAllTop);
        tl.setStretchAllColumns(true);

        TextView tv1 = (TextView) findViewById(R.id.filmAllTop1);
        tv1.setTextSize(12);
        tv1.setTextColor(CPO.filmAllFontColors[0]);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.filmAllFontColors[0] != Color.WHITE) {
                    CPO.filmAllFontColors[0] = Color.WHITE;
                    CPO.filmAllFontColors[1] = 0xffb2b1b1;
                    // The bottom-bar movie tab sets this flag and these colours the same way.
                    CPO.isHotFilmList = true;
                    intent.setClass(BaseTabActivity.this, SelFilm.class);
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });

        TextView tv2 = (TextView) findViewById(R.id.filmAllTop2);
        tv2.setTextSize(12);
        tv2.setTextColor(CPO.filmAllFontColors[1]);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CPO.filmAllFontColors[1] != Color.WHITE) {
                    CPO.filmAllFontColors[0] = 0xffb2b1b1;
                    CPO.filmAllFontColors[1] = Color.WHITE;
                    // Selecting the second entry turns the hot-list flag off before SelFilm is
                    // started again.
                    CPO.isHotFilmList = false;
                    intent.setClass(BaseTabActivity.this, SelFilm.class);
                    startActivity(intent);
                    BaseTabActivity.this.finish();
                }
            }
        });
    }

}
