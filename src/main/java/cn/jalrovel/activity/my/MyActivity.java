/*
 * Shows the account screen: depending on the current user, it displays one of four header panels
 * (logged out, basic, month-style or year-style member) and sends taps on the four menu entries to
 * their sub-screens. bindWidget looks up the views, bindAdapter reads the user from the shared
 * AppData, bindWidgetEevent wires every clickable view to onClick, and process chooses the panel
 * from userInfo and falg, so it needs the first two to have run. When a sub-screen returns,
 * onActivityResult re-reads the user and runs process again.
 */
package cn.jalrovel.activity.my;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.cinema.OftenCinemaActivity;
import cn.jalrovel.base.IndexBaseActivity;
import cn.jalrovel.bean.UserInfo;
import cn.jalrovel.common.AppData;

/**
 * 我的界面
 * 
 */
public class MyActivity extends IndexBaseActivity implements View.OnClickListener {
	private ImageButton orderButton;
	private ImageButton cinemaButton;
	private ImageButton frameSetButton;
	private ImageButton youhuijuanButton;
	private View mLayoutOrder;
	private View mLayoutCinema;
	private View mLayoutSet;
	private View mLayoutYouhuijuan;
	private RelativeLayout year_user_nologin;
	private RelativeLayout month_user_nologin;
	private RelativeLayout yes_user_nologin;
	private Button btn_login_user;
	private LinearLayout no_user_nologin;
	private TextView user_phone;
	private TextView year_user_phone;
	private TextView month_user_phone;
	private TextView user_type;
	private TextView year_user_type;
	private TextView month_user_type;
	private TextView user_up;
	private TextView year_user_time;
	private TextView month_user_time;
	private AppData appData;
	private UserInfo userInfo;
	/**
	 * When true, process shows the logged-out panel even if userInfo is set; bindAdapter clears
	 * it, and onActivityResult sets it from the user lookup.
	 */
	private boolean falg=false;

	@Override
	public void bindWidget() {
		setContentView(R.layout.my_index);
		indexNumber = 3;
		btn_login_user = (Button) findViewById(R.id.btn_login_user);
		year_user_time = (TextView) findViewById(R.id.year_user_time);
		// 订单中心
		this.orderButton = (ImageButton) findViewById(R.id.img_order);
		// 影院中心
		this.cinemaButton = (ImageButton) findViewById(R.id.img_cinema);
		// 系统设置
		this.frameSetButton = (ImageButton) findViewById(R.id.img_set);
		// 优惠券
		this.youhuijuanButton = (ImageButton) findViewById(R.id.img_youhuijuan);

		mLayoutOrder = findViewById(R.id.frame_order);
		mLayoutCinema = findViewById(R.id.frame_cinema);
		mLayoutSet = findViewById(R.id.frame_set);
		mLayoutYouhuijuan = findViewById(R.id.frame_youhuijuan);

		no_user_nologin = (LinearLayout) findViewById(R.id.no_user_nologin);
		yes_user_nologin = (RelativeLayout) findViewById(R.id.yes_user_nologin);
		// 按月
		month_user_nologin = (RelativeLayout) findViewById(R.id.month_user_nologin);
		// 按年
		year_user_nologin = (RelativeLayout) findViewById(R.id.year_user_nologin);

		// 手机号码
		user_phone = (TextView) findViewById(R.id.user_phone);
		month_user_phone = (TextView) findViewById(R.id.month_user_phone);
		year_user_phone = (TextView) findViewById(R.id.year_user_phone);
		// 身份
		user_type = (TextView) findViewById(R.id.user_type);
		month_user_type = (TextView) findViewById(R.id.month_user_type);
		year_user_type = (TextView) findViewById(R.id.year_user_type);

		// 立即升级
		user_up = (TextView) findViewById(R.id.user_up);
		// 有效期
		year_user_time = (TextView) findViewById(R.id.year_user_time);
		month_user_time = (TextView) findViewById(R.id.month_user_time);

	}

	@Override
	public void bindAdapter() {
		// Clearing falg here lets a later bindAdapter call, as from onActivityResult, undo a
		// logged-out state set earlier.
		falg=false;
		// Caches the user from the application object; null means no one is logged in, which both
		// onClick and process check.
		appData = (AppData) this.getApplication();
		appData.addActivity(MyActivity.this);
		userInfo = appData.getUserInfo();
	}

	@Override
	public void bindWidgetEevent() {

		// Each menu entry registers both its icon and its surrounding frame, and onClick handles
		// the two ids in one case, so either tap does the same thing.
		orderButton.setOnClickListener(this);
		cinemaButton.setOnClickListener(this);
		frameSetButton.setOnClickListener(this);
		youhuijuanButton.setOnClickListener(this);
		user_up.setOnClickListener(this);
		btn_login_user.setOnClickListener(this);

		mLayoutCinema.setOnClickListener(this);
		mLayoutOrder.setOnClickListener(this);
		mLayoutSet.setOnClickListener(this);
		mLayoutYouhuijuan.setOnClickListener(this);

	}

