/*
 * Shows a fixed three-page text guide in a swipeable ViewPager, with a back button that closes the
 * screen. bindWidget finds the pager, bindAdapter gives it an adapter that builds one centered
 * TextView per entry of PAGES, and bindWidgetEevent wires the back button; both later steps use
 * views found by bindWidget.
 */
package cn.jalrovel.activity.my;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.base.BaseActivity;

/**
 * 新手指南：左右滑动的几页说明
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Page texts in display order; the page count is this array's length, and each entry's first
	 * line carries its own "n/3" counter, so adding a page means updating every counter.
	 */
	private static final String[] PAGES = {
		"1/3 选影片\n在影片页选择正在热映的影片，或切换城市",
		"2/3 选影院和场次\n选择影院、日期和场次，进入选座",
		"3/3 选座购票\n点选座位（最多4张），确认订单后用通券支付",
	};

	private ImageButton guideBackView;
	private ViewPager guidePagerView;

	@Override
	public void bindWidget() {
		setContentView(R.layout.guide);
		guideBackView = (ImageButton)findViewById(R.id.guideBack);
		guidePagerView = (ViewPager)findViewById(R.id.guidePager);
	}

	@Override
	public void bindAdapter() {
		guidePagerView.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is the TextView itself, so the object returned by instantiateItem is
				// matched by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(18);
				page.setTextColor(0xFF333333);
				page.setText(PAGES[position]);
				// The page must be attached to the container here, because the pager only shows
				// views the adapter adds; destroyItem removes the same view.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void bindWidgetEevent() {
		guideBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
}
