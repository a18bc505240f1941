/*
 * Robolectric tests of the events tab. They follow the event list through an event's films to its
 * cinemas, dates and showtimes, and a fixed-show event straight to its seat plan, order and pay
 * type. Each test starts at eventsTab, which builds the film screen, switches to the events tab
 * and waits for the list. A tap that needs a member is followed by logIn, which completes the
 * login that tap started and hands the result back. The tap, pull and tapSeat helpers produce the
 * input, and the member's event data on AppData is read to know when event tickets have been
 * fetched.
 */
package cn.jalrovel.activity.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.activity.cinema.SeatActivity;
import cn.jalrovel.activity.film.DataChangeActivity;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.activity.film.FilmCinemaSelectActivity;
import cn.jalrovel.activity.film.FilmPreviewActivity;
import cn.jalrovel.activity.film.IhciActivity;
import cn.jalrovel.activity.my.MyPayOrderActivity;
import cn.jalrovel.activity.my.MyPayTypeActivity;
import cn.jalrovel.activity.my.UserLoginActivity;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.DateInfo;
import cn.jalrovel.bean.UserEvent;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;

/** The events tab: the event list, an event's films (to its cinemas and dates) and a fixed-show event (to payment). */
public class EventJobsTest extends JobTest {

	@Test
	public void eventsTabListsTheCitysEventsWithImageNameAndLowestPriceAndRefreshes() {
		ActionActivity events = eventsTab();
		ListView list = (ListView) events.findViewById(R.id.activity_index_listview);
		// The city has two events. The first row's description is cut short and ends in "....."
		// while the second is shown in full.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("星际远航、功夫少年", text(row, R.id.activity_item_filmname));
		assertEquals("19.9", text(row, R.id.activity_item_price));
		assertEquals("观影节期间在指定影城观看《星际远航》《功夫少年》，每.....", text(row, R.id.activity_item_status));
		assertEquals("鼓楼银河影城深夜专场，9.9元秒杀，每位会员限购一张。", text(list.getAdapter().getView(1, null, list), R.id.activity_item_status));
		ImageView image = (ImageView) row.findViewById(R.id.activity_item_img);
		// The row starts with a placeholder drawable, and the test waits for the loaded event
		// image to replace it.
		Drawable placeholder = image.getDrawable();
		waitFor("the event image", () -> image.getDrawable() != placeholder);

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) events.findViewById(R.id.activity_swipeLayout);
		// pull starts a refresh at once, and the list must still hold both events after it ends.
		pull(swipe);
		assertTrue(swipe.isRefreshing());
		waitFor("the refreshed events", () -> !swipe.isRefreshing());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void eventFilmsAskALoggedOutUserToLogInThenLeadToTheEventsCinemasAndDates() {
		ActionActivity events = eventsTab();
		ListView list = (ListView) events.findViewById(R.id.activity_index_listview);
		// A logged-out tap only starts the login. The same tap after logIn opens the event's
		// films.
		tap(list, 0);
		logIn(events, "lisi", "654321");
		tap(list, 0);
		ManyActivity films = next(events, ManyActivity.class);
		ListView filmList = (ListView) films.findViewById(R.id.activity_index_listview);
		waitFor("the event's films", () -> filmList.getAdapter().getCount() > 0);
		assertEquals(2, filmList.getAdapter().getCount());
		assertEquals("功夫少年", text(filmList.getAdapter().getView(1, null, filmList), R.id.showName));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) films.findViewById(R.id.activity_swipeLayout);
		// The first load must end before the pull, or isRefreshing would already be true and the
		// assertion below would prove nothing.
		waitFor("the first load", () -> !swipe.isRefreshing());
		pull(swipe);
		assertTrue(swipe.isRefreshing());
		waitFor("the refreshed films", () -> !swipe.isRefreshing());
		assertEquals(2, filmList.getAdapter().getCount());

