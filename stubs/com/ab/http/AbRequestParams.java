/*
 * Stand-in for AndBase's com.ab.http.AbRequestParams (the library is not served by any registry):
 * a small working replacement written for this project, holding only what the app calls.
 */
package com.ab.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：按放入顺序保存的名称/值对
 */
public class AbRequestParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null) {
			urlParams.put(key, value);
		}
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}
}
