/*
 * Drives the old-generation account screens under Robolectric, each test starting from the
 * logged-out state that OldJobBase's setup prepares. Most tests first sign in through
 * ordersFromHome, which taps the home's account tab and hands the started intent to
 * OldJobBase.login, so CPO holds the signed-in person before other screens are built directly.
 * Orders come from tools.seatPay on OldTicketJobsTest's show rather than from the seat screens.
 * Server dialogs are checked and closed with answer, and local checks are read from the latest
 * toast.
 */
package cn.jalrovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import cn.jalrovel.R;
import cn.jalrovel.app.account.ModifyPassword;
import cn.jalrovel.app.account.ModifyUserInfo;
import cn.jalrovel.app.account.OrderInfo;
import cn.jalrovel.app.account.RetPassword;
import cn.jalrovel.app.account.SelOrder;
import cn.jalrovel.app.account.SelPoint;
import cn.jalrovel.app.account.SetUserInfo;
import cn.jalrovel.app.account.login;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

/** Old generation: login, orders, points, settings, profile, password, password recovery, feedback. */
public class OldAccountJobsTest extends OldJobBase {

	/** The 个人 tab of the home, logged out, opens login; signed in, the orders. */
	static SelOrder ordersFromHome(String mobile, String password) {
		index home = Robolectric.buildActivity(index.class).setup().get();
		// Only an ACTION_DOWN is dispatched, with no up event or click, and the home then starts
		// the login screen that getNextStartedActivity returns.
		home.findViewById(R.id.acc).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The intent the home started is reused, so login opens with whatever extras the home put;
		// it returns the SelOrder that opens after sign-in.
		SelOrder orders = login(shadowOf(home).getNextStartedActivity(), mobile, password, SelOrder.class);
		// getListAdapter stays null until the orders have arrived, so the orders screen is only
		// handed back once it has a list.
		waitFor("the orders", () -> orders.getListAdapter() != null);
		return orders;
	}

	/** An order of one seat, made through the app's own pay calls; "10" is paid from the balance, "7" stays unpaid. */
	static void order(String seatno, String payType) throws Exception {
		// seatno is spliced into the JSON text unescaped, so it must not contain a quote.
		JSONArray seats = new JSONArray("[{\"SeatNo\":\"" + seatno + "\"}]");
		// Besides the show and payType, only the card number and a fresh serial from
		// getOrderSerialNum("1") are filled; every other argument is empty.
		tools.seatPay(seats, OldTicketJobsTest.SHOW, payType, "", "6200000000001", "", "", "", tools.getOrderSerialNum("1"), "", "");
	}

	@Test
	public void loginRefusesWrongPasswordThenSignsIn() {
		index home = Robolectric.buildActivity(index.class).setup().get();
		home.findViewById(R.id.acc).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// next checks that the screen the home started is the login screen and returns it.
		login screen = next(home, login.class);
		text(screen, R.id.login_mobile, "13912345678");
		text(screen, R.id.login_password, "000000");
		screen.findViewById(R.id.login_send).performClick();
		// The wrong password comes back as a dialog; once answer closes it the screen stays on
		// login, so the same fields can be typed again.
		answer("手机号码或密码错误");
		text(screen, R.id.login_password, "123456");
		screen.findViewById(R.id.login_send).performClick();
		// peek leaves the started intent in place, so next can still take it and check it is
		// SelOrder.
		waitFor("the orders", () -> shadowOf(screen).peekNextStartedActivity() != null);
		next(screen, SelOrder.class);
		// After sign-in, CPO.amount holds this account's balance as a two-decimal string.
		assertEquals("200.00", CPO.amount);
		screen.findViewById(R.id.login_retPassword).performClick();
		next(screen, RetPassword.class);
	}

	/** With auto-login on, the stored account signs straight in. */
	@Test
	public void autoLoginSignsStraightIn() {
		ordersFromHome("13912345678", "123456");
		SetUserInfo settings = Robolectric.buildActivity(SetUserInfo.class).setup().get();
		// The settings load the user asynchronously, and the name field reads zhangsan only once
		// that is done.
		waitFor("the settings", () -> text(settings, R.id.set_userName).equals("zhangsan"));
		CheckBox auto = (CheckBox) settings.findViewById(R.id.set_autoLogin);
		// The click turns the checkbox on, and the "userInfo" preferences must then hold autoLogin
		// as true.
		auto.performClick();
		assertTrue(app().getSharedPreferences("userInfo", 0).getBoolean("autoLogin", false));
		// Sets the state back to logged out with SelOrder as the target, so the login screen built
		// next signs in from the stored account with no button press.
		CPO.loginFlag = false;
		CPO.toClassName = SelOrder.class.getName();
		login screen = Robolectric.buildActivity(login.class).setup().get();
		waitFor("the orders", () -> shadowOf(screen).peekNextStartedActivity() != null);
		next(screen, SelOrder.class);
	}

