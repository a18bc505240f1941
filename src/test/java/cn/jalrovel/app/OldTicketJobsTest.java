/*
 * Robolectric tests drive the older ticket screens the way a member uses them: choosing seats in
 * Seats, paying in SeatsPay by balance, points, phone bill or card, buying through the events
 * list, and taking the free data offer. seats() and pay() build the screens for one fixed show,
 * and seat() and find() locate a SeatInfo view by its seat number. The tests read and set static
 * fields of CPO (amount, orderPageSize, imis), which carry over between steps and between tests.
 * For that reason eventsPaged puts the page size back in a finally block.
 */
package cn.jalrovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import cn.jalrovel.R;
import cn.jalrovel.app.account.SelOrder;
import cn.jalrovel.app.ticket.SeatInfo;
import cn.jalrovel.app.ticket.Seats;
import cn.jalrovel.app.ticket.SeatsPay;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

/** Old generation: seats, pay, events and the free data offer. */
public class OldTicketJobsTest extends OldJobBase {

	/** Tomorrow's 14:00 show of film 1003 in hall 1 (plan A, 45 yuan) of cinema 2001, a show of the event E1001. */
	static final String SHOW = "2001" + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L)) + "14001";

	/** Seats as SelArrange opens it for a showtime. */
	static Seats seats() {
		// The show id and price go in as the extras "featureappno" and "apppric", the price as
		// text. SHOW is always dated one day (86400000 ms) ahead of now, so the show is still to
		// come.
		Intent intent = new Intent(app(), Seats.class).putExtra("featureappno", SHOW).putExtra("apppric", "45.00");
		Seats seats = Robolectric.buildActivity(Seats.class, intent).setup().get();
		// The seat plan loads asynchronously, so this waits until seat "1_4" exists. Every test
		// that calls seats() therefore needs row 1 seat 4 in the plan.
		waitFor("the seat plan", () -> seat(seats, "1_4") != null);
		return seats;
	}

	/**
	 * Gives null when no view in R.id.seats carries the seat number, and the wait in seats()
	 * relies on that null. Callers that tap the result fail on a seat that is not there.
	 */
	static SeatInfo seat(Activity seats, String seatno) {
		return (SeatInfo) find(seats.findViewById(R.id.seats), seatno, null);
	}

	/**
	 * A depth-first search that checks root before its children and stops at the first match.
	 * Callers pass null as found; a leaf that does not match returns it unchanged.
	 */
	static View find(View root, String seatno, View found) {
		if (root instanceof SeatInfo && seatno.equals(((SeatInfo) root).seatno)) {
			return root;
		}
		// The loop ends as soon as one child's subtree gives a match, or right away when root has
		// no children.
		for (int i = 0; found == null && root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			found = find(((android.view.ViewGroup) root).getChildAt(i), seatno, null);
		}
		return found;
	}

	/**
	 * Seats are clicked in the given order, and order matters, because Seats checks each click on
	 * its own for single-seat gaps and limits.
	 */
	static void tap(Seats seats, String... seatnos) {
		for (String seatno : seatnos) {
			seat(seats, seatno).performClick();
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void seatsChosenThenLoginThenPaidFromBalance() {
		Seats seats = seats();
		tap(seats, "1_4", "1_5");
		// This runs under the xhdpi qualifier, where a laid-out seat is expected to be exactly
		// CPO.seatWidHei wide.
		assertEquals(CPO.seatWidHei, seat(seats, "1_4").getWidth());
		// The names end with a comma, as in "1排5号,", and split drops the trailing empty string, so
		// two seats give 2.
		assertEquals(2, text(seats, R.id.seatsName).split(",").length);
		// The test has not logged in, so submit starts the login screen, and login() carries on to
		// SeatsPay.
		seats.findViewById(R.id.submit).performClick();
		Intent toLogin = shadowOf(seats).getNextStartedActivity();
		SeatsPay pay = login(toLogin, "13912345678", "123456", SeatsPay.class);
		// Two seats at 45.00 make 90.0.
		assertEquals("（共计:90.0元）", text(pay, R.id.price));
		pay.findViewById(R.id.userAccountRB).performClick();
		assertEquals("200.00", text(pay, R.id.userAmountTV));
		pay.findViewById(R.id.submit).performClick();
		answer("支付成功，请查收短信！");
		assertEquals(index.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// The member's balance of 200.00 less 90.0 leaves 110.00.
		assertEquals("110.00", CPO.amount);
		// A freshly built Seats shows the paid seat as sold (seatstate 1).
		assertEquals(1, seat(seats(), "1_4").seatstate);
	}

	/** Nothing chosen; the single-seat dialogs on choosing and on releasing; the limits. Row 1: seats 1-2, aisle, 4-9, aisle, 11-12. */
	@Test
	public void seatsLeaveNoSingleSeatAndKeepTheLimit() {
		Seats seats = seats();
		seats.findViewById(R.id.submit).performClick();
		answer("请先选择座位,再支付");
		// Choosing 4 and 6 strands seat 5 between them, and the three names afterwards show it was
		// chosen with them.
		tap(seats, "1_4", "1_6");
		answer("不能留单座,是否将单座选中");
		assertEquals(3, text(seats, R.id.seatsName).split(",").length);
		// With three already chosen, seat 8 is refused by the limit dialog rather than added.
		tap(seats, "1_8");
		answer("超过最大可选座位数量,请先取消之前已选座位");
		// Tapping the middle seat 5 would strand 4 and 6; after the answer, only seat 5 remains
		// chosen.
		tap(seats, "1_5");
		answer("不能留单座,是否一起取消已选座位");
		assertEquals("1排5号,", text(seats, R.id.seatsName));
		tap(seats, "1_7", "1_8");
		answer("不能留单座,是否将单座选中");
		// Seat 9 sits between 8 and the aisle, so choosing 7 and 8 would leave it alone; it is
		// chosen with them.
		assertEquals(true, seat(seats, "1_9").isSeleted);
		// Four seats (5, 7, 8 and 9) are already chosen, so a fifth is refused and the count stays
		// 4.
		tap(seats, "1_11");
		answer("只允许最多选择4个座位");
		assertEquals(4, text(seats, R.id.seatsName).split(",").length);
	}

	/** SeatsPay as Seats opens it through login, for one seat of row 2. */
	static SeatsPay pay(String mobile, String password, String seatno) {
		// No target class is set here; login() opens SeatsPay with these extras. SeatInfo is a
		// JSON array of one seat at 45.00 whose SeatNo comes from the argument.
		Intent intent = new Intent().putExtra("featureappno", SHOW).putExtra("apppric", "45.00")
				.putExtra("SeatInfo", "[{\"SeatNo\":\"" + seatno + "\",\"TicketPrice\":\"45.00\",\"SeatRow\":\"2\",\"SeatCol\":\"3\",\"SeatPieceNo\":\"1\"}]");
		return login(intent, mobile, password, SeatsPay.class);
	}

	@Test
	public void payRefusesWithoutTypeOrFieldsOrBalance() {
		// The member 13812345678 has a balance of 20.00, below the seat's 45.00.
		SeatsPay pay = pay("13812345678", "654321", "2_4");
		// The checks run in this order: no payment type, a card with empty fields, then a balance
		// that is too low.
		pay.findViewById(R.id.submit).performClick();
		answer("请选择支付类型");
		pay.findViewById(R.id.bscard).performClick();
		pay.findViewById(R.id.submit).performClick();
		answer("百事卡卡号、密码都不能为空");
		pay.findViewById(R.id.userAccountRB).performClick();
		assertEquals("20.00", text(pay, R.id.userAmountTV));
		pay.findViewById(R.id.submit).performClick();
		answer("您的余额不足，提前到网站上充值就可以随时用手机订票啦！");
		// When CPO.amount is empty, the submit raises no dialog, and the seat stays unsold
		// (seatstate 0).
		CPO.amount = "";
		pay.findViewById(R.id.submit).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, seat(seats(), "2_4").seatstate);
	}

	@Test
	public void payWithPointsSpendsThem() throws Exception {
		SeatsPay pay = pay("13912345678", "123456", "2_4");
		// The points number and password are the member's own mobile number and password.
		pay.findViewById(R.id.integral).performClick();
		text(pay, R.id.integralNo, "13912345678");
		text(pay, R.id.integralPass, "123456");
		pay.findViewById(R.id.submit).performClick();
		answer("支付成功，请查收短信！");
		// After paying, the member's points total is expected to differ from 5000.
		assertNotEquals("5000", tools.getPointInfo("1").getString("IntegralTotal"));
	}

	/** Another phone than the SIM's needs the SMS code; the phone bill is paid when the billing stand-in says so. */
	@Test
	public void payByPhoneBillWithVerifyCode() {
		// This makes the server report the outside payment as paid, so the polling ends in
		// success.
		server.setOutsidePaymentPaid(true);
		SeatsPay pay = pay("13912345678", "123456", "2_4");
		pay.findViewById(R.id.mobile).performClick();
		// The number differs from the logged-in one, so SeatsPay asks for an SMS code. A submit
		// without a code is refused, and the code is then read from what the server sent to that
		// number.
		text(pay, R.id.mobileNo, "13812345678");
		text(pay, R.id.mobilePass, "654321");
		pay.findViewById(R.id.submit).performClick();
		answer("验证码不能为空");
		pay.findViewById(R.id.pay_getverify).performClick();
		answer("验证码已发送，请查收短信");
		text(pay, R.id.pay_verify, server.lastSmsCode("13812345678"));
		pay.findViewById(R.id.submit).performClick();
		answer("支付成功，请查收短信！");
	}

	/** Unpaid at the billing stand-in: the order's state is polled until the time runs out. */
	@Test
	public void payByCardUnpaidTimesOut() {
		// The server is not told the payment went through, so the polling runs out.
		SeatsPay pay = pay("13912345678", "123456", "2_4");
		pay.findViewById(R.id.bscard).performClick();
		text(pay, R.id.cardNo, "6200000000001");
		text(pay, R.id.cardPass, "1234");
		pay.findViewById(R.id.submit).performClick();
		timesOut();
		// The balance is still the full 200.00: nothing was charged.
		assertEquals("200.00", CPO.amount);
	}

	/** SeatsPay polls the order's state for some 20 seconds, then says it timed out. */
	static void timesOut() {
		// The budget is 40 s of wall time, twice the polling time. Each round lets waitFor run
		// once with a condition that is always true, then sleeps 200 ms, until a dialog appears.
		long end = System.currentTimeMillis() + 40000;
		while (dialog() == null && System.currentTimeMillis() < end) {
			waitFor("a second", () -> true);
			try { Thread.sleep(200); } catch (InterruptedException e) { }
		}
		answer("支付超时，请查询订单详情！");
	}

	static ActionList actions() {
		// The events load asynchronously; the adapter is null until they arrive.
		ActionList list = Robolectric.buildActivity(ActionList.class).setup().get();
		waitFor("the events", () -> list.getListAdapter() != null);
		return list;
	}

	/** The events list → an event in progress, its film → buy two → login → pay from the balance. */
	@Test
	public void eventBoughtAndPaid() throws Exception {
		ActionList list = actions();
		android.widget.ListView rows = list.getListView();
		// Clicks the first row, passing a freshly made row view with position 0 and id 0.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ActionInfo info = next(list, ActionInfo.class);
		assertEquals("状态：进行中", text(info, R.id.act_state));
		waitFor("the event's film", () -> text(info, R.id.filmName).contains("星际远航"));
		text(info, R.id.action_buyCount, "2");
		info.findViewById(R.id.actionPay).performClick();
		SeatsPay pay = login(shadowOf(info).getNextStartedActivity(), "13912345678", "123456", SeatsPay.class);
		// Two event tickets cost 39.8 in all, 19.90 each, not the show's 45.00.
		assertEquals("（共计:39.8元）", text(pay, R.id.price));
		pay.findViewById(R.id.userAccountRB).performClick();
		pay.findViewById(R.id.submit).performClick();
		answer("支付成功，请查收短信！");
		// 200.00 less 39.8 leaves 160.20.
		assertEquals("160.20", CPO.amount);
		SelOrder orders = Robolectric.buildActivity(SelOrder.class).setup().get();
		waitFor("the order", () -> orders.getListAdapter() != null && orders.getListAdapter().getCount() == 1);
		java.util.Map<?, ?> sold = (java.util.Map<?, ?>) orders.getListAdapter().getItem(0);
		String show = sold.get("featuredate") + " " + sold.get("featuretime");
		// Both strings are fixed-width "yyyy-MM-dd HH:mm", so comparing them as strings orders
		// them in time: the sold show lies in the future.
		assertTrue("sold the show of " + show, show.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())) > 0);

		// both event tickets of the member are used: one more is refused, not charged at the show's price
		text(info, R.id.action_buyCount, "1");
		info.findViewById(R.id.actionPay).performClick();
		SeatsPay more = next(info, SeatsPay.class);
		more.findViewById(R.id.userAccountRB).performClick();
		more.findViewById(R.id.submit).performClick();
		timesOut();
		// The balance is still 160.20 after the refused extra ticket.
		assertEquals("160.20", tools.getUserAmount("1").getString("amount"));
	}

	/** With pages of one row, the list loads the next page when scrolled to its end, then stops. */
	@Test
	public void eventsPaged() {
		int size = CPO.orderPageSize;
		// The page size is a static field shared with other tests, so it is restored in finally.
		CPO.orderPageSize = 1;
		try {
			ActionList list = actions();
			android.widget.ListView rows = list.getListView();
			assertEquals(1, list.getListAdapter().getCount());
			// a tap on the loading footer opens no event
			float y = list.loadingLayout.getTop() + list.loadingLayout.getHeight() / 2f;
			rows.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
			rows.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10, y, 0));
			// Lets the click that the touch events would post run before checking that nothing was
			// started.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			assertEquals(null, shadowOf(list).getNextStartedActivity());
			// With the first visible row at 0 and the visible count equal to the total, the list
			// is at its end; the idle state then loads the next page.
			list.onScroll(rows, 0, rows.getCount(), rows.getCount());
			list.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("the second page", () -> list.getListAdapter().getCount() == 2);
			// With the second row in, the footer stays, because more may follow.
			assertEquals(1, rows.getFooterViewsCount());
			list.onScroll(rows, 0, rows.getCount(), rows.getCount());
			list.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The third page adds nothing, so addItemFlag is cleared, the count stays 2 and the
			// footer is removed.
			waitFor("the last page", () -> !list.addItemFlag);
			assertEquals(2, list.getListAdapter().getCount());
			assertEquals(0, rows.getFooterViewsCount());
		} finally {
			CPO.orderPageSize = size;
		}
	}

	/** The SIM's number takes the offer once; a SIM of no member can't. */
	@Test
	public void freeDataOffer() {
		FreeFlowInfo offer = Robolectric.buildActivity(FreeFlowInfo.class).setup().get();
		offer.findViewById(R.id.getFreeFlowBut).performClick();
		// The first claim succeeds and goes to index.
		answer("获取流量成功，100M流量将在24小时内到账");
		assertEquals(index.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
		offer.findViewById(R.id.getFreeFlowBut).performClick();
		answer("该号码已领取过流量");
		// A new CPO.imis takes effect only after tools.getMobileInfo() reads the phone's details
		// again.
		CPO.imis = "460000000000000";
		tools.getMobileInfo();
		offer.findViewById(R.id.getFreeFlowBut).performClick();
		answer("非电信用户不可领取");
	}
}