	/**
	 * Intent跳转登录页面
	 */
	private void intentToLoginActivity() {
		// Request code 1 is used for every sub-screen; onActivityResult ignores the request code
		// and only looks at the result code.
		Intent intent = new Intent(MyActivity.this, UserLoginActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_bottom_up,
				R.anim.push_bottom_lost);
	}

	/**
	 * Intent跳转下级页面
	 */
	private void intentToNextActivity(Class<?> cls) {
		Intent intent = new Intent(MyActivity.this, cls);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		// Orders, cinemas and vouchers need a logged-in user and fall back to the login screen
		// when userInfo is null; settings and the upgrade link open without that check.
		switch (v.getId()) {
		case R.id.btn_login_user:
			intentToLoginActivity();
			break;
		case R.id.user_up:
			intentToNextActivity(OpenVipActivity.class);
			break;
		case R.id.frame_order:
		case R.id.img_order:
			if (userInfo != null) {
				intentToNextActivity(MyOrderListActivity.class);
			}else{
				intentToLoginActivity();
			}
			break;
		case R.id.frame_cinema:
		case R.id.img_cinema:
			if (userInfo != null) {
				intentToNextActivity(OftenCinemaActivity.class);
			}else{
				intentToLoginActivity();
			}
			break;
		case R.id.frame_youhuijuan:
		case R.id.img_youhuijuan:
			if (userInfo != null) {
				intentToNextActivity(VoucherActivity.class);
			}else{
				intentToLoginActivity();
			}
			break;
		case R.id.frame_set:
		case R.id.img_set:
			intentToNextActivity(MySetListActivity.class);
			break;
		}
	}

	@Override
	public void process() {
		// With a user and falg false, the panel is chosen by bus level; otherwise only the
		// logged-out panel shows. Each branch sets all four panels. Example: bus level "7" matches
		// the second test, so the month panel shows and the year, basic and logged-out panels are
		// hidden. A level in none of the lists leaves the panels as they were.
		if (userInfo != null&&!falg) {
			month_user_time.setText("开通日期     "+userInfo.getEffectiveDate());
			if (userInfo.getBusLevel().equals("3")
					|| userInfo.getBusLevel().equals("4")) {
				year_user_nologin.setVisibility(View.VISIBLE);
				month_user_nologin.setVisibility(View.GONE);
				yes_user_nologin.setVisibility(View.GONE);

				no_user_nologin.setVisibility(View.GONE);
				// An empty user name falls back to the login name for the shown account label; the
				// other two panels use the same rule.
				if (userInfo.getUserName().equals("")) {
				year_user_phone.setText(userInfo.getLogName());
				} else {
					year_user_phone.setText(userInfo.getUserName());
				}
				year_user_type.setText(userInfo.getUserTypeName());
		         year_user_time.setText("开通日期     "+userInfo.getEffectiveDate());
			}
			if (userInfo.getBusLevel().equals("1")
					|| userInfo.getBusLevel().equals("7")
					||userInfo.getBusLevel().equals("5")
					|| userInfo.getBusLevel().equals("6")
					|| userInfo.getBusLevel().equals("8") ) {
				month_user_nologin.setVisibility(View.VISIBLE);
				year_user_nologin.setVisibility(View.GONE);
				yes_user_nologin.setVisibility(View.GONE);

				no_user_nologin.setVisibility(View.GONE);
				month_user_time.setText("开通日期     "+userInfo.getEffectiveDate());
				if (userInfo.getUserName().equals("")) {
				month_user_phone.setText(userInfo.getLogName());
				} else {
					month_user_phone.setText(userInfo.getUserName());
				}
				
				month_user_type.setText(userInfo.getUserTypeName());
			}
			// Level "0" uses the basic panel, which shows name and type but no effective date.
			if (userInfo.getBusLevel().equals("0")) {
				month_user_nologin.setVisibility(View.GONE);
				year_user_nologin.setVisibility(View.GONE);
				no_user_nologin.setVisibility(View.GONE);
				yes_user_nologin.setVisibility(View.VISIBLE);
				if (userInfo.getUserName().equals("")) {
				user_phone.setText(userInfo.getLogName());
				} else {
					user_phone.setText(userInfo.getUserName());
				}
				user_type.setText(userInfo.getUserTypeName());

			}
		} else {
			no_user_nologin.setVisibility(View.VISIBLE);
			yes_user_nologin.setVisibility(View.GONE);
			month_user_nologin.setVisibility(View.GONE);
			year_user_nologin.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result code 1 is what MyOrderListActivity returns on back; it runs bindAdapter again,
		// which re-reads the user, clears falg and adds this activity to AppData once more.
		if(resultCode==1){
			bindAdapter();
			process();	
		}else if(resultCode==RESULT_OK){
			// For RESULT_OK the user is re-read directly and falg follows whether it is null, so a
			// missing user gets the logged-out panel; any other result code leaves the screen
			// unchanged.
			appData = (AppData) this.getApplication();
			userInfo = appData.getUserInfo();
			if (userInfo == null) {
				falg=true;
			
			}else{
				falg=false;
			}
			process();
			
		}
			
	}


}
