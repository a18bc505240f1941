/*
 * Gives today's date in the device's default time zone as yyyy-MM-dd text.
 */
package cn.jalrovel.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统日期
 */
public class SystemDate {

	/**
	 * 今天的日期 yyyy-MM-dd
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
