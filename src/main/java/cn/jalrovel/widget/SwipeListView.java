/*
 * Sends each touch on the film list either to a row click or to a sideways slide of one row.
 * Horizontal movement beyond the touch slop, measured from the recorded down point, turns the
 * touch into a swipe. The list then takes the gesture over from any child and cancels its own
 * pressed state. On release, it shifts the touched row's first child by changing its left margin.
 * Vertical movement and taps are left to ListView, whose item click is forwarded to
 * OnClickFilmItemListener.
 */
package cn.jalrovel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 影片列表：点击一行打开影片，左右滑动一行则把该行移动moveSize（图片宽度），
 * 露出行内另一侧的内容（行的排布见FilmComplexAdapter）
 */
public class SwipeListView extends ListView {

	private int moveSize;
	private int filmType;
	private OnClickFilmItemListener onClickFilmItemListener;

	private int touchSlop;
	private float downX, downY;
	/**
	 * Holds the adapter position under the down point, or INVALID_POSITION when the touch hit no
	 * row.
	 */
	private int downPosition = INVALID_POSITION;
	// 本次触摸是否已判定为横向滑动
	private boolean swiping;

	public interface OnClickFilmItemListener {
		void onClickFilmItem(int position);
	}

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 点击交给ListView自己判断（纵向滚动不算点击），横向滑动在下面拦下
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onClickFilmItemListener != null) {
					onClickFilmItemListener.onClickFilmItem(position);
				}
			}
		});
	}

	public void setMoveSize(int moveSize) {
		this.moveSize = moveSize;
	}

	public void setFilmType(int filmType) {
		this.filmType = filmType;
	}

	public void setOnClickFilmItemListener(OnClickFilmItemListener listener) {
		this.onClickFilmItemListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down point is recorded here because a child that handles the down event keeps it
			// from reaching onTouchEvent.
			touchDown(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
			// 横向滑动从行内的按钮上开始时，也由列表接管
			swiping = true;
			// Intercepting gives the child ACTION_CANCEL and sends the rest of the gesture to
			// onTouchEvent. swiping is already true there, so no second cancel is sent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && isHorizontal(ev)) {
				swiping = true;
				// 取消ListView自己的按下状态，这次触摸不再算点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				// Direction compares only the final x with the down x. A drag that went left and
				// ended right of its start counts as rightward.
				slideRow(downPosition, ev.getX() < downX);
				return true;
			}
			break;
		}
		// While swiping, events are consumed without reaching ListView, so the list does not
		// scroll during a sideways drag. swiping stays set until the next down event.
		return swiping || super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downPosition = pointToPosition((int) downX, (int) downY);
		swiping = false;
	}

	private boolean isHorizontal(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Example with a slop of 16 px: a move of 20 across and 10 down is horizontal; 20 across
		// and 25 down is not.
		return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	/**
	 * 向左滑：行左移moveSize；向右滑：行回到左边距0
	 */
	private void slideRow(int position, boolean toLeft) {
		// Children are indexed from the first visible row, so the adapter position is converted
		// first. An off-screen or invalid position finds no row, and nothing moves.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (position == INVALID_POSITION || !(row instanceof ViewGroup)
				|| ((ViewGroup) row).getChildCount() == 0) {
			return;
		}
		View content = ((ViewGroup) row).getChildAt(0);
		if (content.getLayoutParams() instanceof MarginLayoutParams) {
			MarginLayoutParams params = (MarginLayoutParams) content.getLayoutParams();
			// Only the first child moves, and only if its layout params carry margins;
			// setLayoutParams requests the new layout.
			params.leftMargin = toLeft ? -moveSize : 0;
			content.setLayoutParams(params);
		}
	}
}
