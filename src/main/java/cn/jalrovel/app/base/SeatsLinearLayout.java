/*
 * A LinearLayout that draws two red guide lines through the middle of a seat grid: a vertical line
 * at half the grid width and a horizontal line at half its height. drawLine stores the column and
 * row counts that onDraw uses for these positions. Drawing happens only once the view has a
 * non-zero size.
 */
package cn.jalrovel.app.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import cn.jalrovel.tools.CPO;

public class SeatsLinearLayout extends LinearLayout {
	 final String logTag = "SeatsLinearLayout";
	public SeatsLinearLayout(Context context) {
	        super(context);
	    }
	    public SeatsLinearLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        setStaticTransformationsEnabled(true);
	     
	    }
	/**
	 * Grid size stored by drawLine; both start at 0, which puts the lines at half of one seat.
	 */
	int maxRow = 0;
	int maxCel = 0;
	public Canvas c = new Canvas();
	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(logTag, "drawing....");
		try{
			// 创建画笔
			Paint p = new Paint();
			p.setColor(Color.RED);// 设置红色
			p.setStyle(Paint.Style.FILL);//设置填满
			p.setStrokeWidth(2f);// 设置线宽
			Log.d(logTag, getWidth()+"--"+getHeight());
			if(getWidth()>0 && getHeight()>0){
				//绘制竖线
				Log.d(logTag, (((maxCel + 1) * CPO.seatWidHei / 2))+"--"+0+"--"+(((maxCel + 1) * CPO.seatWidHei / 2))+"--"+(maxRow * CPO.seatWidHei+CPO.seatWidHei));
				// The vertical line's x is (maxCel + 1) * seatWidHei / 2, and it runs from the top
				// to (maxRow + 1) * seatWidHei; for example, 9 columns, 9 rows and a seat size of
				// 30 give x = 150 from y 0 to 300.
				canvas.drawLine((((maxCel + 1) * CPO.seatWidHei / 2)), 0, (((maxCel + 1) * CPO.seatWidHei / 2)), (maxRow * CPO.seatWidHei+CPO.seatWidHei), p);
				//绘制横线
				canvas.drawLine(0, (((maxRow + 1) * CPO.seatWidHei / 2)),((maxCel + 1) * CPO.seatWidHei+CPO.seatWidHei),(((maxRow + 1) * CPO.seatWidHei / 2)),p);
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void drawLine(int maxCel,int maxRow){
		this.maxCel = maxCel;
		this.maxRow = maxRow;
		onDraw(c);
	}
}
