/*
 * Lets the user pick a city from a list sorted by the first pinyin letter, with hot cities
 * repeated at the top and a search box that narrows the list. The list is first taken from
 * CityUtil's stored cities and is loaded over the network only when that store returns null. A
 * signed request is sent for the network load, and the response is passed through the same
 * filledData step as the stored list. Choosing a row saves the city through CityUtil and returns
 * its area number and name with RESULT_FIRST_USER, while both back paths return code 111.
 */
package cn.jalrovel.activity.film;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.adapter.CityListAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.CityNetResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbCharacterParser;
import com.ab.util.AbJsonUtil;
import com.ab.view.sample.AbLetterFilterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewCityActivity extends BaseActivity {
	/**
	 * The rows shown when no filter is active: hot-city copies first, then every city in sorted
	 * order. filledData rebuilds this list on each call.
	 */
	List<CityInfo> citylist = new ArrayList<CityInfo>();
	/**
	 * The sorted full city list that filterData searches; it holds no hot-city copies and is empty
	 * until data has been loaded.
	 */
	private List<CityInfo> list = null;
	private AppData appData;
	private CityInfo cityInfo;
	private ListView mListView = null;
	private EditText mSearchEditText = null;
	private CityListAdapter mCityListAdapter = null;
	private AbLetterFilterListView letterView = null;

	private TextView crrCityView; // 当前城市名
	private ImageView cityBackView; // 返回上一页

	@Override
	public void bindWidget() {
		setContentView(R.layout.city_list);
		appData = (AppData) getApplication();
		cityInfo = appData.getCityInfo();
		View headerView = LayoutInflater.from(this)
				.inflate(R.layout.city_header, null);
		mListView = (ListView) findViewById(R.id.listView);
		// Because a header is added, ListView wraps the adapter, so positions passed to the item
		// click listener count the header row.
		mListView.addHeaderView(headerView);

		letterView = (AbLetterFilterListView) findViewById(R.id.letterView);
		mSearchEditText = (EditText) findViewById(R.id.editText);
		crrCityView = (TextView) findViewById(R.id.crrCity);
		cityBackView = (ImageView) findViewById(R.id.cityBack);
	}

	@Override
	public void bindAdapter() {
		list = new ArrayList<CityInfo>();
		mCityListAdapter = new CityListAdapter(this, list);
		mListView.setAdapter(mCityListAdapter);
	}

	@Override
	public void bindWidgetEevent() {
		cityBackView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewCityActivity.this,
						FilmActivity.class);
				// Code 111 tells the caller that the screen closed without a city being chosen.
				setResult(111, intent);
				NewCityActivity.this.finish();
				NewCityActivity.this.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
				overridePendingTransition(R.anim.push_bottom_lost,
						R.anim.push_bottom_down);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView nameView = (TextView) view.findViewById(R.id.name);
				TextView areaNoView = (TextView) view.findViewById(R.id.areaNo);
				// The click does nothing for any row whose view lacks either of these text fields.
				if (nameView != null && areaNoView != null) {
					// The item is read through the ListView's own adapter, which allows for the
					// header offset, rather than through mCityListAdapter directly.
					CityInfo cityInfo = (CityInfo) mListView.getAdapter()
							.getItem(position);
					CityUtil.saveCurrentCity(cityInfo);
					Intent intent = new Intent(NewCityActivity.this,
							FilmActivity.class);
					intent.putExtra("areaNo", (String) areaNoView.getText());
					intent.putExtra("name", (String) nameView.getText());
					setResult(RESULT_FIRST_USER, intent);
					NewCityActivity.this.finish();
					NewCityActivity.this.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
					overridePendingTransition(R.anim.push_bottom_lost,
							R.anim.push_bottom_down);
				}
			}
		});

		/**
		 * 根据输入框输入值的改变来过滤搜索
		 * */
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				String filterStr = mSearchEditText.getText().toString().trim();
				int filterStrlength = filterStr.length();
				if (filterStrlength > 0) {
					filterData(filterStr);
				} else {
					refreshAreaList(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});
	}

	@Override
	public void process() {
		// Needs bindWidget and bindAdapter to have run first, since it uses crrCityView, cityInfo
		// and mCityListAdapter.
		crrCityView.setText(cityInfo.getName());
		refreshAreaList(true);
	}

	/**
	 * A null result from CityUtil.getCity leads to a network load, and an empty list shows a
	 * toast. The flag only controls the loading dialog on the network path; the stored-list path
	 * always dismisses it.
	 */
	private void refreshAreaList(boolean flog) {
		List<CityInfo> cityInfoListTemp = CityUtil.getCity();
		if (cityInfoListTemp == null) {
			getdata(flog);
		} else {
			if (cityInfoListTemp != null && cityInfoListTemp.size() > 0) {
				try {
					filledData(cityInfoListTemp);
					mCityListAdapter.updateListView(citylist);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast("未获取到城市信息");
			}
			dismissLoadingDialog();
		}
	}

	/** 网络加载数据 */
	private void getdata(final boolean flog) {
		if(flog){
			showLoadingDialog();
		}
		String key = NetworkWeb.KEY;
		String userName = NetworkWeb.USERNAME;
		String actionName = "getAreaInfo.htm";
		// The sign is the MD5 of the lowercased action name, user name and key joined together. It
		// is sent along with the action name and user name, but the key itself is not sent.
		String sign = actionName + userName + key;
		sign = MD5.doit(sign.toLowerCase());

		AbRequestParams params = new AbRequestParams();
		params.put("actionName", actionName);
		params.put("userName", userName);
		params.put("sign", sign);

		NetworkWeb networkWeb = NetworkWeb.newInstance(this);
		networkWeb.post(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				// The response data is handled exactly like the stored list in refreshAreaList.
				CityNetResult netResult = AbJsonUtil.fromJson(
						content, CityNetResult.class);
				List<CityInfo> cityInfoListTemp = netResult.getData();
				if (cityInfoListTemp != null && cityInfoListTemp.size() > 0) {
					try {
						filledData(cityInfoListTemp);
						mCityListAdapter.updateListView(citylist);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast("未获取到城市信息");
				}
				if(flog){
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(String content) {
				showToast(content);
				if(flog){
					dismissLoadingDialog();
				}
			}
		});

	}

	/**
	 * 为ListView填充数据 即拼音 就是单击字母后mListView所对应显示的位置 *
	 * 
	 * @param cityInfoList
	 */
	private void filledData(List<CityInfo> cityInfoList) {
		// 重新填充前清空旧数据，避免重复
		citylist.clear();
		// For each city, the first pinyin letter of its name becomes its section letter; for
		// example, a name whose pinyin starts with "b" gets "B". A hot city (hot equal to "1")
		// also gets a copy tagged "热门城市" at the head of citylist. Names that do not start with a
		// letter get "#" and never get a hot copy.
		AbCharacterParser characterParser = AbCharacterParser.getInstance();
		if (cityInfoList != null && cityInfoList.size() > 0) {
			for (int j = 0, count = cityInfoList.size(); j < count; j++) {
				// 汉字转换成拼音
				CityInfo city = cityInfoList.get(j);
				if (city.getName().equals("南京")) {
					String areaNo = city.getAreaNo();
					System.out.println(areaNo);
				} else if (city.getName().equals("常州")) {
					String areaNo = city.getAreaNo();
					System.out.println(areaNo);
				}
				String pinyin = characterParser.getSelling(city.getName());
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是字母
				if (sortString.matches("[A-Z]")) {
					city.setFirstLetter(sortString.toUpperCase());				
						if (cityInfoList.get(j).getHot().equals("1")) {
							citylist.add(new CityInfo(city.getAreaNo(), city.getName(), "热门城市", city.getHot()));
						}
				} else {
					city.setFirstLetter("#");
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(cityInfoList);
		citylist.addAll(cityInfoList);
		// list now refers to the caller's sorted list, so later searches cover every city once and
		// skip the hot-city copies.
		list = cityInfoList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView *
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {

		// Keeps any city whose name contains the filter text or whose pinyin starts with it, then
		// sorts and shows the matches. citylist is not changed, so clearing the box goes back
		// through refreshAreaList.
		AbCharacterParser characterParser = AbCharacterParser.getInstance();
		List<CityInfo> filterDateList = new ArrayList<CityInfo>();
		if (!TextUtils.isEmpty(filterStr)) {
			filterDateList.clear();
			for (CityInfo city : list) {
				String name = city.getName();
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)) {
					filterDateList.add(city);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList);
		mCityListAdapter.updateListView(filterDateList);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key like the back arrow, returning code 111 and consuming the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,FilmActivity.class);
			setResult(111, intent);
			finish();
			onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
			overridePendingTransition(R.anim.push_bottom_lost,
					R.anim.push_bottom_down);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
