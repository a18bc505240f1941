/*
 * Shows the signed-in user's orders as a paged list that can be filtered by order status. On
 * create, getOrderList builds the status spinner. Picking a status resets page to 1 and fetches
 * that page on a worker thread. The list is then rebuilt on the UI thread, and getInfoHandler
 * rebinds it through setList. When the list stops at its last row, the next page is fetched and
 * appended through fillArray. A loading footer stays attached while the last page came back full,
 * because more rows may exist. page, selState, items, addItemFlag and footViewFlag are shared by
 * both fetch paths.
 */
package cn.jalrovel.app.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseListActivity;
import cn.jalrovel.app.index;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查看
 *
 */
public class SelOrder extends BaseListActivity implements AbsListView.OnScrollListener{
	    Intent intent = new Intent();
	    List<Map<String,String>> items = new ArrayList<Map<String,String>>();
	    int lastItem = 0;
	    SimpleAdapter adapter = null;
	    LinearLayout loadingLayout = null;
	    ProgressBar progressBar;
	    int page = 1; // 定义本页开始，下一页会+1
	    
	    //订单状态
	    private static String[] stateNoArr ={"","0","2","3","4","5","6","7","8","9","10","11"};
	    /**
	     * Matches stateNoArr by index. Choosing position 3 sends state code "3", and succsignMap
	     * turns "3" back into the same name for each row.
	     */
	    private static String[] stateNameArr ={"全部","成功完成","待支付","失败或取消","支付中",
	    	                                   "扣款成功未出票未退费","扣款成功未出票已退费","扣款成功未出票已换票","扣款成功未出票已锁定"
	    	                                   ,"已出票已退费","未退票已退费","支付成功出票中"};
	    ArrayAdapter<String> adapterState;
	    
	    
	    Spinner spState;
	    /**
	     * Filled by initSuccsignMap. A succsign code that is not in the map gives a null
	     * succsignName, so that cell is left blank.
	     */
	    Map<String,String> succsignMap = new HashMap<String,String>();//订单状态map对应
	    /**
	     * Records whether loadingLayout is attached as a footer, so it is not added twice or
	     * removed when absent.
	     */
	    boolean footViewFlag = false;
	    /**
	     * Set to false by fillArray once a page returns fewer than CPO.orderPageSize rows. This
	     * stops onScroll and onScrollStateChanged from asking for more.
	     */
	    boolean addItemFlag = true;
	    boolean setListFlag = false;
	    /**
	     * The status code currently chosen in the spinner. Both the first-page fetch and the
	     * next-page fetch send it.
	     */
	    String selState ="";
	    @Override
	    public void onCreate(Bundle icicle){
	        super.onCreate(icicle);
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        CPO.activityList.add(this);
	        setContentView(R.layout.order_list);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	        super.initBottomMenu();
	        super.initAccountTop();
	        
	        TextView titile = (TextView)findViewById(R.id.titleName);
			titile.setText("订单");
			
			TextView cityName = (TextView)findViewById(R.id.title_city);
			cityName.setText(CPO.cityName);
			
	        //订单状态
	        initSuccsignMap();
	        // A cache colour hint of 0 keeps the list from painting an opaque background while it
	        // scrolls.
	        this.getListView().setCacheColorHint(0);
	        
	        // Builds the loading footer: a progress spinner centred inside two wrapping layouts.
	        // It is attached and detached as a list footer as pages arrive.
	        LinearLayout searchLayout = new LinearLayout(this);
	        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
	        progressBar = new ProgressBar(this);
	        progressBar.setPadding(0, 0, 10, 0);
	        searchLayout.addView(progressBar,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	        searchLayout.setGravity(Gravity.CENTER);
	        this.loadingLayout = new LinearLayout(this);
	        this.loadingLayout.addView(searchLayout ,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	        this.loadingLayout.setGravity(Gravity.CENTER);
	        
	        registerForContextMenu(this.getListView());
	        //获得用户订单列表手机页面默认显示订单列表
	        new getOrderList().execute();
	        this.getListView().setOnScrollListener(this);
	    }
	    
	    /**
	     * A null array changes nothing and does not advance page. Otherwise, with a page size of
	     * 10, an array of 10 keeps addItemFlag true and an array of 7 sets it false. Each row
	     * becomes a map in items, and page then moves to the next number.
	     */
	    private void fillArray(JSONArray ar){
	    	if(ar!=null){
		    	if(ar.length()<CPO.orderPageSize){
		    		this.addItemFlag = false;
		    	}else{
		    		this.addItemFlag = true;
		    	}
		        for(int i=0;i<ar.length();i++){
		        	try{
		        	    // A row missing any key throws, so it is skipped by the catch below. It
		        	    // still counts toward the page size check above.
		        	    JSONObject ob = ar.getJSONObject(i);
		        	    Map<String,String> map = new HashMap<String,String>();
		        	    map.put("orderno", ob.getString("orderno"));
		        	    map.put("orderdate", ob.getString("orderdate"));
		        	    map.put("appcode", ob.getString("appcode"));
		        	    map.put("cinemaname", ob.getString("cinemaname"));
		        	    map.put("filmname", ob.getString("filmname"));
		        	    map.put("hallname", ob.getString("hallname"));
		        	    map.put("featuredate", ob.getString("featuredate"));
		        	    map.put("featuretime", ob.getString("featuretime"));
		        	    map.put("seatinfo", ob.getString("seatinfo"));
		        	    map.put("ticketsprice", ob.getString("ticketsprice"));
		        	    map.put("ticketsnum", ob.getString("ticketsnum"));
		        	    map.put("tictype", ob.getString("tictype"));
		        	    map.put("usefullife", ob.getString("usefullife"));
		        	    map.put("succsign", ob.getString("succsign"));
		        	    map.put("proflag", ob.getString("proflag"));
		        	    map.put("validatecode", ob.getString("validatecode"));
		        	    map.put("succsignName", this.succsignMap.get(ob.getString("succsign")));
		        	    this.items.add(map);
		    	      }catch(JSONException e){
		    		     e.printStackTrace();
		              }
		          }
		          this.page++;
	    	}
	    }
	    @Override
	    protected void onListItemClick(ListView l, View v, int position, long id){
	    	// The loading footer row follows the orders and opens nothing.
	    	if(position>=this.items.size()){
	    		return;
	    	}
	    	// Reuses the single intent field and overwrites each extra on every click. appcode,
	    	// tictype, usefullife and proflag are not passed on.
	    	this.intent.setClass(this, OrderInfo.class);
	    	this.intent.putExtra("orderno", this.items.get(position).get("orderno"));
	    	this.intent.putExtra("orderdate", this.items.get(position).get("orderdate"));
	    	this.intent.putExtra("cinemaname", this.items.get(position).get("cinemaname"));
	    	this.intent.putExtra("hallname", this.items.get(position).get("hallname"));
	    	this.intent.putExtra("filmname", this.items.get(position).get("filmname"));
	    	this.intent.putExtra("featuredate", this.items.get(position).get("featuredate"));
	    	this.intent.putExtra("featuretime", this.items.get(position).get("featuretime"));
	    	this.intent.putExtra("ticketsprice", this.items.get(position).get("ticketsprice"));
	    	this.intent.putExtra("ticketsnum", this.items.get(position).get("ticketsnum"));
	    	this.intent.putExtra("seatinfo", this.items.get(position).get("seatinfo"));
	    	this.intent.putExtra("succsign", this.items.get(position).get("succsign"));
	    	this.intent.putExtra("succsignName", this.items.get(position).get("succsignName"));
	    	this.intent.putExtra("validatecode", this.items.get(position).get("validatecode"));
	    	this.startActivity(intent);
	    }
	    
	    /**
	     * doInBackground hands all of its work to the UI thread because spStateFun and the footer
	     * change touch views.
	     */
	    class getOrderList extends AsyncTask< String, String, Void> {

	        ProgressDialog myProgress;

	        protected void onPreExecute()
	        {
	            super.onPreExecute();
	            myProgress = new ProgressDialog(SelOrder.this);
	            myProgress.setTitle(getString(R.string.wait));
	            myProgress.setMessage("正在获取订单信息.");
	            myProgress.setCancelable(false);
	            myProgress.show();
	        }

			@Override
			protected Void doInBackground(String... params) {
				// 只改动界面，在界面线程执行
				runOnUiThread(new Runnable() { public void run() {
				Message msg = getInfoHandler.obtainMessage();
				try{
					spStateFun();
					// The footer appears only if items already holds exactly one full page.
					if(items.size()==CPO.orderPageSize){
			    		getListView().addFooterView(loadingLayout);
			    		footViewFlag = true;
			    	}
					msg.what=1;
				}catch(Exception e){
					Log.d("SelOrder", String.valueOf(e.getMessage()));
					getListView().removeFooterView(loadingLayout);
		    		footViewFlag = false;
		    		// what=2 makes getInfoHandler show the failure dialog instead of rebinding the
		    		// list.
		    		msg.what=2;
		    		myProgress.dismiss();
				}
				getInfoHandler.sendMessage(msg);
				}});
				return null;
			}
			protected void onPostExecute(Void unused){
	            super.onPostExecute(unused);
	            myProgress.dismiss();
	        }
	     }
	    private Handler getInfoHandler = new Handler() {
	        // 定义消息处理
	        public void handleMessage(Message msg) {
	            switch(msg.what){
	            	case 1:
	            		setList();
	            		break;
	            	case 2:
	            		tools.showMess(SelOrder.this, "获取订单信息失败");
	            		break;
	            	default:
	            		break;
	            }
	        }
	    };
	    /**
	     * A new adapter is needed whenever items has been replaced by a new list in
	     * onItemSelected. Otherwise the old adapter would keep showing the old list.
	     */
	    public void setList()
	    {	
	       	adapter = new SimpleAdapter(this, this.items, R.layout.order_list_row,
	                new String[]{"orderno","orderdate","succsignName","ticketsprice"}, 
	                new int[]{R.id.item,R.id.item2,R.id.item3,R.id.item4});
	        this.setListAdapter(adapter);
	    }
	    
		
		@Override
		public void onScroll(AbsListView v, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastItem is the index of the last visible row, footer included. For example,
			// firstVisibleItem 0 with 8 visible rows gives 7. It is only updated while more pages
			// are expected.
			if(this.addItemFlag){
				this.lastItem = (firstVisibleItem + visibleItemCount) - 1;  
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView v, int state) {
			  // A next-page load fires only when more pages are expected, the last visible row is
			  // the list's last row and scrolling has stopped. With 10 orders plus the footer,
			  // getCount is 11, so lastItem must be 10.
			  if((this.addItemFlag)&&(this.lastItem == this.getListView().getCount()-1)&&(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)){
				// 下一页在后台线程获取，列表在界面线程更新
				final Object[] got = new Object[1];
				new Thread() { public void run() {
				  try {
					got[0] = tools.getOrderList(CPO.person.getString("id").toString(),String.valueOf(page),selState);
				  } catch (Exception e) {
					got[0] = e;
				  }
				  runOnUiThread(new Runnable() { public void run() {
				  try {
					// Rethrows the worker's exception so the catch below logs it and the list is
					// left unchanged.
					if (got[0] instanceof Exception) throw (Exception) got[0];
					JSONArray ar = (JSONArray) got[0];
					SelOrder.this.fillArray(ar);
					if(ar!=null){
						// A full page means more may follow, so the footer stays. A shorter page
						// removes it.
						if(ar.length()==CPO.orderPageSize){
							if (!SelOrder.this.footViewFlag) SelOrder.this.getListView().addFooterView(SelOrder.this.loadingLayout);
					    	SelOrder.this.footViewFlag = true;
						}else{
							if(SelOrder.this.footViewFlag){
								SelOrder.this.getListView().removeFooterView(SelOrder.this.loadingLayout);
								SelOrder.this.footViewFlag = false;
						    	      
							}
						}
					}
				    // The adapter still refers to the same items list that fillArray appended to,
				    // so it only needs to be notified.
				    adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				  }});
				}}.start();
			}
		}
		
		/**
		 * Back returns to the index screen instead of the previous one. It then reports false, so
		 * the event is not marked handled.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				this.intent.setClass(this, index.class);
				startActivity(intent);
				finish();
			}
			return false;
		}
		
		//订单状态
		private void spStateFun(){
			// Runs each time getOrderList runs, and recreates the spinner's adapter and listener
			// each time.
			this.spState = (Spinner)findViewById(R.id.order_sp);
	        this.adapterState = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,stateNameArr);
	        this.adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spState.setAdapter(this.adapterState);
	        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 is the chosen position. It indexes stateNoArr, which lines up with the
					// names shown.
					selState = stateNoArr[arg2];
					// Restarts paging for the new filter. fillArray moves page on to 2 once the
					// first page arrives.
					page = 1;
					// 订单在后台线程获取，列表在界面线程更新
					final Object[] got = new Object[1];
					new Thread() { public void run() {
					try {
						got[0] = tools.getOrderList(CPO.person.getString("id").toString(),String.valueOf(page),selState);
					} catch (Exception e) {
						got[0] = e;
					}
					runOnUiThread(new Runnable() { public void run() {
					Message msg = getInfoHandler.obtainMessage();
					try{
						// The footer and the old rows are dropped before filling, so rows from the
						// previous filter do not mix in. Because items becomes a new list, setList
						// (what=1) must rebind the adapter.
						getListView().removeFooterView(loadingLayout);
			    	    footViewFlag = false;
			    	    items = new ArrayList<Map<String,String>>();
			    	    msg.what=1;
						if (got[0] instanceof Exception) throw (Exception) got[0];
						fillArray((JSONArray) got[0]);
						// The footer is added back only when the first page is full and more may
						// exist.
						if(items.size()==CPO.orderPageSize){
				    		getListView().addFooterView(loadingLayout);
				    		footViewFlag = true;
				    	}
					}catch(Exception e){
						Log.d("SelOrder", String.valueOf(e.getMessage()));
						getListView().removeFooterView(loadingLayout);
			    		footViewFlag = false;
			    		msg.what=2;
					}
					getInfoHandler.sendMessage(msg);
					}});
					}}.start();
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					Toast.makeText(SelOrder.this, "没选中",10).show();
			    }
	        });
		}
		/**
		 * Uses the same codes as stateNoArr except its leading empty entry, which no order row is
		 * looked up by.
		 */
		public void initSuccsignMap(){
			succsignMap.put("0", "成功完成");
			succsignMap.put("2", "待支付");
			succsignMap.put("3", "失败或取消");
			succsignMap.put("4", "支付中");
			succsignMap.put("5", "扣款成功未出票未退费");
			succsignMap.put("6", "扣款成功未出票已退费");
			succsignMap.put("7", "扣款成功未出票已换票");
			succsignMap.put("8", "扣款成功未出票已锁定");
			succsignMap.put("9", "已出票已退费");
			succsignMap.put("10", "未退票已退费");
			succsignMap.put("11", "支付成功出票中");
		}
		protected void onDestroy(){
			super.onDestroy();
			CPO.activityList.remove(this);
		}
}
