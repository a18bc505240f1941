/*
 * Holds one city's area number, display name, hot-city marker and first letter, and orders cities
 * by that letter alone; the two constructors either leave every field null or set all four at
 * once.
 */
package cn.jalrovel.bean;

import java.io.Serializable;

public class CityInfo implements Comparable<CityInfo>, Serializable {
	private String areaNo;		//区域编号
	private String name;		//城市名称
	private String hot;			//是否是热门城市

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	private String firstLetter;
	
	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	
	public CityInfo() {
		super();
	}

	public CityInfo(String areaNo, String name, String firstLetter, String hot) {
		super();
		this.areaNo = areaNo;
		this.name = name;
		this.hot = hot;
		this.firstLetter = firstLetter;
	}
	/**
	 * Equal letters give 0, "@" always sorts first and "#" always last, else plain string order:
	 * "@" vs "B" gives -1, "B" vs "#" gives -1, "#" vs "A" gives 1. Both first letters must be
	 * non-null, since equals is called on them.
	 */
	@Override
	public int compareTo(CityInfo another) {
		if (getFirstLetter().equals(another.getFirstLetter())) {
			return 0;
		} else if (getFirstLetter().equals("@") || another.getFirstLetter().equals("#")) {
			return -1;
		} else if (getFirstLetter().equals("#") || another.getFirstLetter().equals("@")) {
			return 1;
		} else {
			return getFirstLetter().compareTo(another.getFirstLetter());
		}
	}
}
