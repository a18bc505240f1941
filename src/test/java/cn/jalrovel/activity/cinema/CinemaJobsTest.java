/*
 * Drives the cinema screens through Robolectric, from the cinema list through schedule, cinema
 * info and map to the frequent cinemas on the Me screen. Each test reaches its screen the way a
 * user would: the film tab footer, a cinema row, a schedule button or the Me screen. Loads are
 * asynchronous, so each check waits with waitFor, then reads views, started intents, activity
 * results and the AppData all screens share. The private helpers build that path: cinemaTab sets
 * the current city and opens a fully loaded list, schedule taps a row and waits for showtimes, and
 * login waits until AppData holds a user. A city or user set in AppData during a step stays there
 * for every later screen in the same test.
 */
package cn.jalrovel.activity.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.activity.film.FilmCommentActivity;
import cn.jalrovel.activity.film.IhciActivity;
import cn.jalrovel.activity.my.MyActivity;
import cn.jalrovel.activity.my.UserLoginActivity;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;

/** The cinema tab: cinema list, schedule, info, map and frequent cinemas. */
public class CinemaJobsTest extends JobTest {

	@Test
	public void cinemaTabListsTheCitysCinemasWithDistancesSortsThemAndOpensTheAdvert() {
		// The regex admits only digits followed by m, so row 0 must be shown in metres while row 1
		// must use the km form.
		CinemaActivity cinemas = cinemaTab();
		ListView list = (ListView) cinemas.findViewById(R.id.cinema_index_listview);
		assertEquals("新街口星光影城", text(list, 0, R.id.cinemaName));
		assertEquals("河西万象影城", text(list, 1, R.id.cinemaName));
		assertTrue(text(list, 0, R.id.distance).matches("\\d+m"));
		assertTrue(text(list, 1, R.id.distance).endsWith("km"));

		// Sorting happens asynchronously, so the wait is on the row that moves (鼓楼银河影城 to index
		// 1); the full order by distance is then 新街口, 鼓楼, 河西, 仙林.
		cinemas.findViewById(R.id.distanceCinemaLayout).performClick();
		waitFor("the list by distance", () -> "鼓楼银河影城".equals(text(list, 1, R.id.cinemaName)));
		assertEquals("新街口星光影城", text(list, 0, R.id.cinemaName));
		assertEquals("河西万象影城", text(list, 2, R.id.cinemaName));
		assertEquals("仙林紫金影城", text(list, 3, R.id.cinemaName));
		// Back on the default order, 河西万象影城 returns to row 1, which is how the reload is detected.
		cinemas.findViewById(R.id.defaultCinemaLayout).performClick();
		waitFor("the list in the server's order", () -> "河西万象影城".equals(text(list, 1, R.id.cinemaName)));

		ImageView advert = (ImageView) cinemas.findViewById(R.id.cinema_index_advert);
		// served rejects the 48 px placeholder, so the click happens only once the advert from the
		// server is set.
		waitFor("the advert", () -> served(advert));
		advert.performClick();
		// The advert opens its link as an ACTION_VIEW intent; only the path suffix is compared, so
		// the server host does not matter.
		Intent link = shadowOf(cinemas).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().endsWith("/files/advert_cinema_nj.png"));

