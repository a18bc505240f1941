/*
 * Lets the user pick a city from a list fetched from the server and returns the choice to the film
 * screen. bindWidget finds the views and reads the current city from the application object, and
 * bindAdapter then builds an adapter over the shared cityInfoList using that city's area number.
 * process loads the list once without any spinner, and a pull-to-refresh reloads it with spinner
 * and loading dialog. Tapping a row saves the city through CityUtil and returns its name and area
 * number with result code 1. The back icon returns result code 111 with no extras.
 */
package cn.jalrovel.activity.film;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.adapter.CityAdapter;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.CityInfo;
import cn.jalrovel.city.serializable.CityUtil;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.MD5;
import cn.jalrovel.network.CityNetResult;
import cn.jalrovel.network.NetworkWeb;

import com.ab.http.AbHttpListener;
import com.ab.http.AbRequestParams;
import com.ab.util.AbJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity {
    private CityAdapter cityAdapter;
    private SwipeRefreshLayout areaLayout;
    private ListView listCityView;
    private ImageView cityBackView;
    private List<CityInfo> cityInfoList;
    /**
     * City held by the application when the screen opened; bindAdapter reads its area number, so
     * bindWidget must run before bindAdapter.
     */
    private CityInfo cityInfo;

    @Override
    public void bindWidget() {
        setContentView(R.layout.city_select);

        listCityView = (ListView) findViewById(R.id.listCityView);
        areaLayout = (SwipeRefreshLayout) findViewById(R.id.areaLayout);
        cityBackView = (ImageView) findViewById(R.id.cityBack);

        areaLayout.setColorScheme(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        AppData appData = (AppData) getApplication();

        cityInfo = appData.getCityInfo();
    }

    @Override
    public void bindAdapter() {
        // The adapter keeps this list, so later loads refill it in place rather than replacing it.
        cityInfoList = new ArrayList<CityInfo>();
        cityAdapter = new CityAdapter(this, cityInfoList, cityInfo.getAreaNo());
        listCityView.setAdapter(cityAdapter);
    }

    @Override
    public void bindWidgetEevent() {
        cityBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CityActivity.this, FilmActivity.class);
                CityActivity.this.setResult(111, intent);
                CityActivity.this.finish();
                CityActivity.this.overridePendingTransition(R.anim.push_bottom_lost, R.anim.push_bottom_down);
            }
        });
        areaLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshAreaList(false);
            }
        });
        listCityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows on screen exist as children, so the child index is the position minus
                // the first visible position. For example, with positions 5 to 9 visible and 7
                // tapped, children 0, 1, 3 and 4 lose their tick.
                int startItemNumber = parent.getFirstVisiblePosition();
                int endItemNumber = parent.getLastVisiblePosition();
                for (int i = startItemNumber; i <= endItemNumber; i++) {
                    if (i != position) {
                        ViewGroup itemView = (ViewGroup) parent.getChildAt(i - startItemNumber);
                        ((ImageView) itemView.findViewById(R.id.citySelectImg)).setVisibility(View.GONE);
                    }
                }

                TextView nameView = (TextView) view.findViewById(R.id.name);
                TextView areaNoView = (TextView) view.findViewById(R.id.areaNo);
                ((ImageView) view.findViewById(R.id.citySelectImg)).setVisibility(View.VISIBLE);

                // The item is read from the adapter by position, while the extras below come from
                // the tapped row's text views.
                CityInfo cityInfo = (CityInfo) listCityView.getAdapter().getItem(position);
                CityUtil.saveCurrentCity(cityInfo);

                Intent intent = new Intent(CityActivity.this, FilmActivity.class);
                intent.putExtra("areaNo", (String) areaNoView.getText());
                intent.putExtra("name", (String) nameView.getText());
                CityActivity.this.setResult(1, intent);
                CityActivity.this.finish();
                CityActivity.this.overridePendingTransition(R.anim.push_bottom_lost, R.anim.push_bottom_down);
            }
        });
    }

    @Override
    public void process() {
        refreshAreaList(true);
    }

    /**
     * 省列表获取数据.
     */
    private void refreshAreaList(boolean flog) {
        if (!flog) {
            areaLayout.setRefreshing(true);
            showLoadingDialog();
        }

        String key = NetworkWeb.KEY;
        String userName = NetworkWeb.USERNAME;

        String actionName = "getAreaInfo.htm";

        // The signature is actionName followed by userName and key, lowercased and then hashed
        // with MD5.doit; the key itself is not sent as a parameter.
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
                CityNetResult netResult = AbJsonUtil.fromJson(content, CityNetResult.class);

                // Clearing first means an empty or missing data list leaves the screen empty, and
                // the adapter is notified in both branches.
                cityInfoList.clear();
                List<CityInfo> cityInfoListTemp = netResult.getData();
                if (cityInfoListTemp != null && cityInfoListTemp.size() > 0) {
                    cityInfoList.addAll(cityInfoListTemp);
                    cityAdapter.notifyDataSetChanged();
                    // addAll has already copied the references into cityInfoList, so clearing the
                    // parsed list does not empty what the adapter shows.
                    cityInfoListTemp.clear();
                } else {
                    cityAdapter.notifyDataSetChanged();
                    showToast("未获取到城市信息");
                }
                if (!flog) {
                    areaLayout.setRefreshing(false);
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(String content) {
                showToast(content);
                if (!flog) {
                    areaLayout.setRefreshing(false);
                    dismissLoadingDialog();
                }
            }

        });
    }
}
