/*
 * Date helpers: yyyy-MM-dd formatting, Chinese month-day labels, shifting a date by days or
 * months, and a relative "time ago" label.
 */
package cn.jalrovel.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {

	public static String getDateStrByDate(Date date) {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
		return time.format(date);
	}

	/**
	 * 获取从今天起三天的日期 格式：月日 如 11月22日
	 * 
	 * @return 日期列表 如 11月22日
	 */
	public static List<String> getDateAsMonthDayByThreeDays() {
		List<String> list = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// The first pass keeps today and each later pass adds one day, giving today, tomorrow and
		// the day after; Calendar carries the change into the month and year.
		for (int i = 0; i < 3; i++) {
			if (i != 0) {
				c.add(Calendar.DATE, 1);
			}
			int day = c.get(Calendar.DATE);
			// Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
			int month = c.get(Calendar.MONTH) + 1;
			list.add(month + "月" + day + "日");
		}
		return list;
	}

	/**
	 * 获取日期date 格式：月日 如 11月22日
	 * 
	 * @param date
	 * @return date 如 11月22日
	 */
	public static String getDateStrAsMonthDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		int month = c.get(Calendar.MONTH) + 1;
		return month + "月" + day + "日";
	}

	/**
	 * 获取 date日期 加上 int天 后的date
	 * 
	 * @param date
	 * @return Date
	 */
	public static Date getDateByAddNum(Date date, int num) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// A negative num moves the date backwards.
		c.add(Calendar.DATE, num);
		return c.getTime();
	}

	/**
	 * 获取 date日期 加上 int月 后的date
	 * 
	 * @param date
	 * @return Date
	 */
	public static Date getDateByAddMonth(Date date, int num) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, num);
		return c.getTime();
	}

	/**
	 * Compares year, month, day, hour and minute in that order and reports the first unit whose
	 * difference is positive; the deprecated Date getters count years from 1900 and months from 0,
	 * matching Calendar after the offsets. For example, now at 10:05 and date at 09:50 on the same
	 * day gives an hour difference of 1, so the result is "1小时前"; when no unit is positive, the
	 * result is "刚刚".
	 */
	public static String getCreateAt(Date date) {
		String str = "";
		Calendar c = Calendar.getInstance();
		if ((c.get(Calendar.YEAR) - (date.getYear() + 1900)) > 0) {
			str = (c.get(Calendar.YEAR) - (date.getYear() + 1900)) + "年前";
		} else if ((c.get(Calendar.MONTH) - date.getMonth()) > 0) {
			str = (c.get(Calendar.MONTH) - date.getMonth()) + "月前";
		} else if ((c.get(Calendar.DAY_OF_MONTH) - date.getDate()) > 0) {
			str = (c.get(Calendar.DAY_OF_MONTH) - date.getDate()) + "天前";
		} else if ((c.get(Calendar.HOUR_OF_DAY) - date.getHours()) > 0) {
			str = (c.get(Calendar.HOUR_OF_DAY) - date.getHours()) + "小时前";
		} else if ((c.get(Calendar.MINUTE) - date.getMinutes()) > 0) {
			str = (c.get(Calendar.MINUTE) - date.getMinutes()) + "分钟前";
		} else {
			str = "刚刚";
		}
		return str;
	}
}
