package com.ab.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Small working replacement of AndBase's AbToastUtil: shows a short platform Toast.
 */
public class AbToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
