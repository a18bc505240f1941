/*
 * Lists screening dates and highlights the one equal to the chosen date with a gray background and
 * red name text; the others get a transparent background and black text.
 */
package cn.jalrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.bean.DateInfo;

import java.util.List;

public class DateAdapter extends BaseAdapter{

	private Context context;
	private List<DateInfo> dateInfoList;
	/**
	 * Null until setDefaultDate is called, so no row is highlighted at first.
	 */
	private String defaultDate;
	
	public DateAdapter(Context context,List<DateInfo> dateInfoList){
		this.context = context;
		this.dateInfoList = dateInfoList;
	}
	public int getCount() {
		return dateInfoList!=null?dateInfoList.size():0; 
	}

	public Object getItem(int position) {
		return dateInfoList!=null?dateInfoList.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		DateHolder dateHolder = null;
		if (convertView == null) {
			dateHolder = new DateHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.film_datechange_item, null);
			dateHolder.featureDateNameView = (TextView) convertView
					.findViewById(R.id.featureDateName);
			dateHolder.featureDateView = (TextView)convertView.findViewById(R.id.featureDate);
			convertView.setTag(dateHolder);
		} else {
			dateHolder = (DateHolder) convertView.getTag();
		}
		
		DateInfo sateInfo = dateInfoList.get(position);
		if(sateInfo!=null){
			
			// A null or empty chosen date never matches; both branches set colours so recycled
			// rows drop old highlighting.
			if(defaultDate!=null&&!"".equals(defaultDate)&&defaultDate.equals(sateInfo.getFeatureDate())){
				dateHolder.featureDateNameView.setBackgroundResource(R.color.title_gray);
				dateHolder.featureDateNameView.setTextColor(context.getResources().getColor(R.color.cinemadafault_red));
			}else{
				dateHolder.featureDateNameView.setBackgroundResource(R.color.full_transparent);
				dateHolder.featureDateNameView.setTextColor(context.getResources().getColor(R.color.cinemaparkingSpace_black));
			}
			
			String featureDateName = sateInfo.getFeatureDateName();
			// Without this, a missing name would append the text "null" to the date.
			if(featureDateName==null){
				featureDateName = "";
			}
			// The name view shows date and name joined with no separator; the second view shows
			// the date alone.
			dateHolder.featureDateNameView.setText(sateInfo.getFeatureDate()+featureDateName);
			dateHolder.featureDateView.setText(sateInfo.getFeatureDate());
		}
		return convertView;
	}
	
	public String getDefaultDate() {
		return defaultDate;
	}
	/**
	 * Does not redraw the list, so the caller must refresh it for the new highlight to appear.
	 */
	public void setDefaultDate(String defaultDate) {
		this.defaultDate = defaultDate;
	}
	
	private class DateHolder {
		TextView featureDateNameView;
		TextView featureDateView;
	}

}
