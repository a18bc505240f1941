/*
 * Stand-in for AndBase's com.ab.http.AbHttpListener (the library is not served by any registry):
 * a small working replacement written for this project, holding only what the app calls.
 */
package com.ab.http;

/**
 * 请求结果回调，在主线程中调用
 */
public abstract class AbHttpListener {

	/** 请求成功，content为返回的内容 */
	public abstract void onSuccess(String content);

	/** 请求失败，content为失败信息 */
	public abstract void onFailure(String content);
}
