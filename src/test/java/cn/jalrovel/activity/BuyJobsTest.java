/*
 * Robolectric tests that walk a ticket purchase from the film list to payment, driving real
 * activities one screen at a time: pick a film, list its cinemas, open a cinema's showtimes, tap
 * seats on the plan, then go through order confirm, pay type and vouchers. The private helpers
 * form that chain. Each takes the activity the previous one returned and waits until its list or
 * plan has loaded, so a test can start at any step. Screens opened for a result (login, date and
 * showtime change) are built from the captured intent, and their result is fed back with
 * receiveResult. The city and the member's event data sit on the AppData application object, which
 * tests set and check directly.
 */
package cn.jalrovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.activity.action.ActionActivity;
import cn.jalrovel.activity.action.ManyActivity;
import cn.jalrovel.activity.cinema.CinemaInfoActivity;
import cn.jalrovel.activity.cinema.MapActivity;
import cn.jalrovel.activity.cinema.SeatActivity;
import cn.jalrovel.activity.film.DataChangeActivity;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.activity.film.FilmCommentActivity;
import cn.jalrovel.activity.film.FilmCinemaSelectActivity;
import cn.jalrovel.activity.film.FilmPreviewActivity;
import cn.jalrovel.activity.film.IhciActivity;
import cn.jalrovel.activity.film.IhciChangeActivity;
import cn.jalrovel.activity.my.CouponsPayActivity;
import cn.jalrovel.activity.my.MyOrderListActivity;
import cn.jalrovel.activity.my.MyPayOrderActivity;
import cn.jalrovel.activity.my.MyPayResultActivity;
import cn.jalrovel.activity.my.MyPayTypeActivity;
import cn.jalrovel.activity.my.PayErrorActivity;
import cn.jalrovel.activity.my.UserLoginActivity;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.IhciInfo;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;
import cn.jalrovel.graphics.SeatDrawable;
import cn.jalrovel.widget.PhotoView;

/** Buying a ticket: cinema choice, dates, showtimes, seats, order, pay type, voucher payment. */
public class BuyJobsTest extends JobTest {

