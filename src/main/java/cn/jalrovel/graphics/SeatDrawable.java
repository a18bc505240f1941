/*
 * Paints a cinema seat map from a grid of status codes and answers taps and selection queries
 * against the same grid. Each cell is seatSize pixels square. Column 0 of the picture is left
 * empty, so grid column c is drawn from x = (c+1)*seatSize; getSeatRowColumn and getIntrinsicWidth
 * use the same offset. setSeatDate hands in the grid and setSeatStatus changes it in place; both
 * invalidate the drawable so it redraws.
 */
package cn.jalrovel.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.Map;

/**
 * 座位图：每个座位画成一个色块，颜色区分 可选/已售/已选 及情侣座。
 * 座位状态：-1 无座位；1/2/3 普通座 可选/已售/已选；4/5/6 情侣座左 可选/已售/已选；7/8/9 情侣座右 可选/已售/已选
 */
public class SeatDrawable extends Drawable {

	/** 与SeatActivity.ROW_MULTIPLIER相同：选中座位的键为 排*1000+列（从1开始） */
	private static final int ROW_MULTIPLIER = 1000;

	/**
	 * Index is 0 for normal seats or 3 for couple seats, plus (status-1)%3 for available, sold or
	 * selected; left and right couple halves share colors.
	 */
	private static final int[] COLORS = {
		0xFF8BC34A, 0xFFB0B0B0, 0xFFE53935,	// 普通座 可选/已售/已选
		0xFFF48FB1, 0xFFD7B8C2, 0xFFAD1457,	// 情侣座 可选/已售/已选
	};

	/**
	 * Cell edge of 24dp in pixels; gap, at least 1px, is the inset left around each block.
	 */
	private final int seatSize;
	private final int gap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * columns() reads only row 0, so every row must be as long as row 0.
	 */
	private int[][] seats = new int[0][0];

	public SeatDrawable(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		seatSize = (int) (24 * density);
		gap = Math.max(1, (int) (3 * density));
	}

	/**
	 * The array is stored as given, so setSeatStatus writes into the caller's array.
	 */
	public void setSeatDate(int[][] seats) {
		this.seats = seats;
		invalidateSelf();
	}

	private int rows() {
		return seats.length;
	}

	private int columns() {
		return seats.length > 0 ? seats[0].length : 0;
	}

	/** 最左留出一个座位宽的一列给排名（PhotoView画在那里），座位从第二列起 */
	@Override
	public int getIntrinsicWidth() {
		return (columns() + 1) * seatSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return rows() * seatSize;
	}

	@Override
	public void draw(Canvas canvas) {
		for (int r = 0; r < rows(); r++) {
			for (int c = 0; c < columns(); c++) {
				int status = seats[r][c];
				// Codes outside 1..9, including -1 and 0, draw nothing.
				if (status < 1 || status > 9) {
					continue;
				}
				// 情侣座左右两块连在一起
				int left = (c + 1) * seatSize + (status >= 7 ? 0 : gap);
				int right = (c + 2) * seatSize - (status >= 4 && status <= 6 ? 0 : gap);
				// Example: status 8 gives 3 + 7%3 = 4, the sold couple-seat color.
				paint.setColor(COLORS[(status >= 4 ? 3 : 0) + (status - 1) % 3]);
				canvas.drawRect(left, r * seatSize + gap, right, (r + 1) * seatSize - gap, paint);
			}
		}
	}

	/**
	 * 图片坐标(x,y)处的座位行列（从0开始）放入rc，没有座位时为-1
	 */
	public void getSeatRowColumn(int[] rc, float x, float y) {
		// Reverses the drawing layout. Example with seatSize 48: x=100, y=60 gives row 1, column
		// 1; a tap on a gap still counts as that cell.
		int r = (int) Math.floor(y / seatSize);
		int c = (int) Math.floor(x / seatSize) - 1;
		if (r < 0 || c < 0 || r >= rows() || c >= columns() || seats[r][c] == -1) {
			r = -1;
			c = -1;
		}
		rc[0] = r;
		rc[1] = c;
	}

	public int getSeatStatus(int[] rc) {
		return isSeat(rc[0], rc[1]) ? seats[rc[0]][rc[1]] : -1;
	}

	/**
	 * 设置座位状态；情侣座同时设置旁边的另一半（左座在右边，右座在左边）
	 */
	public void setSeatStatus(int[] rc, int status, boolean isLover) {
		if (!isSeat(rc[0], rc[1])) {
			return;
		}
		seats[rc[0]][rc[1]] = status;
		// The partner is updated only when isLover is true. Status 4..6 writes the right half at
		// c+1 as status+3; status 7 or more writes the left half at c-1 as status-3. Example:
		// selecting a left half with 6 sets its neighbour to 9.
		if (isLover) {
			if (status >= 4 && status <= 6 && isSeat(rc[0], rc[1] + 1)) {
				seats[rc[0]][rc[1] + 1] = status + 3;
			} else if (status >= 7 && isSeat(rc[0], rc[1] - 1)) {
				seats[rc[0]][rc[1] - 1] = status - 3;
			}
		}
		invalidateSelf();
	}

	/**
	 * 已选座位放入map，值为 排*1000+列（从1开始）
	 */
	public void getSelectSeatMap(Map<Integer, Integer> map) {
		// The map is cleared first, and key equals value. Example: row index 2, column index 4
		// gives 3005. Keys stay unique while there are fewer than 1000 columns.
		map.clear();
		for (int r = 0; r < rows(); r++) {
			for (int c = 0; c < columns(); c++) {
				if (isSelected(seats[r][c])) {
					int key = (r + 1) * ROW_MULTIPLIER + (c + 1);
					map.put(key, key);
				}
			}
		}
	}

	/**
	 * Both halves of a selected couple seat count, so one couple seat adds 2.
	 */
	public int getSelectedSeatNumber() {
		int count = 0;
		for (int[] row : seats) {
			for (int status : row) {
				if (isSelected(status)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 有座位的列数
	 */
	public int getMaxVisibleColumn() {
		// Counts grid columns holding at least one seat (any code other than -1); each column's
		// scan stops at its first seat.
		int count = 0;
		for (int c = 0; c < columns(); c++) {
			for (int r = 0; r < rows(); r++) {
				if (seats[r][c] != -1) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	private boolean isSeat(int r, int c) {
		// Bounds-checked lookup; -1 cells count as no seat.
		return r >= 0 && c >= 0 && r < rows() && c < columns() && seats[r][c] != -1;
	}

	private static boolean isSelected(int status) {
		return status == 3 || status == 6 || status == 9;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// The gaps between blocks are left unpainted, so the drawable reports itself as
		// translucent.
		return PixelFormat.TRANSLUCENT;
	}
}
