/*
 * Plays a trailer from the URI passed in the "TrailFilmPath" intent extra in a full-screen
 * VideoView. A non-cancelable progress dialog stays up until the player is prepared, and then
 * playback starts. The activity finishes when playback completes or when Back is pressed.
 */
package cn.jalrovel.app.film;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.jalrovel.R;

public class TrailFilm extends Activity {
	private final String logTag = "TrailFilm";
	MediaPlayer mediaPlayer;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	boolean isPause = false;
	private String trailFilm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trailfilm);
		getWindow().setFormat(PixelFormat.UNKNOWN);
		// The activity must be started with extras holding "TrailFilmPath"; without them bundle is
		// null and onCreate throws.
		Bundle bundle = getIntent().getExtras();
		// Declared final so the prepared listener below can cancel it.
		final ProgressDialog myProgress = new ProgressDialog(this);
		myProgress.setTitle(this.getString(R.string.wait));
		myProgress.setMessage("正在获取影片.");
		myProgress.setCancelable(false);
		myProgress.show();
		trailFilm = bundle.getString("TrailFilmPath");

		final VideoView videoView = (VideoView) this.findViewById(R.id.surface);
		Log.d("trailFilm", "trailFilm==" + trailFilm);
		Uri uri = Uri.parse(trailFilm);
		videoView.setVideoURI(uri);
		// Playback is started only here, once the stream is prepared, and the dialog is cancelled
		// at the same moment.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d(logTag, "prepared ok");

				myProgress.cancel();
				videoView.start();
			}
		});
		// Closes the screen as soon as the trailer ends.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d(logTag, "播放完毕>>>>>");
				finish();
			}
		});
		// Adds the standard play, pause and seek controls on top of the video view.
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the player; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;

	}

}
