package com.ab.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Small working replacement of AndBase's AbAlertDialogFragment: a platform DialogFragment holding an
 * AlertDialog with an icon, a title, a message and 确认/取消 buttons that call its AbDialogOnClickListener.
 */
public class AbAlertDialogFragment extends DialogFragment {

	private AbDialogOnClickListener mOnClickListener;

	/** The two buttons of the dialog. */
	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}

	public static AbAlertDialogFragment newInstance(int icon, String title,
			String message, AbDialogOnClickListener onClickListener) {
		AbAlertDialogFragment fragment = new AbAlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("icon", icon);
		args.putString("title", title);
		args.putString("message", message);
		fragment.setArguments(args);
		fragment.mOnClickListener = onClickListener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (args.getInt("icon") > 0) {
			builder.setIcon(args.getInt("icon"));
		}
		builder.setTitle(args.getString("title"));
		builder.setMessage(args.getString("message"));
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mOnClickListener != null) {
					mOnClickListener.onPositiveClick();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mOnClickListener != null) {
					mOnClickListener.onNegativeClick();
				}
			}
		});
		return builder.create();
	}
}
