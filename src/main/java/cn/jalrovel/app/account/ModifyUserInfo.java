/*
 * Edits the signed-in user's profile. onCreate fills address and email from CPO.person and keeps
 * gender, city and birthday. It then builds two spinners that map the displayed names to codes.
 * Each spinner preselects the entry whose name equals the stored value and records its code, and
 * its listener overwrites that code on every selection. send() posts the text fields, both codes
 * and birthday to tools.modifyUserInfo on a background thread. On success, CPO.person is replaced
 * with the returned userinfo. initDataHandler then shows an error dialog, or a toast before
 * closing the screen.
 */
package cn.jalrovel.app.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfo extends BaseActivity {
	ArrayAdapter<String> adapterGender;
	ArrayAdapter<String> adapterCity;
	/**
	 * These are parallel arrays: the name at index i is shown in the spinner and the code at the
	 * same index is sent, so "女" at index 1 maps to "1".
	 */
	private static String[] genderNoArr = { "0", "1" };
	private static String[] genderNameArr = { "男", "女" };
	/**
	 * Static, and rebuilt from CPO.jsonCitys by getCityList on each SpCity call, with the same
	 * index pairing as the gender arrays.
	 */
	private static String[] cityNoArr;
	private static String[] cityNameArr;
	private String selGenderNo;
	private String genderName;
	/**
	 * Loaded in onCreate and sent back unchanged; no control on this screen edits it.
	 */
	private String birthday;
	private String messageString;
	private String selCityNo;
	private String cityName;
	Spinner spGender;
	Spinner spCity;
	ProgressDialog myProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_userinfo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.initBottomMenu();
		CPO.activityList.add(this);
		((TextView) this.findViewById(R.id.titleName)).setText("修改用户信息");
		((TextView) this.findViewById(R.id.title_city)).setText(CPO.cityName);

		Button sendBut = ((Button) this.findViewById(R.id.user_send));
		sendBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		Button cancalBut = ((Button) this.findViewById(R.id.user_cancal));
		cancalBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancal();
			}
		});

		// Each field is read on its own, and a missing one reads as "". For example, no "address"
		// still leaves gender, city and birthday as loaded, so both spinners are preselected.
		try {
			EditText addTV = (EditText) findViewById(R.id.user_address);
			addTV.setText(CPO.person.optString("address"));
			EditText emailTV = (EditText) findViewById(R.id.user_email);
			emailTV.setText(CPO.person.optString("email"));
			genderName = CPO.person.optString("gender");
			cityName = CPO.person.optString("city");
			birthday = CPO.person.optString("birthday");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SpGender();
		SpCity();
	}

	public void send() {
		myProgress = new ProgressDialog(ModifyUserInfo.this);
		myProgress.setTitle(getString(R.string.wait));
		myProgress.setMessage("正在保存资料.");
		myProgress.setCancelable(false);
		myProgress.show();

		new Thread() {
			public void run() {
				Message msg = initDataHandler.obtainMessage();
				// The text fields are read when the thread runs, just after the tap, and are sent
				// with whatever codes the spinners last recorded.
				String address = ((EditText) findViewById(R.id.user_address))
						.getText().toString();
				String email = ((EditText) findViewById(R.id.user_email))
						.getText().toString();

				try {
					JSONObject obj = tools.modifyUserInfo(CPO.person
							.getString("id"), selGenderNo, birthday,
							selCityNo, address, email);
					messageString = obj.getString("resultmsg");
					if ("0000".equals(obj.getString("resultcode"))) {
						// A success reply must carry userinfo; if it is missing, getJSONObject
						// throws and the catch turns the result into what 1 with the fixed failure
						// text, leaving CPO.person as it was.
						CPO.person = obj.getJSONObject("userinfo");
						msg.what = 2;
					} else {
						msg.what = 1;
					}
				} catch (Exception e) {
					messageString = "修改用户资料失败";
					msg.what = 1;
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
			switch (msg.what) {
			case 1:
				tools.showMess(ModifyUserInfo.this, messageString);
				break;
			case 2:
				// A blank or whitespace-only server message is replaced by a default success text
				// before the toast is shown.
				if ("".equals(messageString.trim())) {
					messageString = "修改用户资料成功";
				}
				Toast.makeText(getApplicationContext(), messageString, 5)
						.show();
				ModifyUserInfo.this.cancal();
				break;
			}
		}
	};

	public void cancal() {
		this.finish();
	}

	// 性别
	private void SpGender() {
		spGender = (Spinner) findViewById(R.id.user_gender);
		// 将可选内容与ArrayAdapter连接起来
		adapterGender = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, genderNameArr);
		// 设置下拉列表的风格
		adapterGender
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spGender.setAdapter(adapterGender);

		// Picks the first name equal to the stored gender; for "女" this selects position 1 and
		// sets code "1". With no match, such as an empty stored value, this loop preselects
		// nothing.
		int i = 0;
		for (String s : genderNameArr) {
			if (s.equals(genderName)) {
				spGender.setSelection(i);
				selGenderNo = genderNoArr[i];
				break;
			}
			i++;
		}

		// 添加事件Spinner事件监听
		spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the chosen position, and it indexes the code array in step with the
				// displayed names.
				selGenderNo = genderNoArr[arg2];
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(ModifyUserInfo.this, "没选中", 10).show();
			}
		});
	}

	// 城市
	private void SpCity() {
		// Must run before the adapter is built, because the adapter takes cityNameArr as its data.
		getCityList();
		spCity = (Spinner) findViewById(R.id.user_city);
		// 将可选内容与ArrayAdapter连接起来
		adapterCity = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityNameArr);
		// 设置下拉列表的风格
		adapterCity
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spCity.setAdapter(adapterCity);

		int i = 0;
		// Same lookup as for gender: a stored city name equal to entry 3 selects position 3 and
		// records entry 3's cityno.
		for (String s : cityNameArr) {
			if (s.equals(cityName)) {
				spCity.setSelection(i);
				selCityNo = cityNoArr[i];
				break;
			}
			i++;
		}

		// 添加事件Spinner事件监听
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				selCityNo = cityNoArr[arg2];
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				Toast.makeText(ModifyUserInfo.this, "没选中", 10).show();
			}
		});
	}

	public void getCityList() {
		// Both arrays are sized to the city count. An entry missing its code or name gets "" there,
		// so no slot stays null.
		cityNoArr = new String[CPO.jsonCitys.length()];
		cityNameArr = new String[CPO.jsonCitys.length()];

		try {
			// Entry i fills slot i of both arrays, which keeps code and name at the same index for
			// the spinner lookups.
			for (int i = 0; i < CPO.jsonCitys.length(); i++) {
				JSONObject obj = CPO.jsonCitys.getJSONObject(i);
				cityNoArr[i] = obj.optString("cityno");
				cityNameArr[i] = obj.optString("cityname");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press finishes the screen; repeats from a held key
		// are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPO.activityList.remove(this);
	}
}
