/*
 * Sorts cinemas nearest first: compare returns Double.compare of the two distance values, so
 * smaller distances come earlier.
 */
package cn.jalrovel.bean;

import java.util.Comparator;

/**
 * 附近：对影院进行排序
 * 
 */
public class ComparatorCinema implements
        Comparator<cn.jalrovel.bean.CinemaInfo> {

	@Override
	public int compare(cn.jalrovel.bean.CinemaInfo arg0,
	        cn.jalrovel.bean.CinemaInfo arg1) {
		return Double.compare(arg0.getDistanceVal(), arg1.getDistanceVal());
	}

}
