package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the JPush push service: no push is received. onResume/onPause do nothing, and
 * getRegistrationID gives this installation's id, a random UUID kept in the app's SharedPreferences.
 */
public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("jpush",
				Context.MODE_PRIVATE);
		String id = prefs.getString("registrationId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("registrationId", id).commit();
		}
		return id;
	}
}
