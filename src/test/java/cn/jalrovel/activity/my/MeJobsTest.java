/*
 * Drives the member screens through Robolectric: the Me tab, login by name or by SMS code, the
 * order and voucher lists, settings and the VIP purchase. Each test builds an activity, taps its
 * views and follows each started intent with next, while waitFor polls a condition until
 * background replies arrive. Tests read or set the state of the inherited server object, such as
 * SMS codes, orders, a reset and the outside payment flag. signIn makes a logged-in member through
 * the real login screen, and buyWithVoucher makes a paid order by posting signed requests straight
 * to the app endpoint. Before each test the current city goes into the app data, and after each
 * one a countdown timer a test started is cancelled.
 */
package cn.jalrovel.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonParser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.app.Feedback;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.network.NetworkWeb;

/** The Me tab: login, member panels, orders, vouchers, settings and the VIP purchase. */
public class MeJobsTest extends JobTest {

	/**
	 * Runs before every test, so each one starts with the current city stored in the shared app
	 * data.
	 */
	@Before
	public void city() {
		appData().setCityInfo(CityUtil.getCurrentCity());
	}

	/** The login screen whose 60 s countdown a test started; its timer would tick on into later tests. */
	private UserLoginActivity counting;

	/**
	 * JUnit makes a new instance for each test, so counting is non-null only after the phone login
	 * test sets it and every other test skips the cancel.
	 */
	@After
	public void stopTheCountdown() throws ReflectiveOperationException {
		if (counting != null) {
			// mTimer is private, so it is read by reflection; it is still null when no code
			// request started the countdown.
			Field timer = UserLoginActivity.class.getDeclaredField("mTimer");
			timer.setAccessible(true);
			if (timer.get(counting) != null) {
				((Timer) timer.get(counting)).cancel();
			}
		}
	}

