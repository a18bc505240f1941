package com.autonavi.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AutoNavi map SDK's map view: no map is rendered. It keeps its controller, overlays and
 * zoom-control switch, and draws a plain placeholder, a solid background and a red dot in the middle once
 * a centre is set.
 */
public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean builtInZoomControls;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		this.builtInZoomControls = on;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE0));
		if (controller.getCenter() != null) {
			paint.setColor(Color.rgb(0xE0, 0x30, 0x30));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
					10 * getResources().getDisplayMetrics().density, paint);
		}
	}
}
