/*
 * Formats a number with exactly two decimals; Locale.US fixes the separator as a dot.
 */
package cn.jalrovel.common;

import java.util.Locale;

/**
 * 金额、距离等数字的显示格式
 */
public class StringInfoCenter {

	/**
	 * 保留两位小数
	 */
	public static String formatDouble(double value) {
		return String.format(Locale.US, "%.2f", value);
	}
}
