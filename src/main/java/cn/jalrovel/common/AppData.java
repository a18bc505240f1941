/*
 * Holds the app-wide state that screens pass to each other: the signed-in user, the chosen city,
 * film, cinema, showing, event, VIP purchase and order number, plus the push and screen settings.
 * onCreate puts the instance in a static field and gives URLConvert the server address from
 * resources. Both AppData.getInstance and URLConvert.urlFormat are therefore usable only after the
 * application object is created. Each screen passed to addActivity is kept in a list so that exit
 * can finish them all before ending the process.
 */
package cn.jalrovel.common;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import cn.jalrovel.R;
import cn.jalrovel.bean.ActivityFilmInfo;
import cn.jalrovel.bean.CinemaInfo;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.bean.IhciInfo;
import cn.jalrovel.bean.OpenVip;
import cn.jalrovel.bean.UserEvent;
import cn.jalrovel.bean.UserInfo;

/**
 * 应用全局数据：各页面之间传递的当前用户、城市、影片、影院、场次等
 */
public class AppData extends Application {

	//应用实例，供没有Context的工具类（城市缓存、图片文件缓存）使用
	private static AppData instance;
	/**
	 * Screens registered by addActivity; exit finishes them in the order they were added, then
	 * empties the list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	//当前登录用户，null表示未登录
	private UserInfo userInfo;
	private CityInfo cityInfo;
	private FilmInfo filmInfo;
	private CinemaInfo cinemaInfo;
	//当前选择的活动
	private ActivityFilmInfo activityFilmInfo;
	private IhciInfo ihciInfo;
	private UserEvent userEvent;
	private OpenVip openVip;
	//下单返回的订单号
	private String sid;
	//是否接收推送消息
	private boolean messageFlag = true;
	//屏幕分辨率（宽×高）
	private int resolution;
	private int height;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// This must run before any URLConvert.urlFormat call. Until then serverAddress is null,
		// and a relative path would be prefixed with the text "null".
		URLConvert.setServerAddress(getString(R.string.server_address));
	}

	public static AppData getInstance() {
		return instance;
	}

	/**
	 * 记录打开的页面，退出时一起关闭
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有页面并退出应用
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		// Ends the whole process once the screens are finished, so static state held in other
		// classes, such as CPO, is lost too.
		System.exit(0);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public CityInfo getCityInfo() {
		return cityInfo;
	}

	public void setCityInfo(CityInfo cityInfo) {
		this.cityInfo = cityInfo;
	}

	public FilmInfo getFilmInfo() {
		return filmInfo;
	}

	public void setFilmInfo(FilmInfo filmInfo) {
		this.filmInfo = filmInfo;
	}

	public CinemaInfo getCinemaInfo() {
		return cinemaInfo;
	}

	public void setCinemaInfo(CinemaInfo cinemaInfo) {
		this.cinemaInfo = cinemaInfo;
	}

	public ActivityFilmInfo getActivityFilmInfo() {
		return activityFilmInfo;
	}

	public void setActivityFilmInfo(ActivityFilmInfo activityFilmInfo) {
		this.activityFilmInfo = activityFilmInfo;
	}

	public IhciInfo getIhciInfo() {
		return ihciInfo;
	}

	public void setIhciInfo(IhciInfo ihciInfo) {
		this.ihciInfo = ihciInfo;
	}

	public UserEvent getUserEvent() {
		return userEvent;
	}

	public void setUserEvent(UserEvent userEvent) {
		this.userEvent = userEvent;
	}

	public OpenVip getOpenVip() {
		return openVip;
	}

	public void setOpenVip(OpenVip openVip) {
		this.openVip = openVip;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public boolean getMessageFlag() {
		return messageFlag;
	}

	public void setMessageFlag(boolean messageFlag) {
		this.messageFlag = messageFlag;
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