	@Test
	public void loggedOutMeTabSendsTheLoginButtonAndTheGatedEntriesToLogin() {
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.no_user_nologin).getVisibility());
		// getNextStartedActivity removes the intent it returns, so each pass checks the start
		// caused by that pass's own tap: the login button and the three gated entries must all
		// open the login screen while logged out.
		for (int id : new int[] { R.id.btn_login_user, R.id.frame_order, R.id.frame_cinema, R.id.frame_youhuijuan }) {
			me.findViewById(id).performClick();
			assertEquals(UserLoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}
		// Settings is not gated and opens even without a member.
		me.findViewById(R.id.frame_set).performClick();
		next(me, MySetListActivity.class);
	}

	@Test
	public void loginByNameAndPasswordStoresTheUserAndReturnsToTheMonthlyPanel() {
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		me.findViewById(R.id.btn_login_user).performClick();
		UserLoginActivity login = next(me, UserLoginActivity.class);
		webLogin(login, "lisi", "654321");
		// Login finishes its screen once the server accepts the name and password, which happens
		// off the test thread, hence the wait.
		waitFor("the login", login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
		// The login name is kept in the "test" preferences as well as in the app data.
		assertEquals("lisi", app().getSharedPreferences("test", 0).getString("name", ""));
		// Robolectric does not hand results back on its own, so the login screen's result code and
		// intent are delivered to the request MyActivity started for a result.
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivityForResult().intent, 1, shadowOf(login).getResultIntent());
		assertEquals(View.VISIBLE, me.findViewById(R.id.month_user_nologin).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.no_user_nologin).getVisibility());
		// The panel shows the member's display name, not the login name typed.
		assertEquals("李四", text(me, R.id.month_user_phone));
		assertEquals("网站包月", text(me, R.id.month_user_type));
		assertTrue(text(me, R.id.month_user_time).startsWith("开通日期"));
	}

	@Test
	public void meTabShowsTheYearlyAndThePlainMemberPanels() {
		// The member must be stored before MyActivity is built, since the panel shown is checked
		// straight after setup.
		signIn("wangwu", "111111");
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.year_user_nologin).getVisibility());
		assertEquals("wangwu", text(me, R.id.year_user_phone));
		assertEquals("网站包年", text(me, R.id.year_user_type));

		// A second sign-in replaces the stored member, and a fresh Me tab then shows the plain
		// member panel instead of the yearly one.
		signIn("zhangsan", "123456");
		me = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.yes_user_nologin).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.year_user_nologin).getVisibility());
		assertEquals("张三", text(me, R.id.user_phone));
		assertEquals("普通会员", text(me, R.id.user_type));
	}

	@Test
	public void loginByNameRefusesAWrongPasswordAndOffersAPlainMemberTheVip() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		webLogin(login, "zhangsan", "wrong");
		// The refusal comes back as a toast and leaves the screen open with no member stored.
		waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(appData().getUserInfo());

		type(login, R.id.userPass, "123456");
		login.findViewById(R.id.login).performClick();
		// A plain member who logs in is offered the VIP in an AlertDialog; both the dialog type
		// and its message are checked, because another dialog may be the latest one.
		waitFor("the VIP offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "是否开通会员，开通会员最高可免手续费3元".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the VIP screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, OpenVipActivity.class);
		// Accepting the offer still keeps the member logged in.
		assertEquals("zhangsan", appData().getUserInfo().getLogName());
	}

	@Test
	public void loginByPhoneWithTheSmsCodeCountsDownAndSignsANewPhoneIn() {
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		me.findViewById(R.id.btn_login_user).performClick();
		// Storing the screen in counting lets the @After method stop the timer this test starts.
		UserLoginActivity login = counting = next(me, UserLoginActivity.class);
		TextView dynamic = (TextView) login.findViewById(R.id.dynamic);
		assertEquals(View.VISIBLE, dynamic.getVisibility());
		type(login, R.id.userName, "13600001111");
		dynamic.performClick();
		// The first tick of the countdown shows 59 seconds, so this text proves that the code
		// request succeeded and the timer is running.
		waitFor("the countdown", () -> text(login, R.id.dynamic).equals("59秒后重新获取"));
		assertEquals("动态验证码发送成功", toast());
		// While the countdown runs, the button cannot be tapped again.
		assertFalse(dynamic.isClickable());

		// The code the server generated for this number is typed in as the password.
		type(login, R.id.userPass, server.lastSmsCode("13600001111"));
		login.findViewById(R.id.login).performClick();
		waitFor("the login", login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("13600001111", appData().getUserInfo().getMsisdn());
		// A phone number that logs in for the first time is signed in with bus level "0".
		assertEquals("0", appData().getUserInfo().getBusLevel());
		assertEquals("13600001111", app().getSharedPreferences("test", 0).getString("name", ""));
	}

	@Test
	public void loginByPhoneRefusesAnInvalidNumberAndAWrongCode() throws IOException {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		TextView dynamic = (TextView) login.findViewById(R.id.dynamic);
		// "12345678901" fails the phone number check on the screen itself, so the toast is there
		// at once and no request reaches the server.
		type(login, R.id.userName, "12345678901");
		dynamic.performClick();
		assertEquals("请输入有效的手机号码", toast());
		assertNull(server.lastSmsCode("12345678901"));
		assertTrue(dynamic.isClickable());

		type(login, R.id.userName, "13912345678");
		type(login, R.id.userPass, "000000");
		login.findViewById(R.id.login).performClick();
		// A well-formed number with a code the server never sent is refused.
		waitFor("the refusal", () -> "动态验证码验证失败".equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(appData().getUserInfo());

		// a code request that fails leaves 获取验证码 to be tapped again
		try (ServerSocket closed = new ServerSocket(0)) {
			URLConvert.setServerAddress("http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		dynamic.performClick();
		waitFor("the failure", () -> "获取动态验证码失败".equals(toast()));
		// After a failed request the button is clickable, unlike after a sent code.
		assertTrue(dynamic.isClickable());
	}

	@Test
	public void phoneTabTapsLeaveNoSmsObserverOnceTheLoginScreenIsGone() {
		ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
		UserLoginActivity login = controller.get();
		type(login, R.id.userName, "");
		// Two taps on the phone tab must register only one SMS observer, which the count of 1
		// below checks.
		login.findViewById(R.id.phoneLoginLayout).performClick();
		login.findViewById(R.id.phoneLoginLayout).performClick();
		Uri sms = Uri.parse("content://sms/");
		assertEquals(1, shadowOf(login.getContentResolver()).getContentObservers(sms).size());
		// Going through pause, stop and destroy must unregister that observer.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(login.getContentResolver()).getContentObservers(sms).isEmpty());
	}

	@Test
	public void myOrdersListPaidOrdersRefreshOpenDetailsAndResendTheTicketSms() throws Exception {
		// The paid order is made on the server before login, so the list reads it on its first
		// load.
		buyWithVoucher("zhangsan", "3_4", "880010001");
		signIn("zhangsan", "123456");
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		me.findViewById(R.id.frame_order).performClick();
		MyOrderListActivity orders = next(me, MyOrderListActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.orderIndexList);
		waitFor("the orders", () -> list.getAdapter().getCount() == 1);

		buyWithVoucher("zhangsan", "3_5", "880010002");
		// The second order shows only after a pull, which reloads the list.
		pull((SwipeRefreshLayout) orders.findViewById(R.id.orderSwipeLayout));
		waitFor("the refreshed orders", () -> list.getAdapter().getCount() == 2);
		// Row 1 is checked for film, cinema and price; both orders are for the same show, so
		// either row should show the same values.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("江南烟雨", ((TextView) row.findViewById(R.id.filmName)).getText().toString());
		assertEquals("新街口星光影城", ((TextView) row.findViewById(R.id.cinemaName)).getText().toString());
		assertEquals("48.00", ((TextView) row.findViewById(R.id.orderPrice)).getText().toString());

		View body = row.findViewById(R.id.orderBodyLayout);
		// A negative top margin keeps the order's detail body folded away; the tap slides it open
		// over time until the margin reaches 0.
		assertTrue(((RelativeLayout.LayoutParams) body.getLayoutParams()).topMargin < 0);
		row.findViewById(R.id.orderItemView).performClick();
		waitFor("the details", () -> ((RelativeLayout.LayoutParams) body.getLayoutParams()).topMargin == 0);

		// Resending the ticket SMS is answered with a toast that names the member's phone.
		row.findViewById(R.id.sentPass).performClick();
		waitFor("the reply", () -> "取票短信已发送至13912345678".equals(toast()));

		// the server holds no paid order of the member any more: the list empties; a new one hides the hint
		server.reset();
		pull((SwipeRefreshLayout) orders.findViewById(R.id.orderSwipeLayout));
		waitFor("the empty hint", () -> orders.findViewById(R.id.tishiyv_dingdan).getVisibility() == View.VISIBLE);
		// list.getCount is used here because the list may hold no adapter rows at all once
		// emptied.
		assertEquals(0, list.getCount());
		buyWithVoucher("zhangsan", "3_4", "880010001");
		pull((SwipeRefreshLayout) orders.findViewById(R.id.orderSwipeLayout));
		// The same seat and voucher can be bought again after the reset.
		waitFor("the new order", () -> list.getCount() == 1);
		assertEquals(View.GONE, orders.findViewById(R.id.tishiyv_dingdan).getVisibility());
	}

	@Test
	public void myOrdersLeaveOutUnpaidOrdersAndShowTheEmptyHint() throws Exception {
		// applyTicket alone makes an order that is never paid, since no etagPay follows it, so the
		// list must leave it out.
		post("applyTicket.htm", "logName", "lisi", "scheduleExtId", plan(), "cinemaExtId", "2001", "showExtId", "1002",
				"seatExtIds", "2_4");
		signIn("lisi", "654321");
		MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		waitFor("the empty hint", () -> orders.findViewById(R.id.tishiyv_dingdan).getVisibility() == View.VISIBLE);
		assertEquals("暂无订单信息", toast());
		assertEquals(0, ((ListView) orders.findViewById(R.id.orderIndexList)).getAdapter().getCount());
	}

	@Test
	public void myVouchersListTheMembersVouchersAndRefresh() {
		signIn("zhangsan", "123456");
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		me.findViewById(R.id.frame_youhuijuan).performClick();
		VoucherActivity vouchers = next(me, VoucherActivity.class);
		ListView list = (ListView) vouchers.findViewById(R.id.youhuijuan_list);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) vouchers.findViewById(R.id.orderSwipeLayouts);
		// The adapter is set only once the reply arrives, and the refresh indicator stops then, so
		// both are awaited.
		waitFor("the vouchers", () -> list.getAdapter() != null && !swipe.isRefreshing());
		assertEquals(5, list.getAdapter().getCount());
		// Row 3, the fourth voucher, has number 880010004 and a 30.00 deduction.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("880010004", ((TextView) row.findViewById(R.id.voucher_model_number)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.voucher_model_info)).getText().toString().startsWith("抵扣30.00元"));

		// A refresh installs a new adapter, so comparing identity with the first one tells when
		// the reload has landed.
		Object first = list.getAdapter();
		pull(swipe);
		waitFor("the refreshed vouchers", () -> list.getAdapter() != first && !swipe.isRefreshing());
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void myVouchersOfAMemberWithoutAnyShowTheEmptyHint() {
		// This member holds no vouchers on the server.
		signIn("wangwu", "111111");
		VoucherActivity vouchers = Robolectric.buildActivity(VoucherActivity.class).setup().get();
		waitFor("the empty hint", () -> vouchers.findViewById(R.id.tishiyv_piaoquan).getVisibility() == View.VISIBLE);
		assertEquals("您没有可用的票券", toast());
	}

	@Test
	public void settingsSwitchGpsAndPushAndClearTheCache() {
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		me.findViewById(R.id.frame_set).performClick();
		MySetListActivity set = next(me, MySetListActivity.class);
		// Logout is hidden when nobody is signed in.
		assertEquals(View.GONE, set.findViewById(R.id.logout).getVisibility());

		// Tapping the "off" button switches location on, shows the "on" button and sends a
		// broadcast whose data is checked as the last one sent.
		set.findViewById(R.id.setting_btn_location_off).performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.setting_btn_location).getVisibility());
		Intent gps = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals("custom:3", gps.getDataString());

		// The push flag may start either way, so the test taps whichever button matches the
		// current value and expects the flag and the visible button to flip.
		boolean push = appData().getMessageFlag();
		set.findViewById(push ? R.id.setting_btn_message : R.id.setting_btn_message_off).performClick();
		assertEquals(!push, appData().getMessageFlag());
		assertEquals(View.VISIBLE, set.findViewById(push ? R.id.setting_btn_message_off : R.id.setting_btn_message).getVisibility());

		// A database is created first so the cache clear has something to delete; afterwards the
		// app holds no database at all.
		app().openOrCreateDatabase("cache.db", 0, null).close();
		set.findViewById(R.id.setting_btn_cache).performClick();
		assertEquals(0, app().databaseList().length);
		assertEquals("清除缓存成功", toast());
	}

	@Test
	public void settingsOpenFeedbackAboutAndGuideAndCheckForAnUpdate() {
		MySetListActivity set = Robolectric.buildActivity(MySetListActivity.class).setup().get();
		set.findViewById(R.id.setting_btn_feedback).performClick();
		next(set, Feedback.class);
		set.findViewById(R.id.setting_btn_about).performClick();
		// The About text must contain the version "1.0".
		assertTrue(text(next(set, AboutActivity.class), R.id.aboutText).contains("1.0"));
		set.findViewById(R.id.setting_btn_newbieguide).performClick();
		// The guide pager has three pages.
		assertEquals(3, ((ViewPager) next(set, GuideActivity.class).findViewById(R.id.guidePager)).getAdapter().getCount());
		set.findViewById(R.id.setting_btn_softupgrade).performClick();
		// The update check answers through the network, so the toast is awaited.
		waitFor("the update check", () -> "当前版本是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingsLogoutReturnsTheMeTabToLogin() {
		signIn("lisi", "654321");
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		me.findViewById(R.id.frame_set).performClick();
		MySetListActivity set = next(me, MySetListActivity.class);
		// Logout clears the member at once, toasts and finishes the settings screen.
		set.findViewById(R.id.logout).performClick();
		assertNull(appData().getUserInfo());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		// The settings result is fed back to the Me tab, which then shows the logged-out panel and
		// sends the gated entries to login again.
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivityForResult().intent, shadowOf(set).getResultCode(),
				shadowOf(set).getResultIntent());
		assertEquals(View.VISIBLE, me.findViewById(R.id.no_user_nologin).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.month_user_nologin).getVisibility());
		me.findViewById(R.id.frame_order).performClick();
		next(me, UserLoginActivity.class);

		// logged in again, the member is back once the settings return
		signIn("lisi", "654321");
		me.findViewById(R.id.frame_set).performClick();
		MySetListActivity again = next(me, MySetListActivity.class);
		// The back key, not the logout button, closes settings this time.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The result is delivered with request code 1 directly, which is enough for the Me tab to
		// redraw the monthly panel of the member signed in again.
		shadowOf(me).callOnActivityResult(1, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals(View.VISIBLE, me.findViewById(R.id.month_user_nologin).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.no_user_nologin).getVisibility());
	}

	@Test
	public void vipMonthlyPlanIsConfirmedAndPaidThroughTheBillingStandIn() {
		signIn("zhangsan", "123456");
		MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
		me.findViewById(R.id.user_up).performClick();
		OpenVipActivity open = next(me, OpenVipActivity.class);
		open.findViewById(R.id.open_monthvip).performClick();
		open.findViewById(R.id.openpay).performClick();
		// Back from the confirm screen ticks 包月 again, and 立即开通 then confirms 包月 without a tap
		OpenVipComfirmActivity first = next(open, OpenVipComfirmActivity.class);
		// Going back from the confirm screen opens a new OpenVipActivity, not the old one.
		first.findViewById(R.id.loginBack).performClick();
		OpenVipActivity again = next(first, OpenVipActivity.class);
		again.findViewById(R.id.openpay).performClick();
		OpenVipComfirmActivity confirm = next(again, OpenVipComfirmActivity.class);
		// The monthly plan ends one month from today; the confirm screen shows that date with
		// slashes and the success screen with dashes.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MONTH, 1);
		assertEquals("zhangsan", text(confirm, R.id.user_no));
		assertEquals("包月会员", text(confirm, R.id.open_type));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(end.getTime()), text(confirm, R.id.end_date));
		// The monthly plan costs 5.
		assertEquals("5", text(confirm, R.id.pay_count));

		confirm.findViewById(R.id.openpay_comfirm).performClick();
		VipPayTypeActivity pay = next(confirm, VipPayTypeActivity.class);
		pay.findViewById(R.id.vipPay).performClick();
		// The outside payment is not yet marked paid, so the first attempt opens the error screen.
		waitFor("the billing reply", () -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals("支付失败：未完成支付", text(next(pay, PayErrorActivity.class), R.id.payError));

		// With the payment marked paid, the same button opens the success screen and the member's
		// bus level becomes "5".
		server.setOutsidePaymentPaid(true);
		pay.findViewById(R.id.vipPay).performClick();
		waitFor("the billing reply", () -> shadowOf(pay).peekNextStartedActivity() != null);
		OpenVipSuccess success = next(pay, OpenVipSuccess.class);
		assertEquals("恭喜，您已成功开通包月会员！", text(success, R.id.showmsg));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()), text(success, R.id.vipDate));
		assertEquals("5", appData().getUserInfo().getBusLevel());
	}

	@Test
	public void vipYearlyPlanIsTheDefaultAndTheMeTabThenShowsTheYearlyPanel() {
		// Marked paid before the flow, so the single payment attempt succeeds.
		server.setOutsidePaymentPaid(true);
		signIn("zhangsan", "123456");
		OpenVipActivity open = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
		// The yearly box starts ticked and the monthly one not, so pressing 立即开通 without a tap
		// confirms the yearly plan at 48.
		assertEquals(R.drawable.check_select, shadowOf(((ImageView) open.findViewById(R.id.open_yearvip)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.check_nomal, shadowOf(((ImageView) open.findViewById(R.id.open_monthvip)).getDrawable()).getCreatedFromResId());
		open.findViewById(R.id.openpay).performClick();
		OpenVipComfirmActivity confirm = next(open, OpenVipComfirmActivity.class);
		assertEquals("包年会员", text(confirm, R.id.open_type));
		assertEquals("48", text(confirm, R.id.pay_count));
		confirm.findViewById(R.id.openpay_comfirm).performClick();
		VipPayTypeActivity pay = next(confirm, VipPayTypeActivity.class);
		pay.findViewById(R.id.vipPay).performClick();
		waitFor("the billing reply", () -> shadowOf(pay).peekNextStartedActivity() != null);
		OpenVipSuccess success = next(pay, OpenVipSuccess.class);
		assertEquals("恭喜，您已成功开通包年会员！", text(success, R.id.showmsg));

		// The success screen leads to the film list, and its footer leads back to the Me tab, now
		// with the yearly panel.
		success.findViewById(R.id.backMain).performClick();
		FilmActivity films = next(success, FilmActivity.class);
		films.findViewById(R.id.main_footbar_my).performClick();
		MyActivity me = next(films, MyActivity.class);
		assertEquals(View.VISIBLE, me.findViewById(R.id.year_user_nologin).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.no_user_nologin).getVisibility());
		assertEquals("网站包年", text(me, R.id.year_user_type));
	}

	@Test
	public void vipConfirmBackKeyKeepsTheOrdersSeatsAsItsBackButtonDoes() {
		signIn("zhangsan", "123456");
		// These extras are what an order hands to the VIP screen; the confirm screen must pass
		// them back when it returns.
		Intent fromOrder = new Intent(app(), OpenVipActivity.class).putExtra("type", "1").putExtra("seatExtIds", "3_4")
				.putExtra("seatExtNames", "3排4号").putExtra("seatCount", 1).putExtra("totalPrice", "48.00");
		OpenVipActivity open = Robolectric.buildActivity(OpenVipActivity.class, fromOrder).setup().get();
		open.findViewById(R.id.openpay).performClick();
		OpenVipComfirmActivity confirm = next(open, OpenVipComfirmActivity.class);
		// The back key is sent straight to onKeyDown, and the OpenVipActivity it starts must carry
		// the same type, seats and price.
		confirm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = next(confirm, OpenVipActivity.class).getIntent();
		assertEquals("1", back.getStringExtra("type"));
		assertEquals("3_4", back.getStringExtra("seatExtIds"));
		assertEquals("3排4号", back.getStringExtra("seatExtNames"));
		assertEquals("48.00", back.getStringExtra("totalPrice"));
	}

	// ---- helpers ----

	private static AppData appData() {
		// The application object is the AppData, so a cast gives its member and settings state.
		return (AppData) app();
	}

	/**
	 * Assumes the view is a TextView, or the cast fails the test.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast, a plain one or the app's own toast layout. */
	private static String toast() {
		// Null when no toast has been shown yet.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// A toast using the app's own layout keeps its text in toast_message; any other toast
		// falls back to Robolectric's recorded text.
		View view = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_message);
		return view != null ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Fills the name tab of the login screen and presses login. */
	private static void webLogin(UserLoginActivity login, String name, String password) {
		// The name field is cleared before the name tab is tapped, then filled, so each login
		// starts from empty fields.
		type(login, R.id.userName, "");
		login.findViewById(R.id.webloginLayout).performClick();
		type(login, R.id.userName, name);
		type(login, R.id.userPass, password);
		login.findViewById(R.id.login).performClick();
	}

	/** Types into a field of the screen, which takes the focus as on a tap. */
	private static void type(Activity activity, int id, String text) {
		// The field takes the focus through the view and in the shadow as well, so the activity
		// reports it as the current focus, as a real tap would.
		View field = activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		((TextView) field).setText(text);
	}

	/** Logs the member in through the login screen, skipping the VIP offer. */
	private static void signIn(String name, String password) {
		// Runs a full login through a new screen built for it, so the member ends up stored as the
		// app stores it.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		webLogin(login, name, password);
		// Each poll dismisses a showing VIP offer with its negative button, if it has one, and the
		// wait ends once the login screen finishes.
		waitFor("the login", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
			return login.isFinishing();
		});
	}

	/** A pull on the list, as the layout reports it to its listener. */
	private static void pull(SwipeRefreshLayout layout) {
		// SwipeRefreshLayout keeps its listener in the private mListener, read by reflection and
		// called as a pull gesture would call it.
		try {
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			// A missing or changed field fails the test instead of being ignored.
			throw new AssertionError(e);
		}
	}

	/** Tomorrow's 11:00 show of 江南烟雨 in hall 1 of 新街口星光影城. */
	private static String plan() {
		// A date one day ahead keeps the show in the future whenever the test runs.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Made of the cinema id 2001, the eight-digit date as yyyyMMdd and the fixed tail 11001.
		return "2001" + new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()) + "11001";
	}

	/** A paid order of one seat, made through the server's own order and voucher actions. */
	private static void buyWithVoucher(String logName, String seat, String voucher) throws Exception {
		// applyTicket reserves the seat and replies with JSON whose data.sid is the order number.
		String reply = post("applyTicket.htm", "logName", logName, "scheduleExtId", plan(), "cinemaExtId", "2001",
				"showExtId", "1002", "seatExtIds", seat);
		String sid = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("sid").getAsString();
		// Paying that order with the voucher number makes it a paid order.
		post("etagPay.htm", "orderNo", sid, "etagNos", voucher);
	}

	/** A signed form POST to the server's app endpoint. */
	private static String post(String action, String... namesAndValues) throws Exception {
		// A TreeMap keeps the names in sorted order, which fixes the order of the values in the
		// signature; a repeated name keeps its last value, and userName is set first so a caller's
		// own userName replaces it.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userName", NetworkWeb.USERNAME);
		// Names and values alternate, so an odd count throws ArrayIndexOutOfBoundsException at the
		// last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		// The signature input starts with the action, then each value in name order; the body
		// starts with actionName.
		StringBuilder sign = new StringBuilder(action), body = new StringBuilder("actionName=" + action);
		for (Map.Entry<String, String> e : params.entrySet()) {
			// The signature uses the raw values, while the body carries them URL-encoded.
			sign.append(e.getValue());
			body.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		// For example, etagPay.htm with etagNos V and orderNo S signs the lowercased "etagPay.htm"
		// + V + S + USERNAME + KEY, since etagNos, orderNo and userName sort in that order.
		body.append("&sign=").append(MD5.doit(sign.append(NetworkWeb.KEY).toString().toLowerCase()));
		// The request goes to the app endpoint of whatever server address URLConvert holds at the
		// time.
		HttpURLConnection connection = (HttpURLConnection) new URL(URLConvert.urlFormat("app")).openConnection();
		// Writing a body makes HttpURLConnection send a POST.
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// The whole reply is read as UTF-8; a non-2xx reply makes getInputStream throw
		// IOException, which fails the calling test.
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}
}
