/*
 * Runs the app's launch screen: it checks connectivity, takes the current city from CityUtil into
 * AppData, then requests both an advertisement image for that city's area and the server's latest
 * app version. Once the version reply arrives, isUpdate waits one second and compares it with the
 * installed versionCode. A newer server version opens a forced or optional update dialog;
 * otherwise getNetAd shows the ad and opens FilmActivity after three seconds. An update download
 * runs on DownloadApkThread, which reports through mHandler to drive the progress bar and start
 * the installer. Every server request shown is signed with the MD5 of a lowercased string: action
 * name, request fields, NetworkWeb.USERNAME and NetworkWeb.KEY.
 */
package cn.jalrovel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.bean.Advertise;
import cn.jalrovel.bean.Android;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.image.util.ImageFileCache;
import cn.jalrovel.image.util.ImageGetFromHttp;
import cn.jalrovel.image.util.ImageMemoryCache;
import cn.jalrovel.image.util.OptionUtil;
import cn.jalrovel.network.AdvertiseNetResult;
import cn.jalrovel.network.AndroidResult;
import cn.jalrovel.network.CityNetResult;
import cn.jalrovel.network.NetworkWeb;
import cn.jalrovel.network.UserNetResult;
import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;
import com.baidu.mapapi.SDKInitializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * State is shared between network callbacks, delayed runnables and the download thread, so the
 * fields below are written in one place and read in another.
 */
public class StartActivity extends Activity {
    /**
     * Raw image address of the first advertisement returned by getad, kept before
     * URLConvert.urlFormat is applied.
     */
    private String url;
    private ImageView mIvAd; 
    private RelativeLayout relativeLayout;
    /**
     * Current city; its area number is read by every call to getNetAd, so it must be non-null
     * before any of those paths run.
     */
    private CityInfo mCityInfo;
    //---------------------------新版本升级检测、并写入到固定的sd卡目录
    private static final int DOWNLOAD = 1;//表示正在下载
    private static final int DOWNLOAD_FINISH = 2;//下载结束
    private String crrArea="";//当前的城市
    private int count =0;
    /**
     * Server versionCode parsed in initServerInfo; isUpdate reads 0 as "installed version is
     * current" and skips the comparison.
     */
    private int lastVersionCode=0;
    Android androidInfo=null;
    /**
     * Server update mode: "0" selects the optional dialog, any other non-empty value selects the
     * forced dialog, and null or empty shows no dialog at all.
     */
    private String isupdate;
    
    private UserInfo userInfo;
    /**
     * Set by DownloadApkThread before the file is opened and read by getApkFile, so installApk
     * relies on the thread having run first.
     */
    private String mSavePath;
    /**
     * Written by the download thread and read on the main thread in mHandler, as a percentage from
     * 0 to 100.
     */
    private int progress;//下载时候显示滚动条
    /**
     * Set by the download dialog's cancel button; the download loop checks it after each chunk
     * written.
     */
    private boolean cancelUpdate = false;//是否取消更新
    /**
     * Assigned in getCurrentCity before initServerInfo, which uses it for NetworkWeb and, later,
     * for the update dialogs and the installer intent.
     */
    private Context mContext;
    private Dialog mDownloadDialog;
    private ProgressBar mProgressBar;// 更新进度条
    private String user_name;
    private AppData appData;
    private TextView  textView;
    
    /**
     * Writes the package name, versionName and versionCode of each installed package to the log;
     * onCreate calls it before super.onCreate.
     */
    public void checkPrograme(){
    	//应用程序相关信息（包名、版本号）
    	List<PackageInfo> packInfoList=getApplicationContext().getPackageManager().getInstalledPackages(0);
    	for(PackageInfo packInfo : packInfoList){
    		Log.i("应用程序",packInfo.applicationInfo.packageName+","+packInfo.versionName+","+packInfo.versionCode);
    	}
    }
    
