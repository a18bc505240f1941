package cn.jalrovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.jalrovel.JobTest;
import cn.jalrovel.R;
import cn.jalrovel.app.account.login;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

/** Old generation's job tests: CPO as Welcome leaves it (cities, hot films, the SIM of zhangsan), logged out. */
public abstract class OldJobBase extends JobTest {

	@Before
	public void startLikeWelcome() {
		CPO.loginFlag = false;
		CPO.person = null;
		CPO.amount = null;
		CPO.verifyid = "";
		CPO.cityName = "南京";
		CPO.cityCode = "nj";
		CPO.cmtsDir = app().getCacheDir() + "/";
		CPO.imis = "460030912345678";
		assertTrue(tools.getAreaInfo() && tools.getHotFilmInfo());
		tools.getMobileInfo();
	}

	/** The login screen, opened for `target` with the extras the caller put, signs in; the target opens. */
	protected static <T extends Activity> T login(Intent from, String mobile, String password, Class<T> target) {
		CPO.toClassName = target.getName();
		login screen = Robolectric.buildActivity(login.class, from.setClass(app(), login.class)).setup().get();
		text(screen, R.id.login_mobile, mobile);
		text(screen, R.id.login_password, password);
		screen.findViewById(R.id.login_send).performClick();
		waitFor("login", () -> shadowOf(screen).peekNextStartedActivity() != null || dialog() != null);
		return next(screen, target);
	}

	protected static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Waits for a message dialog, checks its text and closes it with its first button. */
	protected static void answer(String message, int button) {
		waitFor(message, () -> dialog() != null && shadowOf(dialog()).getMessage() != null);
		AlertDialog d = dialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static void answer(String message) {
		answer(message, AlertDialog.BUTTON_POSITIVE);
	}

	/** The first view under `root` with this text. */
	protected static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}
}
