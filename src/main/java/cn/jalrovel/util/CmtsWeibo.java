package cn.jalrovel.util;

import android.content.Context;

/**
 * Abstract base whose login, login check and post methods each return false unless a subclass
 * overrides them.
 */
public abstract class CmtsWeibo {
	public CmtsWeibo(Context content) {

	}
	public CmtsWeibo() {
		
	}
	public Boolean Login(String UserId,String Password) {
		return false;
	}
	
	public Boolean LoginCheck() {
		return false;
		
	}
	
	public Boolean PostWeibo(String message) {
		return false;
	}
}
