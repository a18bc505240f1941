/*
 * Declares a touch-event detector exposing scale and drag state and a listener setter.
 */
package cn.jalrovel.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent event);

	boolean isScaling();

	boolean isDragging();

	void setOnGestureListener(OnGestureListener listener);
}
