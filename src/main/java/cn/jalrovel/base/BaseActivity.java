/*
 * Base class for the app's activities. onCreate runs a fixed order of hooks that subclasses fill
 * in: bindWidget, screen size, bindAdapter, bindWidgetEevent, loading setup, then process. It also
 * provides a custom-layout toast and a single modal progress dialog guarded by mbLoading. When the
 * activity saves its state, a two-hour timer starts that calls appData.exit unless onResume or
 * onDestroy cancels it first.
 */
package cn.jalrovel.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.common.AppData;

import com.ab.activity.AbActivity;
import com.ab.util.AbStrUtil;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * Activity基类 
 *  
 */
public abstract class BaseActivity extends AbActivity {
	/**
	 * True while a progress dialog is up. It stops showLoadingDialog from opening a second dialog
	 * and is reset by closeDialog.
	 */
	private boolean mbLoading = false;
	private ProgressDialog mProgressDialog;
	public int screenWidth;
	public int screenHeight;
	public Animation loadingAnimationIn;
	public Animation loadingAnimationOut;
	public ViewGroup parentLayOut;
	
	public AppData appData;
	private Timer timer;
	
	/**
	 * Any message delivered to this handler closes the loading dialog on the thread that created
	 * it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeDialog();
		}
	};
	
	//关闭LoadingDialog
	private void closeDialog() {
    	Log.i("yxt.dialog", "handleMessage111");
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			Log.i("yxt.dialog", "handleMessage2222");
            mProgressDialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so the next showLoadingDialog always
		// creates a fresh dialog.
		mProgressDialog = null;
		mbLoading = false;
    	Log.i("yxt.dialog", "handleMessage333333");
	}
	
	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		// The hooks run in this order. initLoadingDialog looks up parentLayOut, so the content
		// view must already exist when it runs.
		bindWidget(); //绑定组件信息
		getSystemSize();//获得系统尺寸信息
		bindAdapter();//绑定适配器信息
		bindWidgetEevent();//绑定组件事件信息
		initLoadingDialog();//初始化loadingDialog
		
		process();//业务操作
		
		// appData is assigned only after process() returns, so process and every earlier hook see
		// it as null.
		appData = (AppData)getApplication();//全局公共数据
	}
	
	/** 
     * 绑定组件数据（绑定控件前绘制）
     */
	public abstract void bindWidget();
	
	/** 
     * 业务处理
     */
	public void process() {}
	
	/** 
     * 绑定组件事件
     */
	public void bindWidgetEevent() {}
	
	/** 
     * 绑定组件适配器
     */
	public void bindAdapter() {}
	
	//显示Toast方法
	public void showToast(String text, int duration){
		// Text that AbStrUtil.isEmpty treats as empty shows no toast at all.
		if(!AbStrUtil.isEmpty(text)){
			View layout = LayoutInflater.from(this).inflate(R.layout.custom_toast, null);   
			TextView toastTextView = (TextView)layout.findViewById(R.id.toast_message);
			toastTextView.setText(text);      
			Toast toast = new Toast(this);  
			toast.setView(layout);        
			toast.setDuration(duration);  
			toast.show();  
		}
	}
	/** 
	 * 保存状态时启动定时器，到时后退出应用；界面回到前台或销毁时取消
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Log.i("url", "baseactivity");
	    // After 120 × 60 × 1000 = 7,200,000 ms, appData.exit runs on the timer's thread, unless
	    // onResume or onDestroy has cancelled the timer first.
	    timer = new Timer(); 
	    timer.schedule(new TimerTask(){ 
            @Override 
            public void run() { 
            	appData.exit();
            } 
            
       }, 120 * 60 * 1000);  //120分钟后执行
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the foreground stops the pending exit.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}
	
	//显示Toast方法  默认500毫秒
	public void showToast(String text){
		showToast(text, 500);
	}
	//显示等待框
	public void showLoadingDialog() {
		if (!mbLoading) {
			mbLoading = true;
			mProgressDialog = ProgressDialog.show(this, "", "处理中，请稍候...", true);
		}
	}
	//取消显示框
	public void dismissLoadingDialog() {
    	Log.i("yxt.dialog", "sendEmptyMessage111");
		closeDialog();
    	Log.i("yxt.dialog", "sendEmptyMessage222");
	}
	/** 
     * 为了适应多屏开发，而获得系统的尺寸信息
     */
	public void getSystemSize(){
		// Pixel size of the default display at the time onCreate runs.
		DisplayMetrics dm = new DisplayMetrics();    
	    getWindowManager().getDefaultDisplay().getMetrics(dm);    
	    screenWidth = dm.widthPixels;    
	    screenHeight = dm.heightPixels;    
	}
	/** 
     * 初始化LoadingDialog
     */
	public void initLoadingDialog(){
		loadingAnimationIn = AnimationUtils.loadAnimation(
				this, R.anim.loading_animation_in);
		loadingAnimationOut = AnimationUtils.loadAnimation(
				this, R.anim.loading_animation_out);
		
		// parentLayOut stays null if the current layout has no view with this id.
		// IndexBaseActivity adds its exit overlay to this view.
		parentLayOut = (ViewGroup)findViewById(R.id.parentLayOut);
	}
	public int getScreenWidth(){
		return this.screenWidth;
	}
	public int getScreenHeight(){
		return this.screenHeight;
	}
}
