package com.ab.activity;

import android.app.Activity;

/**
 * Small working replacement of AndBase's AbActivity: the plain platform Activity that base.BaseActivity extends.
 * It is an android.app.Activity, so AbDialogUtil shows its dialogs through getFragmentManager().
 */
public class AbActivity extends Activity {
}
