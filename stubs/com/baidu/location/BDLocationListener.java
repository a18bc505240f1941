package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: LocationClient hands each fix to onReceiveLocation.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
