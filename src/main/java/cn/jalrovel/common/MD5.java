/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, or null if hashing
 * throws.
 */
package cn.jalrovel.common;

import java.security.MessageDigest;

/**
 * MD5加密，返回小写十六进制串
 */
public class MD5 {

	public static String doit(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff makes a negative byte print as two hex digits, e.g. -1 becomes
				// ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
