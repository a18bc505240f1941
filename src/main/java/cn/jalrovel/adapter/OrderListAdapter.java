/*
 * Binds the user's orders to my_order_item_list rows. Each row has a body panel that slides open
 * or shut when its order image is tapped, and a button that asks the hosting MyOrderListActivity
 * to resend the ticket message. The collapsed position is a top margin of -moveSize pixels. Every
 * bind resets the body to that position, and each tap animates topMargin between -moveSize and 0
 * with a ValueAnimator kept in the body layout's tag. The context passed in must be a
 * MyOrderListActivity, because the constructor casts it to that type.
 */
package cn.jalrovel.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.activity.my.MyOrderListActivity;
import cn.jalrovel.bean.Order;

import java.util.List;

/** 
 * 用户订单信息列表Adapter 
 */
public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private List<Order> orderList;
	private MyOrderListActivity baseActivity;
	/**
	 * Height of the sliding body in pixels: 150 dp as converted by the activity's getRawSize. Used
	 * as the negative top margin that hides the body.
	 */
	private int moveSize = 0;
	
	/** 
     * 用户订单信息列表Adapter构造函数
     */
	public OrderListAdapter(Context context, List<Order> orderList) {
		this.context = context;
		this.orderList = orderList;
		// Any other kind of context throws ClassCastException here. The cast activity supplies
		// both the size conversion and the resend action.
		baseActivity = (MyOrderListActivity)this.context;
		moveSize = (int)baseActivity.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 150);
	}

	@Override
	public int getCount() {
		return orderList != null ? orderList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orderList != null ? orderList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderHolder orderHolder = null;
		if (convertView == null) {
			orderHolder = new OrderHolder();
			// Passing the parent with attachToRoot false gives the row's root the layout params
			// declared in XML and leaves it to the list to attach the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.my_order_item_list, parent,false);
			orderHolder.sentPassView = (Button)convertView.findViewById(R.id.sentPass);
			orderHolder.orderTitleLayout = (RelativeLayout)convertView.findViewById(R.id.orderTitleLayout);
			orderHolder.orderBodyLayout = (RelativeLayout)convertView.findViewById(R.id.orderBodyLayout); 
			orderHolder.orderItemView = (ImageView)convertView.findViewById(R.id.orderItemView);//订单绘制区
			orderHolder.filmNameView = (TextView)convertView.findViewById(R.id.filmName);//影片名称
			orderHolder.cinemaNameView = (TextView)convertView.findViewById(R.id.cinemaName);//电影院名称
			orderHolder.orderPriceView = (TextView)convertView.findViewById(R.id.orderPrice);//金额	
			orderHolder.payStatusView = (TextView)convertView.findViewById(R.id.payStatus);//支付状态
			orderHolder.orderNoView = (TextView)convertView.findViewById(R.id.orderNo);//订单号
			orderHolder.orderTimeView = (TextView)convertView.findViewById(R.id.orderTime);//下单时间
			orderHolder.hallNameView = (TextView)convertView.findViewById(R.id.hallName);//厅名称
			orderHolder.codeView = (TextView)convertView.findViewById(R.id.code);//取票码
			orderHolder.featureBeginTimeView = (TextView)convertView.findViewById(R.id.featureBeginTime);//电影开始结束时间
			orderHolder.seatView = (TextView)convertView.findViewById(R.id.seat);//座位
			orderHolder.sendMsg = (TextView)convertView.findViewById(R.id.send_msg);
			convertView.setTag(orderHolder);
		} else {
			orderHolder = (OrderHolder) convertView.getTag();
		}
		// Every bind resets the body to collapsed (topMargin = -moveSize), after stopping a slide
		// still running in this row. This stops a recycled row from showing another order
		// expanded, and it means a row scrolled away and back comes back collapsed.
		if (orderHolder.orderBodyLayout.getTag() != null) {
			((ValueAnimator) orderHolder.orderBodyLayout.getTag()).cancel();
		}
		RelativeLayout.LayoutParams crrParams = (RelativeLayout.LayoutParams)orderHolder.orderBodyLayout.getLayoutParams();
		crrParams.topMargin = -moveSize;
		orderHolder.orderBodyLayout.setLayoutParams(crrParams);
			
		// Declared final so the resend listener below can read this row's order.
		final Order order = orderList.get(position);
		if (order != null) {
			orderHolder.filmNameView.setText(order.getFilmName());
			orderHolder.cinemaNameView.setText(order.getCinemaName());
			orderHolder.orderPriceView.setText(order.getMoney());//金额	
			orderHolder.orderNoView.setText(order.getYxtOrderNo());//订单号
			orderHolder.orderTimeView.setText(order.getOrderTime());//下单时间
			orderHolder.hallNameView.setText(order.getHallName());//厅名称
			orderHolder.featureBeginTimeView.setText(order.getFeatureBeginTime());//电影开始结束时间
			// Shows the ticket count with the counter word 张 appended, so 2 becomes "2张".
			orderHolder.seatView.setText(order.getTicketCount() + "张");//座位
			orderHolder.codeView.setText(order.getPhoneNum());//取票码
			orderHolder.sendMsg.setText(order.getSendMsg());
			// The final local lets the anonymous listener reach the body view of the row being
			// bound.
			final RelativeLayout orderBodyLayoutTemp = orderHolder.orderBodyLayout;
			orderHolder.orderItemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					RelativeLayout.LayoutParams crrParams = (RelativeLayout.LayoutParams)orderBodyLayoutTemp.getLayoutParams();
					int topMargin = crrParams.topMargin;
					// A negative margin means the body is collapsed or still sliding, so the tap
					// opens it from -moveSize to 0; a margin of 0 or more closes it. A tap made
					// during a slide restarts from the fixed start value, not from the current
					// margin. For example, a body at -100 that is still opening jumps back to
					// -moveSize and opens again.
					if(topMargin < 0){
						slitherItem(orderBodyLayoutTemp, -moveSize, 0);
					}else{
						slitherItem(orderBodyLayoutTemp, 0, -moveSize);
					}
				}
			});
			//取票短信
			orderHolder.sentPassView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The listener is replaced on every bind, so a recycled row always resends for
					// the order it currently shows.
					OrderListAdapter.this.baseActivity.reSentTicketPass(order.getYxtOrderNo());
				}
			});
		}
		return convertView;
	}
	
	/**
	 * 列表每行标签内容.
	 */
	private class OrderHolder {
		RelativeLayout orderTitleLayout;
		RelativeLayout orderBodyLayout;
		ImageView orderItemView;//订单绘制区
		
		TextView filmNameView;//影片名称
		TextView cinemaNameView;//电影院名称
		TextView orderPriceView;//订单金额
		TextView payStatusView;//支付状态
		
		TextView orderNoView;//订单号
		TextView orderTimeView;//下单时间
		
		TextView hallNameView;//厅名称
		TextView codeView;//取票码
		TextView featureBeginTimeView;//电影开始结束时间
		TextView seatView;//座位
		
		TextView sendMsg;
		Button sentPassView;//重新发送短信
	}
	
	/**
	 * Animates the layout's topMargin from start to end over 500 ms, updating the layout params on
	 * each frame. A slide still running on the layout (kept in its tag) is stopped first.
	 */
	private void slitherItem(final RelativeLayout crrLayout,int start,int end){
		if (crrLayout.getTag() != null) {
			((ValueAnimator) crrLayout.getTag()).cancel();
		}
		ValueAnimator animator = ValueAnimator.ofFloat(start, end);
		// Keeping the animator in the tag is what lets getView and later taps cancel a running
		// slide.
		crrLayout.setTag(animator);
		animator.setTarget(crrLayout);
		animator.setDuration(500).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			  @Override
			  public void onAnimationUpdate(ValueAnimator animation) {
			    Float cVal = (Float) animation.getAnimatedValue();
			    RelativeLayout.LayoutParams crrParams = (RelativeLayout.LayoutParams)crrLayout.getLayoutParams();
				// intValue truncates toward zero, so an animated value of -12.7 gives a margin of
				// -12. The last frame lands on the end value.
				crrParams.topMargin = cVal.intValue();
				crrLayout.setLayoutParams(crrParams);
			  }
		});
	  
	}
}
