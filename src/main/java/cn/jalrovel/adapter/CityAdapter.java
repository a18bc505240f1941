/*
 * Shows cities in a picker list. The row whose area code equals the default passed to the
 * constructor gets a visible icon and a red name; every other row hides the icon and uses black
 * text.
 */
package cn.jalrovel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.bean.CityInfo;

import java.util.List;

public class CityAdapter extends BaseAdapter{

	private Context context;
	private List<CityInfo> cityInfoList;
	private String defaultAreaNo;
	private Typeface typeFace;
	
	public CityAdapter(Context context,List<CityInfo> cityInfoList,String defaultAreaNo){
		this.context = context;
		this.cityInfoList = cityInfoList;
		this.defaultAreaNo = defaultAreaNo;
		
		// The font is loaded from assets once per adapter and set on every newly inflated name
		// view.
		typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/Politica.ttf");
	}
	public int getCount() {
		return cityInfoList!=null?cityInfoList.size():0; 
	}

	public Object getItem(int position) {
		return cityInfoList!=null?cityInfoList.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		CityHolder cityHolder = null;
		if (convertView == null) {
			cityHolder = new CityHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_select_item, null);
			cityHolder.nameView = (TextView) convertView
					.findViewById(R.id.name);
			cityHolder.nameView.setTypeface(typeFace);
			cityHolder.areaNoView = (TextView) convertView
					.findViewById(R.id.areaNo);
			cityHolder.citySelectImgView = (ImageView) convertView
					.findViewById(R.id.citySelectImg);
			convertView.setTag(cityHolder);
		} else {
			cityHolder = (CityHolder) convertView.getTag();
		}
		
		CityInfo cityInfo = cityInfoList.get(position);
		String areaNo = cityInfo.getAreaNo();
		// Rows whose city has no area code are left unfilled, keeping a recycled view's earlier
		// content.
		if(areaNo!=null){
			cityHolder.nameView.setText(cityInfo.getName());
			cityHolder.areaNoView.setText(cityInfo.getAreaNo());
			
			// Both branches set icon and colour because recycled views carry the previous row's
			// state; with a null default no row is marked.
			if(defaultAreaNo!=null&&defaultAreaNo.equals(areaNo)){
				cityHolder.citySelectImgView.setVisibility(View.VISIBLE);
				cityHolder.nameView.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				cityHolder.citySelectImgView.setVisibility(View.GONE);
				cityHolder.nameView.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
			}
		}
		return convertView;
	}
	

	private class CityHolder {
		TextView nameView;
		TextView areaNoView;
		ImageView citySelectImgView;
	}

}
