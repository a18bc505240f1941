/*
 * Reads the page at the URL built from "ip2city.asp" line by line, takes the sixth line, and
 * returns the text between its first '[' and first ']'.
 */
package cn.jalrovel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import cn.jalrovel.common.URLConvert;

/**
 * 通过访问相关网站，获取当前手机的公网IP
 *
 */
public class IPNetUtils {
	private static final String IP_URL = URLConvert.urlFormat("ip2city.asp");
	private static final String CHARTSET = "UTF-8";

	/**
	 * 获取公网IP的方法
	 * 
	 * @return
	 */
	public static String getIPInfo() {
		ArrayList<String> list = new ArrayList<String>();
		String temp = "";
		try {
			URL urlInUse = new URL(IP_URL);
			InputStream in = urlInUse.openConnection().getInputStream();
			BufferedReader bf = new BufferedReader(new InputStreamReader(in,
					CHARTSET));
			String line = "";
			while ((line = bf.readLine()) != null) {
				list.add(line.trim());
			}
			// Index 5 is the sixth line; a page with fewer lines leaves temp empty.
			if (list.size() > 5) {
				temp = list.get(5);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When reading fails or no line was taken, temp is empty and getIP returns an empty
		// string; otherwise text such as "x[abc]y" yields "abc".
		return getIP(temp);
	}

	/**
	 * 截取下多余字符
	 * 
	 * @param temp
	 * @return
	 */
	private static String getIP(String temp) {
		// 没有取到页面时返回空串
		return temp.indexOf(']') < 0 ? "" : temp.substring(temp.indexOf('[') + 1, temp.indexOf(']'));
	}
}
