/*
 * Turns a city list sorted by first letter into rows with a letter header before each group, and
 * exposes the groups to a fast-scroll index. updateListView rebuilds the shared rows list in
 * place, and the CityAdapter superclass renders from that same list object, so rows must be
 * mutated rather than replaced. getView draws headers itself and hands city rows to the
 * superclass; the section methods map between header letters and row positions.
 */
package cn.jalrovel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.jalrovel.bean.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的城市列表：每组前有一行首字母，城市行同CityAdapter；供字母条定位（SectionIndexer）
 */
public class CityListAdapter extends CityAdapter implements SectionIndexer {

	private Context context;
	/** 显示的行：城市，以及每组前的首字母行（areaNo为null） */
	private List<CityInfo> rows;
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public CityListAdapter(Context context, List<CityInfo> cityInfoList) {
		this(context, cityInfoList, new ArrayList<CityInfo>());
	}

	/**
	 * The private constructor lets the same empty list be passed to super and kept in rows before
	 * updateListView fills it.
	 */
	private CityListAdapter(Context context, List<CityInfo> cityInfoList, List<CityInfo> rows) {
		super(context, rows, null);
		this.context = context;
		this.rows = rows;
		updateListView(cityInfoList);
	}

	/**
	 * 换成新的城市列表（已按首字母排好序）
	 */
	public void updateListView(List<CityInfo> cityInfoList) {
		rows.clear();
		sections.clear();
		sectionPositions.clear();
		// Starting from null makes the first city with a letter always open a section.
		String lastLetter = null;
		for (CityInfo city : cityInfoList) {
			String letter = city.getFirstLetter();
			// A header is added only when the letter differs from the previous city's, so unsorted
			// input gets repeated headers for one letter, and cities with a null letter get none.
			// For letters A, A, B the rows become [A], a1, a2, [B], b1 with section positions 0
			// and 3.
			if (letter != null && !letter.equals(lastLetter)) {
				sections.add(letter);
				sectionPositions.add(rows.size());
				// Header rows have a null areaNo, which is how getItemViewType tells them apart.
				rows.add(new CityInfo(null, letter, letter, null));
			}
			lastLetter = letter;
			rows.add(city);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is a header and type 0 a city row; getViewTypeCount returns 2 to match, so a
		// recycled view is only handed back to the same kind of row.
		return rows.get(position).getAreaNo() == null ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			return super.getView(position, convertView, parent);
		}
		TextView letterView = (TextView) convertView;
		if (letterView == null) {
			letterView = new TextView(context);
			letterView.setBackgroundColor(0xFFE0E0E0);
			letterView.setTextColor(0xFF2C2C2C);
			letterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
					context.getResources().getDisplayMetrics());
			letterView.setPadding(padding * 2, padding, padding, padding);
		}
		letterView.setText(rows.get(position).getName());
		return letterView;
	}

	public Object[] getSections() {
		return sections.toArray();
	}

	/**
	 * section是getSections()中的序号
	 */
	public int getPositionForSection(int section) {
		// Out-of-range sections return -1.
		return section >= 0 && section < sections.size() ? sectionPositions.get(section) : -1;
	}

	public int getSectionForPosition(int position) {
		int section = 0;
		// Finds the last section starting at or before position; with starts 0 and 3, position 4
		// gives section 1. With no sections it returns 0.
		for (int i = 0; i < sectionPositions.size() && sectionPositions.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}
}