	@Test
	public void ordersByStateAndResend() throws Exception {
		ordersFromHome("13912345678", "123456");
		// One order paid from the balance and one left unpaid, so both state filters have exactly
		// one row.
		order("3_4", "10");
		order("3_8", "7");
		SelOrder orders = Robolectric.buildActivity(SelOrder.class).setup().get();
		waitFor("the orders", () -> orders.getListAdapter() != null && orders.getListAdapter().getCount() == 2);
		Spinner state = (Spinner) orders.findViewById(R.id.order_sp);
		// Spinner position 2 filters to the unpaid order; position 1 further down filters to the
		// paid one.
		state.setSelection(2);
		waitFor("the unpaid order", () -> orders.getListAdapter().getCount() == 1);
		ListView rows = orders.getListView();
		// The row is built straight from the adapter, and item3 carries the order's state text.
		assertEquals("待支付", ((android.widget.TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item3)).getText());
		state.setSelection(1);
		// Each row is a map, and succsignName holds the state text of a paid order.
		waitFor("the paid order", () -> orders.getListAdapter().getCount() == 1 && ((java.util.Map<?, ?>) orders.getListAdapter().getItem(0)).get("succsignName").equals("成功完成"));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		OrderInfo info = next(orders, OrderInfo.class);
		assertEquals("3排3号", text(info, R.id.order_sea));
		// The resend button asks the server to send the order SMS again, and the message names the
		// signed-in mobile.
		info.findViewById(R.id.order_send).performClick();
		answer("订单短信已重新发送至13912345678");
	}

	@Test
	public void ordersPaged() throws Exception {
		ordersFromHome("13912345678", "123456");
		order("3_4", "10");
		order("3_8", "10");
		// The page size is saved and forced to 1 so that two orders take two pages; it is put back
		// in the finally block because CPO is shared by later tests.
		int size = CPO.orderPageSize;
		CPO.orderPageSize = 1;
		try {
			SelOrder orders = Robolectric.buildActivity(SelOrder.class).setup().get();
			waitFor("the first page", () -> orders.getListAdapter() != null && orders.getListAdapter().getCount() == 1);
			ListView rows = orders.getListView();
			// A footer row is shown while more pages may follow.
			assertEquals(1, rows.getFooterViewsCount());
			// Position 1 is the footer, and clicking it must start nothing.
			rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
			assertEquals(null, shadowOf(orders).getNextStartedActivity());
			// Reporting the last visible row as the list's count and then going idle makes the
			// screen fetch the next page.
			orders.onScroll(rows, 0, rows.getCount(), rows.getCount());
			orders.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor("the second page", () -> orders.getListAdapter().getCount() == 2);
			// After a full page the footer stays, since another page may follow.
			assertEquals(1, rows.getFooterViewsCount());
			orders.onScroll(rows, 0, rows.getCount(), rows.getCount());
			orders.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The third fetch finds nothing more, so the footer goes and the count stays at 2.
			waitFor("the last page", () -> rows.getFooterViewsCount() == 0);
			assertEquals(2, orders.getListAdapter().getCount());
		} finally {
			CPO.orderPageSize = size;
		}
	}

	@Test
	public void pointsAndBalance() {
		ordersFromHome("13912345678", "123456");
		SelPoint points = Robolectric.buildActivity(SelPoint.class).setup().get();
		// Both figures come from the signed-in account: total points 5000 and the same 200.00
		// balance that login stored.
		waitFor("the points", () -> text(points, R.id.totalP).equals("5000"));
		assertEquals("200.00", text(points, R.id.point_amount));
	}

	@Test
	public void settingsShowAndClearTheCache() throws Exception {
		ordersFromHome("13912345678", "123456");
		// With the card counted as mounted, the settings measure the files in CPO.cmtsDir as the
		// cache.
		CPO.isMountedSDcard = true;
		FileOutputStream out = new FileOutputStream(new File(CPO.cmtsDir, "fi_1001"));
		// 4096 zero bytes, which the settings show as 4K.
		out.write(new byte[4096]);
		out.close();
		SetUserInfo settings = Robolectric.buildActivity(SetUserInfo.class).setup().get();
		assertEquals("缓存大小：4K", text(settings, R.id.cacheSize));
		settings.findViewById(R.id.cacheClear).performClick();
		answer("缓存清除完毕");
		// Clearing deletes every file in the cache directory.
		assertEquals(0, new File(CPO.cmtsDir).listFiles().length);
		// Set back to unmounted before the remaining steps.
		CPO.isMountedSDcard = false;
		// The two buttons open the profile and password screens.
		settings.findViewById(R.id.update_userInfo).performClick();
		next(settings, ModifyUserInfo.class);
		settings.findViewById(R.id.update_password).performClick();
		next(settings, ModifyPassword.class);
	}