		// Tapping a row stores that cinema in AppData before the schedule starts, so its ext id
		// can be read straight after the click.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertEquals("2004", ((AppData) app()).getCinemaInfo().getExtId());
		next(cinemas, CinemaDetailActivity.class);
	}

	@Test
	public void aCinemaWithoutCoordinatesSortsLastByDistance() {
		((AppData) app()).setCityInfo(new Gson().fromJson("{areaNo: '512', name: '苏州'}", CityInfo.class));
		// Built directly rather than from the film tab, so only the city set above decides what
		// loads and the wait checks for two rows instead of four.
		CinemaActivity cinemas = Robolectric.buildActivity(CinemaActivity.class).setup().get();
		ListView list = (ListView) cinemas.findViewById(R.id.cinema_index_listview);
		waitFor("the cinemas", () -> list.getAdapter().getCount() == 2);
		assertEquals("", text(list, 0, R.id.distance));
		cinemas.findViewById(R.id.distanceCinemaLayout).performClick();
		waitFor("the list by distance", () -> "观前街姑苏影城".equals(text(list, 0, R.id.cinemaName)));
		assertEquals("平江路胶片影院", text(list, 1, R.id.cinemaName));
	}

	@Test
	public void scheduleShowsTheCinemasFilmsDaysAndShowtimesAndAsksForLoginBeforeSeats() {
		// Row 0 of the default order is 新街口星光影城; schedule has already waited for its showtimes.
		CinemaDetailActivity schedule = schedule(0);
		LinearLayout films = (LinearLayout) schedule.findViewById(R.id.filmLayout);
		LinearLayout days = (LinearLayout) schedule.findViewById(R.id.dayLayout);
		AdapterView<?> shows = (AdapterView<?>) schedule.findViewById(R.id.ihciGridView);
		assertEquals("新街口星光影城", textOf(schedule, R.id.cinemaName));
		assertEquals(4, films.getChildCount());
		assertEquals("星际远航", textOf(schedule, R.id.showName));
		assertEquals(4, days.getChildCount());
		// The day views are looked up by id, and the one with id 100 carries the label 今天.
		assertEquals("今天", ((TextView) days.findViewById(100)).getText().toString());
		// The first film on the first day has three shows: row 0 is 10:00 at 45.00, and row 1
		// (13:30) is the show tapped below.
		assertEquals(3, shows.getAdapter().getCount());
		assertEquals("10:00", text(shows, 0, R.id.showTime));
		assertEquals("45.00", text(shows, 0, R.id.price));

		// With no user in AppData, tapping a show opens the login screen instead of the seats.
		shows.performItemClick(shows.getAdapter().getView(1, null, shows), 1, 1);
		UserLoginActivity login = next(schedule, UserLoginActivity.class);
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.userName));
		login.findViewById(R.id.webloginLayout).performClick();
		((EditText) login.findViewById(R.id.userName)).setText("lisi");
		((EditText) login.findViewById(R.id.userPass)).setText("654321");
		login.findViewById(R.id.login).performClick();
		// Waiting on isFinishing makes sure the asynchronous login is done and its result intent
		// is set before it is read below.
		waitFor("the login", login::isFinishing);
		// Robolectric does not hand the login result back by itself, so the test feeds it to the
		// schedule with request code 1; only then does the same tap reach the seats.
		shadowOf(schedule).receiveResult(login.getIntent(), 1, shadowOf(login).getResultIntent());

		shows.performItemClick(shows.getAdapter().getView(1, null, shows), 1, 1);
		// The seat intent carries the show's time and the day label, and AppData's current show
		// now holds the tapped 13:30 show.
		Intent seats = shadowOf(schedule).getNextStartedActivity();
		assertEquals(SeatActivity.class.getName(), seats.getComponent().getClassName());
		assertEquals("13:30", seats.getStringExtra("showTime"));
		assertEquals("今天", seats.getStringExtra("crrDateName"));
		assertTrue(((AppData) app()).getIhciInfo().getShowTime().contains("13:30"));

		// Reviews opened from the schedule carry showType preview.
		schedule.findViewById(R.id.film_review_layout).performClick();
		assertEquals("preview", next(schedule, FilmCommentActivity.class).getIntent().getStringExtra("showType"));
		// Back finishes the schedule with RESULT_OK.
		schedule.findViewById(R.id.cinemaBack).performClick();
		assertTrue(schedule.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(schedule).getResultCode());
	}

	@Test
	public void scheduleSwitchesFilmAndDayAndShowsTheEventPriceToMembers() {
		CinemaDetailActivity schedule = schedule(0);
		LinearLayout films = (LinearLayout) schedule.findViewById(R.id.filmLayout);
		LinearLayout days = (LinearLayout) schedule.findViewById(R.id.dayLayout);
		AdapterView<?> shows = (AdapterView<?>) schedule.findViewById(R.id.ihciGridView);
		// The loop after the switch asserts every poster stays drawn, so the test first waits
		// until they have arrived.
		waitFor("the posters", () -> ((ImageView) films.getChildAt(1)).getDrawable() != null);

		films.getChildAt(1).performClick();
		// loaded also requires that no loading dialog is still up, so the next step does not run
		// while the fetch is in progress.
		waitFor("the second film's shows", () -> "江南烟雨".equals(textOf(schedule, R.id.showName)) && loaded(shows, "11:00"));
		// Choosing a film also stores it in AppData.
		assertEquals("1002", ((AppData) app()).getFilmInfo().getExtId());
		for (int i = 0; i < films.getChildCount(); i++) {
			assertNotNull("poster " + i, ((ImageView) films.getChildAt(i)).getDrawable());
		}

		// After login, the event price is checked on the day view with id 101, and the tapped show
		// carries event id E1001 in AppData.
		login("zhangsan", "123456");
		films.getChildAt(0).performClick();
		waitFor("the first film's shows", () -> loaded(shows, "10:00"));
		days.findViewById(101).performClick();
		waitFor("tomorrow's event price", () -> "19.9".equals(text(shows, 0, R.id.price)));
		shows.performItemClick(shows.getAdapter().getView(0, null, shows), 0, 0);
		Intent seats = shadowOf(schedule).getNextStartedActivity();
		assertEquals("明天", seats.getStringExtra("crrDateName"));
		assertEquals("E1001", ((AppData) app()).getIhciInfo().getAid());

		// another film starts again at its first day, and its shows are sold for that day
		films.getChildAt(1).performClick();
		waitFor("the second film's shows again", () -> loaded(shows, "11:00"));
		shows.performItemClick(shows.getAdapter().getView(0, null, shows), 0, 0);
		// The day label is back to 今天 for the new film, not the 明天 chosen for the first.
		assertEquals("今天", shadowOf(schedule).getNextStartedActivity().getStringExtra("crrDateName"));
	}

	@Test
	public void aFilmWithoutDaysTellsSoAndLeavesNoLoadingDialog() {
		CinemaDetailActivity schedule = schedule(3);
		// Film 1006 gets no schedule days for this cinema, so the screen answers with a toast
		// rather than a show list.
		schedule.movieTab(new Gson().fromJson("{extId: '1006', showName: '长城守望者'}", FilmInfo.class));
		waitFor("the answer", () -> "未获取到排期日期信息".equals(toast()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The check passes whether the loading dialog was dismissed or never shown, but fails if
		// one is left open.
		assertFalse(dialog != null && dialog.isShowing());
	}

	@Test
	public void cinemaInfoShowsTheCinemaFromTheSchedulesDetailsButton() {
		CinemaDetailActivity schedule = schedule(0);
		schedule.findViewById(R.id.film_detail_layout).performClick();
		CinemaInfoActivity info = next(schedule, CinemaInfoActivity.class);
		assertEquals("新街口星光影城", textOf(info, R.id.cinema_name));
		// old_views stays hidden when the info is opened from the schedule.
		assertFalse(info.findViewById(R.id.old_views).isShown());
		assertEquals("南京市秦淮区中山南路1号6楼", textOf(info, R.id.cinema_address));
		assertEquals("地铁1号线、2号线新街口站；公交1路、3路", textOf(info, R.id.cinema_bus));
		assertTrue(textOf(info, R.id.cinema_intro).contains("位于新街口商圈中心"));
		ImageView position = (ImageView) info.findViewById(R.id.ticket_position);
		// Like the advert, the position picture must be wider than the 48 px placeholder to count
		// as loaded.
		waitFor("the position picture", () -> served(position));
		info.findViewById(R.id.btn_back).performClick();
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

		// opened again when the application holds no cinema (as after the system restarted it)
		((AppData) app()).setCinemaInfo(null);
		// Reusing the first screen's intent while AppData holds no cinema checks that setup and
		// Back still work without it.
		CinemaInfoActivity again = Robolectric.buildActivity(CinemaInfoActivity.class, info.getIntent()).setup().get();
		again.findViewById(R.id.btn_back).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void mapFromTheScheduleCentresOnTheCinemaAndBackReturns() {
		CinemaDetailActivity schedule = schedule(0);
		schedule.findViewById(R.id.mapSeach).performClick();
		MapActivity map = next(schedule, MapActivity.class);
		assertEquals("新街口星光影城", textOf(map, R.id.cinemaName));
		assertFalse(map.findViewById(R.id.old_views).isShown());
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The map centres asynchronously; the expected centre is 32.0418, 118.7845 at zoom 17,
		// with a location accuracy of 30.
		waitFor("the map's centre", () -> baiduMap.getMapStatus().target != null);
		assertEquals(32.0418, baiduMap.getMapStatus().target.latitude, 1e-6);
		assertEquals(118.7845, baiduMap.getMapStatus().target.longitude, 1e-6);
		assertEquals(17f, baiduMap.getMapStatus().zoom, 0);
		assertEquals(30f, baiduMap.getLocationData().accuracy, 0);
		map.findViewById(R.id.mapBack).performClick();
		assertTrue(map.isFinishing());

		// a caller that names no map type gets the cinema's map and its Back
		MapActivity plain = Robolectric.buildActivity(MapActivity.class, new Intent(app(), MapActivity.class).putExtra("crrDate", "")).setup().get();
		plain.findViewById(R.id.mapBack).performClick();
		assertTrue(plain.isFinishing());
	}

	@Test
	public void mapFromTheShowtimesHandsTheDayBack() {
		CinemaDetailActivity schedule = schedule(0);
		// The text of the view with id 201 becomes the showTime the showtimes screen receives,
		// paired with the label 明天.
		String tomorrow = ((TextView) schedule.findViewById(201)).getText().toString();
		Intent intent = new Intent(app(), IhciActivity.class).putExtra("showTime", tomorrow).putExtra("showTimeName", "明天");
		IhciActivity showtimes = Robolectric.buildActivity(IhciActivity.class, intent).setup().get();
		showtimes.findViewById(R.id.mapSeach).performClick();
		MapActivity map = next(showtimes, MapActivity.class);
		map.findViewById(R.id.mapBack).performClick();
		assertTrue(map.isFinishing());
		// Back from the map returns both extras unchanged in its result.
		assertEquals(tomorrow, shadowOf(map).getResultIntent().getStringExtra("showTime"));
		assertEquals("明天", shadowOf(map).getResultIntent().getStringExtra("showTimeName"));
	}

	@Test
	public void frequentCinemasFromMeRefreshAndOpenASchedule() {
		((AppData) app()).setCityInfo(CityUtil.getCurrentCity());
		login("zhangsan", "123456");
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		me.findViewById(R.id.img_cinema).performClick();
		OftenCinemaActivity often = next(me, OftenCinemaActivity.class);
		ListView list = (ListView) often.findViewById(R.id.cinema_index_listview);
		// zhangsan has two frequent cinemas in this city.
		waitFor("the frequent cinemas", () -> list.getAdapter().getCount() == 2);
		assertEquals("新街口星光影城", text(list, 0, R.id.cinemaName));
		assertEquals("鼓楼银河影城", text(list, 1, R.id.cinemaName));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) often.findViewById(R.id.cinema_swipeLayout);
		// pull sends a real drag instead of calling the listener, so the swipe layout's own
		// gesture handling has to start the refresh asserted next.
		pull(swipe);
		assertTrue(swipe.isRefreshing());
		// The refresh runs asynchronously and ends with the same two cinemas.
		waitFor("the refreshed list", () -> !swipe.isRefreshing());
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		CinemaDetailActivity schedule = next(often, CinemaDetailActivity.class);
		assertEquals("鼓楼银河影城", textOf(schedule, R.id.cinemaName));
	}

	/**
	 * The city is set before the film tab opens; waiting for four rows means every caller starts
	 * from a fully loaded list in the server's order.
	 */
	private CinemaActivity cinemaTab() {
		((AppData) app()).setCityInfo(CityUtil.getCurrentCity());
		FilmActivity filmTab = Robolectric.buildActivity(FilmActivity.class).setup().get();
		filmTab.findViewById(R.id.main_footbar_cinema).performClick();
		CinemaActivity cinemas = next(filmTab, CinemaActivity.class);
		ListView list = (ListView) cinemas.findViewById(R.id.cinema_index_listview);
		waitFor("the cinemas", () -> list.getAdapter().getCount() == 4);
		return cinemas;
	}

	/**
	 * row indexes the default order; the schedule is returned only once at least one showtime is
	 * loaded, so callers can read the grid straight away.
	 */
	private CinemaDetailActivity schedule(int row) {
		CinemaActivity cinemas = cinemaTab();
		ListView list = (ListView) cinemas.findViewById(R.id.cinema_index_listview);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		CinemaDetailActivity schedule = next(cinemas, CinemaDetailActivity.class);
		AdapterView<?> shows = (AdapterView<?>) schedule.findViewById(R.id.ihciGridView);
		waitFor("the showtimes", () -> shows.getAdapter().getCount() > 0);
		return schedule;
	}

	/**
	 * No result is fed back here; completion is detected through AppData's user, which later
	 * screens read.
	 */
	private void login(String name, String password) {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.userName));
		login.findViewById(R.id.webloginLayout).performClick();
		((EditText) login.findViewById(R.id.userName)).setText(name);
		((EditText) login.findViewById(R.id.userPass)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor("the login", () -> ((AppData) app()).getUserInfo() != null);
	}

	/**
	 * Sends a downward drag at x 100 from y 10 to y 800 in 30 px steps, with event times rising by
	 * the same amounts, to the view's dispatchTouchEvent.
	 */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		float x = 100;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 800; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
	}

	/**
	 * True only when the grid has rows, row 0 shows firstTime, and the latest dialog is absent or
	 * hidden.
	 */
	private static boolean loaded(AdapterView<?> shows, String firstTime) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return shows.getAdapter().getCount() > 0 && firstTime.equals(text(shows, 0, R.id.showTime)) && !(dialog != null && dialog.isShowing());
	}

	/**
	 * Builds a fresh row view from the adapter rather than reading on-screen children, so rows can
	 * be read even if the list was never laid out.
	 */
	private static String text(AdapterView<?> list, int row, int id) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The image shows a picture from the server (wider than the 48 px placeholders). */
	private static boolean served(ImageView image) {
		// Only the width is compared, so any bitmap at most 48 px wide counts as a placeholder.
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 48;
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when no toast was shown; otherwise the text is read from the app's
		// toast_message view.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
