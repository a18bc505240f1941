/*
 * Binds a list of CinemaInfo items to cinema_item_list rows that show each cinema's name, address
 * and distance. Each row's TextViews are kept in a CinemaHolder in the view's tag, so an inflated
 * row is reused without new lookups. Long addresses are shortened before they are shown.
 */
package cn.jalrovel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.bean.CinemaInfo;

import java.util.List;

/** 
 * 影院信息列表Adapter 
 *  
 */
public class OftenCinemaAdapter extends BaseAdapter {
	private Context context;
	private List<CinemaInfo> cinemaInfoList;
	private Typeface typeFace;
	
	/** 
     * 影院信息列表Adapter构造函数
     */
	public OftenCinemaAdapter(Context context, List<CinemaInfo> cinemaInfoList) {
		this.context = context;
		this.cinemaInfoList = cinemaInfoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return cinemaInfoList != null ? cinemaInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return cinemaInfoList != null ? cinemaInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CinemaHolder cinemaHolder = null;
		if (convertView == null) {
			cinemaHolder = new CinemaHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cinema_item_list, null);
			cinemaHolder.cinemaNameView = (TextView)convertView.findViewById(R.id.cinemaName);// 影院名称
			cinemaHolder.cinemaNameView.setTypeface(typeFace);
			cinemaHolder.addressView = (TextView)convertView.findViewById(R.id.address);// 地址
			cinemaHolder.distanceView = (TextView)convertView.findViewById(R.id.distance);// 距离
			convertView.setTag(cinemaHolder);
		} else {
			cinemaHolder = (CinemaHolder) convertView.getTag();
		}
		CinemaInfo cinemaInfo = cinemaInfoList.get(position);
		if (cinemaInfo != null) {
			cinemaHolder.cinemaNameView.setText(cinemaInfo.getCinemaName());// 影院名称
			String address = cinemaInfo.getAddress();
			// An address longer than 18 characters is cut to its first 18 characters and given
			// "...", so a 25-character address is shown as 21 characters. An address of 18 or
			// fewer characters is shown unchanged. The null check keeps substring from failing,
			// and a null address goes to setText as null.
			if(address != null && !"".equals(address) && address.length() > 18){
				address = address.substring(0,18) + "...";
			}
			cinemaHolder.addressView.setText(address);// 地址
			cinemaHolder.distanceView.setText(cinemaInfo.getDistance());// 距离
		}
		return convertView;
	}

	/** 
     * 列表每行标签内容.
     */
	private class CinemaHolder {
		TextView cinemaNameView;// 影院名称
		TextView addressView;// 地址
		TextView distanceView;// 距离
	}
}
