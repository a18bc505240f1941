/*
 * Drives the film screens through Robolectric: the film list, the two city pickers, the preview
 * with its trailer player, details, the stills gallery and reviews. Most tests start from films(),
 * which puts the current city into AppData and waits for the now-showing list, and from preview(),
 * which taps a row there and follows the started FilmPreviewActivity. Loads are asynchronous, so
 * checks wait through waitFor. The trailer plays through ShadowMediaPlayer, whose media info must
 * be registered for the trailer URL before the start button is pressed. AppData and CityUtil's
 * current city are shared state that one step of a test changes and later steps read.
 */
package cn.jalrovel.activity.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.activity.my.UserLoginActivity;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.URLConvert;

/** The film jobs: film list, city change, preview with trailer, details, stills and reviews. */
public class FilmJobsTest extends JobTest {

	private static AppData appData() {
		return (AppData) app();
	}

	/** The film list as the splash leaves it: the current city in AppData, now showing loaded. */
	private static FilmActivity films() {
		// Setting the city first makes the list load that city's films; the fallback when no city
		// is set has its own test.
		appData().setCityInfo(CityUtil.getCurrentCity());
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		ListView list = (ListView) films.findViewById(R.id.complexListView);
		waitFor("the films now showing", () -> list.getAdapter().getCount() > 0);
		return films;
	}

