package cn.jalrovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.activity.cinema.SeatActivity;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.activity.film.FilmCinemaSelectActivity;
import cn.jalrovel.activity.film.FilmPreviewActivity;
import cn.jalrovel.activity.film.IhciActivity;
import cn.jalrovel.activity.my.CouponsPayActivity;
import cn.jalrovel.activity.my.MyPayOrderActivity;
import cn.jalrovel.activity.my.MyPayResultActivity;
import cn.jalrovel.activity.my.MyPayTypeActivity;
import cn.jalrovel.activity.my.UserLoginActivity;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;
import cn.jalrovel.widget.PhotoView;

/** Buying a ticket: cinema choice, dates, showtimes, seats, order, pay type, voucher payment. */
public class BuyJobsTest extends JobTest {

	@Test
	public void zhangsanBuysTwoSeatsWithVouchersAndTheOrderIsListed() {
		FilmCinemaSelectActivity select = chooseCinemaFor("江南烟雨");
		IhciActivity ihci = showtimesAt(select, "新街口星光影城");
		login(ihci);
		SeatActivity seats = seatsOf(ihci, 0);
		tapSeat(seats, 3, 4);
		tapSeat(seats, 3, 5);
		TextView price = (TextView) seats.findViewById(R.id.price);
		assertEquals("96.00", price.getText().toString());
		seats.findViewById(R.id.seatSubmit).performClick();

		MyPayOrderActivity order = next(seats, MyPayOrderActivity.class);
		TextView total = (TextView) order.findViewById(R.id.allPrice);
		waitFor("the total", () -> total.getText().length() > 0);
		assertEquals("3.00元/张", ((TextView) order.findViewById(R.id.fee)).getText().toString());
		order.findViewById(R.id.payOrder).performClick();
		waitFor("the pay type", () -> shadowOf(order).peekNextStartedActivity() != null);
		MyPayTypeActivity type = next(order, MyPayTypeActivity.class);
		type.findViewById(R.id.couponsPayType).performClick();
		CouponsPayActivity coupons = next(type, CouponsPayActivity.class);
		ListView vouchers = (ListView) coupons.findViewById(R.id.tongjuan_list);
		LinearLayout rows = (LinearLayout) coupons.findViewById(R.id.couponsLayout);
		waitFor("the voucher rows", () -> rows.getChildCount() == 4 && vouchers.getAdapter() != null);
		pickVoucher(coupons, 0, 0);
		pickVoucher(coupons, 1, 1);
		coupons.findViewById(R.id.couponsPay).performClick();
		waitFor("the pay result", () -> shadowOf(coupons).peekNextStartedActivity() != null);
		MyPayResultActivity result = next(coupons, MyPayResultActivity.class);
		assertEquals("2张(3排3号,3排4号)", ((TextView) result.findViewById(R.id.ticketNum)).getText().toString());
	}

	// ---- the way there ----

	private FilmCinemaSelectActivity chooseCinemaFor(String film) {
		((AppData) app()).setCityInfo(CityUtil.getCurrentCity());
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		ListView list = (ListView) films.findViewById(R.id.complexListView);
		waitFor("the films", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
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
		Intent asked = shadowOf(ihci).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), asked.getComponent().getClassName());
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, asked).setup().get();
		// Robolectric's ShadowActivity answers getCurrentFocus() only with what a test sets
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.userName));
		login.findViewById(R.id.webloginLayout).performClick();
		((TextView) login.findViewById(R.id.userName)).setText("zhangsan");
		((TextView) login.findViewById(R.id.userPass)).setText("123456");
		login.findViewById(R.id.login).performClick();
		waitFor("the VIP offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		shadowOf(ihci).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor("the showtimes again", () -> grid.getAdapter().getCount() > 0);
	}

	private SeatActivity seatsOf(IhciActivity ihci, int showtime) {
		tapItem((GridView) ihci.findViewById(R.id.ihciGridView), showtime);
		SeatActivity seats = next(ihci, SeatActivity.class);
		PhotoView plan = (PhotoView) seats.findViewById(R.id.seat_choose_view);
		waitFor("the seat plan", () -> plan.getDrawable() != null);
		return seats;
	}

	/** Taps seat (row, column) of plan A (12 columns, 1-based) where the PhotoView shows it. */
	private static void tapSeat(SeatActivity seats, int row, int column) {
		PhotoView plan = (PhotoView) seats.findViewById(R.id.seat_choose_view);
		float size = plan.getDrawable().getIntrinsicWidth() / 12f;
		float[] point = { (column - 0.5f) * size, (row - 0.5f) * size };
		plan.getImageMatrix().mapPoints(point);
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
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
	}

	private static int position(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			String itemName = item instanceof FilmInfo ? ((FilmInfo) item).getShowName() : ((CinemaInfo) item).getCinemaName();
			if (name.equals(itemName)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}
}
