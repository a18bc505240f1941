/*
 * A map overlay that draws every added OverlayItem with the marker drawable given to the
 * constructor.
 */
package cn.jalrovel.app.base;

import android.graphics.drawable.Drawable;

import com.autonavi.mapapi.ItemizedOverlay;
import com.autonavi.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图标注图层：用同一个标注图片显示加入的各点
 */
public class GeoItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	public GeoItemizedOverlay(Drawable marker) {
		super(marker);
	}

	public void addOverlay(OverlayItem item) {
		overlayItems.add(item);
		// populate must follow each add so the overlay rereads its items through size and
		// createItem.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}
}
