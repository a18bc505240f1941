package com.ab.util;

import android.app.Activity;
import android.content.Context;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;

/**
 * Small working replacement of AndBase's AbDialogUtil: only showAlertDialog, shown as a platform
 * DialogFragment in the calling Activity.
 */
public class AbDialogUtil {

	/** The context must be an Activity. */
	public static AbAlertDialogFragment showAlertDialog(Context context, int icon,
			String title, String message, AbDialogOnClickListener onClickListener) {
		AbAlertDialogFragment fragment = AbAlertDialogFragment.newInstance(icon,
				title, message, onClickListener);
		fragment.show(((Activity) context).getFragmentManager(), "AbAlertDialog");
		return fragment;
	}
}