		tap(filmList, 1);
		FilmPreviewActivity preview = next(films, FilmPreviewActivity.class);
		assertEquals("功夫少年", ((TextView) preview.findViewById(R.id.filmName)).getText().toString());
		preview.findViewById(R.id.filmBuy).performClick();
		FilmCinemaSelectActivity cinemas = next(preview, FilmCinemaSelectActivity.class);
		ListView cinemaList = (ListView) cinemas.findViewById(R.id.cinemaOtherList);
		waitFor("the event's cinemas", () -> cinemaList.getAdapter().getCount() > 0);
		// The select screen shows some date by default, and only its presence is checked.
		assertTrue(text(cinemas.getWindow().getDecorView(), R.id.dateSelect).length() > 0);
		assertEquals(2, cinemaList.getAdapter().getCount());
		assertEquals("新街口星光影城", text(cinemaList.getAdapter().getView(0, null, cinemaList), R.id.cinemaName));
		assertEquals("河西万象影城", text(cinemaList.getAdapter().getView(1, null, cinemaList), R.id.cinemaName));

		cinemas.findViewById(R.id.dateSelectLayout).performClick();
		Intent request = shadowOf(cinemas).peekNextStartedActivity();
		DataChangeActivity dates = next(cinemas, DataChangeActivity.class);
		ListView dateList = (ListView) dates.findViewById(R.id.dateListView);
		// getChildCount counts laid-out rows, so last is the last row on screen. Its DateInfo is
		// read before the tap so the label can be checked once the result returns.
		waitFor("the event's dates", () -> dateList.getChildCount() > 1);
		int last = dateList.getChildCount() - 1;
		DateInfo day = (DateInfo) dateList.getAdapter().getItem(last);
		tap(dateList, last);
		dates.findViewById(R.id.queding).performClick();
		shadowOf(cinemas).receiveResult(request, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
		assertEquals(day.getFeatureDateName(), text(cinemas.getWindow().getDecorView(), R.id.dateSelect));
		tap(cinemaList, 0);
		GridView shows = (GridView) next(cinemas, IhciActivity.class).findViewById(R.id.ihciGridView);
		// At the event's cinema on the picked date, the first show carries the event price 19.9.
		waitFor("the showtimes at the event price", () -> shows.getAdapter().getCount() > 0
				&& "19.9".equals(text(shows.getAdapter().getView(0, null, shows), R.id.price)));
	}

	@Test
	public void fixedShowEventOpensItsSeatsAtTheEventPriceAndLocksThemWithTheEventOrder() {
		ActionActivity events = eventsTab();
		// The second event is a fixed show. Tapped while logged out it starts the login, and
		// fixedShowSeats taps it again afterwards.
		tap((ListView) events.findViewById(R.id.activity_index_listview), 1);
		logIn(events, "lisi", "654321");
		SeatActivity seats = fixedShowSeats(events);
		assertEquals("鼓楼银河影城", text(seats.getWindow().getDecorView(), R.id.cinemaName));
		assertEquals("星际远航", text(seats.getWindow().getDecorView(), R.id.showName));
		assertEquals("21:30:00", text(seats.getWindow().getDecorView(), R.id.showTime));
		// One tap on seat (0, 0) charges the event price 9.90. The fixed show then refuses a
		// showtime change with a toast and starts nothing.
		tapSeat((ImageView) seats.findViewById(R.id.seat_choose_view), 0, 0);
		assertEquals("9.90", text(seats.getWindow().getDecorView(), R.id.price));
		seats.findViewById(R.id.changeFeature).performClick();
		assertEquals("秒杀活动无法更换场次", toast());
		assertNull(shadowOf(seats).peekNextStartedActivity());

		seats.findViewById(R.id.seatSubmit).performClick();
		MyPayOrderActivity order = next(seats, MyPayOrderActivity.class);
		waitFor("the order's price", () -> text(order.getWindow().getDecorView(), R.id.allPrice).length() > 0);
		assertEquals("9.90", text(order.getWindow().getDecorView(), R.id.allPrice));
		order.findViewById(R.id.payOrder).performClick();
		waitFor("the pay type screen", () -> shadowOf(order).peekNextStartedActivity() != null);
		MyPayTypeActivity payType = next(order, MyPayTypeActivity.class);
		assertEquals("9.90元", text(payType.getWindow().getDecorView(), R.id.allPrice));
		assertEquals("1张(1排1号)", text(payType.getWindow().getDecorView(), R.id.ticketNum));

		// the order took the member's one event ticket: a further seat costs the show's price
		SeatActivity again = fixedShowSeats(events);
		tapSeat((ImageView) again.findViewById(R.id.seat_choose_view), 1, 0);
		assertEquals("38.00", text(again.getWindow().getDecorView(), R.id.price));
	}

