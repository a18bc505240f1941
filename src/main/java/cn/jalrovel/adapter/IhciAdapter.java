/*
 * Binds a list of IhciInfo items to film_ihci_item rows, each showing the item's show time cut
 * down to hours and minutes next to its former price. Rows are reused through an IhciHolder kept
 * in the view's tag, so the two TextViews are looked up only when a row is first inflated.
 */
package cn.jalrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.bean.IhciInfo;

import java.text.SimpleDateFormat;
import java.util.List;

/** 
 * 场次信息列表Adapter 
 *  
 */
public class IhciAdapter extends BaseAdapter {
	private Context context;
	private List<IhciInfo> ihciInfoList;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** 
     * 场次信息列表Adapter构造函数
     */
	public IhciAdapter(Context context, List<IhciInfo> ihciInfoList) {
		this.context = context;
		this.ihciInfoList = ihciInfoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return ihciInfoList != null ? ihciInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ihciInfoList != null ? ihciInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IhciHolder ihciHolder = null;
		if (convertView == null) {
			ihciHolder = new IhciHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.film_ihci_item, null);
			ihciHolder.showTimeView = (TextView)convertView.findViewById(R.id.showTime);// 放映时间
			ihciHolder.priceView = (TextView)convertView.findViewById(R.id.price);// 价格
			convertView.setTag(ihciHolder);
		} else {
			ihciHolder = (IhciHolder) convertView.getTag();
		}
		// This call does not check for a null list; a null list gives a count of 0, so no row is
		// requested.
		IhciInfo ihciInfo = ihciInfoList.get(position);
		if (ihciInfo != null) {
			String showTime = ihciInfo.getShowTime();
			if(showTime != null && !"".equals(showTime)){
				try {
					// Splits on the space between date and time, then on colons, and keeps the
					// hour and minute, so the sample value in this line's comment becomes "09:30".
					// A value with no space or no colon throws ArrayIndexOutOfBoundsException,
					// which the catch turns into a blank time.
					String[] showTimes = showTime.split(" ");//2013-08-17 09:30:00
					String[] showTimeTemp = showTimes[1].split(":");
					ihciHolder.showTimeView.setText(showTimeTemp[0] + ":" + showTimeTemp[1]);
				} catch (Exception e) {
					e.printStackTrace();
					ihciHolder.showTimeView.setText("");
				}
			}else{
				// The time is cleared here because a recycled row would otherwise still show the
				// previous item's time.
				ihciHolder.showTimeView.setText("");
			}
			
			ihciHolder.priceView.setText(ihciInfo.getFormerPrice());// 价格
		}
		return convertView;
	}
	private class IhciHolder {
		TextView showTimeView;// 放映时间
		TextView priceView;// 价格
	}
}
