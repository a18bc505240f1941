/*
 * Drives the old-generation film screens: hot and all film lists through cinemas and dates to
 * showtimes and seats, film details with paged and posted comments, the trailer, the separate
 * comment lists with their loading row, a share after the details failed, and a poster that does
 * not decode. Its static helpers, listShown, text, showtimes, cell and logIn, are also used by
 * OldCinemaJobsTest. Several tests sign in through logIn, which sends a real login and returns
 * whichever screen login opens next. Some tests set CPO fields directly and set them back by hand
 * at the end.
 */
package cn.jalrovel.app;

import static cn.jalrovel.app.OldWelcomeHomeJobsTest.dialogShown;
import static cn.jalrovel.app.OldWelcomeHomeJobsTest.home;
import static cn.jalrovel.app.OldWelcomeHomeJobsTest.message;
import static cn.jalrovel.app.OldWelcomeHomeJobsTest.rowText;
import static cn.jalrovel.app.OldWelcomeHomeJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import android.app.ListActivity;
import android.view.View;
import android.widget.AbsListView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;
import org.robolectric.shadows.ShadowToast;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.app.cinema.SelCinema;
import cn.jalrovel.app.account.login;
import cn.jalrovel.app.cinema.CinemaCommentList;
import cn.jalrovel.app.film.FilmComment;
import cn.jalrovel.app.film.FilmInfo;
import cn.jalrovel.app.film.TrailFilm;
import cn.jalrovel.app.film.SelFilm;
import cn.jalrovel.app.ticket.SelArrange;
import cn.jalrovel.app.ticket.Seats;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;
import cn.jalrovel.util.DateUtil;

public class OldFilmJobsTest extends JobTest {

