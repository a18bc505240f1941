package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's map view: no map is rendered. It draws a plain placeholder, a solid
 * background and, while the location layer is on and has data, a blue dot in the middle.
 */
public class MapView extends View {
	private final BaiduMap baiduMap = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return baiduMap;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE0));
		if (baiduMap.isMyLocationEnabled() && baiduMap.getLocationData() != null) {
			paint.setColor(Color.rgb(0x20, 0x60, 0xE0));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
					10 * getResources().getDisplayMetrics().density, paint);
		}
	}
}