	@Test
	public void zhangsanBuysTwoSeatsWithVouchersThenTheyAreSoldAndTheOrderIsListed() {
		FilmCinemaSelectActivity select = chooseCinemaFor("江南烟雨");
		IhciActivity ihci = showtimesAt(select, "新街口星光影城");
		// Tapping a showtime while logged out sends the user to login first. The showtimes reload
		// after login, and only then can seatsOf open the seat plan.
		login(ihci);
		SeatActivity seats = seatsOf(ihci, 0);
		// Plan A seats cost 48.00 each, so two taps give 96.00. tapSeat counts the row names as a
		// column, so columns 4 and 5 appear on the order as seats 3号 and 4号.
		tapSeat(seats, 3, 4);
		tapSeat(seats, 3, 5);
		assertEquals("96.00", text(seats, R.id.price));
		CouponsPayActivity coupons = payWithVouchers(seats, "2张(3排3号,3排4号)", "96.00元");
		// Voucher row 0 gets the member's first voucher and row 1 the second. This pair covers
		// 96.00, while the refusal test shows vouchers 0 and 3 do not.
		pickVoucher(coupons, 0, 0);
		pickVoucher(coupons, 1, 1);
		coupons.findViewById(R.id.couponsPay).performClick();
		// Payment answers asynchronously, so the test waits until the voucher screen has started
		// its next activity before taking it.
		waitFor("the pay result", () -> shadowOf(coupons).peekNextStartedActivity() != null);
		MyPayResultActivity result = next(coupons, MyPayResultActivity.class);
		assertEquals("2张(3排3号,3排4号)", text(result, R.id.ticketNum));

		result.findViewById(R.id.payOrder).performClick();
		MyOrderListActivity orders = next(result, MyOrderListActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.orderIndexList);
		waitFor("my orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("江南烟雨", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.filmName)).getText().toString());

		// A fresh seat screen for the same showtime reloads the plan. The plan indexes seats
		// 0-based as {row - 1, column - 1}, so the two bought seats are {2, 3} and {2, 4} and
		// report 2, while their unbought neighbour {2, 5} reports 1.
		SeatDrawable plan = (SeatDrawable) ((PhotoView) seatsOf(ihci, 0).findViewById(R.id.seat_choose_view)).getDrawable();
		assertEquals(2, plan.getSeatStatus(new int[] { 2, 3 }));
		assertEquals(2, plan.getSeatStatus(new int[] { 2, 4 }));
		assertEquals(1, plan.getSeatStatus(new int[] { 2, 5 }));
	}

	@Test
	public void cinemasForAFilmShowTheirDistancesAndSortNearestFirst() {
		// Fixing the device location gives the distances a known origin. In the default order
		// 新街口星光影城 comes first at 2.42km, and the other cinema is 0m away.
		setLocation(32.0626, 118.7770);
		FilmCinemaSelectActivity select = chooseCinemaFor("江南烟雨");
		ListView cinemas = (ListView) select.findViewById(R.id.cinemaOtherList);
		assertEquals("今天", text(select, R.id.dateSelect));
		assertEquals(2, cinemas.getAdapter().getCount());
		assertEquals("新街口星光影城", cinemaName(cinemas, 0));
		assertEquals("2.42km", distance(cinemas, 0));
		assertEquals("0m", distance(cinemas, 1));
		// No one is signed in, so neither the frequent-cinema section nor the header over the
		// other cinemas is shown.
		assertEquals(View.GONE, select.findViewById(R.id.cinemaOftenLayOut).getVisibility());
		assertEquals(View.GONE, select.findViewById(R.id.cinemaOther).getVisibility());

		// The sort control toggles. The first click sorts by distance, moving the 0m cinema to the
		// top, and the second click restores the default order.
		select.findViewById(R.id.operateTypeLayout).performClick();
		waitFor("the nearest first", () -> "鼓楼银河影城".equals(cinemaName(cinemas, 0)));
		assertEquals("按距离排序", text(select, R.id.operateType));
		select.findViewById(R.id.operateTypeLayout).performClick();
		waitFor("the default order", () -> "新街口星光影城".equals(cinemaName(cinemas, 0)));
	}

	@Test
	public void aMembersFrequentCinemasComeFirstAndEventModeListsTheEventsCinemas() {
		// Signed in, the member's two frequent cinemas load into their own list, which becomes
		// visible above the others.
		signIn();
		FilmCinemaSelectActivity select = chooseCinemaFor("江南烟雨");
		ListView often = (ListView) select.findViewById(R.id.cinemaOftenList);
		waitFor("the frequent cinemas", () -> often.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, select.findViewById(R.id.cinemaOftenLayOut).getVisibility());
		assertEquals("鼓楼银河影城", cinemaName(often, 1));
		assertEquals("33m", distance(often, 0));

		// Reaching the film through the first event, instead of through the film list, narrows the
		// cinema list to the event's cinemas, two here.
		ActionActivity events = Robolectric.buildActivity(ActionActivity.class).setup().get();
		ListView eventList = (ListView) events.findViewById(R.id.activity_index_listview);
		waitFor("the events", () -> eventList.getAdapter() != null && eventList.getAdapter().getCount() > 0);
		eventList.performItemClick(null, 0, 0);
		ManyActivity eventFilms = next(events, ManyActivity.class);
		ListView films = (ListView) eventFilms.findViewById(R.id.activity_index_listview);
		waitFor("the event's films", () -> films.getAdapter() != null && films.getAdapter().getCount() == 2);
		films.performItemClick(null, position(films.getAdapter(), "功夫少年"), 0);
		FilmPreviewActivity preview = next(eventFilms, FilmPreviewActivity.class);
		preview.findViewById(R.id.filmBuy).performClick();
		FilmCinemaSelectActivity eventSelect = next(preview, FilmCinemaSelectActivity.class);
		ListView cinemas = (ListView) eventSelect.findViewById(R.id.cinemaOtherList);
		waitFor("the event's cinemas", () -> cinemas.getAdapter().getCount() == 2);
		assertEquals("河西万象影城", cinemaName(cinemas, 1));
	}

	@Test
	public void dateChangeReturnsThePickedDateAndCancelKeepsIt() {
		// 熊猫大冒险 plays at three cinemas on the default day. After the date change only two show it.
		FilmCinemaSelectActivity select = chooseCinemaFor("熊猫大冒险");
		ListView cinemas = (ListView) select.findViewById(R.id.cinemaOtherList);
		assertEquals(3, cinemas.getAdapter().getCount());
		select.findViewById(R.id.dateSelectLayout).performClick();
		// getNextStartedActivity takes the intent off the queue. The same intent is handed back
		// with the result, so the select screen treats it as the answer to its own request.
		Intent asked = shadowOf(select).getNextStartedActivity();
		DataChangeActivity dates = Robolectric.buildActivity(DataChangeActivity.class, asked).setup().get();
		ListView list = (ListView) dates.findViewById(R.id.dateListView);
		waitFor("the dates", () -> list.getAdapter().getCount() == 4);
		// Item 2 of the four dates is the one shown afterwards as 后天. Confirming with queding
		// returns it.
		tapItem(list, 2);
		dates.findViewById(R.id.queding).performClick();
		shadowOf(select).receiveResult(asked, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
		assertEquals("后天", text(select, R.id.dateSelect));
		waitFor("the cinemas of the day after tomorrow", () -> cinemas.getAdapter().getCount() == 2);

		select.findViewById(R.id.dateSelectLayout).performClick();
		asked = shadowOf(select).getNextStartedActivity();
		dates = Robolectric.buildActivity(DataChangeActivity.class, asked).setup().get();
		ListView again = (ListView) dates.findViewById(R.id.dateListView);
		waitFor("the dates", () -> again.getAdapter().getCount() == 4);
		// Tapping the first date but leaving with quxiao must leave the chosen date as it was.
		tapItem(again, 0);
		dates.findViewById(R.id.quxiao).performClick();
		shadowOf(select).receiveResult(asked, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
		assertEquals("后天", text(select, R.id.dateSelect));
	}

	@Test
	public void showtimesShowTheDaysPricesAndTheMembersEventPriceAndOpenMapDetailsAndReviews() {
		signIn();
		// A member sees the event price 19.9 on the first show of an event film instead of the
		// regular price, with four day tabs.
		IhciActivity ihci = showtimesAt(chooseCinemaFor("星际远航"), "新街口星光影城");
		GridView grid = (GridView) ihci.findViewById(R.id.ihciGridView);
		LinearLayout days = (LinearLayout) ihci.findViewById(R.id.dayLayout);
		waitFor("the days and the event price", () -> days.getChildCount() == 4 && "19.9".equals(price(grid, 0)));
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("10:00", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.showTime)).getText().toString());
		// the 14:20 show comes from the cinema's second schedule entry of the film, and is listed by its time
		GridView kungfu = (GridView) showtimesAt(chooseCinemaFor("功夫少年"), "河西万象影城").findViewById(R.id.ihciGridView);
		assertEquals("14:20", ((TextView) kungfu.getAdapter().getView(1, null, kungfu).findViewById(R.id.showTime)).getText().toString());

		// A film outside the event keeps its regular 38.00. The header's map, cinema detail and
		// review areas each start their own screen.
		ihci = showtimesAt(chooseCinemaFor("江南烟雨"), "鼓楼银河影城");
		assertEquals("38.00", price((GridView) ihci.findViewById(R.id.ihciGridView), 0));
		ihci.findViewById(R.id.mapSeach).performClick();
		assertEquals(MapActivity.class.getName(), shadowOf(ihci).getNextStartedActivity().getComponent().getClassName());
		ihci.findViewById(R.id.filmDetailLayout).performClick();
		assertEquals(CinemaInfoActivity.class.getName(), shadowOf(ihci).getNextStartedActivity().getComponent().getClassName());
		ihci.findViewById(R.id.film_review_layout).performClick();
		assertEquals(FilmCommentActivity.class.getName(), shadowOf(ihci).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changingTheShowtimeFromSeatsReloadsThePlan() {
		signIn();
		SeatActivity seats = seatsOf(showtimesAt(chooseCinemaFor("江南烟雨"), "新街口星光影城"), 0);
		tapSeat(seats, 1, 1);
		assertEquals("11:00:00", text(seats, R.id.showTime));
		seats.findViewById(R.id.changeFeature).performClick();
		Intent asked = shadowOf(seats).getNextStartedActivity();
		IhciChangeActivity change = Robolectric.buildActivity(IhciChangeActivity.class, asked).setup().get();
		GridView grid = (GridView) change.findViewById(R.id.ihciGridView);
		waitFor("the showtimes", () -> grid.getAdapter().getCount() == 3);
		tapItem(grid, 1);
		// Picking a showtime on the change screen sets result code 10 at once, with the new show
		// in the result intent.
		assertEquals(10, shadowOf(change).getResultCode());
		shadowOf(seats).receiveResult(asked, 10, shadowOf(change).getResultIntent());
		PhotoView plan = (PhotoView) seats.findViewById(R.id.seat_choose_view);
		// The reloaded plan carries no selection, so the seat tapped earlier is dropped and the
		// price resets to 0.
		waitFor("the new plan", () -> plan.getDrawable() != null && ((SeatDrawable) plan.getDrawable()).getSelectedSeatNumber() == 0);
		assertEquals("16:20:00", text(seats, R.id.showTime));
		assertEquals("0", text(seats, R.id.price));
	}

	@Test
	public void seatsGoInCouplePairsUpToFourAndNoneCannotBeSubmitted() {
		signIn();
		SeatActivity seats = seatsOf(showtimesAt(chooseCinemaFor("江南烟雨"), "新街口星光影城"), 0);
		// With no seat chosen, submit only shows a toast and starts nothing.
		seats.findViewById(R.id.seatSubmit).performClick();
		assertEquals("至少购买一张电影票", toast());
		assertNull(shadowOf(seats).getNextStartedActivity());

		// Per the test name, one tap on row 6 takes a couple pair: two seats, 96.00 at 48.00 each.
		tapSeat(seats, 6, 2);
		assertEquals("96.00", text(seats, R.id.price));
		tapSeat(seats, 1, 1);
		tapSeat(seats, 6, 5);
		// A further pair would pass four seats, so it is refused with the limit toast.
		assertEquals("本次最多可以购买4张电影票", toast());
		tapSeat(seats, 1, 2);
		tapSeat(seats, 1, 4);
		assertEquals("192.00", text(seats, R.id.price));
		// 192.00 is four seats at 48.00. One tap on 6,1 then removes two seats' worth at once,
		// leaving 96.00 and two selected-seat views.
		tapSeat(seats, 6, 1);
		assertEquals("96.00", text(seats, R.id.price));
		assertEquals(2, ((LinearLayout) seats.findViewById(R.id.selectSeatLayout)).getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRowNamesStandBesideTheFirstSeatsNotOnThem() {
		signIn();
		PhotoView plan = (PhotoView) seatsOf(showtimesAt(chooseCinemaFor("江南烟雨"), "新街口星光影城"), 0).findViewById(R.id.seat_choose_view);
		// Native graphics mode renders the plan into a real bitmap so its pixels can be read.
		Bitmap bitmap = Bitmap.createBitmap(plan.getWidth(), plan.getHeight(), Bitmap.Config.ARGB_8888);
		plan.draw(new Canvas(bitmap));
		// the middle of row 1's first seat, where the plan's own hit test finds it, shows a free seat's green
		SeatDrawable seats = (SeatDrawable) plan.getDrawable();
		float half = seats.getIntrinsicHeight() / 12f; // plan A: 6 rows of square seats
		int[] rc = { -1, -1 };
		float x = 0;
		// Steps x one pixel at a time along the middle of the first row until the plan's own hit
		// test reports column 0. That finds the first seat's left edge, just right of the row
		// names, so x + half is that seat's centre.
		while (rc[1] != 0) {
			seats.getSeatRowColumn(rc, ++x, half);
		}
		float[] point = { x + half, half };
		// The image matrix maps the drawable point to view pixels, the same space the bitmap was
		// drawn in.
		plan.getImageMatrix().mapPoints(point);
		assertEquals(0xFF8BC34A, bitmap.getPixel((int) point[0], (int) point[1]));
	}

	@Test
	public void anEventShowtimeChargesTheEventPriceForTheMembersVotesAndOrdersInTheEventForm() {
		signIn();
		// Plan B is 16 columns wide, so each tap passes that width to tapSeat.
		SeatActivity seats = seatsOf(showtimesAt(chooseCinemaFor("星际远航"), "新街口星光影城"), 0);
		tapSeat(seats, 2, 5, 16);
		tapSeat(seats, 2, 6, 16);
		tapSeat(seats, 2, 7, 16);
		assertEquals("93.80", text(seats, R.id.price));
		CouponsPayActivity coupons = payWithVouchers(seats, "3张(2排4号,2排5号,2排6号)", "93.80元");
		// 50 + 50 + 30 pays the server's event amount, not three full-price tickets (144.00)
		pickVoucher(coupons, 0, 0);
		pickVoucher(coupons, 1, 1);
		pickVoucher(coupons, 2, 3);
		coupons.findViewById(R.id.couponsPay).performClick();
		waitFor("the pay result", () -> shadowOf(coupons).peekNextStartedActivity() != null);
		next(coupons, MyPayResultActivity.class);
	}

	@Test
	public void aVoucherTwiceOrTooLittleIsRefusedAndAPaidOrderPaidAgainShowsThePayError() {
		signIn();
		SeatActivity seats = seatsOf(showtimesAt(chooseCinemaFor("江南烟雨"), "新街口星光影城"), 0);
		tapSeat(seats, 2, 1);
		tapSeat(seats, 2, 2);
		CouponsPayActivity coupons = payWithVouchers(seats, "2张(2排1号,2排2号)", "96.00元");
		pickVoucher(coupons, 0, 0);
		// The same voucher in a second row is refused with a toast before anything is sent.
		pickVoucher(coupons, 1, 0);
		assertEquals("不可输入相同的通卷号", toast());
		// Vouchers 0 and 3 fall short of 96.00, so the server's refusal appears as an alert naming
		// the order amount.
		pickVoucher(coupons, 1, 3);
		coupons.findViewById(R.id.couponsPay).performClick();
		waitFor("the refusal", () -> alert() != null);
		assertEquals("通券金额不足，订单金额96.00元", shadowOf(alert()).getMessage().toString());

		pickVoucher(coupons, 1, 1);
		coupons.findViewById(R.id.couponsPay).performClick();
		waitFor("the pay result", () -> shadowOf(coupons).peekNextStartedActivity() != null);
		MyPayResultActivity result = next(coupons, MyPayResultActivity.class);
		result.findViewById(R.id.backHome).performClick();
		next(result, FilmActivity.class);

		// The voucher screen still holds the order that was just paid. Paying it again leads to
		// PayErrorActivity rather than a pay result.
		coupons.findViewById(R.id.couponsPay).performClick();
		waitFor("the pay error", () -> shadowOf(coupons).peekNextStartedActivity() != null);
		PayErrorActivity error = next(coupons, PayErrorActivity.class);
		assertEquals("该订单已被处理,请返回主页！", text(error, R.id.payError));
		error.findViewById(R.id.backHome).performClick();
		next(error, FilmActivity.class);
	}

	@Test
	public void backFromThePayTypeTheSameSeatsAreOrderedAgainAndPaid() {
		signIn();
		SeatActivity seats = seatsOf(showtimesAt(chooseCinemaFor("江南烟雨"), "新街口星光影城"), 0);
		tapSeat(seats, 2, 1);
		tapSeat(seats, 2, 2);
		// With backAndSubmitAgain set, the helper leaves the pay type screen and submits the order
		// confirm again, so the vouchers pay the second order made for the same seats.
		CouponsPayActivity coupons = payWithVouchers(seats, "2张(2排1号,2排2号)", "96.00元", true);
		pickVoucher(coupons, 0, 0);
		pickVoucher(coupons, 1, 1);
		coupons.findViewById(R.id.couponsPay).performClick();
		waitFor("the pay result", () -> shadowOf(coupons).peekNextStartedActivity() != null);
		next(coupons, MyPayResultActivity.class);
	}

	// ---- the way there ----

	private FilmCinemaSelectActivity chooseCinemaFor(String film) {
		((AppData) app()).setCityInfo(CityUtil.getCurrentCity());
		// Each call builds a new FilmActivity, so one test can start several purchase paths, as
		// the showtimes test does.
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		ListView list = (ListView) films.findViewById(R.id.complexListView);
		waitFor("the films", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// position() maps the film name to its adapter index, and an unlisted name fails the test.
		list.performItemClick(null, position(list.getAdapter(), film), 0);
		FilmPreviewActivity preview = next(films, FilmPreviewActivity.class);
		preview.findViewById(R.id.filmBuy).performClick();
		FilmCinemaSelectActivity select = next(preview, FilmCinemaSelectActivity.class);
		ListView cinemas = (ListView) select.findViewById(R.id.cinemaOtherList);
		waitFor("the cinemas", () -> cinemas.getAdapter().getCount() > 0);
		return select;
	}

	private IhciActivity showtimesAt(FilmCinemaSelectActivity select, String cinema) {
		ListView cinemas = (ListView) select.findViewById(R.id.cinemaOtherList);
		// The cinema is looked up by name in the other-cinemas list. The method returns only once
		// the showtime grid holds at least one show.
		cinemas.performItemClick(null, position(cinemas.getAdapter(), cinema), 0);
		IhciActivity ihci = next(select, IhciActivity.class);
		GridView grid = (GridView) ihci.findViewById(R.id.ihciGridView);
		waitFor("the showtimes", () -> grid.getAdapter().getCount() > 0);
		return ihci;
	}

	/** A logged-out tap on a showtime opens the login; zhangsan logs in by name and skips the VIP offer. */
	private void login(IhciActivity ihci) {
		GridView grid = (GridView) ihci.findViewById(R.id.ihciGridView);
		tapItem(grid, 0);
		// The login intent is taken off the queue and asserted to be the login screen. The screen
		// is built from it, and its result is returned to the showtimes screen.
		Intent asked = shadowOf(ihci).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), asked.getComponent().getClassName());
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, asked).setup().get();
		webLogin(login);
		shadowOf(ihci).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor("the showtimes again", () -> grid.getAdapter().getCount() > 0);
	}

	private SeatActivity seatsOf(IhciActivity ihci, int showtime) {
		// showtime is the grid index. The seat screen is returned only once its plan drawable
		// exists, since tapSeat needs that drawable's size and the view's matrix.
		tapItem((GridView) ihci.findViewById(R.id.ihciGridView), showtime);
		SeatActivity seats = next(ihci, SeatActivity.class);
		PhotoView plan = (PhotoView) seats.findViewById(R.id.seat_choose_view);
		waitFor("the seat plan", () -> plan.getDrawable() != null);
		return seats;
	}

	private CouponsPayActivity payWithVouchers(SeatActivity seats, String tickets, String total) {
		return payWithVouchers(seats, tickets, total, false);
	}

	/** Submits the chosen seats, checks the order confirm and pays: the voucher screen with its rows loaded. */
	private CouponsPayActivity payWithVouchers(SeatActivity seats, String tickets, String total, boolean backAndSubmitAgain) {
		seats.findViewById(R.id.seatSubmit).performClick();
		MyPayOrderActivity order = next(seats, MyPayOrderActivity.class);
		assertEquals(tickets, text(order, R.id.ticketNum));
		// The fee arrives after the order screen opens. Every order made through this helper
		// expects 3.00元/张.
		waitFor("the fee", () -> text(order, R.id.fee).length() > 0);
		assertEquals("3.00元/张", text(order, R.id.fee));
		order.findViewById(R.id.payOrder).performClick();
		// The pay type screen opens only after the order request has answered.
		waitFor("the pay type", () -> shadowOf(order).peekNextStartedActivity() != null);
		MyPayTypeActivity type = next(order, MyPayTypeActivity.class);
		if (backAndSubmitAgain) {
			type.findViewById(R.id.payTypeBack).performClick();
			order.findViewById(R.id.payOrder).performClick();
			waitFor("the pay type of the new order", () -> shadowOf(order).peekNextStartedActivity() != null);
			type = next(order, MyPayTypeActivity.class);
		}
		assertEquals(total, text(type, R.id.allPrice));
		type.findViewById(R.id.couponsPayType).performClick();
		CouponsPayActivity coupons = next(type, CouponsPayActivity.class);
		ListView vouchers = (ListView) coupons.findViewById(R.id.tongjuan_list);
		LinearLayout rows = (LinearLayout) coupons.findViewById(R.id.couponsLayout);
		// The ticket count is the first character of the summary, so "2张(...)" gives 2. This holds
		// for one-digit counts up to the four-seat limit. Each ticket takes two children of the
		// voucher layout, which pickVoucher's row * 2 relies on.
		int count = Integer.parseInt(tickets.substring(0, 1));
		waitFor("the voucher rows", () -> rows.getChildCount() == 2 * count && vouchers.getAdapter() != null);
		// The signed-in member has four vouchers, and pickVoucher's voucher index picks among
		// them.
		assertEquals(4, vouchers.getAdapter().getCount());
		return coupons;
	}

	/** Logs zhangsan in through the login screen on its own. */
	private static void signIn() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		webLogin(login);
	}

	private static void webLogin(UserLoginActivity login) {
		// Robolectric's ShadowActivity answers getCurrentFocus() only with what a test sets
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.userName));
		login.findViewById(R.id.webloginLayout).performClick();
		((TextView) login.findViewById(R.id.userName)).setText("zhangsan");
		((TextView) login.findViewById(R.id.userPass)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// A successful login offers VIP in an alert, and the negative button declines it. Idling
		// the main looper lets the dismissal and the finish run, after which the login screen must
		// be finishing.
		waitFor("the VIP offer", () -> alert() != null);
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The latest dialog when it is a showing alert, not the loading dialog. */
	private static AlertDialog alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it is excluded explicitly. A dismissed alert also
		// yields null, which lets waitFor poll until a new one appears.
		return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** The text of the latest toast, shown in the app's own toast layout. */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// The app's toasts carry a custom view, so the text is read from its toast_message view.
		// The result is null when no toast has been shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	private static String cinemaName(ListView list, int position) {
		// The CinemaInfo item itself is read rather than a row view, so checking the order needs
		// no inflation.
		return ((CinemaInfo) list.getAdapter().getItem(position)).getCinemaName();
	}

	private static String distance(ListView list, int position) {
		// A fresh row view is built for the position and its shown distance is read, for example
		// 2.42km or 0m.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.distance)).getText().toString();
	}

	private static String price(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.price)).getText().toString();
	}

	private static void tapSeat(SeatActivity seats, int row, int column) {
		// Plan A is 12 seat columns wide.
		tapSeat(seats, row, column, 12);
	}

	/** Taps seat (row, column), 1-based, of a plan `columns` wide (plan A 12, plan B 16, after the row names' column) where the PhotoView shows it. */
	private static void tapSeat(SeatActivity seats, int row, int column, int columns) {
		PhotoView plan = (PhotoView) seats.findViewById(R.id.seat_choose_view);
		// The plan's width is split into columns + 1 equal square cells, the first holding the row
		// names. For plan A each cell is width / 13, and seat (3, 4) is centred at x = 4.5 cells,
		// y = 2.5 cells, before the image matrix maps that point into the view.
		float size = plan.getDrawable().getIntrinsicWidth() / (columns + 1f);
		float[] point = { (column + 0.5f) * size, (row - 0.5f) * size };
		plan.getImageMatrix().mapPoints(point);
		// A DOWN and an UP 50 ms apart at one point make a tap. Advancing the looper 400 ms lets
		// delayed work from the tap run before the next tap or check.
		long t = SystemClock.uptimeMillis();
		plan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		plan.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
	}

	/** Focuses voucher row `row`, then taps the member's voucher `voucher` in the list. */
	private static void pickVoucher(CouponsPayActivity coupons, int row, int voucher) {
		LinearLayout rows = (LinearLayout) coupons.findViewById(R.id.couponsLayout);
		((LinearLayout) rows.getChildAt(row * 2)).getChildAt(1).requestFocus();
		tapItem((ListView) coupons.findViewById(R.id.tongjuan_list), voucher);
	}

	private static void tapItem(AbsListView list, int position) {
		// An AbsListView has no child rows before layout, so the list is measured and laid out at
		// 480x800. The row passed on is then the real child, or null when the position lies
		// outside that area.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
	}

	private static int position(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// These lists hold either FilmInfo or CinemaInfo items, and any other item type fails
			// the cast.
			String itemName = item instanceof FilmInfo ? ((FilmInfo) item).getShowName() : ((CinemaInfo) item).getCinemaName();
			if (name.equals(itemName)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void aLateEventPriceStaysWithItsDaysShowWhenAnotherDayIsPickedMeanwhile() throws InterruptedException {
		signIn();
		// 鼓楼银河影城 shows two films on the first day. The same day-switch race is run on the
		// showtimes screen and then on the change screen opened from the seat plan.
		IhciActivity ihci = showtimesAt(chooseCinemaFor("星际远航"), "鼓楼银河影城");
		pickTomorrowThenTodayBeforeTomorrowShows((LinearLayout) ihci.findViewById(R.id.dayLayout), (GridView) ihci.findViewById(R.id.ihciGridView));
		SeatActivity seats = seatsOf(ihci, 0);
		seats.findViewById(R.id.changeFeature).performClick();
		IhciChangeActivity change = Robolectric.buildActivity(IhciChangeActivity.class, shadowOf(seats).getNextStartedActivity()).setup().get();
		((AppData) app()).setUserEvent(null);
		pickTomorrowThenTodayBeforeTomorrowShows((LinearLayout) change.findViewById(R.id.dayLayout), (GridView) change.findViewById(R.id.ihciGridView));
	}

	/**
	 * Tomorrow's 21:30 at 鼓楼银河影城 is the E1002 event's show, whose member price is asked when tomorrow's list
	 * shows; today is picked before that, so today's list answers first and the event price comes after it.
	 */
	private static void pickTomorrowThenTodayBeforeTomorrowShows(LinearLayout days, GridView grid) throws InterruptedException {
		waitFor("the days and today's shows", () -> days.getChildCount() == 4 && grid.getAdapter().getCount() == 2);
		String today = ((IhciInfo) grid.getAdapter().getItem(0)).getShowTime();
		// Day views with ids 101 and 100 are clicked, tomorrow then today per the method name. The
		// wall-clock sleeps, not looper time, give work off the main looper a chance to advance
		// between the picks.
		days.findViewById(101).performClick();
		Thread.sleep(1000);
		days.findViewById(100).performClick();
		Thread.sleep(1000);
		// Runs main-looper tasks one at a time while the grid still starts with today's first
		// show, for up to 20 seconds. The grid first has to switch to tomorrow's list before
		// today's list can come back.
		for (long end = System.currentTimeMillis() + 20000; today.equals(((IhciInfo) grid.getAdapter().getItem(0)).getShowTime()) && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Today's list must then return with the late event data in place. Today's second show
		// still carries the regular 38.00, not the event price.
		waitFor("today's shows and the event price", () -> today.equals(((IhciInfo) grid.getAdapter().getItem(0)).getShowTime()) && ((AppData) app()).getUserEvent() != null);
		assertEquals("38.00", price(grid, 1));
	}

	@Test
	public void leavingTheVoucherScreenAfterPayingStopsAskingForTheOrdersState() throws InterruptedException {
		signIn();
		SeatActivity seats = seatsOf(showtimesAt(chooseCinemaFor("江南烟雨"), "新街口星光影城"), 0);
		tapSeat(seats, 2, 1);
		CouponsPayActivity coupons = payWithVouchers(seats, "1张(2排1号)", "48.00元");
		pickVoucher(coupons, 0, 0);
		// Counting shown dialogs lets the wait below see that the payment's loading dialog
		// appeared and then closed.
		int dialogs = ShadowDialog.getShownDialogs().size();
		coupons.findViewById(R.id.couponsPay).performClick();
		waitFor("the voucher payment", () -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
		// The voucher screen is left and destroyed, the looper is advanced six seconds and
		// requests are let finish. After all that, no pay result screen may have been started.
		coupons.findViewById(R.id.couponsBack).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(coupons);
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		letRequestsInFlightFinish();
		assertNull(shadowOf(coupons).peekNextStartedActivity());
	}
}
