/*
 * Backs a list of vouchers, showing each voucher's code and a line with its deduction amount and
 * expiry time. Rows are inflated from voucher_item once and reused through a VoucherHolder stored
 * as the row's tag.
 */
package cn.jalrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.bean.Voucher;

import java.util.List;

/**
 * 票券列表：每行显示券号（点击一行时CouponsPayActivity从voucher_model_number取券号）
 */
public class VoucherAdapter extends BaseAdapter {

	private List<Voucher> voucherList;
	private Context context;

	public VoucherAdapter(List<Voucher> voucherList, Context context) {
		this.voucherList = voucherList;
		this.context = context;
	}

	public int getCount() {
		// A null list counts as zero rows, so the list view asks for none.
		return voucherList != null ? voucherList.size() : 0;
	}

	public Object getItem(int position) {
		return voucherList != null ? voucherList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		VoucherHolder voucherHolder = null;
		if (convertView == null) {
			voucherHolder = new VoucherHolder();
			// Inflated with no parent, so the root element's own layout_ attributes are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.voucher_item, null);
			voucherHolder.numberView = (TextView) convertView.findViewById(R.id.voucher_model_number);
			voucherHolder.infoView = (TextView) convertView.findViewById(R.id.voucher_model_info);
			convertView.setTag(voucherHolder);
		} else {
			voucherHolder = (VoucherHolder) convertView.getTag();
		}

		Voucher voucher = voucherList.get(position);
		voucherHolder.numberView.setText(voucher.getEtagCode());
		// E.g. price 10 gives "抵扣10元  有效期至" followed by the end time text as received.
		voucherHolder.infoView.setText("抵扣" + voucher.getEtagPrice() + "元  有效期至" + voucher.getEndTime());
		return convertView;
	}

	private class VoucherHolder {
		TextView numberView;
		TextView infoView;
	}
}
