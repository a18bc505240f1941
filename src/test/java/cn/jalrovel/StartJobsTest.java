/*
 * Drives the splash screen and the tab bar against the in-process server replacement set up by the
 * base class. Each test builds an activity and uses waitFor to advance the looper until the app's
 * background work shows. It then checks the next started activity, the shared app data or view
 * visibility. The splash is tested with a saved user, on Wi-Fi only, and with an unreachable
 * server. The tab bar is tested for screen switching, the exit overlay and leftover exit timers.
 */
package cn.jalrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import cn.jalrovel.activity.cinema.CinemaActivity;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.URLConvert;

/** The splash and the tab bar of the current generation. */
public class StartJobsTest extends JobTest {

	@Test
	public void splashShowsTheAdvertSignsTheSavedUserInAndListsTheCitysFilms() {
		// Stores the saved login name that the splash reads; AppData must end up holding a user
		// with this name.
		app().getSharedPreferences("test", 0).edit().putString("name", "zhangsan").commit();
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView advert = (ImageView) splash.findViewById(R.id.start_advert);
		View anim = splash.findViewById(R.id.root_layout_id);
		// The splash's animation view goes GONE once the advert has shown for its time; after
		// that, the advert must be visible.
		waitFor("the advert's 3 s", () -> anim.getVisibility() == View.GONE);
		assertTrue(advert.isShown());
		// peek leaves the intent in place, so next below can still build the film list from it.
		waitFor("the film list", () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertNotNull(advert.getDrawable());
		AppData appData = (AppData) app();
		// 南京 follows from the location at which the base class places the device.
		assertEquals("南京", appData.getCityInfo().getName());
		assertEquals("zhangsan", appData.getUserInfo().getLogName());
		assertTrue(splash.isFinishing());

		FilmActivity films = next(splash, FilmActivity.class);
		ListView list = (ListView) films.findViewById(R.id.complexListView);
		waitFor("the films now showing", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The test expects exactly 5 rows from the server replacement's data for this city.
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void tabBarSwitchesScreensAndBackShowsTheExitOverlay() {
		((AppData) app()).setCityInfo(CityUtil.getCurrentCity());
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		films.findViewById(R.id.main_footbar_cinema).performClick();
		CinemaActivity cinemas = next(films, CinemaActivity.class);
		// Switching tabs finishes the old screen instead of stacking it.
		assertTrue(films.isFinishing());

		View exit = cinemas.findViewById(R.id.exit_view);
		assertEquals(View.GONE, exit.getVisibility());
		// Back does not finish the screen; it shows the exit overlay, and btnReset hides it again.
		cinemas.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, exit.getVisibility());
		cinemas.findViewById(R.id.btnReset).performClick();
		assertEquals(View.GONE, exit.getVisibility());
		assertTrue(!cinemas.isFinishing());
	}

	@Test
	public void splashOnAWifiOnlyDeviceSignsNoUnknownNameInAndGoesOnWithoutItsServer() {
		// a device with Wi-Fi only: no mobile network info at all
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// There is no mobile network info at all, only a connected Wi-Fi network.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(manager).setActiveNetworkInfo(wifi);
		app().getSharedPreferences("test", 0).edit().putString("name", "nobody").commit();
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor("the film list", () -> shadowOf(splash).getNextStartedActivity() != null);
		// A saved name the server does not recognise leaves AppData without a user.
		assertNull(((AppData) app()).getUserInfo());

		// Points the app at a local port with no server behind it, so every request fails; the
		// splash must still move on to the film list.
		URLConvert.setServerAddress("http://127.0.0.1:1/");
		StartActivity offline = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor("the film list without the server", () -> shadowOf(offline).peekNextStartedActivity() != null);
		assertEquals(FilmActivity.class.getName(), shadowOf(offline).peekNextStartedActivity().getComponent().getClassName());
	}

	private static long exitTimers() {
		// java.util.Timer threads are named "Timer-" plus a number by default, so this counts the
		// live timers in the JVM.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void aScreenRecreatedOrBackInFrontKeepsNoExitTimer() {
		((AppData) app()).setCityInfo(CityUtil.getCurrentCity());
		ActivityController<FilmActivity> films = Robolectric.buildActivity(FilmActivity.class).setup();
		long before = exitTimers();
		films.recreate();
		// A recreate and a full pause, stop, save, restart and resume cycle must not leave more
		// timers than before. waitFor gives cancelled timers time to end.
		films.pause().stop().saveInstanceState(new Bundle()).restart().resume();
		waitFor("no exit timer left", () -> exitTimers() <= before);
	}
}
