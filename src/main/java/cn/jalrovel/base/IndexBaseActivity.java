/*
 * Base class for the four main tab screens (film, cinema, action, my), built on BaseActivity.
 * After the base onCreate, it wires the footer radio buttons so each other tab starts its activity
 * and finishes this one, and it adds an exit overlay to parentLayOut. The back key shows that
 * overlay instead of leaving, and the overlay's buttons either quit the app or hide it again.
 * indexNumber must already hold the subclass's tab when footbarInit runs, for example from a field
 * initializer or an earlier hook.
 */
package cn.jalrovel.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.jalrovel.R;
import cn.jalrovel.activity.action.ActionActivity;
import cn.jalrovel.activity.cinema.CinemaActivity;
import cn.jalrovel.activity.film.FilmActivity;
import cn.jalrovel.activity.my.MyActivity;

/** 
 * 主页面基类 
 *  
 */
public abstract class IndexBaseActivity extends BaseActivity {
	//导航条当前页数 0：电影页，1：影院页，2：活动页，3：我的页
	public int indexNumber;
	private RadioButton main_footbar_film;
	private RadioButton main_footbar_cinema;
	private RadioButton main_footbar_action;
	private RadioButton main_footbar_my;
	
	private LinearLayout exitLayout;
	
	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		//导航条初始化
		footbarInit(indexNumber);//导航条初始化
		exitSystemInit();//退出系统方法初始化
	}
	/**
	 * Slides left when moving to a higher tab number and right otherwise; going from tab 1 to tab
	 * 3 uses push_left. overridePendingTransition is called right after startActivity and finish
	 * so that it applies to this switch.
	 */
	private void intentWithAnimation(Class<?> cls, int number) {
		Intent intent = new Intent(this,cls);   
        startActivity(intent);//启动另一个Activity 
        finish();
        if(number > indexNumber){
        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else{
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
	/** 
     * 导航条初始化方法
     */
	public void footbarInit(int defaultNumber){
		main_footbar_film = (RadioButton)findViewById(R.id.main_footbar_film);//获取电影标签
		// The current tab gets no listener, so tapping it does nothing.
		if(defaultNumber != 0){ //当前显示页面不需要绑定事件
			main_footbar_film.setOnClickListener(new View.OnClickListener(){
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					IndexBaseActivity.this.intentWithAnimation(FilmActivity.class,0);
				}

			});
		}
		
		main_footbar_cinema = (RadioButton)findViewById(R.id.main_footbar_cinema);//获取影院标签
		if(defaultNumber != 1){ //当前显示页面不需要绑定事件
			main_footbar_cinema.setOnClickListener(new View.OnClickListener(){
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					IndexBaseActivity.this.intentWithAnimation(CinemaActivity.class, 1);
				}

			});
		}
		
		main_footbar_action = (RadioButton)findViewById(R.id.main_footbar_action);//获取活动标签
		if(defaultNumber != 2){ //当前显示页面不需要绑定事件
			main_footbar_action.setOnClickListener(new View.OnClickListener(){
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					IndexBaseActivity.this.intentWithAnimation(ActionActivity.class, 2);
				}
			});
		}
		
		main_footbar_my = (RadioButton)findViewById(R.id.main_footbar_my);//获取我的标签
		if(defaultNumber != 3){ //当前显示页面不需要绑定事件
			main_footbar_my.setOnClickListener(new View.OnClickListener(){
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					IndexBaseActivity.this.intentWithAnimation(MyActivity.class, 3);
				}

			});
		}
		
		// A number outside 0 to 3 leaves every footer button unchecked.
		switch (defaultNumber) {
		case 0:
			main_footbar_film.setChecked(true); 
			break;
		case 1:
			main_footbar_cinema.setChecked(true); 
			break;
		case 2:
			main_footbar_action.setChecked(true); 
			break;
		case 3:
			main_footbar_my.setChecked(true); 
			break;
		default:
			break;
		}
	}
	/** 
     * 退出系统方法初始化
     */
	public void exitSystemInit() {
	    
		//退出系统层初始化
		View exitView = LayoutInflater.from(this).inflate(R.layout.exit_system, null);
		exitLayout = (LinearLayout)exitView.findViewById(R.id.exit_view);
		android.widget.LinearLayout.LayoutParams linearLp=
	        new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, 
	        		android.widget.LinearLayout.LayoutParams.FILL_PARENT); 
		exitLayout.setLayoutParams(linearLp);
		// The overlay fills its parent, and this listener consumes every touch, so views beneath
		// it cannot be tapped while it is shown.
		exitLayout.setOnTouchListener(new View.OnTouchListener(){
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		       return true;  
		    }  
		    
		});
		//退出系统按钮事件
		Button btnExitView = (Button)exitView.findViewById(R.id.btnExit);
		btnExitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quitting asks ActivityManager to restart the package, finishes this activity,
				// brings up the home screen in a new task, and then ends the process with
				// System.exit(0).
				ActivityManager activityManager = (ActivityManager)IndexBaseActivity.this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
				activityManager.restartPackage(IndexBaseActivity.this.getPackageName());
				finish();
				android.content.Intent startMain = new android.content.Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				IndexBaseActivity.this.startActivity(startMain);
				System.exit(0);
			}
		});
		//返回按钮事件
		Button btnResetView = (Button)exitView.findViewById(R.id.btnReset);
		btnResetView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// GONE hides the overlay without removing it, so a later back press can show it
				// again.
				exitLayout.setVisibility(View.GONE);
			}
			
		});
		
		// Relies on BaseActivity.initLoadingDialog having found parentLayOut; if that lookup
		// returned null, this call throws NullPointerException.
		this.parentLayOut.addView(exitView);
	}
	
    /** 
     * 控制返回键的事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean returnBoolean = false;
    	// Returning true consumes the back key, so the activity is not finished. All other keys
    	// keep their default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		exitLayout.setVisibility(View.VISIBLE);
    		returnBoolean = true;
    	}else{
    		returnBoolean = super.onKeyDown(keyCode, event);
    	}
		return returnBoolean; 
		
	}
}
