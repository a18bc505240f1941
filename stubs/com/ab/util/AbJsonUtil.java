/*
 * Stand-in for AndBase's com.ab.util.AbJsonUtil (the library is not served by any registry):
 * a small working replacement written for this project that hands the work on to Gson.
 */
package com.ab.util;

import com.google.gson.Gson;

/**
 * JSON解析
 */
public class AbJsonUtil {

	/**
	 * 将JSON文本解析为对象，JSON有误时返回null
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
