package com.autonavi.mapapi;

import android.app.Activity;

/**
 * Stand-in for the AutoNavi map SDK's MapActivity: a plain platform Activity that hosts a stand-in MapView.
 */
public class MapActivity extends Activity {
}