	/**
	 * Joins each item's name with a trailing comma. A FilmInfo gives its show name and a CityInfo
	 * its name, while a null item, such as the city list's header row, adds an empty name. A
	 * header and 苏州 under letter S therefore read ",S,苏州,". Any other item type would fail the
	 * cast.
	 */
	private static String names(ListAdapter adapter) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			names.append(item instanceof FilmInfo ? ((FilmInfo) item).getShowName() : item == null ? "" : ((CityInfo) item).getName()).append(',');
		}
		return names.toString();
	}

	/** The preview of the film now showing at row `position`, tapped in the swipe list. */
	private static FilmPreviewActivity preview(int position) {
		FilmActivity films = films();
		ListView complex = (ListView) films.findViewById(R.id.complexListView);
		// A null view still reaches the item listener; filmType is 0 for a row of the now-showing
		// list, while the coming list sends 1, as later tests check.
		complex.performItemClick(null, position, position);
		assertEquals(0, shadowOf(films).peekNextStartedActivity().getIntExtra("filmType", -1));
		return next(films, FilmPreviewActivity.class);
	}

	/** The text of the app's own toast (BaseActivity.showToast). */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	/**
	 * The latest dialog is taken as the loading dialog; no dialog at all counts as not shown.
	 */
	private static boolean loadingShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void filmListShowsNowAndComingInBothViewsAndOpensTheTappedFilm() throws Exception {
		FilmActivity films = films();
		ListView complex = (ListView) films.findViewById(R.id.complexListView);
		// Five films are showing, in the server's order.
		assertEquals("星际远航,江南烟雨,功夫少年,熊猫大冒险,深海谜案,", names(complex.getAdapter()));
		// the score slot: remark, then the layout's 分
		assertEquals("8.8", ((TextView) complex.getAdapter().getView(0, null, complex).findViewById(R.id.remark)).getText().toString());

		// filmNext switches to the coming films, which load asynchronously.
		films.findViewById(R.id.filmNext).performClick();
		waitFor("the coming films", () -> complex.getAdapter().getCount() == 2);
		assertEquals("长城守望者,时光邮局,", names(complex.getAdapter()));

		// changeListView swaps to the simple layout, which keeps the coming list's two items.
		films.findViewById(R.id.changeListView).performClick();
		assertEquals(View.GONE, films.findViewById(R.id.complexLayOut).getVisibility());
		assertEquals(View.VISIBLE, films.findViewById(R.id.simpleLayOut).getVisibility());
		ListView simple = (ListView) films.findViewById(R.id.simpleListView);
		assertEquals(2, simple.getAdapter().getCount());

		SwipeRefreshLayout pull = (SwipeRefreshLayout) films.findViewById(R.id.simpleLayOut);
		// The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
		// and called directly, so the refresh starts without a drag; the field name has to match
		// the support library in use.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		assertTrue(pull.isRefreshing());
		waitFor("the refresh", () -> !pull.isRefreshing());
		assertEquals(2, simple.getAdapter().getCount());

		// Row 1 of the coming list is 时光邮局, opened with filmType 1.
		simple.performItemClick(null, 1, 1);
		Intent opened = shadowOf(films).peekNextStartedActivity();
		assertEquals(1, opened.getIntExtra("filmType", -1));
		FilmPreviewActivity preview = next(films, FilmPreviewActivity.class);
		assertEquals("时光邮局", ((TextView) preview.findViewById(R.id.filmName)).getText().toString());
	}

	@Test
	public void cityChangeFindsACityByPinyinAndTheFilmListReloadsForIt() {
		FilmActivity films = films();
		films.findViewById(R.id.areaChangeLayOut).performClick();
		NewCityActivity cities = next(films, NewCityActivity.class);
		ListView list = (ListView) cities.findViewById(R.id.listView);
		waitFor("the cities", () -> list.getAdapter().getCount() > 1);
		// the header row, then the hot cities first, then by letter
		assertEquals(",热门城市,南京,上海,北京,B,北京,N,南京,S,上海,苏州,", names(list.getAdapter()));
		// The city list fills without leaving a loading dialog up.
		assertFalse(loadingShown());

		((EditText) cities.findViewById(R.id.editText)).setText("suz");
		// the header row, the letter row and 苏州
		assertEquals(",S,苏州,", names(list.getAdapter()));
		// Row 2 of the filtered list is 苏州; picking it finishes with RESULT_FIRST_USER and changes
		// CityUtil's current city at once.
		View row = list.getAdapter().getView(2, null, list);
		list.performItemClick(row, 2, 2);
		assertTrue(cities.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(cities).getResultCode());
		assertEquals("苏州", CityUtil.getCurrentCity().getName());

		// The result is fed back by hand; the film list then shows the new name, reloads, and
		// AppData's city becomes area 512.
		shadowOf(films).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("苏州", ((TextView) films.findViewById(R.id.areaName)).getText().toString());
		ListView complex = (ListView) films.findViewById(R.id.complexListView);
		waitFor("the films of 苏州", () -> names(complex.getAdapter()).equals("江南烟雨,熊猫大冒险,"));
		assertEquals("512", appData().getCityInfo().getAreaNo());
	}

	@Test
	public void cityActivityStartedDirectlyListsTheCitiesAndReturnsThePickedOne() {
		appData().setCityInfo(CityUtil.getCurrentCity());
		// CityActivity finishes with result code 1 and the picked city's areaNo as an extra.
		CityActivity cities = Robolectric.buildActivity(CityActivity.class).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.listCityView);
		waitFor("the cities", () -> list.getAdapter().getCount() == 4);
		// populateItems lays the rows out as children, so the 北京 row can be found by its text and
		// clicked as a real view.
		shadowOf(list).populateItems();
		int beijing = shadowOf(list).findIndexOfItemContainingText("北京");
		list.performItemClick(list.getChildAt(beijing), beijing, beijing);
		assertEquals(1, shadowOf(cities).getResultCode());
		assertEquals("10", shadowOf(cities).getResultIntent().getStringExtra("areaNo"));
		assertEquals("北京", CityUtil.getCurrentCity().getName());
	}

	@Test
	public void previewShowsStillsPlaysTheTrailerFullScreenAndBuyOpensCinemaChoice() {
		FilmPreviewActivity preview = preview(0);
		LinearLayout stills = (LinearLayout) preview.findViewById(R.id.stagePhotosLayout);
		assertEquals(3, stills.getChildCount());
		waitFor("the stills", () -> ((ImageView) stills.getChildAt(2)).getDrawable() != null);
		// The URL is registered with a duration of 125000 ms and a preparation delay of 0 before
		// Start is pressed, so the shadow player has media to prepare.
		String trailer = URLConvert.urlFormat("files/trailer_1001.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(trailer), new ShadowMediaPlayer.MediaInfo(125000, 0));

		preview.findViewById(R.id.filmStart).performClick();
		TextView time = (TextView) preview.findViewById(R.id.tv_time);
		// 125000 ms is shown as 2:05 at the end of the time label.
		waitFor("the trailer to play", () -> time.getText().toString().endsWith("/2:05"));
		SeekBar seek = (SeekBar) preview.findViewById(R.id.sb_progress);
		assertEquals(125000, seek.getMax());
		// The seek is applied when touch stops, so the listener is called by hand after setting
		// the progress; 60000 ms reads as 1:00, hence the 1:0 prefix.
		seek.setProgress(60000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitFor("the new position", () -> time.getText().toString().startsWith("1:0"));

		SurfaceView player = (SurfaceView) preview.findViewById(R.id.filmPalyer);
		// Tapping the player brings back the start button, then every surface callback is told the
		// surface is gone before full screen is tried.
		player.performClick();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.filmStart).getVisibility());
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) shadowOf(player)).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(player.getHolder());
		}

		// Full screen requests landscape, but Robolectric does not change the configuration
		// itself, so onConfigurationChanged is called with a landscape copy; the bottom and title
		// bars then disappear.
		preview.findViewById(R.id.palyerfullSrn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());
		Configuration landscape = new Configuration(preview.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		preview.onConfigurationChanged(landscape);
		assertEquals(View.GONE, preview.findViewById(R.id.filmBottomLayout).getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.filmTitlelayout).getVisibility());

		// Buy on a now-showing film opens the cinema choice.
		preview.findViewById(R.id.filmBuy).performClick();
		next(preview, FilmCinemaSelectActivity.class);
	}

	@Test
	public void filmDetailsShowTheFilmsInformation() {
		FilmPreviewActivity preview = preview(0);
		preview.findViewById(R.id.filmDetailLayout).performClick();
		FilmDetailActivity detail = next(preview, FilmDetailActivity.class);
		assertEquals("星际远航", ((TextView) detail.findViewById(R.id.filmName)).getText().toString());
		assertEquals("陈远", ((TextView) detail.findViewById(R.id.director)).getText().toString());
		assertEquals("128分钟", ((TextView) detail.findViewById(R.id.duration)).getText().toString());
		detail.findViewById(R.id.detailBack).performClick();
		// Back from the details finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void stillsGalleryOpensAtTheTappedStill() {
		FilmPreviewActivity preview = preview(0);
		((LinearLayout) preview.findViewById(R.id.stagePhotosLayout)).getChildAt(2).performClick();
		// The gallery holds the three stills and opens at index 2, the tapped one.
		ImgPreviewActivity gallery = next(preview, ImgPreviewActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("星际远航的剧照", ((TextView) gallery.findViewById(R.id.stagePhoto_text_filmName)).getText().toString());
	}

	@Test
	public void reviewsListAndALoggedInUsersReviewIsAddedAfterTheLoginPrompt() {
		FilmPreviewActivity preview = preview(0);
		preview.findViewById(R.id.film_review_layout).performClick();
		FilmCommentActivity comments = next(preview, FilmCommentActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.film_comment_listview);
		waitFor("the reviews", () -> list.getAdapter().getCount() == 3);

		// Without a user, the comment button shows a toast and opens the login screen.
		comments.findViewById(R.id.film_comment).performClick();
		assertEquals("请您先登录", toast());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		// The user is put straight into AppData instead of going through the login screen.
		UserInfo user = new UserInfo();
		user.setLogName("zhangsan");
		user.setUserName("张三");
		appData().setUserInfo(user);
		comments.findViewById(R.id.film_comment).performClick();
		assertEquals(View.VISIBLE, comments.findViewById(R.id.commentLayout).getVisibility());
		((EditText) comments.findViewById(R.id.edit_comment)).setText("画面很美，值得二刷");
		comments.findViewById(R.id.comment_submit).performClick();
		// The submitted review appears as a fourth row, and a toast says it awaits moderation.
		waitFor("the new review", () -> list.getAdapter().getCount() == 4);
		assertEquals("评论提交成功,请等待审核", toast());
		assertTrue(texts(list).contains("画面很美，值得二刷"));
	}

	/**
	 * Joins each row's comment text with commas, building the rows through getView.
	 */
	private static String texts(ListView list) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.comment_item_content)).getText()).append(',');
		}
		return texts.toString();
	}

	@Test
	public void playIconOfAComingFilmOpensItAsComingWhoseBuyButtonOpensDetails() {
		FilmActivity films = films();
		films.findViewById(R.id.filmNext).performClick();
		ListView complex = (ListView) films.findViewById(R.id.complexListView);
		waitFor("the coming films", () -> complex.getAdapter().getCount() == 2);
		// The row's play icon opens the preview without the list's item click, still with filmType
		// 1 for a coming film.
		complex.getAdapter().getView(0, null, complex).findViewById(R.id.filmPlayImg).performClick();
		assertEquals(1, shadowOf(films).peekNextStartedActivity().getIntExtra("filmType", -1));
		FilmPreviewActivity preview = next(films, FilmPreviewActivity.class);
		assertEquals("长城守望者", ((TextView) preview.findViewById(R.id.filmName)).getText().toString());
		Button buy = (Button) preview.findViewById(R.id.filmBuy);
		// For a coming film the buy button reads as a details button, and the bottom bar is
		// hidden.
		assertEquals("影片详情", buy.getText().toString());
		assertEquals(View.GONE, preview.findViewById(R.id.filmBottomLayout).getVisibility());
		buy.performClick();
		next(preview, FilmDetailActivity.class);
	}

	@Test
	public void citySearchByNameAndClearingItBringsBackAllCitiesWithNoLoadingDialog() {
		appData().setCityInfo(CityUtil.getCurrentCity());
		NewCityActivity cities = Robolectric.buildActivity(NewCityActivity.class).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.listView);
		waitFor("the cities", () -> list.getAdapter().getCount() > 1);
		String all = names(list.getAdapter());
		EditText search = (EditText) cities.findViewById(R.id.editText);
		// 京 matches 北京 and 南京 under their letter rows; an unknown city leaves only the header row,
		// a lone comma.
		search.setText("京");
		assertEquals(",B,北京,N,南京,", names(list.getAdapter()));
		search.setText("杭州");
		assertEquals(",", names(list.getAdapter()));
		// Clearing the search reloads the full list asynchronously; it is compared with the list
		// saved before searching.
		search.setText("");
		waitFor("all cities again", () -> names(list.getAdapter()).equals(all));
		assertFalse(loadingShown());

		// Back through onKeyDown finishes with result code 111.
		cities.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(111, shadowOf(cities).getResultCode());
	}

	@Test
	public void previewOfAFilmWithoutTrailerShowsNoPlayer() {
		// Row 4, 深海谜案, has no trailer: the play area is gone and the no-trailer view is shown.
		FilmPreviewActivity preview = preview(4);
		assertEquals("深海谜案", ((TextView) preview.findViewById(R.id.filmName)).getText().toString());
		assertEquals(View.GONE, preview.findViewById(R.id.filmPlaylayout).getVisibility());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.no_preview_film).getVisibility());
	}

	@Test
	public void anEmptyReviewIsRefusedAndTheFormStaysOpen() {
		FilmPreviewActivity preview = preview(0);
		UserInfo user = new UserInfo();
		user.setLogName("zhangsan");
		user.setUserName("张三");
		appData().setUserInfo(user);
		preview.findViewById(R.id.film_review_layout).performClick();
		FilmCommentActivity comments = next(preview, FilmCommentActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.film_comment_listview);
		waitFor("the reviews", () -> list.getAdapter().getCount() == 3);
		comments.findViewById(R.id.film_comment).performClick();
		((EditText) comments.findViewById(R.id.edit_comment)).setText("   ");
		// Spaces alone count as empty: the submit is refused with a toast, the form stays open and
		// no loading dialog is left.
		comments.findViewById(R.id.comment_submit).performClick();
		assertEquals("内容不可为空", toast());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.commentLayout).getVisibility());
		assertFalse(loadingShown());
	}

	@Test
	public void filmListOpenedBeforeAnyCityIsKnownLoadsTheFallbackCitysFilms() {
		// With no city in AppData, the list falls back to 南京, area 91, and stores that city.
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		ListView complex = (ListView) films.findViewById(R.id.complexListView);
		waitFor("the films of 南京", () -> names(complex.getAdapter()).equals("星际远航,江南烟雨,功夫少年,熊猫大冒险,深海谜案,"));
		assertEquals("南京", ((TextView) films.findViewById(R.id.areaName)).getText().toString());
		assertEquals("91", appData().getCityInfo().getAreaNo());
	}

	@Test
	public void previewLeftWhileTheTrailerBuffersOffersTheStartButtonOnReturn() {
		FilmPreviewActivity preview = preview(0);
		// A preparation delay of -1 keeps the shadow player from finishing preparation, so the
		// trailer is still buffering.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URLConvert.urlFormat("files/trailer_1001.mp4")), new ShadowMediaPlayer.MediaInfo(125000, -1));
		preview.findViewById(R.id.filmStart).performClick();
		SurfaceView player = (SurfaceView) preview.findViewById(R.id.filmPalyer);
		// Destroying and recreating the surface while it buffers acts like leaving and returning;
		// a tap on the player must then bring back the start button.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) shadowOf(player)).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(player.getHolder());
			callback.surfaceCreated(player.getHolder());
		}
		player.performClick();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.filmStart).getVisibility());
	}

	/**
	 * Native graphics decode bitmaps at their real size, so the downsampled width can be measured.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postersAreDownsampledToTheScreen() {
		// a screen of 60×80 pixels, a quarter of a 120×160 poster: shown at half its size
		appData().setResolution(60 * 80);
		// The poster is read from a laid-out child rather than a fresh getView, so the bitmap
		// checked is the one the loader actually set.
		ListView list = (ListView) films().findViewById(R.id.complexListView);
		waitFor("the first poster", () -> list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.flimImg)).getDrawable() != null);
		ImageView poster = (ImageView) list.getChildAt(0).findViewById(R.id.flimImg);
		assertEquals(60, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());
	}
}