	/**
	 * Waits for an adapter with at least one row, since the lists are filled asynchronously.
	 */
	static ListView listShown(ListActivity screen) {
		waitFor("list of " + screen.getClass().getSimpleName(),
				() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > 0);
		return screen.getListView();
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The showtimes table is filled asynchronously, so it is only returned once it has a row.
	 */
	static TableLayout showtimes(SelArrange arrange) {
		TableLayout table = (TableLayout) arrange.findViewById(R.id.arrangeTableId);
		waitFor("showtimes", () -> table.getChildCount() > 0);
		return table;
	}

	/**
	 * Text of the cell at this column in this row of the table.
	 */
	static String cell(TableLayout table, int row, int col) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(col)).getText().toString();
	}

	@Test
	public void hotFilmToCinemasForADateToShowtimesToSeats() {
		index home = home();
		touch(home, R.id.movie);
		SelFilm films = next(home, SelFilm.class);
		ListView hot = listShown(films);
		// The hot list has five films, and row 1 is 江南烟雨.
		assertEquals(5, hot.getAdapter().getCount());
		assertEquals("江南烟雨", rowText(hot, 1, R.id.item));
		shadowOf(hot).performItemClick(1);
		SelCinema cinemas = next(films, SelCinema.class);
		assertEquals("江南烟雨", text(cinemas, R.id.titleName));
		ListView list = listShown(cinemas);
		assertEquals("新街口星光影城", rowText(list, 0, R.id.item));

		// 日期页：明天
		cinemas.findViewById(R.id.dateTop2).performClick();
		// dateTop2 restarts the cinema list for tomorrow; only the day of CPO.selDate is compared,
		// not the time.
		SelCinema tomorrow = next(cinemas, SelCinema.class);
		assertEquals(DateUtil.getDateStrByDate(DateUtil.getDateByAddNum(new Date(), 1)),
				DateUtil.getDateStrByDate(CPO.selDate));
		shadowOf(listShown(tomorrow)).performItemClick(0);
		SelArrange arrange = next(tomorrow, SelArrange.class);
		TableLayout table = showtimes(arrange);
		assertEquals("11:00", cell(table, 0, 0));
		assertEquals("45.00RMB", cell(table, 0, 1));
		table.getChildAt(0).performClick();
		Intent seats = next(arrange, Seats.class).getIntent();
		// The seat screen's featureappno joins cinema number 2001, the selected date as yyyyMMdd
		// and "11001".
		assertEquals("2001" + new SimpleDateFormat("yyyyMMdd").format(CPO.selDate) + "11001",
				seats.getStringExtra("featureappno"));
		// The price is passed without the RMB suffix shown in the table.
		assertEquals("45.00", seats.getStringExtra("apppric"));
	}

	@Test
	public void allFilmsToFilmInfoWithDetailsAndComments() {
		index home = home();
		touch(home, R.id.movie);
		SelFilm hot = next(home, SelFilm.class);
		// filmAllTop2 opens the list of all films, seven here.
		hot.findViewById(R.id.filmAllTop2).performClick();
		SelFilm all = next(hot, SelFilm.class);
		ListView list = listShown(all);
		assertEquals(7, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		FilmInfo info = next(all, FilmInfo.class);
		waitFor("film details", () -> text(info, R.id.filmName).length() > 0);
		assertEquals("名称:星际远航", text(info, R.id.filmName));
		assertEquals("导演:陈远", text(info, R.id.filmDir));
		assertEquals(5f, ((RatingBar) info.findViewById(R.id.filmLevel)).getRating(), 0);
		// viewNot is the trailer button, enabled for a film that has a trailer.
		assertTrue(info.findViewById(R.id.viewNot).isEnabled());
		// The comments are added into cinemaListLL after the details, so more than one child means
		// at least one comment arrived.
		waitFor("comments", () -> ((android.view.ViewGroup) info.findViewById(R.id.cinemaListLL)).getChildCount() > 1);
	}

	/** Signs zhangsan in on the login screen that `from` opened; returns the screen login went on to. */
	static <T extends android.app.Activity> T logIn(android.app.Activity from, Class<T> then) {
		// Types the fixed zhangsan account, waits for the login screen to finish and takes the
		// screen it started, so the caller must already have opened login.
		login screen = next(from, login.class);
		((EditText) screen.findViewById(R.id.login_mobile)).setText("13912345678");
		((EditText) screen.findViewById(R.id.login_password)).setText("123456");
		screen.findViewById(R.id.login_send).performClick();
		waitFor("login", () -> screen.isFinishing());
		return next(screen, then);
	}

	static FilmInfo hotFilmInfo(index home, int position) {
		// Clicks the film at this position in the home's list and waits until its details have
		// loaded.
		shadowOf((ListView) home.findViewById(R.id.index_list)).performItemClick(position);
		FilmInfo info = next(home, FilmInfo.class);
		waitFor("film details", () -> text(info, R.id.filmName).length() > 0);
		return info;
	}

	static int comments(FilmInfo info) {
		// Child count less one, counted in threes; 31 children give (31 - 1) / 3 = 10 comments,
		// and integer division drops a partial group.
		return (((ViewGroup) info.findViewById(R.id.cinemaListLL)).getChildCount() - 1) / 3;
	}

	@Test
	public void filmInfoCommentPagesAndPostWithRatingAfterLoginAndShare() throws Exception {
		// Eight more comments on film 1001 push the total past the first page: 10 on it and 11
		// after the next.
		for (int i = 0; i < 8; i++) {
			tools.postFilmComment("2", "1001", "第" + i + "条", "3");
		}
		FilmInfo info = hotFilmInfo(home(), 0);
		waitFor("first page", () -> comments(info) == 10);
		// With ten comments shown, child 30 is the row whose first child loads more.
		View more = ((ViewGroup) info.findViewById(R.id.cinemaListLL)).getChildAt(30);
		assertEquals(View.VISIBLE, more.getVisibility());
		((ViewGroup) more).getChildAt(0).performClick();
		waitFor("second page", () -> comments(info) == 11);
		// After the last page the more row is hidden.
		assertEquals(View.GONE, more.getVisibility());

		info.findViewById(R.id.viewComment).performClick();
		// Posting while logged out records FilmInfo as the return target and opens login.
		info.findViewById(R.id.postCommFilm_but).performClick();
		assertEquals("cn.jalrovel.app.film.FilmInfo", CPO.toClassName);
		FilmInfo again = logIn(info, FilmInfo.class);
		// After login the new FilmInfo again shows the first ten comments.
		waitFor("comments", () -> comments(again) == 10);
		((EditText) again.findViewById(R.id.postComm_filmcon)).setText("好看");
		((RatingBar) again.findViewById(R.id.comm_Level)).setRating(4);
		again.findViewById(R.id.postCommFilm_but).performClick();
		waitFor("comment posted", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		ViewGroup list = (ViewGroup) again.findViewById(R.id.cinemaListLL);
		// The newest comment is at child 1, ahead of the older ones.
		assertEquals("好看", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.filmInfo_info).getVisibility());

		((EditText) again.findViewById(R.id.postComm_filmcon)).setText("推荐");
		again.findViewById(R.id.otherShareType).performClick();
		Intent chooser = shadowOf(again).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text joins the film name, the comment, a fixed suffix and the poster's URL.
		assertEquals("分享电影：星际远航　推荐（来自手机购票客户端）" + URLConvert.urlFormat("files/poster_1001.png"),
				share.getStringExtra(Intent.EXTRA_TEXT));
		// The shared text is also posted as a comment and appears first.
		waitFor("shared comment posted", () -> "推荐".equals(((TextView) list.getChildAt(1)).getText().toString()));
	}

	@Test
	public void filmInfoTrailerPlaysWhereTheFilmHasOne() {
		FilmInfo info = hotFilmInfo(home(), 0);
		info.findViewById(R.id.viewNot).performClick();
		TrailFilm trailer = next(info, TrailFilm.class);
		assertEquals(URLConvert.urlFormat("files/trailer_1001.mp4"),
				shadowOf((VideoView) trailer.findViewById(R.id.surface)).getVideoURIString());

		touch(info, R.id.home);
		// The home button leads back to the home, and position 4 there is 深海谜案, a film with no
		// trailer, so viewNot is disabled.
		FilmInfo none = hotFilmInfo(next(info, index.class), 4);
		assertEquals("名称:深海谜案", text(none, R.id.filmName));
		assertFalse(none.findViewById(R.id.viewNot).isEnabled());
	}

	/** Scrolls the list to its last row and lets it settle, as a user's fling does. */
	static void scrollToEnd(ListActivity screen) {
		// Reports the last visible row as the list's count and then goes idle; the screen is cast
		// because the listener is the activity itself.
		ListView list = screen.getListView();
		int count = list.getCount();
		((AbsListView.OnScrollListener) screen).onScroll(list, 0, count, count);
		((AbsListView.OnScrollListener) screen).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void filmCommentsPostAfterLoginAndShare() throws Exception {
		// FilmComment needs the film's details as a JSON string in the "filmInfo" extra.
		Intent intent = new Intent(app(), FilmComment.class).putExtra("filmInfo", tools.getFilmInfo("1003").toString());
		FilmComment comments = org.robolectric.Robolectric.buildActivity(FilmComment.class, intent).setup().get();
		assertEquals("功夫少年", text(comments, R.id.titleName));
		ListView list = listShown(comments);
		assertEquals("笑得停不下来，打戏也很帅。", rowText(list, 0, R.id.com_filmcon));
		comments.findViewById(R.id.postCommFilm_but).performClick();
		FilmComment again = logIn(comments, FilmComment.class);
		ListView after = listShown(again);
		((EditText) again.findViewById(R.id.postComm_filmcon)).setText("武打精彩");
		again.findViewById(R.id.postCommFilm_but).performClick();
		// This screen confirms a post with a dialog, while the cinema list uses a toast.
		assertEquals("发送成功", message(dialogShown("comment posted")));
		assertEquals("武打精彩", rowText(after, 0, R.id.com_filmcon));
		// The new row comes first and shows the signed-in user's name.
		assertEquals("张三", rowText(after, 0, R.id.com_filmuser));

		((EditText) again.findViewById(R.id.postComm_filmcon)).setText("推荐");
		again.findViewById(R.id.otherShareType).performClick();
		Intent share = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Unlike FilmInfo's share, this text is film name, colon and comment, then the suffix and
		// poster URL.
		assertEquals("功夫少年:推荐（来自手机购票客户端）" + URLConvert.urlFormat("files/poster_1003.png"),
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void commentListsKeepOneLoadingRowThroughPostsAndPagesAndDropItAfterTheLast() throws Exception {
		// Signs in without the screens by setting CPO's person and login flag from a direct login.
		CPO.person = tools.login("13812345678", "654321").getJSONObject("person");
		CPO.loginFlag = true;
		// Seventeen comments each for film 1001 and cinema 2001, enough for several pages.
		for (int i = 0; i < 17; i++) {
			tools.postFilmComment("2", "1001", "第" + i + "条", "3");
			tools.postCinemaComment("2", "2001", "第" + i + "条", "0");
		}
		Intent intent = new Intent(app(), FilmComment.class).putExtra("filmInfo", tools.getFilmInfo("1001").toString());
		FilmComment comments = org.robolectric.Robolectric.buildActivity(FilmComment.class, intent).setup().get();
		ListView list = listShown(comments);
		assertEquals(1, list.getFooterViewsCount());
		((EditText) comments.findViewById(R.id.postComm_filmcon)).setText("新评论");
		comments.findViewById(R.id.postCommFilm_but).performClick();
		dialogShown("comment posted");
		// Posting must not add a second loading row.
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(comments);
		// Rows are counted without the footer; the second page brings them to 20.
		waitFor("page 2", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(comments);
		waitFor("page 3", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 21);
		// The third page ends the list, so the footer goes.
		assertEquals(0, list.getFooterViewsCount());

		CPO.cinemaMap.put("cinemno", "2001");
		CPO.cinemaMap.put("cinemname", "新街口星光影城");
		CinemaCommentList cinema = org.robolectric.Robolectric.buildActivity(CinemaCommentList.class).setup().get();
		ListView rows = listShown(cinema);
		((EditText) cinema.findViewById(R.id.postComm_con)).setText("新评论");
		cinema.findViewById(R.id.postComm_but).performClick();
		waitFor("comment posted", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows.getFooterViewsCount());
		scrollToEnd(cinema);
		waitFor("page 2", () -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 20);
		assertEquals(1, rows.getFooterViewsCount());
		scrollToEnd(cinema);
		// On the cinema list the footer is gone after the second fetch, and 20 rows remain.
		waitFor("last page", () -> rows.getFooterViewsCount() == 0);
		assertEquals(20, rows.getAdapter().getCount());
	}

	/** The film's details failed to load; a signed-in user's share does not stop the screen. */
	@Test
	public void filmInfoShareAfterTheDetailsFailed() throws Exception {
		index home = home();
		CPO.person = tools.login("13912345678", "123456").getJSONObject("person");
		CPO.loginFlag = true;
		// Port 1 on the local host, so requests fail and the details cannot load.
		URLConvert.setServerAddress("http://127.0.0.1:1/");
		shadowOf((ListView) home.findViewById(R.id.index_list)).performItemClick(0);
		FilmInfo info = next(home, FilmInfo.class);
		assertEquals("获取影片详细信息失败", message(dialogShown("the failure")));
		((EditText) info.findViewById(R.id.postComm_filmcon)).setText("好看");
		info.findViewById(R.id.otherShareType).performClick();
		// With no details loaded, the share starts nothing and the screen stays open.
		assertEquals(null, shadowOf(info).getNextStartedActivity());
		// The login flag is set back because CPO is shared with later tests.
		CPO.loginFlag = false;
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aPosterThatDoesNotDecodeIsNotKeptOnTheCardAndIsFetchedAgain() throws Exception {
		// The card state and cache directory are saved and swapped for a temporary directory, then
		// restored at the end.
		boolean mounted = CPO.isMountedSDcard;
		String dir = CPO.cmtsDir;
		CPO.isMountedSDcard = true;
		CPO.cmtsDir = java.nio.file.Files.createTempDirectory("cmts") + "/";
		android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
		// The URL of a video file is fetched as a poster, so its bytes do not decode as an image.
		String url = URLConvert.urlFormat("files/trailer_1001.mp4");
		// run is called directly, so the fetch finishes before the next line checks the card.
		new cn.jalrovel.tools.GetImage(url, "fi_1001", handler, 80, 120).run();
		assertFalse(new java.io.File(CPO.cmtsDir + "fi_1001").exists());
		// The first run's messages are removed, so a message 1 after the second run can only come
		// from that run.
		handler.removeMessages(1);
		new cn.jalrovel.tools.GetImage(url, "fi_1001", handler, 80, 120).run();
		assertTrue(handler.hasMessages(1));
		CPO.isMountedSDcard = mounted;
		CPO.cmtsDir = dir;
	}
}
