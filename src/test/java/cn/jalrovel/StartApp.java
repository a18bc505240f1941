/*
 * Walks the app from launch to a target activity on a simulated 360×640 dp screen, following every
 * activity it starts and answering alert dialogs. A loop advances the main looper and real time in
 * small steps and prints each screen's text whenever it changes. It stops once the target screen's
 * text has stayed the same for 3 s, or after 60 s. Whatever activity is current then gets rendered
 * into a PNG under target.
 */
package cn.jalrovel;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import server.Server;

/**
 * The start command's host (see README): starts the server replacement, sets the device's location, launches
 * the manifest's launcher activity (or, with -Dstart=old, app.Welcome) under Robolectric, starts each activity
 * that the app asks for, answers a notice dialog's OK as the user would, prints each screen's visible text and writes a PNG of the screen it reaches.
 * Not part of the default test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server replacement listens on the fixed port 8090; this class does not set the app's
		// server address.
		Server.start(8090);
		// -Dstart=old changes both the activity launched and the target activity that ends the
		// loop.
		boolean old = "old".equals(System.getProperty("start"));
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(32.0415);
		location.setLongitude(118.7845);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		Intent launch;
		if (old) {
			launch = new Intent().setClassName(app, "cn.jalrovel.app.Welcome");
		} else {
			// The launch intent carries an explicit component, which start needs in order to load
			// the class.
			launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		String target = old ? "cn.jalrovel.app.index" : "cn.jalrovel.activity.film.FilmActivity";
		Activity current = start(launch);
		String shown = null;
		long end = System.currentTimeMillis() + 60000;
		long settledAt = 0;
		while (System.currentTimeMillis() < end) {
			// idleFor moves Robolectric's clock 200 ms so that delayed posts, such as splash
			// timers, run. The real sleep gives background requests time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			// getNextStartedActivity consumes the intent, so each started activity is built only
			// once. shown is cleared so the new screen is always printed.
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				current = start(next);
				shown = null;
				continue;
			}
			// a notice that waits for the user: print it and answer it as the user would
			Dialog dialog = ShadowDialog.getLatestDialog();
			// getLatestDialog returns the last dialog created, which may already be dismissed. The
			// isShowing check keeps a closed dialog from being answered again.
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				System.out.println("== dialog\n" + visibleText(dialog.getWindow().getDecorView()));
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				continue;
			}
			String text = visibleText(current.getWindow().getDecorView());
			if (!text.equals(shown)) {
				shown = text;
				settledAt = System.currentTimeMillis();
				System.out.println("== " + current.getClass().getName() + "\n" + text);
			}
			// settledAt restarts on every text change, so the loop ends only after 3 s of real
			// time with no change on the target screen. If the 60 s deadline passes first, the PNG
			// shows whatever screen is current.
			if (current.getClass().getName().equals(target) && settledAt > 0
					&& System.currentTimeMillis() - settledAt > 3000) {
				break;
			}
		}
		File png = new File("target", old ? "old-home.png" : "film-list.png");
		View root = current.getWindow().getDecorView();
		// At xhdpi (density 2), the 360×640 dp screen is 720×1280 px. createBitmap throws if the
		// decor view has no size yet.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist; FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to " + png.getAbsolutePath());
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String visibleText(View root) {
		List<String> lines = new ArrayList<String>();
		collect(root, lines);
		return String.join("\n", lines);
	}

	private static void collect(View view, List<String> lines) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole. Lines follow depth-first view order, and buttons are included because
		// they are TextViews.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			lines.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines);
			}
		}
	}
}
