/*
 * Asks the server for the latest client build and compares its versionCode with the installed one.
 * If the server's is higher, it asks the user, downloads the package on a background thread and
 * opens the system installer. checkUpdate's callback stores the server's record in androidInfo,
 * which DownloadApkThread, getApkFile and installApk read later. The steps must therefore run in
 * that order. The download thread shares progress, the cancel flag, mSavePath and the dialogs
 * through fields, and reports back through mHandler on the main looper.
 */
package cn.jalrovel.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import cn.jalrovel.R;
import cn.jalrovel.bean.Android;
import cn.jalrovel.network.AndroidResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

/**
 * 检测软件更新：有新版本时提示下载并安装，否则提示已是最新版本
 */
public class UpdateManager {
	/**
	 * Message codes for mHandler: DOWNLOAD refreshes the progress bar, DOWNLOAD_FINISH closes the
	 * dialog and starts installation.
	 */
	private static final int DOWNLOAD = 1;//表示正在下载
	private static final int DOWNLOAD_FINISH = 2;//下载结束

	private Context mContext;
	private Android androidInfo;
	private String mSavePath;
	/**
	 * Percentage written by the download thread and read on the main thread when a DOWNLOAD
	 * message is handled.
	 */
	private int progress;//下载进度
	/**
	 * Set by the Cancel button. The download loop checks it before each read, and a set flag skips
	 * installation.
	 */
	private boolean cancelUpdate = false;//是否取消更新
	private Dialog mDownloadDialog;
	private ProgressBar mProgressBar;

	/**
	 * Tied to the main looper, so the progress bar, dialog and install intent are handled on the
	 * UI thread although the messages come from DownloadApkThread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgressBar.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 向服务器获取最新版本并与当前版本对比
	 */
	public void checkUpdate() {
		final String actionName = "getAndroid.htm";
		// The signature is the MD5 of actionName + USERNAME + KEY after lowercasing; only the
		// digest and the user name are sent.
		String sign = actionName + NetworkWeb.USERNAME + NetworkWeb.KEY;
		sign = MD5.doit(sign.toLowerCase());//转小写再MD5
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", NetworkWeb.USERNAME);
		params.put("sign", sign);
		// NetworkWeb runs both callbacks on the main thread, which is why toasts and dialogs can
		// be shown directly here.
		NetworkWeb.newInstance(mContext).post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				AndroidResult result = AbJsonUtil.fromJson(content, AndroidResult.class);
				if (result != null && result.getData() != null) {
					androidInfo = result.getData();
					// Example: installed 12 and server "13" shows the update dialog; server "12"
					// falls through to the up-to-date toast. A missing result or data also gives
					// that toast, and a non-numeric versionCode makes parseInt throw.
					if (getVersionCode() < Integer.parseInt(androidInfo.getVersionCode())) {
						showNoticeDialog();
						return;
					}
				}
				Toast.makeText(mContext, "当前版本是最新版本", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(String content) {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the installed build's versionCode, or 0 if the package lookup fails, in which case
	 * any positive server version counts as newer.
	 */
	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本，是否更新？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		// A null listener means this button only closes the dialog.
		builder.setNegativeButton("暂不更新", null);
		builder.create().show();
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// The download starts as soon as the dialog is shown; mProgressBar is assigned above,
		// before the first DOWNLOAD message can arrive.
		new DownloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// Without mounted external storage nothing is downloaded, and control drops to
				// dismissing the dialog.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mSavePath = Environment.getExternalStorageDirectory() + "/download";
					HttpURLConnection conn = (HttpURLConnection) new URL(
							URLConvert.urlFormat(androidInfo.getUrl())).openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					new File(mSavePath).mkdirs();
					FileOutputStream fos = new FileOutputStream(getApkFile());
					int count = 0;
					byte buf[] = new byte[1024];
					int numread;
					// The loop ends at end of stream, when read returns -1, or when a cancel has
					// been seen before the next 1 KB read.
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Percent of bytes received, e.g. 512000 of 2048000 gives 0.25 * 100 = 25.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					// Only a download that was not cancelled posts DOWNLOAD_FINISH and returns. A
					// cancel, missing storage or any exception falls through to closing the
					// dialog.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * Download and install both take the path from here, so they agree on the file. Only the last
	 * path segment of the server's name is used, e.g. "apk/app.apk" gives mSavePath/app.apk.
	 */
	private File getApkFile() {
		return new File(mSavePath, new File(androidInfo.getName()).getName());
	}

	/**
	 * 打开安装界面
	 */
	private void installApk() {
		File apkfile = getApkFile();
		// No file on disk means there is nothing to install, so the call returns quietly.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
