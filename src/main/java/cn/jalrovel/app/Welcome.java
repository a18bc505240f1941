/*
 * Shows a full-screen splash that loads startup data in the background, then opens the index
 * activity or offers an app update or a restart. onCreate starts two AsyncTasks: getinfo runs
 * initData and compares the local and server versions, and getposter downloads a background image.
 * Both report only by posting message codes to initDataHandler, which runs on the main thread and
 * owns every dialog, view change and activity switch. State passes through fields: appVersion is
 * filled by initData and read by later handler cases, and fileName is set by downFile before
 * update reads it.
 */
package cn.jalrovel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;
import cn.jalrovel.util.IPNetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity {
	/**
	 * Set true by initData on a first launch or after a version change; case 1 then shows a notice
	 * dialog before opening index.
	 */
	boolean showVersionInfo = false;
	private final String logTag = "Welcome";
	/**
	 * Last path segment of the download URL, written by the download thread and read by update to
	 * find the saved package under CPO.cmtsDir.
	 */
	String fileName = "";
	/**
	 * Starts empty and is appended to by getMobileInfo, so a single call yields one
	 * comma-separated record.
	 */
	String mobileInfoStr = "";
	/**
	 * Message codes for initDataHandler: getinfo uses the literals 1 (success) and 2 (failure),
	 * and the named codes take 3 to 10.
	 */
	private final int newVersion = 3;
	private final int newVersionUpdate = 4;
	// 更新壁纸
	private final int updateWallPic = 5;
	/**
	 * Parsed in initData from tools.getAppVersion; the handler later reads its version,
	 * updateflag, size and downurl keys.
	 */
	private JSONObject appVersion;
	// 下载完成
	private final int downComplete = 6;
	// 下载失败
	private final int downFail = 7;
	// 更新下载进度
	private final int updateDownProgress = 8;
	// 更新初始化进度
	private final int updateInitInfo = 9;

	private final int loadImg = 10;

	private RelativeLayout rl;
	/**
	 * Percentage written by the download thread and read by the handler when it redraws the
	 * progress text.
	 */
	private long downProgress = 0l;
	/**
	 * Kept as a field so getposter.onPostExecute can close the stream even when decoding returned
	 * null and doInBackground skipped its close.
	 */
	InputStream is;
	private BitmapDrawable logo = null;
	private Bitmap bgBitMap = null;

	public TextView tvload;
	/**
	 * Replaced by a new dialog when a download starts; downComplete cancels whichever dialog is
	 * current.
	 */
	ProgressDialog pBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		rl = (RelativeLayout) findViewById(R.id.mainbg);
		tvload = (TextView) findViewById(R.id.tvload);
		// 获取当前版本信息
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// The versionName string is later stripped of dots and parsed as an integer for the
			// update comparison.
			CPO.versionCode = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Configured here; getinfo.onPostExecute cancels it once initialization ends.
		pBar = new ProgressDialog(Welcome.this);
		pBar.setMessage("请稍候...5%");
		tvload.setText("正在加载:5%");

		pBar.setCancelable(false);
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pBar.getWindow().setGravity(Gravity.BOTTOM);

		// The two tasks post to the same handler independently, so the wallpaper message and the
		// result message are not tied to each other.
		getinfo g = new getinfo();
		g.execute("");
		getposter g1 = new getposter();
		g1.execute();
	}

	class getposter extends AsyncTask<String, String, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				Message msg = initDataHandler.obtainMessage();

				Log.d(logTag, "获取网络图片");
				URL bitMapUrl = new URL(CPO.getWelcomePage);
				HttpURLConnection con = (HttpURLConnection) bitMapUrl
						.openConnection();
				is = con.getInputStream();
				Log.d(logTag, "获取网络图片结束");

				bgBitMap = BitmapFactory.decodeStream(is);
				// Only a decodable image leads to a background change; otherwise the layout's own
				// background stays.
				if (bgBitMap != null) {
					logo = new BitmapDrawable(bgBitMap);
					Log.d(logTag, "准备更换背景.");
					is.close();
					msg.what = updateWallPic;
					initDataHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (is != null) {
					Log.d(logTag, "关闭IO流");
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	class getinfo extends AsyncTask<String, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Message msg = initDataHandler.obtainMessage();
				// Example: local versionName "1.2.3" becomes 123 and a server "1.3.0" becomes 130,
				// so 123 < 130 selects newVersion.
				if (initData()) {
					msg.what = 1;
					int appVer = Integer.parseInt(CPO.versionCode.replace(".",
							""));
					int serverAppVer = Integer.parseInt(appVersion.getString(
							"version").replace(".", ""));
					if (appVer < serverAppVer) {
						msg.what = newVersion;
						// An updateflag of "1" selects the forced variant, whose cancel button
						// exits instead of continuing to index.
						if ("1".equals(appVersion.getString("updateflag"))) {
							msg.what = newVersionUpdate;
						}
					}
				} else {
					msg.what = 2;

				}
				initDataHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.d(logTag, "initData fail:" + e.getMessage());
				// Any exception, such as a non-numeric version or a missing JSON key, is reported
				// as failure code 2.
				initDataHandler.sendEmptyMessage(2);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pBar.cancel();
			super.onPostExecute(result);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views that the background threads only reach through messages.
	 */
	private Handler initDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder alert = new AlertDialog.Builder(Welcome.this);
			// Targets index by default; the failure dialog retargets the same intent to Welcome to
			// restart this screen.
			final Intent intent = new Intent();
			intent.setClass(Welcome.this, index.class);
			switch (msg.what) {
			case 1:
				if (showVersionInfo) {
					alert.setTitle(R.string.info);
					alert.setMessage(R.string.firstnotice);// 设置提示信息
					alert.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(intent);
									finish();

								}
							});
					alert.show();
				} else {

					startActivity(intent);
					finish();
				}
				break;
			// Failure: OK relaunches Welcome to retry everything, and cancel just finishes.
			case 2:
				tvload.setText("");
				alert.setTitle(R.string.info);
				alert.setMessage("网络异常,无法获得数据.是否重启应用?");
				alert.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								intent.setClass(Welcome.this, Welcome.class);
								startActivity(intent);
								finish();
							}
						});
				alert.setNegativeButton(R.string.cancal,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				alert.show();
				break;
			// Optional update: one button downloads the new package and the other continues to
			// index without updating.
			case newVersion:
				try {
					tvload.setText("");
					alert.setTitle(R.string.info);
					alert.setMessage("发现最新版本(大小:"
							+ appVersion.getString("size") + "M)\n");// 设置提示信息
					alert.setPositiveButton(R.string.loadApp,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// The new dialog replaces pBar before downFile shows it,
										// so downComplete cancels this download dialog.
										pBar = new ProgressDialog(Welcome.this);
										pBar.setTitle("正在下载");
										pBar.setMessage("请稍候..." + downProgress
												+ "%");
										pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

										downFile(appVersion.getString("downurl"));
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
					alert.setNegativeButton(R.string.cancal,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(intent);
									finish();
								}
							});
					alert.show();
				} catch (Exception e) {

				}
				break;
			// Forced update: the only way past it is downloading; cancel closes the app.
			case newVersionUpdate:
				try {
					tvload.setText("");
					alert.setTitle(R.string.info);
					String enforceUpdate = "发现最新版本(大小:"
							+ appVersion.getString("size") + "M)\n";
					alert.setMessage(enforceUpdate);// 设置提示信息
					alert.setPositiveButton(R.string.loadApp,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										pBar = new ProgressDialog(Welcome.this);
										pBar.setTitle("正在下载");
										pBar.setMessage("请稍候..." + downProgress
												+ "%");
										pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										downFile(appVersion.getString("downurl"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					alert.setNegativeButton(R.string.cancal,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					alert.show();
				} catch (Exception e) {

				}
				break;
			case updateWallPic:
				rl.setBackgroundDrawable(logo);
				Log.d(logTag, "--------------更换壁纸---------------");
				break;
			case downComplete:
				pBar.cancel();
				update();
				break;
			// Falls back to opening downurl in an external viewer so the user can fetch the
			// package themselves.
			case downFail:
				try {
					tools.showToast(Welcome.this, "自动下载失败,请自行下载!");
					Intent outintent = new Intent("android.intent.action.VIEW",
							Uri.parse(appVersion.getString("downurl")));
					startActivity(outintent);
					finish();
				} catch (Exception e) {
					Log.d(logTag, e.getMessage());
				}
				break;
			case updateDownProgress:
				tvload.setText("正在加载:" + downProgress + "%");
				break;
			case updateInitInfo:
				// msg.obj carries the percentage string that initData posts after each stage.
				tvload.setText("正在加载:" + msg.obj + "%");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on getinfo's background thread and returns false as soon as a required step fails. It
	 * posts 15, 26, 57, 68 and 95 percent as the film, area and version data arrive. The IMSI and
	 * statistics steps only log their failures. Shared preferences are updated only when every
	 * required step succeeds.
	 */
	public boolean initData() {
		// 获取屏幕信息
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		CPO.screenHei = display.getHeight();
		CPO.screenWid = display.getWidth();
		Log.d(logTag, "screen Size:" + CPO.screenWid + "*" + CPO.screenHei);
		Log.d(logTag, "versionName:" + CPO.versionCode);
		// With no network, nothing else is loaded and getinfo reports failure.
		if (!netCheckin())
			return false;
		// 初始化缺省图片
		// 缺省影片
		CPO.tmpFilm = BitmapFactory.decodeResource(Welcome.this.getResources(),
				R.drawable.tmp_movie_detail);
		// 缺省影院
		CPO.tmpCinema = BitmapFactory.decodeResource(
				Welcome.this.getResources(), R.drawable.tmp_cinema_detail);
		// 是否有SD卡
		String sdState = Environment.getExternalStorageState();
		CPO.isMountedSDcard = sdState.equals(Environment.MEDIA_MOUNTED);
		Log.d(logTag, sdState + "---is Have SDCARD:" + CPO.isMountedSDcard);
		// 设置存储默认路径
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {// 有SDCard
			// Hard-coded storage roots; the data root is chosen only when no SD card is mounted.
			CPO.cmtsDir = "/sdcard/cmts/";
		} else {
			// 设置默认路径
			CPO.cmtsDir = "/data/cmts/";
		}
		// The directory is created only when the SD card is mounted.
		if (CPO.isMountedSDcard && !new File(CPO.cmtsDir).exists()) {
			new File(CPO.cmtsDir).mkdirs();
		}
		// Mode 0 is private preferences; the city falls back to the default name and code when
		// nothing has been saved yet.
		SharedPreferences user = this.getSharedPreferences("userInfo", 0);
		Editor editor = user.edit();
		CPO.cityName = user.getString("cityName", "南京");
		CPO.cityCode = user.getString("cityCode", "nj");
		Message msg = initDataHandler.obtainMessage();
		msg.what = updateInitInfo;
		msg.obj = "15";
		initDataHandler.sendMessage(msg);

		if (!tools.getHotFilmInfo())
			return false;
		msg = initDataHandler.obtainMessage();
		msg.what = updateInitInfo;
		msg.obj = "26";
		initDataHandler.sendMessage(msg);
		if (!tools.getAreaInfo())
			return false;
		msg = initDataHandler.obtainMessage();
		msg.what = updateInitInfo;
		msg.obj = "57";
		initDataHandler.sendMessage(msg);
		// 获取APP版本更新情况
		String strRet = tools.getAppVersion();
		// A null, "-1" or empty reply counts as failure before JSON parsing is tried.
		if (strRet == null || "-1".equals(strRet) || strRet.length() == 0) {
			return false;
		}
		try {
			appVersion = new JSONObject(strRet);
		} catch (JSONException e1) {
			Log.d(logTag, "app version cast json object fail:" + e1.getMessage());
			return false;
		}
		msg = initDataHandler.obtainMessage();
		msg.what = updateInitInfo;
		msg.obj = "68";
		initDataHandler.sendMessage(msg);
		// 取得IMSI
		TelephonyManager tm = null;
		// Subscriber and device details are optional, so an exception here is only logged.
		try {
			tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			CPO.imis = tm.getSubscriberId();
			tools.getMobileInfo();

			Log.d(logTag, "get imis success:" + CPO.imis + ",INFO:"
					+ CPO.IMSIINFO);
		} catch (Exception e) {
			Log.d(logTag, "get imis fail:" + e.getMessage());
		}
		int runCount = user.getInt("runCount", 0);
		String versionCode = user.getString("versionCode", "0.0.0");
		msg = initDataHandler.obtainMessage();
		msg.what = updateInitInfo;
		msg.obj = "95";
		initDataHandler.sendMessage(msg);
		// 发送统计信息
		if (runCount == 0 || !versionCode.equals(CPO.versionCode)) {
			showVersionInfo = true;
			// 统计手机信息
			getMobileInfo();
			try {
				tools.statistics("androidstats", mobileInfoStr);
			} catch (Exception e) {
				Log.d(logTag, "发送手机信息失败");
			}
		}
		// Written last, so the next launch compares against this version and a higher run count.
		editor.putString("versionCode", CPO.versionCode);
		editor.putInt("runCount", runCount + 1);
		editor.commit();
		return true;
	}

	/**
	 * Shows pBar, then streams the URL on a new thread into CPO.cmtsDir plus the URL's last
	 * segment, posting updateDownProgress after each read of up to 1024 bytes. It ends by posting
	 * downComplete, or downFail on any exception.
	 */
	void downFile(final String urlPath) {

		pBar.show();
		new Thread() {
			@Override
			public void run() {
				long count = 0;
				try {
					// 创建HttpGet
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(urlPath);
					// 取得HttpEntity
					HttpEntity entity = client.execute(get).getEntity();
					// 取得内容长度
					long length = entity.getContentLength();
					Log.d(logTag, "length==" + length);

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;

					if (is != null) {
						// Example: a URL ending in "/files/app.apk" gives the file name "app.apk".
						fileName = urlPath.substring(
								urlPath.lastIndexOf("/") + 1, urlPath.length());
						Log.d(logTag, "fileName:==" + fileName);
						File file = new File(CPO.cmtsDir + fileName);

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;

						// 下载计数器
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// 更新值
							downProgress = (100 * count / length);
							Log.d(logTag, "count==" + count + "----"
									+ (100 * count / length));
							Message msg = initDataHandler.obtainMessage();
							msg.what = updateDownProgress;
							initDataHandler.sendMessage(msg);
						}
					}

					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					Message msg = initDataHandler.obtainMessage();
					msg.what = downComplete;
					initDataHandler.sendMessage(msg);

				} catch (Exception e) {
					Log.e(logTag, "downFile fail:" + e.getMessage());
					Message msg = initDataHandler.obtainMessage();
					msg.what = downFail;
					initDataHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 更新应用程序
	void update() {
		// The package MIME type makes the system's installer open the downloaded file, and finish
		// removes the splash behind it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(CPO.cmtsDir + fileName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();

	}

	/**
	 * Returns true only when the active network is connected or connecting. When there is no
	 * active network, getActiveNetworkInfo returns null, the first call on it throws, and the
	 * empty catch leaves the result false.
	 */
	private boolean netCheckin() {
		boolean netState = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			boolean state = connManager.getActiveNetworkInfo()
					.isConnectedOrConnecting();
			Log.d(logTag, "Net avail:" + state);
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnectedOrConnecting()) {
				Log.d(logTag, "Network available:true");
				netState = true;
			} else {
				Log.d(logTag, "Network available:false");
				netState = false;
			}
		} catch (Exception e) {
		}
		return netState;
	}

	/**
	 * Builds one comma-separated record of brand, model, release, IMSI, IMEI, screen size and IP
	 * for tools.statistics, and logs any exception instead of rethrowing it.
	 */
	public void getMobileInfo() {
		// get mobile model,brand,release version...
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			mobileInfoStr += "brand:" + Build.BRAND;
			mobileInfoStr += ",model:" + Build.MODEL;
			mobileInfoStr += ",release:" + Build.VERSION.RELEASE;
			mobileInfoStr += ",imis:" + CPO.imis;
			mobileInfoStr += ",imei:" + tm.getDeviceId();
			mobileInfoStr += ",screen:" + CPO.screenWid + "*" + CPO.screenHei;
			mobileInfoStr += ",ip:" + IPNetUtils.getIPInfo();

			Log.d(logTag, "mobileinfo====" + mobileInfoStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns Wi-Fi on if it is disabled, then formats the connection's IP through intToIp,
	 * returning an empty string if any step throws.
	 */
	public String getLocalIpAddress() // 获取IP地址函数
	{
		String s_ip;
		try {
			WifiManager wifimanage = (WifiManager) getSystemService(WIFI_SERVICE);// 获取管理wifi对象
			if (!wifimanage.isWifiEnabled()) // 判断wifi网卡是否可用

				wifimanage.setWifiEnabled(true); // 开启wifi网卡

			WifiInfo wifiinfo = wifimanage.getConnectionInfo();// 获取连接wifi信息
			int ipAddress = wifiinfo.getIpAddress(); // 获取连接wifi后的IP地址
			s_ip = intToIp(ipAddress);
		} catch (Exception ex) {
			s_ip = "";
			Log.d(logTag, "获取IP地址失败");
			ex.printStackTrace();
		}
		return s_ip; // 返回IP地址
	}

	private String intToIp(int i) // IP地址转换函数
	{
		// WifiInfo stores the first octet in the low byte, so the bytes are read lowest first;
		// 0x0100A8C0 gives 192.168.0.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}

}
