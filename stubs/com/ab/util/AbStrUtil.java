package com.ab.util;

/**
 * Small working replacement of AndBase's AbStrUtil: only isEmpty, which its callers use.
 */
public class AbStrUtil {

	/** null, "" and text of blanks only count as empty. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
