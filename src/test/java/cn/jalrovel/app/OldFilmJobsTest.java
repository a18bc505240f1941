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
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.app.cinema.SelCinema;
import cn.jalrovel.app.film.FilmInfo;
import cn.jalrovel.app.film.SelFilm;
import cn.jalrovel.app.ticket.SelArrange;
import cn.jalrovel.app.ticket.Seats;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.util.DateUtil;

public class OldFilmJobsTest extends JobTest {

	static ListView listShown(ListActivity screen) {
		waitFor("list of " + screen.getClass().getSimpleName(),
				() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > 0);
		return screen.getListView();
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static TableLayout showtimes(SelArrange arrange) {
		TableLayout table = (TableLayout) arrange.findViewById(R.id.arrangeTableId);
		waitFor("showtimes", () -> table.getChildCount() > 0);
		return table;
	}

	static String cell(TableLayout table, int row, int col) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(col)).getText().toString();
	}

	@Test
	public void hotFilmToCinemasForADateToShowtimesToSeats() {
		index home = home();
		touch(home, R.id.movie);
		SelFilm films = next(home, SelFilm.class);
		ListView hot = listShown(films);
		assertEquals(5, hot.getAdapter().getCount());
		assertEquals("江南烟雨", rowText(hot, 1, R.id.item));
		shadowOf(hot).performItemClick(1);
		SelCinema cinemas = next(films, SelCinema.class);
		assertEquals("江南烟雨", text(cinemas, R.id.titleName));
		ListView list = listShown(cinemas);
		assertEquals("新街口星光影城", rowText(list, 0, R.id.item));

		// 日期页：明天
		cinemas.findViewById(R.id.dateTop2).performClick();
		SelCinema tomorrow = next(cinemas, SelCinema.class);
		assertEquals(DateUtil.getDateStrByDate(DateUtil.getDateByAddNum(new Date(), 1)),
				DateUtil.getDateStrByDate(CPO.selDate));
		shadowOf(listShown(tomorrow)).performItemClick(0);
		SelArrange arrange = next(tomorrow, SelArrange.class);
		TableLayout table = showtimes(arrange);
		assertEquals("11:00", cell(table, 0, 0));
		assertEquals("45.00RMB", cell(table, 0, 1));
		table.getChildAt(0).performClick();
		Intent seats = shadowOf(arrange).getNextStartedActivity();
		assertEquals(Seats.class.getName(), seats.getComponent().getClassName());
		assertEquals("2001" + new SimpleDateFormat("yyyyMMdd").format(CPO.selDate) + "11001",
				seats.getStringExtra("featureappno"));
		assertEquals("45.00", seats.getStringExtra("apppric"));
	}

	@Test
	public void allFilmsToFilmInfoWithDetailsAndComments() {
		index home = home();
		touch(home, R.id.movie);
		SelFilm hot = next(home, SelFilm.class);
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
		assertTrue(info.findViewById(R.id.viewNot).isEnabled());
		waitFor("comments", () -> ((android.view.ViewGroup) info.findViewById(R.id.cinemaListLL)).getChildCount() > 1);
	}
}
