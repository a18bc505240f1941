/*
 * Holds public static state shared across screens: login status and user JSON, city and film
 * lists, the chosen cinema and film, menu font colors, a poster bitmap map with a three-thread
 * pool, and device and screen data. Any class can read or replace these fields, and their values
 * last until the process ends. getWelcomePage is built once at class load through URLConvert, so
 * the server address must already be set when CPO is first used.
 */
package cn.jalrovel.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.jalrovel.common.URLConvert;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全局数据：各页面之间共用的登录用户、城市、影片、影院、选择状态和缓存
 */
public class CPO {
	// 打开的页面，退出时一起关闭
	public static List<Activity> activityList = new ArrayList<Activity>();

	// 登录状态和当前用户 {id, userid, mobileno, address, email, gender, city, birthday}
	public static boolean loginFlag = false;
	public static JSONObject person;
	// 账户余额
	public static String amount;
	// 登录后要打开的页面(类全名)
	public static String toClassName;
	// 短信验证码编号
	public static String verifyid = "";
	public static String versionCode;

	// 当前城市
	public static String cityName = "南京";
	public static String cityCode = "nj";
	// 城市名称，与jsonCitys {cityno, cityname} 顺序相同
	public static String[] citys;
	public static JSONArray jsonCitys;
	// 热映影片
	public static JSONArray jsonHotFilms;
	public static String[] filmOffs;

	// 已选影院、已选影片、热映/全部影片、选择的日期
	public static boolean selCinemaFlag = false;
	public static boolean selFilmFlag = false;
	public static boolean isHotFilmList = true;
	/**
	 * Set once when CPO is loaded; nothing here refreshes it to the current day.
	 */
	public static Date selDate = new Date();
	// 选择影院页面还是选择影片页面进入的排期 "0"影院 "1"影片
	public static String toArrflag;
	// 已选影院 {cinemno, cinemname, postion}，已选影片 {filmno, filmname, direct, player}
	public static Map<String, Object> cinemaMap = new HashMap<String, Object>();
	public static Map<String, Object> filmMap = new HashMap<String, Object>();

	// 顶部菜单字体颜色，白色为选中
	public static int[] accountFontColors = { Color.WHITE, 0xffb2b1b1, 0xffb2b1b1, 0xffb2b1b1 };
	public static int[] filmFontColors = { Color.WHITE, 0xffb2b1b1 };
	public static int[] cinemaFontColors = { Color.WHITE, 0xffb2b1b1 };
	public static int[] dateFontColors = { Color.WHITE, 0xffb2b1b1, 0xffb2b1b1 };
	public static int[] filmAllFontColors = { Color.WHITE, 0xffb2b1b1 };

	// 海报缓存和下载线程池
	public static Map<String, Bitmap> filmBitMap = new HashMap<String, Bitmap>();
	/**
	 * At most three tasks run at once; further ones wait in the queue for a free thread.
	 */
	public static ExecutorService ThreadPool = Executors.newFixedThreadPool(3);
	// 缺省图片
	public static Bitmap tmpFilm;
	public static Bitmap tmpCinema;
	public static boolean isMountedSDcard;
	// 文件存储路径
	public static String cmtsDir;

	// 手机信息：屏幕、IMSI、本机号码和城市 {mobileno, cityname}
	public static int screenWid;
	public static int screenHei;
	public static String imis;
	public static JSONObject IMSIINFO;

	// 欢迎页背景图
	public static String getWelcomePage = URLConvert.urlFormat("files/welcome.png");
	// 每页条数
	public static int orderPageSize = 10;
	// 座位大小(像素)、最多可选座位数
	public static int seatWidHei = 40;
	public static int maxSelectedSeats = 4;
	// 分享内容后缀
	public static String weiboStr = "（来自手机购票客户端）";
}