	@Test
	public void eventsTabOfACityWithoutEventsSaysSo() {
		// A city with area number 10 has no events, so the hint view shows, a toast says so and
		// the list stays empty.
		CityInfo beijing = new CityInfo();
		beijing.setAreaNo("10");
		beijing.setName("北京");
		((AppData) app()).setCityInfo(beijing);
		ActionActivity events = Robolectric.buildActivity(ActionActivity.class).setup().get();
		waitFor("the empty hint", () -> events.findViewById(R.id.tishiyv).getVisibility() == View.VISIBLE);
		assertEquals("暂无活动信息", toast());
		assertEquals(0, ((ListView) events.findViewById(R.id.activity_index_listview)).getAdapter().getCount());
	}

	/** The member taps the fixed-show event and gets its seats, with the member's event tickets known. */
	private SeatActivity fixedShowSeats(ActionActivity events) {
		// before is compared by reference: the wait ends only once AppData holds a different
		// UserEvent object. That shows the tickets were fetched again even if their content did
		// not change.
		UserEvent before = ((AppData) app()).getUserEvent();
		tap((ListView) events.findViewById(R.id.activity_index_listview), 1);
		waitFor("the event's showtime", () -> shadowOf(events).peekNextStartedActivity() != null);
		SeatActivity seats = next(events, SeatActivity.class);
		ImageView plan = (ImageView) seats.findViewById(R.id.seat_choose_view);
		waitFor("the seats and the member's event tickets", () -> plan.getDrawable() != null && ((AppData) app()).getUserEvent() != before);
		return seats;
	}

	private ActionActivity eventsTab() {
		((AppData) app()).setCityInfo(CityUtil.getCurrentCity());
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		films.findViewById(R.id.main_footbar_action).performClick();
		ActionActivity events = next(films, ActionActivity.class);
		ListView list = (ListView) events.findViewById(R.id.activity_index_listview);
		waitFor("the events", () -> list.getAdapter().getCount() > 0);
		return events;
	}

	/** The login screen that `from` started: the user signs in with name and password and comes back. */
	private void logIn(Activity from, String name, String password) {
		// getNextStartedActivity consumes the login intent, so a later peek on from sees only
		// starts made after it.
		Intent request = shadowOf(from).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), request.getComponent().getClassName());
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, request).setup().get();
		EditText pass = (EditText) login.findViewById(R.id.userPass);
		// The password field is focused through the shadow, unlike BuyJobsTest, which focuses the
		// user name.
		shadowOf(login).setCurrentFocus(pass);
		login.findViewById(R.id.webloginLayout).performClick();
		((EditText) login.findViewById(R.id.userName)).setText(name);
		pass.setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor("the login", login::isFinishing);
		// The login's result code and intent go back to the screen that asked, as the matching
		// request.
		shadowOf(from).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	private static void tap(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The laid-out row is used when one exists, otherwise a freshly built row view, so the
		// click still carries a view on a list that has no layout.
		list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, position);
	}

	/** A finger drags the list down far enough to start a refresh. */
	private static void pull(SwipeRefreshLayout swipe) {
		long now = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// One move from y 10 to y 1500 within the same gesture drags far past the refresh trigger,
		// so the refresh starts without an UP.
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 1500, 0));
	}

	/** A single tap on the seat at row r, column c (0-based) of the seat plan as the view shows it, right of the row names' column. */
	private static void tapSeat(ImageView plan, int r, int c) {
		// The seat size is 24 dp truncated to whole pixels, and c + 1.5 skips the row names'
		// column. At density 1, seat (0, 0) is drawable point (36, 12), which the image matrix
		// then maps into the view.
		float size = (int) (24 * plan.getResources().getDisplayMetrics().density);
		float[] point = { (c + 1.5f) * size, (r + 0.5f) * size };
		Matrix matrix = plan.getImageMatrix();
		matrix.mapPoints(point);
		long now = SystemClock.uptimeMillis();
		plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		plan.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
		// The wait lasts one second of uptime so the tap's delayed handling runs before the caller
		// reads the price.
		long end = SystemClock.uptimeMillis() + 1000;
		waitFor("the tap", () -> SystemClock.uptimeMillis() > end);
	}

	/** The text of the latest toast (the app's toasts carry their own view). */
	private static String toast() {
		return text(ShadowToast.getLatestToast().getView(), R.id.toast_message);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
