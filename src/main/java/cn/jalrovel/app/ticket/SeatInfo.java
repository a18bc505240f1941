/*
 * A TextView standing for one seat, holding its row, column, grid position, price code, number,
 * state and selected flag.
 */
package cn.jalrovel.app.ticket;

import android.content.Context;
import android.widget.TextView;

public class SeatInfo extends TextView {

	public String seatrow;
	public String seatcol;
	public int parentIndex;
	public String graphcol;
	public String graphrow;
	public String seatpriceno;
	public String seatno;
	public int seatstate = -100;
	public boolean isSeleted = false;

	public SeatInfo(Context context) {
		super(context);
	}

}
