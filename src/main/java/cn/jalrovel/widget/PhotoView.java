/*
 * Shows a zoomable seat image and paints a dark column of row labels over its left edge. A
 * PhotoViewAttacher handles zoom, pan and taps and sets the image matrix. onDraw reads that same
 * matrix, so the labels move and scale together with the image.
 */
package cn.jalrovel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片控件（座位图用），左侧画出每一排的排名
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;
	private String[] rowNames;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint();

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setColor(0xFFFFFFFF);
		// Multiplying by density turns 11 dp into pixels.
		textPaint.setTextSize(11 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		barPaint.setColor(0x99000000);
		attacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor can call setImageDrawable before attacher is assigned, hence
		// the null check. After that, each new drawable refits the base matrix.
		if (attacher != null) {
			attacher.update();
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
		attacher.setScaleLevels(minimumScale, mediumScale, maximumScale);
	}

	public void setScale(float scale, boolean animate) {
		attacher.setScale(scale, animate);
	}

	/**
	 * 各排的排名，第i个对应图片上从上往下第i排（各排等高）
	 */
	public void setRowName(String[] rowNames) {
		this.rowNames = rowNames;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable drawable = getDrawable();
		if (rowNames == null || rowNames.length == 0 || drawable == null) {
			return;
		}
		float rowHeight = (float) drawable.getIntrinsicHeight() / rowNames.length;
		// 排名画在图片最左留出的一列（一个座位宽）里，图片左移出控件时贴着控件左边
		float[] edges = { 0, 0, rowHeight, drawable.getIntrinsicHeight() };
		// Maps the image points (0, 0) and (rowHeight, height). edges then holds the screen x of
		// the image's left edge, the screen width of one row height, and the screen y of the
		// image's top and bottom. Example: height 400 with 10 rows gives rowHeight 40; at scale 2
		// with an x offset of -30, edges[0] is -30 and edges[2] is 50, so left is 0 and right is
		// 80.
		getImageMatrix().mapPoints(edges);
		float left = Math.max(0, edges[0]), right = left + edges[2] - edges[0];
		canvas.drawRect(left, edges[1], right, edges[3], barPaint);
		for (int i = 0; i < rowNames.length; i++) {
			if (rowNames[i] == null) {
				continue;
			}
			float[] point = { 0, (i + 0.5f) * rowHeight };
			getImageMatrix().mapPoints(point);
			// Only the mapped y of the row's middle is used. Adding a third of the text size
			// lowers the baseline so the text sits roughly centered in the row.
			canvas.drawText(rowNames[i], (left + right) / 2, point[1] + textPaint.getTextSize() / 3, textPaint);
		}
	}
}
