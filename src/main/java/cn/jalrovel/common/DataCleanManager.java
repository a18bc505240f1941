/*
 * Deletes each database the app owns, by the names that Context.databaseList reports.
 */
package cn.jalrovel.common;

import android.content.Context;

/**
 * 清除本应用的缓存数据
 */
public class DataCleanManager {

	/**
	 * 删除本应用的所有数据库
	 */
	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}
}
