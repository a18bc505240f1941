/*
 * Checks the old-generation cinema screens: the home's cinema entry through the cinema list and
 * its films to showtimes, then cinema details, the map and comments, and the failure dialogs when
 * the server refuses connections. List, text, login and dialog helpers are statically imported
 * from OldFilmJobsTest and OldWelcomeHomeJobsTest. The class extends JobTest directly rather than
 * OldJobBase, so the tests that need a cinema or film without walking the screens put them into
 * CPO themselves.
 */
package cn.jalrovel.app;

import static cn.jalrovel.app.OldFilmJobsTest.cell;
import static cn.jalrovel.app.OldFilmJobsTest.listShown;
import static cn.jalrovel.app.OldFilmJobsTest.logIn;
import static cn.jalrovel.app.OldFilmJobsTest.showtimes;
import static cn.jalrovel.app.OldFilmJobsTest.text;
import static cn.jalrovel.app.OldWelcomeHomeJobsTest.dialogShown;
import static cn.jalrovel.app.OldWelcomeHomeJobsTest.home;
import static cn.jalrovel.app.OldWelcomeHomeJobsTest.message;
import static cn.jalrovel.app.OldWelcomeHomeJobsTest.rowText;
import static cn.jalrovel.app.OldWelcomeHomeJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.app.cinema.CinemaCommentList;
import cn.jalrovel.app.cinema.CinemaInfo;
import cn.jalrovel.app.cinema.CinemaMap;
import cn.jalrovel.app.cinema.SelCinema;
import cn.jalrovel.app.film.FilmInfo;
import cn.jalrovel.app.film.SelFilm;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.app.ticket.SelArrange;
import cn.jalrovel.tools.CPO;

import com.autonavi.mapapi.MapView;

public class OldCinemaJobsTest extends JobTest {

	/**
	 * Walks from the home to the first cinema's first film and returns its showtimes screen,
	 * asserting each screen on the way so a failure points at the step that broke.
	 */
	static SelArrange cinemaShowtimes() {
		index home = home();
		touch(home, R.id.filmOff);
		SelCinema cinemas = next(home, SelCinema.class);
		ListView list = listShown(cinemas);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("新街口星光影城", rowText(list, 0, R.id.item));
		shadowOf(list).performItemClick(0);
		SelFilm films = next(cinemas, SelFilm.class);
		assertEquals("新街口星光影城", text(films, R.id.titleName));
		ListView filmList = listShown(films);
		assertEquals("星际远航", rowText(filmList, 0, R.id.item));
		shadowOf(filmList).performItemClick(0);
		return next(films, SelArrange.class);
	}

	@Test
	public void cinemaListToItsFilmsForADateToShowtimes() {
		TableLayout table = showtimes(cinemaShowtimes());
		// Picking 星际远航 leaves film number 1001 in CPO.filmMap.
		assertEquals("1001", CPO.filmMap.get("filmno"));
		assertEquals("IMAX厅", cell(table, 0, 2));
	}

	@Test
	public void cinemaInfoMapAndCommentsPostedAfterLoginAndShared() {
		SelArrange arrange = cinemaShowtimes();
		showtimes(arrange);
		arrange.findViewById(R.id.cinInfoBut).performClick();
		CinemaInfo info = next(arrange, CinemaInfo.class);
		// The details load asynchronously; the name field stays empty until they arrive.
		waitFor("cinema details", () -> text(info, R.id.cinName).length() > 0);
		assertEquals("新街口星光影城", text(info, R.id.cinName));
		assertFalse(info.findViewById(R.id.current_views).isShown());

		info.findViewById(R.id.viewMap).performClick();
		// The map is started asynchronously after the click, so the test waits for the started
		// intent before taking it.
		waitFor("map", () -> shadowOf(info).peekNextStartedActivity() != null);
		CinemaMap map = next(info, CinemaMap.class);
		// CPO.cinemaMap's "postion" key holds the cinema as a latitude and longitude pair, and the
		// map shows exactly one overlay.
		assertEquals("32.0418,118.7845", CPO.cinemaMap.get("postion"));
		assertEquals(1, ((MapView) map.findViewById(R.id.sgmapview)).getOverlays().size());
		assertFalse(map.findViewById(R.id.current_views).isShown());

		info.findViewById(R.id.comment_but).performClick();
		CinemaCommentList comments = next(info, CinemaCommentList.class);
		ListView list = listShown(comments);
		assertEquals(2, list.getAdapter().getCount());
		// Posting while logged out leads to login, and a fresh comment list opens after sign-in.
		comments.findViewById(R.id.postComm_but).performClick();
		CinemaCommentList again = logIn(comments, CinemaCommentList.class);
		listShown(again);
		((EditText) again.findViewById(R.id.postComm_con)).setText("新装修的厅很舒服");
		again.findViewById(R.id.postComm_but).performClick();
		// The toast is polled because the post completes asynchronously.
		waitFor("comment posted", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("新装修的厅很舒服", rowText(again.getListView(), 0, R.id.com_con));
		// The new comment comes first and the count grows from 2 to 3.
		assertEquals(3, again.getListAdapter().getCount());

		((EditText) again.findViewById(R.id.postComm_con)).setText("推荐");
		again.findViewById(R.id.otherShareType).performClick();
		// Sharing starts a chooser, and the real share intent is in its EXTRA_INTENT; the text
		// joins the cinema name, the comment and a fixed suffix.
		Intent share = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("分享影院：新街口星光影城　推荐（来自手机购票客户端）", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void detailsScreensSayWhenTheServerCannotBeReached() throws Exception {
		// The screens are built directly, so the cinema and film they show are put into CPO by
		// hand.
		CPO.cinemaMap.put("cinemno", "2001");
		CPO.cinemaMap.put("cinemname", "新街口星光影城");
		CPO.filmMap.put("filmno", "1001");
		CPO.filmMap.put("filmname", "星际远航");
		// A free port is bound and closed right after the address is set, so every connection to
		// it is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			URLConvert.setServerAddress("http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		Robolectric.buildActivity(CinemaInfo.class).setup();
		// dialogShown waits for the failure dialog, and message reads its text.
		assertEquals("获取影院详细信息失败", message(dialogShown("cinema failure")));
		Robolectric.buildActivity(FilmInfo.class).setup();
		assertEquals("获取影片详细信息失败", message(dialogShown("film failure")));
	}
}
