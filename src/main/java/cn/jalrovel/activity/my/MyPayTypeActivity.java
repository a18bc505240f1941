/*
 * Shows an order summary (film name, seat count with seat names, total price) before payment and
 * offers coupon payment as the next step. bindWidget registers the screen with AppData, takes the
 * film from AppData and the order fields from the intent extras, and finds the views; process
 * renders them, and the coupon button forwards the same five extras to CouponsPayActivity with
 * request code 1. The back button sets RESULT_OK with an intent naming MyPayOrderActivity and
 * closes.
 */
package cn.jalrovel.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;

/**
 * 选择支付方式：显示订单（影片、座位、金额），选通券支付进入CouponsPayActivity
 */
public class MyPayTypeActivity extends BaseActivity {

	private ImageButton payTypeBackView;/**返回view*/
	private TextView showNameView;/**影片名称view*/
	private TextView ticketNumView;/**票数view*/
	private TextView allPriceView;/**总金额view*/
	private Button couponsPayTypeView;/**通券支付view*/

	/**
	 * These defaults stay only when the activity starts with no extras at all; if extras exist but
	 * a key is missing, Bundle returns null (or 0 for seatCount) and overwrites the default.
	 */
	private String seatExtIds = "";//选座ID
	private String seatExtNames = "";//选座名称
	private int seatCount = 0;//座位数量
	private String payNo = "";//订单号
	private String priceAllVal = "0.00";//总金额

	private AppData appData;
	private FilmInfo filmInfo;

	@Override
	public void bindWidget() {
		setContentView(R.layout.my_pay_type);
		appData = (AppData)getApplication();
		appData.addActivity(this);
		filmInfo = appData.getFilmInfo();
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			seatExtIds = b.getString("seatExtIds");
			seatExtNames = b.getString("seatExtNames");
			seatCount = b.getInt("seatCount");
			payNo = b.getString("payNo");
			priceAllVal = b.getString("priceAllVal");
		}

		payTypeBackView = (ImageButton)findViewById(R.id.payTypeBack);
		showNameView = (TextView)findViewById(R.id.showName);
		ticketNumView = (TextView)findViewById(R.id.ticketNum);
		allPriceView = (TextView)findViewById(R.id.allPrice);
		couponsPayTypeView = (Button)findViewById(R.id.couponsPayType);
	}

	@Override
	public void bindWidgetEevent() {
		payTypeBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPayTypeActivity.this, MyPayOrderActivity.class);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		couponsPayTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPayTypeActivity.this, CouponsPayActivity.class);
				intent.putExtra("seatExtIds", seatExtIds);
				intent.putExtra("seatExtNames", seatExtNames);
				intent.putExtra("seatCount", seatCount);
				intent.putExtra("payNo", payNo);
				intent.putExtra("priceAllVal", priceAllVal);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public void process() {
		// filmInfo comes from AppData and may be null, in which case the name view keeps its
		// layout text.
		if (filmInfo != null) {
			showNameView.setText(filmInfo.getShowName());
		}
		// E.g. seatCount 2 and seatExtNames "A,B" give "2张(A,B)"; the names are shown exactly as
		// passed.
		ticketNumView.setText(new StringBuilder().append(seatCount).append("张(").append(seatExtNames).append(")").toString());
		// The price is shown as received with the 元 suffix, e.g. "70.00" becomes "70.00元"; no
		// number formatting happens here.
		allPriceView.setText(priceAllVal + "元");
	}
}
