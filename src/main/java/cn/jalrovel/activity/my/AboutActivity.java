/*
 * Shows the app's about text with the installed version name filled in, and closes with a
 * slide-right animation when the back button is pressed. bindWidget inflates the layout and finds
 * the views that bindWidgetEevent and process then use, so it must run before them.
 */
package cn.jalrovel.activity.my;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.base.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	private ImageButton aboutBackView;
	private TextView aboutTextView;

	@Override
	public void bindWidget() {
		setContentView(R.layout.about);
		aboutBackView = (ImageButton)findViewById(R.id.aboutBack);
		aboutTextView = (TextView)findViewById(R.id.aboutText);
	}

	@Override
	public void bindWidgetEevent() {
		aboutBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void process() {
		// Stays empty if the package lookup fails, so the text then shows no version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Every "?" in the appAbout string is replaced by the version, e.g. "v?" with version name
		// 1.2 becomes "v1.2".
		aboutTextView.setText(getString(R.string.appAbout).replace("?", version));
	}
}
