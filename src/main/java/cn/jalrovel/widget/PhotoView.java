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
	private final float barWidth;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		barWidth = 20 * density;
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(11 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		barPaint.setColor(0x99000000);
		attacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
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
		float[] edges = { 0, 0, 0, drawable.getIntrinsicHeight() };
		getImageMatrix().mapPoints(edges);
		canvas.drawRect(0, edges[1], barWidth, edges[3], barPaint);
		for (int i = 0; i < rowNames.length; i++) {
			if (rowNames[i] == null) {
				continue;
			}
			float[] point = { 0, (i + 0.5f) * rowHeight };
			getImageMatrix().mapPoints(point);
			canvas.drawText(rowNames[i], barWidth / 2, point[1] + textPaint.getTextSize() / 3, textPaint);
		}
	}
}
