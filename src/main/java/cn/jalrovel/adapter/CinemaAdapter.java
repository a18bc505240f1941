/*
 * Binds a list of cinemas to rows showing name, address and distance, reusing row views through a
 * holder stored in each view's tag.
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

public class CinemaAdapter extends BaseAdapter{

	private Context context;
	private List<CinemaInfo> cinemaInfoList;
	private Typeface typeFace;
	
	public CinemaAdapter(Context context,List<CinemaInfo> cinemaInfoList){
		this.context = context;
		this.cinemaInfoList = cinemaInfoList;
	}
	public int getCount() {
		// A null list gives zero rows, and getItem then returns null.
		return cinemaInfoList!=null?cinemaInfoList.size():0; 
	}

	public Object getItem(int position) {
		return cinemaInfoList!=null?cinemaInfoList.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		CinemaHolder cinemaHolder = null;
		// A new row is inflated and its three text views are looked up once; recycled rows reuse
		// the holder from the tag.
		if (convertView == null) {
			cinemaHolder = new CinemaHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cinema_item_list, null);
			cinemaHolder.cinemaNameView = (TextView) convertView
					.findViewById(R.id.cinemaName);
			cinemaHolder.cinemaNameView.setTypeface(typeFace);
			cinemaHolder.addressView = (TextView) convertView
					.findViewById(R.id.address);
			cinemaHolder.distanceView = (TextView) convertView
					.findViewById(R.id.distance);
			convertView.setTag(cinemaHolder);
		} else {
			cinemaHolder = (CinemaHolder) convertView.getTag();
		}
		
		CinemaInfo cinemaInfo = cinemaInfoList.get(position);

		// For a null entry the row keeps whatever texts a recycled view last showed.
		if(cinemaInfo!=null){
			cinemaHolder.cinemaNameView.setText(cinemaInfo.getCinemaName());
			String address = cinemaInfo.getAddress();
			cinemaHolder.addressView.setText(address);
			// Distance is shown exactly as the string the cinema record holds.
			cinemaHolder.distanceView.setText(cinemaInfo.getDistance());
		}
		return convertView;
	}
	

	private class CinemaHolder {
		TextView cinemaNameView;
		TextView addressView;
		TextView distanceView;
	}

}
