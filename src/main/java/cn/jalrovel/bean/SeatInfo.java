/*
 * One seat in a screening's seat map: 1-based row and column, code and names, a couple-seat flag
 * and sale status.
 */
package cn.jalrovel.bean;

/**
 * 座位信息
 */
public class SeatInfo {
	private int row;	//行，从1开始
	private int column;	//列，从1开始
	private String extId;	//座位编号
	private String name;	//座位名称
	private String rowName;	//排名称
	/**
	 * A couple seat is two records, flag 1 on the left half and 2 on the right.
	 */
	private int flag;	//0：普通座，1：情侣座左，2：情侣座右
	/**
	 * Only 1 is selectable; 0 and -1 both mean sold.
	 */
	private int status;	//1：可选，0或-1：已售

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public String getExtId() {
		return extId;
	}

	public String getName() {
		return name;
	}

	public String getRowName() {
		return rowName;
	}

	public int getFlag() {
		return flag;
	}

	public int getStatus() {
		return status;
	}
}