    /**
     * Shows the layout and starts the splash animation, warns when no network is active, then
     * begins the city, ad and version requests through getCurrentCity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Timestamps logged under tag "mi" mark the phases of startup.
    	long StartCreateTimeMill = System.currentTimeMillis();
        Log.i("mi",StartCreateTimeMill+"create start");
        checkPrograme();
        super.onCreate(savedInstanceState);
        // The Baidu map SDK is initialized with the application context before the layout is
        // inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.start);
       
 	   appData = (AppData)getApplication();
 	   DisplayMetrics dm = new DisplayMetrics();
 	   getWindowManager().getDefaultDisplay().getMetrics(dm);
 	   // Total pixel count of the screen, e.g. 1080 x 1920 = 2073600; UpdateTextTask later passes
 	   // it to computeSampleSize to cap the ad bitmap's size.
 	   int resolution = dm.widthPixels * dm.heightPixels;
 	   appData.setResolution(resolution);
        mIvAd = (ImageView) findViewById(R.id.start_advert);
        //网络
       ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo.State mobile = null;
       NetworkInfo.State wifi = null;
       android.net.NetworkInfo info= manager.getActiveNetworkInfo();
       // A null active network means nothing is connected, which leads to the settings prompt in
       // the else branch.
       if(info!=null){
    	   //移动数据
           NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//只有wifi的设备没有移动网络
           // Wi-Fi-only devices have no mobile network entry, so a null entry leaves the state
           // null instead of throwing.
           mobile = mobileInfo == null ? null : mobileInfo.getState();
           if( mobile== NetworkInfo.State.CONNECTED || mobile== NetworkInfo.State.CONNECTING){
        	   AlertDialog.Builder builder=new AlertDialog.Builder(this);
        	   builder.setTitle("网络提示");
        	   builder.setMessage("非wifi环境会产生巨大流量是否继续浏览?");
        	   builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
        	  
        	   builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
						System.exit(0);
				}
			});
           }else{
           }
           //wifi数据
           NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
           wifi = wifiInfo == null ? null : wifiInfo.getState();
           if(wifi== NetworkInfo.State.CONNECTED || wifi== NetworkInfo.State.CONNECTING){
        	   
           }
       } else{
    	   //设定对话框，网络不通的情况下提示
    	   AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	   builder.setTitle("网络提示信息");
    	   builder.setMessage("网络状态不可用时候进行设置");
    	   builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			   Intent intent=null;
			   //判断sdk版本,如果是3.0以上版本
			   if(Build.VERSION.SDK_INT>10){
					 intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
			     }else{
					 intent=new Intent();
					 ComponentName comp=new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
					 intent.setComponent(comp);
					 intent.setAction("android.intent.action.VIEW");
			     }
				startActivity(intent);
			   }
			});
    	   builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining ends the whole process, not just this activity.
				System.exit(0);
				}
			});
    	   
    	   builder.create();
    	   builder.show();
    	   long StartingEndTime = System.currentTimeMillis();
           Log.i("mi",StartingEndTime+"create end");
       }
       long StartLocationStartTime = System.currentTimeMillis();
       Log.i("mi",StartLocationStartTime+"定位 start");
        relativeLayout = (RelativeLayout)findViewById(R.id.root_layout_id);
        // The root layout's background must be an AnimationDrawable; any other drawable would make
        // this cast throw.
        AnimationDrawable anim =(AnimationDrawable) relativeLayout.getBackground(); 
        anim.start();
        // Runs whether or not a network was found, so the requests start while the prompt is still
        // on screen.
        getCurrentCity();
		// Preferences file "test" in mode 0 (private); a non-empty saved "name" becomes user_name,
		// which getNetAd uses to refresh the user's details.
		SharedPreferences sp =  getSharedPreferences("test", 0);
        String tname = sp.getString("name", "");
		if(tname!=null&&!tname.equals("")){
			user_name = tname;
		}
    }
    
    
    /**
     * Requests the customer record for logName, with the sign built from action name, login name,
     * user name and key in that order; only a reply whose msg is "成功" is stored in AppData, and
     * failures are ignored.
     */
    public void validateWebUser(String logName) {

		final String key = NetworkWeb.KEY;
		final String userName = NetworkWeb.USERNAME;
		final String actionName = "getCustomerInfo.htm";
		final String userLoginName = logName;

		String md5String = actionName + userLoginName + userName + key;
		md5String = MD5.doit(md5String.toLowerCase());// 转小写再MD5

		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("logName", userLoginName);
		params.put("sign", md5String);

		final NetworkWeb networkWeb = NetworkWeb.newInstance(StartActivity.this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {

				final UserNetResult userNetResult = AbJsonUtil
						.fromJson(content, UserNetResult.class);
				if (userNetResult != null && "成功".equals(userNetResult.getMsg())) {
					String msg = userNetResult.getMsg();
					
					final UserInfo user = userNetResult.getData();
					String msgInfo = user.getMsg();
					// AppData keeps the user for other screens, and userInfo caches the same
					// object read back from it.
					appData.setUserInfo(userNetResult.getData());
					userInfo = appData.getUserInfo();
				}
			}

			@Override
			public void onFailure(String content) {
			}
		});
	}
    
    
    @Override
	public void onDestroy(){
		super.onDestroy();
	}
    
    
    
    
    /**
     * Reads the city synchronously, publishes it in AppData, then starts the ad request and the
     * version request, which proceed independently.
     */
    private void getCurrentCity(){
    	
    	Log.i("mi","getCurrentCity1111");
    	mCityInfo = CityUtil.getCurrentCity();
    	Log.i("mi","getCurrentCity22222222");
    	AppData appDate = (AppData)getApplication();
    	appDate.setCityInfo(mCityInfo);
   
    	//获取广告图片信息
    		getad(mCityInfo.getAreaNo());
    	 // mContext has to be set before initServerInfo, because that method builds NetworkWeb
    	 // from it.
    	 mContext=this;
     	 initServerInfo();
     	
     	long StartLocationEndTime = System.currentTimeMillis();
        Log.i("mi",StartLocationEndTime+"向服务器获取最新的apk版本");
        long StartChecgUpdateStartTime = System.currentTimeMillis();
        Log.i("mi",StartChecgUpdateStartTime+"检测软件更新");
    }
    
    /**
     * Fetches the full area list, picks the entry matching crrArea, requests its ad, saves the
     * list through CityUtil.SaveCity, stores the city in AppData, and then starts the version
     * check.
     */
    private void refreshAreaList(){

        long StartAreaStartTime = System.currentTimeMillis();
        Log.i("mi",StartAreaStartTime+"开始获取城市信息");
    	//------------下面是网络动态获取当前全国地区
		final String key = NetworkWeb.KEY;
		final String userName = NetworkWeb.USERNAME;
		final String actionName = "getAreaInfo.htm";

		// This request has no other fields, so the sign covers only action name, user name and
		// key.
		String md5String = actionName + userName + key;
		md5String = MD5.doit(md5String.toLowerCase());// 转小写再MD5

		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("sign", md5String);
			 
		NetworkWeb networkWeb = NetworkWeb.newInstance(StartActivity.this);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content){
				CityNetResult netResult = AbJsonUtil.fromJson(content,CityNetResult.class);
				List<CityInfo> data = netResult.getData();
				long StartCityEndTime = System.currentTimeMillis();
				Log.i("mi",StartCityEndTime+"获取城市信息结束,进行对比");
				mCityInfo=getCityByName(crrArea, data);
			    //向服务器获取当前城市的广告
                getad(mCityInfo.getAreaNo());
                CityUtil.SaveCity(data);
                AppData appDate = (AppData)getApplication();
            	appDate.setCityInfo(mCityInfo);
            	 long StartCityDonedTime = System.currentTimeMillis();
                 Log.i("mi",StartCityDonedTime+"获取城市信息结束");
               mContext=StartActivity.this;
            	 initServerInfo();
     	  long StlartLocationEndTime = System.currentTimeMillis();
          Log.i("mi",StlartLocationEndTime+"向服务器获取最新的apk版本");
          long StartChecgUpdateStartTime = System.currentTimeMillis();
          Log.i("mi",StartChecgUpdateStartTime+"检测软件更新");
			}
			@Override
			public void onFailure(String content) {}
		});
    }
    
    /**
     * Linear scan accepting an entry whose name equals the target or whose name plus "市" equals
     * it, e.g. entry "北京" matches "北京市"; the loop never breaks, so the last match wins, and it
     * returns null for a null or empty list or no match.
     */
    protected CityInfo getCityByName(String crrArea2, List<CityInfo> data) {
		CityInfo regionInfo=null;
		if(data!=null&&data.size()>0){
			int count = data.size();
			for(int i=0;i<count;i++){
				CityInfo info =data.get(i);
				String name1 = info.getName();
				if(name1.equals(crrArea2)||(name1+"市").equals(crrArea2)){
					regionInfo=info;
				}
			}
		}
		return regionInfo;
	}
    
    
    
    	/**
    	 * Final step of startup: swaps the animation for the ad image, refreshes the user if a
    	 * name was saved, and after 3000 ms replaces this screen with FilmActivity.
    	 */
    	private void getNetAd(String areaNo){
    			//显示广告图，隐藏启动动画
    			relativeLayout.setVisibility(View.GONE);
    			mIvAd.setVisibility(View.VISIBLE);
    			if(user_name !=null && user_name != ""){
    				validateWebUser(user_name);
		        }
    			// The Handler is created on the main thread, so the runnable runs on the UI
    			// thread; finish removes the launch screen from the back stack.
    			new Handler().postDelayed(new Runnable(){
    				@Override
    				public void run(){
    					
    					Intent intent = new Intent(StartActivity.this,FilmActivity.class);
    					startActivity(intent);
    					finish();
    				}
    			}, 3000);
    	}
    	//向网络请求，获取图片地址
    	private void getad(String areaNo){
    		// Sign order is action name, area number, the type literal "6", user name, key; the
    		// same "6" is sent as the type field, so the two must stay in step.
    		final String key =NetworkWeb.KEY;
    		final String user_name =NetworkWeb.USERNAME;
    		final String actionName = "getAppAdvertise.htm";
    		String areaNo1 = areaNo;
    		String sign = actionName + areaNo1 +"6" + user_name + key;
    		sign = MD5.doit(sign.toLowerCase());
    		String type = "6";
    		final AbRequestParams params = new AbRequestParams();
    		params.put("actionName", actionName);
    		params.put("userName", user_name);
    		params.put("sign", sign);
    		params.put("areaNo", areaNo1);
    		params.put("type", type);
 
    		final NetworkWeb networkWeb  = NetworkWeb.newInstance(StartActivity.this);
    		networkWeb.post(params, new AbHttpListener(){
    			
    			@Override
    			public void onSuccess(String content){
    			    final AdvertiseNetResult netListResult = AbJsonUtil.fromJson(content, AdvertiseNetResult.class);
    			 
    			    // An unparsable reply leaves the ad view unchanged.
    			    if(netListResult == null){
    			    	return;
    			    }
    			    final String msg = netListResult.getMsg();
    			    final List<Advertise> data = netListResult.getData();
    			    // Only the first advertisement in the list is used.
    			    if("成功".equals(msg) && data!=null && data.size()>0){
    			    	try {
							url = data.get(0).getAdverImg();
							// The bitmap is fetched on an AsyncTask so cache and network reads
							// stay off the main thread.
							UpdateTextTask mTask = new UpdateTextTask(mIvAd); 
							mTask.execute(URLConvert.urlFormat(url));
							Log.i("url",url);
						} catch (Exception e) {
							e.printStackTrace();
						}
    			    }
    			}
    			@Override
    			public void onFailure(String content){
    				
    			}
    		});
    }
    //初始化数据
 	private void initServerInfo(){
	    // Reset before each request, so a failed parse never leaves an earlier reply's data
	    // behind.
	    androidInfo = new Android();
		final String key =NetworkWeb.KEY;
		final String user_name =NetworkWeb.USERNAME;
		final String actionName="getAndroid.htm";

		String sign = actionName +user_name+key;
		sign = MD5.doit(sign.toLowerCase());//转小写再MD5
		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", user_name);
		params.put("sign", sign);
		// Needs mContext, which getCurrentCity and refreshAreaList set just before calling.
		final	NetworkWeb networkWeb = NetworkWeb.newInstance(mContext);
		networkWeb.post(params, new AbHttpListener() {
			@Override
			public void onSuccess(String content) {
				AndroidResult netListResult = AbJsonUtil.fromJson(content, AndroidResult.class);
				// A null result, null data or non-numeric versionCode throws here and is handled
				// like a network failure, skipping the update check.
				try {
					androidInfo = netListResult.getData();
					lastVersionCode = Integer.parseInt(androidInfo.getVersionCode());
				} catch (Exception e) {
					//应答有误时同请求失败
					onFailure(content);
					return;
				}
				// isupdate is read only after a successful parse, and checkUpdate compares
				// versions after a one-second delay.
				isupdate = androidInfo.getIsupdate();
				checkUpdate();
				Log.i("url",String.valueOf(netListResult.getData().getIsupdate()));
				appData = (AppData)getApplication();
			}
			
			@Override
			public void onFailure(String content) {
				//无法检测升级时直接进入
				getNetAd(mCityInfo.getAreaNo());
			}
			
		});
 	}
    //检测升级
    public void checkUpdate() {
    	// Delegates to isUpdate and ignores its return value.
    	isUpdate();
    }
    /**
	 * 显示软件更新对话框
	 * 更新并退出
	 */
	private void showNoticeDialog(){
        // Forced-update dialog: the only choices are update or quit, and setCancelable(false)
        // stops the back key from dismissing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件更新");
        View v = LayoutInflater.from(this).inflate(R.layout.alert, null);
        builder.setView(v);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener(){
            @Override  
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
                //显示下载对话框
               	showDownloadDialog();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			         @Override
			         public void onClick(DialogInterface dialog, int which) {
			        	 // Quitting kills the package's tasks, finishes this screen, sends the
			        	 // user to the home screen, and then ends the process.
			        	 ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
			                        Context.ACTIVITY_SERVICE);
			                activityManager.restartPackage(getPackageName());
			                StartActivity.this.finish();
			                Intent startMain = new Intent(Intent.ACTION_MAIN);  
			                startMain.addCategory(Intent.CATEGORY_HOME);  
			                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			                startActivity(startMain);  
			        	System.exit(0);
			         }
			        });
        Dialog noticeDialog = builder.create();
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }
	/**
	 * Optional-update dialog with three choices: continue to the ad, update, or quit.
	 */
	private void showNoticeDialog_selectupdate() {//isUpdate值为0时候弹出的提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件更新");
        View v = LayoutInflater.from(this).inflate(R.layout.alert, null);
        builder.setView(v);
        builder.setPositiveButton("暂不更新", new DialogInterface.OnClickListener(){
            @Override  
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining the update continues the normal startup path to the ad and
                // FilmActivity.
                getNetAd(mCityInfo.getAreaNo());
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			         @Override
			         public void onClick(DialogInterface dialog, int which) {
			        	 ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
			                        Context.ACTIVITY_SERVICE);
			                activityManager.restartPackage(getPackageName());
			                StartActivity.this.finish();
			                Intent startMain = new Intent(Intent.ACTION_MAIN);  
			                startMain.addCategory(Intent.CATEGORY_HOME);  
			                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			                startActivity(startMain);  
			        	System.exit(0);
			         }
			        });
        
        // AlertDialog buttons close the dialog on click, so choosing update replaces this dialog
        // with the progress dialog.
        builder.setNeutralButton("更新", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			showDownloadDialog();
			}
			});
        Dialog noticeDialog = builder.create();
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    /**
     * Builds the progress dialog and assigns mProgressBar before the download thread starts,
     * because mHandler writes to that bar.
     */
    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        // 给下载对话框增加进度条
        View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        mProgressBar =(ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        //取消更新
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //设置取消状态
                cancelUpdate = true;
            }
       });
        // Kept in a field so DownloadApkThread can dismiss it when the download ends.
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 下载文件
        downloadApk();
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        // 启动新线程下载软件
        new DownloadApkThread().start();
    }
    /**
     * 下载文件线程
     * 
     */
    private class DownloadApkThread extends Thread {
        /**
         * Streams the APK from androidInfo's URL into the download folder on external storage;
         * nothing is downloaded when storage is not mounted.
         */
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // Published to the field so getApkFile and installApk resolve the same folder.
                    mSavePath = sdpath + "download";
                    URL url = new URL(androidInfo.getUrl());
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    // mkdir creates only the last directory level, under the external storage
                    // root.
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // The target file name comes from androidInfo.getName through getApkFile.
                    File apkFile = getApkFile();
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // Reads up to 1024 bytes per pass; progress is count over content length,
                        // e.g. 512000 of 1024000 bytes gives 50.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // A read of zero or less marks the end of the stream: the finish message
                        // triggers installation and the loop exits.
                        if (numread <= 0) {
                            // 下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    }
    
    /**
     * 异步任务，更新图片 ImageView
     *
     */
    public class UpdateTextTask extends AsyncTask<String, Integer, Bitmap> {
    	/**
    	 * Target view supplied by the constructor; it is written only in onPostExecute, on the
    	 * main thread.
    	 */
    	private ImageView img;

    	public UpdateTextTask(ImageView img) {
    		this.img = img;
    	}

    	@Override
    	public void onPreExecute() {
    	}
    	
    	@Override
    	public Bitmap doInBackground(String... params) {
    		// Runs in the background and looks in memory cache, file cache and network, in that
    		// order.
    		return getBitmap(params[0]);
    	}

    	@Override
    	public void onPostExecute(Bitmap bm) {
    		// A null bitmap leaves the view as it was; otherwise the image is re-encoded as JPEG
    		// at quality 100 so it can be decoded again with a sample size.
    		if (bm != null) {
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    			InputStream is = new ByteArrayInputStream(baos.toByteArray());
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inJustDecodeBounds = true;
    			// Bounds-only decode fills options with the image size without allocating pixels.
    			BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(), options);
    			OptionUtil optionUtil = new OptionUtil();
    			// Uses the screen's pixel count from onCreate as the limit, so larger images are
    			// decoded at a reduced sample size.
    			options.inSampleSize = OptionUtil.computeSampleSize(options, -1,appData.getResolution());
    			options.inJustDecodeBounds = false;
    			Bitmap mBitmap2 = BitmapFactory.decodeStream(is, null, options);
    			img.setImageBitmap(mBitmap2);
    		}
    	}

    	@Override
    	public void onProgressUpdate(Integer... values) {
    	}
    }
    /**
     * Created during construction on the main thread, so messages sent by the download thread are
     * handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD:
                // 设置进度条
            	System.out.println(progress);
                // Copies the percentage computed by the download thread into the bar built in
                // showDownloadDialog.
                mProgressBar.setProgress(progress);
                break;
            case DOWNLOAD_FINISH:
                // 安装文件
            	installApk();
                break;
            default:
                break;
            }
        };
    };
    
 	/**
	 * 延时一秒对比版本，需要更新时弹出更新对话框，否则进入广告页；始终返回 false
	 */
    public boolean isUpdate() {
    	//版本对比
    	new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				// Example: installed 5 and server 7 with isupdate "1" shows the forced dialog, and
				// "0" shows the optional one; installed 7 and server 7 goes to the ad.
				final int versionCode = getVersionCode(mContext);
		    	// A server code of 0 skips the comparison, shows a short "当前版本是最新版本" toast and
		    	// continues to the ad.
		    	if(lastVersionCode!=0){
		    		Log.i("url",lastVersionCode+" code");
		    		if(versionCode<lastVersionCode){
		    			if(isupdate!=null&&!isupdate.equals("")){
	    					if(isupdate.equals("0")){
	    						showNoticeDialog_selectupdate();
	    					}else{
		    					showNoticeDialog();
	    					}
		    			}
		                // With null or empty isupdate nothing is shown here and getNetAd is not
		                // called, so startup stops on this screen.
		                return;
		    		}else{
		    			getNetAd(mCityInfo.getAreaNo());
		    		}
		    	}else{
		    		Toast.makeText(mContext, "当前版本是最新版本", Toast.LENGTH_SHORT).show();
		    		getNetAd(mCityInfo.getAreaNo());
		    	}
			}
    	},1000);
		return false;
    }
    
	/**
	 * 获取versionCode
	 */
	private int getVersionCode(Context context) {
		// Looks up the package by the literal name "cn.jalrovel" and returns 0 if it is not found,
		// which makes any positive server code count as newer.
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("cn.jalrovel", 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
    @Override
    protected void onResume() {
        // The JPush calls are paired with onPause so the push SDK follows this activity's
        // lifecycle.
        JPushInterface.onResume(this);              
        super.onResume();
        
    };

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
        
    };
    
    private File getApkFile() {
    	// Keeps only the last path segment of the server-supplied name, e.g. "apk/film.apk"
    	// becomes "film.apk" inside mSavePath.
    	return new File(mSavePath, new File(androidInfo.getName()).getName());
    }
    
    private void installApk() {
    	File apkfile = getApkFile();
    	// A missing file returns quietly, with no message to the user.
    	if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type hands the APK to the system installer,
		// started through mContext.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	
	
	/**
	 * Checks the memory cache first, then the file cache (copying a hit into memory), then the
	 * network, whose result is saved to both caches; returns null if all three fail.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap result = null;
		// 从内存缓存中获取图片
		ImageMemoryCache cacheMemory = new ImageMemoryCache(
				mContext);
		result = cacheMemory.getBitmapFromCache(url);
		if (result == null) {
			// 文件缓存中获取
			ImageFileCache fileCache = new ImageFileCache();
			result = fileCache.getImage(url);
			if (result == null) {
				// 从网络获取
				result = ImageGetFromHttp.downloadBitmap(url);
				if (result != null) {
					fileCache.saveBitmap(result, url);
					cacheMemory.addBitmapToCache(url, result);
				}
			} else {
				// 添加到内存缓存
				cacheMemory.addBitmapToCache(url, result);
			}
		}
		return result;
	}
}