	/** The city saved is the one shown when the profile is opened again. */
	@Test
	public void profileEdited() {
		ordersFromHome("13912345678", "123456");
		ModifyUserInfo profile = Robolectric.buildActivity(ModifyUserInfo.class).setup().get();
		// Address and city are both changed, so reopening the screen checks that both were saved.
		text(profile, R.id.user_address, "上海市浦东新区1号");
		((Spinner) profile.findViewById(R.id.user_city)).setSelection(1);
		waitFor("the city", () -> true);
		profile.findViewById(R.id.user_send).performClick();
		// A successful save finishes the screen and shows the toast.
		waitFor("saved", () -> profile.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A fresh screen reads the saved profile: spinner position 1 comes back as 上海.
		ModifyUserInfo again = Robolectric.buildActivity(ModifyUserInfo.class).setup().get();
		assertEquals("上海市浦东新区1号", text(again, R.id.user_address));
		assertEquals("上海", ((Spinner) again.findViewById(R.id.user_city)).getSelectedItem());
	}

	@Test
	public void passwordChanged() throws Exception {
		ordersFromHome("13912345678", "123456");
		ModifyPassword change = Robolectric.buildActivity(ModifyPassword.class).setup().get();
		text(change, R.id.old_password, "123456");
		text(change, R.id.new_password, "abcdef");
		text(change, R.id.new_repeat, "abcdeg");
		change.findViewById(R.id.password_send).performClick();
		// A mismatched repeat is caught on the screen itself with a toast, before anything is
		// sent.
		assertEquals("两次输入密码不一致！", ShadowToast.getTextOfLatestToast());
		text(change, R.id.old_password, "111111");
		text(change, R.id.new_repeat, "abcdef");
		change.findViewById(R.id.password_send).performClick();
		// The wrong old password is only caught by the server, so it comes back as a dialog.
		answer("原密码错误");
		text(change, R.id.old_password, "123456");
		// Old password correct and both new fields now abcdef.
		change.findViewById(R.id.password_send).performClick();
		waitFor("changed", () -> change.isFinishing());
		// The server accepts the new password: login returns resultcode 0000.
		assertEquals("0000", tools.login("13912345678", "abcdef").getString("resultcode"));
	}

	/** The SMS code becomes the new password. */
	@Test
	public void passwordRecovered() throws Exception {
		RetPassword recover = Robolectric.buildActivity(RetPassword.class).setup().get();
		text(recover, R.id.ret_phone, "13812345678");
		recover.findViewById(R.id.ret_getverify).performClick();
		answer("验证码已发送，请查收短信");
		// Types a code that surely differs from the one sent: 111111 if the sent code is 000000,
		// otherwise 000000.
		text(recover, R.id.ret_verify, "000000".equals(server.lastSmsCode("13812345678")) ? "111111" : "000000");
		recover.findViewById(R.id.ret_password).performClick();
		answer("验证码错误");
		// server.lastSmsCode gives the code the server sent to this phone.
		String code = server.lastSmsCode("13812345678");
		text(recover, R.id.ret_verify, code);
		recover.findViewById(R.id.ret_password).performClick();
		waitFor("reset", () -> recover.isFinishing());
		assertEquals("密码已重置为验证码，请登录后修改密码", ShadowToast.getTextOfLatestToast());
		// The SMS code now works as the password, so login with it returns 0000.
		assertEquals("0000", tools.login("13812345678", code).getString("resultcode"));
	}

	@Test
	public void feedbackSent() {
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		feedback.findViewById(R.id.fee_send).performClick();
		// An empty message is refused with a toast and nothing is sent.
		assertEquals("反馈意见不能为空！", ShadowToast.getTextOfLatestToast());
		text(feedback, R.id.fee_message, "希望增加夜场");
		feedback.findViewById(R.id.fee_send).performClick();
		waitFor("sent", () -> feedback.isFinishing());
		assertEquals("保存反馈意见成功", ShadowToast.getTextOfLatestToast());
	}

	/** A profile without an address still preselects its city; a city entry without a code doesn't stop the list. */
	@Test
	public void profileWithGapsOpens() throws Exception {
		// A different account, 13712345678.
		ordersFromHome("13712345678", "111111");
		// The signed-in person loses its address and the first city its cityno before the screen
		// is built, so both gaps are present as it opens.
		CPO.person.remove("address");
		CPO.jsonCitys.getJSONObject(0).remove("cityno");
		ModifyUserInfo profile = Robolectric.buildActivity(ModifyUserInfo.class).setup().get();
		assertEquals("上海", ((Spinner) profile.findViewById(R.id.user_city)).getSelectedItem());
	}
}
