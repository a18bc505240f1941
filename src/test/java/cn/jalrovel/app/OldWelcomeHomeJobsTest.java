package cn.jalrovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.tools.CPO;

public class OldWelcomeHomeJobsTest extends JobTest {

	static AlertDialog dialogShown(String what) {
		waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void welcomeLoadsShowsFirstRunNoticeThenHomeWithHotFilms() {
		System.out.println("EXT " + Environment.getExternalStorageState());
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		AlertDialog notice = dialogShown("first-run notice");
		assertEquals(welcome.getString(R.string.firstnotice), message(notice));
		press(notice, DialogInterface.BUTTON_POSITIVE);
		index home = next(welcome, index.class);
		assertTrue(welcome.isFinishing());
		ListView list = (ListView) home.findViewById(R.id.index_list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("星际远航", rowText(list, 0, R.id.item));
		assertEquals("南京", ((TextView) home.findViewById(R.id.title_city)).getText().toString());
		assertEquals("上海", CPO.citys[1]);
	}
}
