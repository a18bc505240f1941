/*
 * Robolectric tests walk the older app's start and home screen. They cover Welcome with its
 * first-run notice, update offers, network and version errors, then the home bottom bar, the city
 * switch and the menu. dialogShown waits for a showing AlertDialog that is not a ProgressDialog,
 * and press clicks a button and runs the main looper. serverData reaches by reflection into the
 * server's private data, so a test can change what the server answers (offerUpdate, the bad
 * version). Such changes must be made before the Welcome is built. home() resets CPO's login and
 * selection flags, then goes Welcome, notice, index.
 */
package cn.jalrovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowToast;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.app.account.SelOrder;
import cn.jalrovel.app.account.login;
import cn.jalrovel.app.cinema.CinemaMap;
import cn.jalrovel.app.cinema.SelCinema;
import cn.jalrovel.app.film.SelFilm;
import cn.jalrovel.tools.CPO;

public class OldWelcomeHomeJobsTest extends JobTest {

	static AlertDialog dialogShown(String what) {
		// ProgressDialog is a subclass of AlertDialog, so loading spinners are left out; otherwise
		// a loading dialog could be returned in place of the one awaited.
		waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		// The main looper is run so that work posted by the click, such as starting an activity or
		// dismissing, is done before the test goes on.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view for the position and reads the TextView with the given id.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Starts the old generation the way its user does: Welcome, the first-run notice, then home. */
	static index home() {
		// These CPO flags are static, so a login from an earlier test would otherwise carry over.
		CPO.loginFlag = false;
		CPO.selFilmFlag = false;
		CPO.selCinemaFlag = false;
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		press(dialogShown("first-run notice"), DialogInterface.BUTTON_POSITIVE);
		return next(welcome, index.class);
	}

	static void touch(Activity activity, int id) {
		// Only an ACTION_DOWN at (0,0) is sent, and the bottom-bar buttons act on it.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void startedNext(Activity from, Class<?> expected) {
		// getNextStartedActivity takes the intent off the queue, so repeated calls check
		// successive starts. When nothing was started, the null intent fails the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** A field of the server replacement's data (its state as the app's calls left it). */
	static Object serverData(String name) throws Exception {
		// Throws NoSuchFieldException if the server class has no field "data", or its data has no
		// field of the given name.
		Field data = server.getClass().getDeclaredField("data");
		data.setAccessible(true);
		Field field = data.get(server).getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(data.get(server));
	}

	/** The server offers a newer version "1.1"; forced when updateflag is "1". */
	static void offerUpdate(boolean forced) throws Exception {
		// The version object is changed in place, so every later request in the same test,
		// including a second Welcome, sees versionName "1.1" and isupdate "1" or "0".
		JsonObject version = ((JsonObject) serverData("root")).getAsJsonObject("version");
		version.addProperty("versionName", "1.1");
		version.addProperty("isupdate", forced ? "1" : "0");
	}

	@Test
	public void welcomeLoadsShowsFirstRunNoticeThenHomeWithHotFilms() throws Exception {
		// No runCount is saved, so this counts as a first run and the notice is shown.
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		AlertDialog notice = dialogShown("first-run notice");
		assertEquals(welcome.getString(R.string.firstnotice), message(notice));
		press(notice, DialogInterface.BUTTON_POSITIVE);
		index home = next(welcome, index.class);
		assertTrue(welcome.isFinishing());
		ListView list = (ListView) home.findViewById(R.id.index_list);
		// Home lists five hot films, with 星际远航 first; the default city is 南京, and the loaded city
		// list has 上海 second.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("星际远航", rowText(list, 0, R.id.item));
		assertEquals("南京", ((TextView) home.findViewById(R.id.title_city)).getText().toString());
		assertEquals("上海", CPO.citys[1]);
		// 首次运行上报手机信息，其中的公网IP来自服务器地址上的IP查询页
		assertTrue(serverData("statistics").toString().contains(",ip:127.0.0.1"));
	}

	@Test
	public void welcomeOnLaterRunsGoesStraightHome() {
		// runCount 1 with the same versionCode "1.0" makes this a later run: no notice, and the
		// count goes up to 2.
		app().getSharedPreferences("userInfo", 0).edit().putInt("runCount", 1).putString("versionCode", "1.0").commit();
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		waitFor("home", () -> welcome.isFinishing());
		startedNext(welcome, index.class);
		assertEquals(2, app().getSharedPreferences("userInfo", 0).getInt("runCount", 0));
	}

	@Test
	public void welcomeOffersUpdateThatCanBeSkippedOrDownloaded() throws Exception {
		offerUpdate(false);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		AlertDialog offer = dialogShown("update offer");
		// The message gives the size and ends with a line break.
		assertEquals("发现最新版本(大小:0.1M)\n", message(offer));
		press(offer, DialogInterface.BUTTON_NEGATIVE);
		startedNext(welcome, index.class);

		// 没有SD卡时下载失败，改由浏览器下载
		Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
		// This second Welcome sees the same changed version, so the offer appears again.
		press(dialogShown("update offer"), DialogInterface.BUTTON_POSITIVE);
		waitFor("download", () -> again.isFinishing());
		assertEquals("自动下载失败,请自行下载!", ShadowToast.getTextOfLatestToast());
		Intent browser = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(URLConvert.urlFormat("files/jalrovel.apk")), browser.getData());
	}

	@Test
	public void welcomeForcedUpdateRefusedClosesAndNoNetworkOffersRestart() throws Exception {
		offerUpdate(true);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Refusing a forced update finishes Welcome and starts nothing.
		press(dialogShown("forced update"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(welcome.isFinishing());
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Welcome offers a restart, and accepting starts Welcome again.
		shadowOf(cm).setActiveNetworkInfo(null);
		Welcome offline = Robolectric.buildActivity(Welcome.class).setup().get();
		AlertDialog restart = dialogShown("network error");
		assertEquals("网络异常,无法获得数据.是否重启应用?", message(restart));
		press(restart, DialogInterface.BUTTON_POSITIVE);
		startedNext(offline, Welcome.class);
	}

	@Test
	public void homeBottomBarOpensEachTabAndAccountAsksLogin() {
		index home = home();
		touch(home, R.id.filmOff);
		startedNext(home, SelCinema.class);
		touch(home, R.id.movie);
		startedNext(home, SelFilm.class);
		touch(home, R.id.info);
		startedNext(home, ActionList.class);
		touch(home, R.id.acc);
		startedNext(home, login.class);
		// Logged out, the account tab opens login and stores SelOrder in CPO.toClassName as the
		// screen to go on to.
		assertEquals("cn.jalrovel.app.account.SelOrder", CPO.toClassName);
		CPO.loginFlag = true;
		// Once logged in, the same tab opens SelOrder directly.
		touch(home, R.id.acc);
		startedNext(home, SelOrder.class);
		touch(home, R.id.home);
		startedNext(home, index.class);
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeCitySwitchReloadsHotFilmsForTheCity() {
		index home = home();
		touch(home, R.id.title_city);
		AlertDialog cities = dialogShown("city list");
		// Item 1 is 上海, the second city. The latest dialog right after the click is taken to be
		// the loading dialog, which must be closed once the new home is up.
		shadowOf(cities).clickOnItem(1);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("home of the new city", () -> home.isFinishing());
		// The new city code "sh" is kept both in preferences and in CPO.cityCode.
		assertEquals("sh", app().getSharedPreferences("userInfo", 0).getString("cityCode", ""));
		index shanghai = next(home, index.class);
		assertEquals("上海", ((TextView) shanghai.findViewById(R.id.title_city)).getText().toString());
		ListView list = (ListView) shanghai.findViewById(R.id.index_list);
		assertEquals("sh", CPO.cityCode);
		assertEquals(5, list.getAdapter().getCount());
		assertFalse(loading.isShowing());
	}

	@Test
	public void homeMenuFeedbackAboutSwitchUserAndExit() {
		index home = home();
		// Menu items 1 to 4 open feedback, about, switch user and exit, in that order.
		shadowOf(home).clickMenuItem(1);
		startedNext(home, Feedback.class);
		shadowOf(home).clickMenuItem(2);
		assertEquals("手机电影票 版本：1.0\n查影片、查影院、选座购票。", message(dialogShown("about")));
		app().getSharedPreferences("userInfo", 0).edit().putBoolean("autoLogin", true).commit();
		CPO.loginFlag = true;
		shadowOf(home).clickMenuItem(3);
		// Switching user clears both the in-memory login flag and the saved autoLogin.
		press(dialogShown("switch user"), DialogInterface.BUTTON_POSITIVE);
		startedNext(home, login.class);
		assertEquals(false, CPO.loginFlag);
		assertEquals(false, app().getSharedPreferences("userInfo", 0).getBoolean("autoLogin", true));

		index other = Robolectric.buildActivity(index.class).setup().get();
		shadowOf(other).clickMenuItem(4);
		assertTrue(other.isFinishing());
	}

	/** A version number the app cannot read offers a restart, as a failed load does. */
	@Test
	public void welcomeUnreadableVersionOffersRestart() throws Exception {
		((JsonObject) serverData("root")).getAsJsonObject("version").addProperty("versionName", "1.1 beta");
		// Although the server sends its data, an unreadable versionName such as "1.1 beta" leads
		// to the same restart dialog as a failed load.
		Robolectric.buildActivity(Welcome.class).setup();
		assertEquals("网络异常,无法获得数据.是否重启应用?", message(dialogShown("network error")));
	}

	/** On the map and on the events list too, the loading dialog of a city switch closes once the hot films are in. */
	@Test
	public void citySwitchFromMapAndEventsClosesItsLoadingDialog() {
		// home() runs first so that the city data and flags are set up as in normal use.
		home();
		ActionList events = Robolectric.buildActivity(ActionList.class).setup().get();
		waitFor("the events", () -> events.getListAdapter() != null);
		for (Activity screen : new Activity[] { Robolectric.buildActivity(CinemaMap.class).setup().get(), events }) {
			touch(screen, R.id.title_city);
			shadowOf(dialogShown("city list")).clickOnItem(1);
			Dialog loading = ShadowDialog.getLatestDialog();
			// peekNextStartedActivity leaves the intent in the queue; the screen has moved on once
			// something is started.
			waitFor("home of the new city", () -> shadowOf(screen).peekNextStartedActivity() != null);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(loading.isShowing());
		}
	}
}
