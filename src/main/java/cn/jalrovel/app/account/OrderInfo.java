/*
 * Shows one order's details, taken from string extras in the launching Intent, and lets the user
 * ask the server to resend the order's SMS. The succsign extra decides whether the
 * verification-code and resend rows appear. send() shows a non-cancelable progress dialog and
 * calls tools.resendOrder on a background thread with the id from CPO.person and the stored
 * orderno. It then posts a message, and initDataHandler displays the result text on the main
 * thread.
 */
package cn.jalrovel.app.account;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import org.json.JSONObject;

public class OrderInfo extends BaseActivity {
	String orderno;
	private String messageString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_info);
		CPO.activityList.add(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.initBottomMenu();
		((TextView) this.findViewById(R.id.titleName)).setText("订单详细信息");
		((TextView) this.findViewById(R.id.title_city)).setText(CPO.cityName);

		// succsign must be present, because getCharSequenceExtra returns null when the extra is
		// absent and toString on null throws. Only the value "0" shows the code and resend rows;
		// any other value hides both.
		if ("0".equals(getIntent().getCharSequenceExtra("succsign").toString())) {
			this.findViewById(R.id.order_codeLL).setVisibility(View.VISIBLE);
			this.findViewById(R.id.order_sendLL).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.order_codeLL).setVisibility(View.GONE);
			this.findViewById(R.id.order_sendLL).setVisibility(View.GONE);
		}
		TextView tvno = (TextView) this.findViewById(R.id.orderno);
		// Kept in a field because send() needs it later for the resend request; like succsign, it
		// must be present.
		orderno = getIntent().getCharSequenceExtra("orderno").toString();
		tvno.setText(orderno);
		TextView tvdate = (TextView) this.findViewById(R.id.order_date);
		// The other extras go straight to setText, and a TextView given null, as from an absent
		// extra, shows empty text.
		tvdate.setText(getIntent().getCharSequenceExtra("orderdate"));
		TextView tvcin = (TextView) this.findViewById(R.id.order_cin);
		tvcin.setText(getIntent().getCharSequenceExtra("cinemaname"));
		TextView tvhal = (TextView) this.findViewById(R.id.order_hal);
		tvhal.setText(getIntent().getCharSequenceExtra("hallname"));
		TextView tvfil = (TextView) this.findViewById(R.id.order_fil);
		tvfil.setText(getIntent().getCharSequenceExtra("filmname"));
		TextView tvdat = (TextView) this.findViewById(R.id.order_dat);
		tvdat.setText(getIntent().getCharSequenceExtra("featuredate"));
		TextView tvtim = (TextView) this.findViewById(R.id.order_tim);
		tvtim.setText(getIntent().getCharSequenceExtra("featuretime"));
		TextView tvpri = (TextView) this.findViewById(R.id.order_pri);
		tvpri.setText(getIntent().getCharSequenceExtra("ticketsprice"));
		TextView tvnum = (TextView) this.findViewById(R.id.order_num);
		tvnum.setText(getIntent().getCharSequenceExtra("ticketsnum"));

		TextView tvsea = (TextView) this.findViewById(R.id.order_sea);
		tvsea.setText(getIntent().getCharSequenceExtra("seatinfo"));

		TextView tvver = (TextView) this.findViewById(R.id.order_vercode);
		tvver.setText(getIntent().getCharSequenceExtra("validatecode"));

		Button but = (Button) this.findViewById(R.id.order_send);
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	public void send() {
		myProgress = new ProgressDialog(OrderInfo.this);
		myProgress.setTitle(getString(R.string.wait));
		myProgress.setMessage("正在发送短信.");
		myProgress.setCancelable(false);
		myProgress.show();

		new Thread() {
			public void run() {
				// No what code is set, because the handler ignores it and shows messageString
				// whatever the outcome.
				Message msg = initDataHandler.obtainMessage();

				try {
					JSONObject obj = tools.resendOrder(CPO.person
							.getString("id"), orderno);
					// No resultcode is checked, so the server's resultmsg is shown whether the
					// resend succeeded or not; an exception instead sets the fixed failure text.
					messageString = obj.getString("resultmsg");
				} catch (Exception e) {
					messageString = "发送短信失败";
					e.printStackTrace();
					myProgress.dismiss();
				}
				initDataHandler.sendMessage(msg);
				myProgress.dismiss();
			}
		}.start();
	}

	private Handler initDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, because the handler is created as a field while the
			// activity is being built.
			tools.showMess(OrderInfo.this, messageString);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press closes the screen; repeats from a held key do
		// nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	class getOrderInfo extends AsyncTask<String, String, Void> {
		ProgressDialog myProgress;

		protected void onPreExecute() {
			super.onPreExecute();
			myProgress = new ProgressDialog(OrderInfo.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取订单信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		protected Void doInBackground(String... params) {
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			this.myProgress.dismiss();
		}

	}
}
