/*
 * Keeps the image's display matrix in two parts. A base matrix fits the drawable, centered, into
 * the view, and a supplementary matrix holds the user's zoom and pan. Touches go to a gesture
 * detector and a scale detector; both change only the supplementary matrix and then call
 * applyMatrix. applyMatrix clamps the position and hands base-then-supplementary to the ImageView.
 * Scales are relative to the fitted size, so 1.0 means the whole image fits.
 */
package cn.jalrovel.widget;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片缩放与点击：图片先按比例居中放入控件（缩放1.0），再可双击、双指缩放和拖动；
 * 单击时把点击处换算成图片（Drawable）上的坐标交给OnPhotoTapListener
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private float minScale = 1.0f, midScale = 1.75f, maxScale = 3.0f;
	private OnPhotoTapListener onPhotoTapListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// With the MATRIX scale type, the ImageView draws with the matrix set here instead of
		// scaling the image itself.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// onSingleTapConfirmed fires only after the double-tap window has passed, so a
				// double tap never also reports a single tap. The inverse of the draw matrix turns
				// the touch's view coordinates back into drawable pixels.
				if (onPhotoTapListener != null && PhotoViewAttacher.this.imageView.getDrawable() != null) {
					Matrix inverse = new Matrix();
					getDrawMatrix().invert(inverse);
					float[] point = { e.getX(), e.getY() };
					inverse.mapPoints(point);
					onPhotoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, point[0], point[1]);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击在 最小→中间→最大→最小 之间切换
				float scale = getScale();
				// Example with the defaults 1, 1.75 and 3: scale 1 goes to 1.75, 1.75 goes to 3,
				// and 3 returns to 1. The factor target / scale is applied about the tap point.
				float target = scale < midScale ? midScale : (scale < maxScale ? maxScale : minScale);
				scaleBy(target / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are the previous position minus the current one, so they are
				// negated to move the image with the finger. applyMatrix then pulls the image back
				// if an edge would leave a gap.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
		scaleGestureDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// The new scale is clamped to [minScale, maxScale]. Example: at 2.8 with a
						// factor of 1.2, the product 3.36 becomes 3, so the factor actually
						// applied is 3 / 2.8.
						float target = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
						scaleBy(target / scale, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.onPhotoTapListener = listener;
	}

	public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
		// The current zoom is left as it is; the new levels apply from the next gesture.
		this.minScale = minimumScale;
		this.midScale = mediumScale;
		this.maxScale = maximumScale;
	}

	/**
	 * 以控件中心为中心缩放到scale（1.0为整图放入控件），不做动画
	 */
	public void setScale(float scale, boolean animate) {
		// setScale replaces the supplementary matrix, which drops any pan, and pivots on the
		// view's center.
		suppMatrix.setScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
		applyMatrix();
	}

	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Only the x scale is read. x and y are always scaled by the same factor here, so one
		// value is enough.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 图片或控件尺寸变化时重新计算居中放入的基础矩阵
	 */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		// Resetting first makes the base the identity when there is no drawable, the view is
		// empty, or the drawable has no intrinsic size. ScaleToFit.CENTER keeps the aspect ratio.
		// The supplementary matrix is kept, so the user's zoom survives a new image or a resize.
		baseMatrix.reset();
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	public Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies the supplementary matrix after the base one, so zoom and pan work in
		// view coordinates. drawMatrix is reused, so the returned object changes on the next call.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Both detectors see every event. Returning true consumes each touch, so the ImageView's
		// own click and long-click handling never runs.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a size change refits the image; moving the view without resizing keeps the matrix.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	private void scaleBy(float factor, float focusX, float focusY) {
		suppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/**
	 * 图片比控件小的方向上居中，比控件大的方向上不留空边，再交给控件显示
	 */
	private void applyMatrix() {
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			getDrawMatrix().mapRect(rect);
			// The correction is posted onto the supplementary matrix, so it persists and the next
			// gesture starts from the clamped position.
			suppMatrix.postTranslate(fit(rect.left, rect.right, imageView.getWidth()),
					fit(rect.top, rect.bottom, imageView.getHeight()));
		}
		imageView.setImageMatrix(getDrawMatrix());
	}

	private static float fit(float start, float end, int size) {
		// Examples with size 400. The span 20..320 (300 wide) gets 30, which centers it at
		// 50..350. The span 10..610 gets -10. The span -300..300 gets 100, so its end meets the
		// right edge at 400. A span already covering 0..400 gets 0.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
