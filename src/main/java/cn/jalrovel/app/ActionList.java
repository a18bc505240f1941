/*
 * Lists the activities for the current city, one page at a time. The getActionList task loads page
 * 1. Later pages load when scrolling stops with the last row in view: a worker thread fetches the
 * page and the list is updated on the UI thread. fillArray turns each JSON page into row maps in
 * items, maps the type and state codes to labels, and advances page. A page shorter than
 * CPO.orderPageSize clears addItemFlag and removes the loading footer. loadImg downloads every row
 * image through GetImage, which reports to myHandler. The handler copies cached bitmaps into the
 * rows and builds the adapter on its first message (setList), afterwards only refreshing it.
 * Tapping a row passes all its fields to ActionInfo.
 */
package cn.jalrovel.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.base.BaseListActivity;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.GetImage;
import cn.jalrovel.tools.MyViewBinder;
import cn.jalrovel.tools.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged activity list screen acting as its own scroll listener.
 */
public class ActionList extends BaseListActivity implements OnScrollListener{
	
	/**
	 * Row maps shared by the adapter, the image handler and row clicks; they are only ever
	 * appended to.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	Intent intent = new Intent();
	/**
	 * Index of the last visible row, updated in onScroll while more pages may exist.
	 */
	int lastItem=0; 
	SimpleAdapter adapter=null;
	LinearLayout loadingLayout = null;
	/**
	 * Next page to request, starting at 1; fillArray advances it after every non-null response,
	 * empty or not.
	 */
	int page = 1;
	ProgressBar progressBar;
	
	/**
	 * Label lookups for spiketype and state codes; an unknown code yields a null label.
	 */
	Map<String,String> spiketMap = new HashMap<String,String>();
	Map<String,String> stateMap  = new HashMap<String,String>();
	/**
	 * footViewFlag tracks whether loadingLayout is attached so it is not added twice; addItemFlag
	 * stays true until a short page arrives; setListFlag records whether the adapter exists.
	 */
	boolean footViewFlag=false,addItemFlag=true,setListFlag=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Label maps do not depend on views, so they can be filled before super.onCreate.
		initSpiketMap();
		initStateMap();
		
        super.onCreate(savedInstanceState);
        // Custom title must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.action_list);
        CPO.activityList.add(this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        super.initBottomMenu();
        
        TextView mycitytitlename=(TextView)findViewById(R.id.titleName);
        mycitytitlename.setText("活动");
        TextView tmpTextView = (TextView)findViewById(R.id.title_city);
        tmpTextView.setText(CPO.cityName);
        
        tools.clearBitMap();
        
        // Zero cache color hint keeps the list from drawing an opaque background while it scrolls.
        getListView().setCacheColorHint(0);
        
        Button getFreeFlowBut = (Button)findViewById(R.id.action_butoon);
        getFreeFlowBut.setOnClickListener(new OnClickListener() {
        	
			public void onClick(View v) {
				intent.setClass(ActionList.this, FreeFlowInfo.class);
				startActivity(intent);
				
			}
		});
		
		//loading footer shown while more activities are fetched
		LinearLayout searchLayout = new LinearLayout(this);
    	searchLayout.setOrientation(LinearLayout.HORIZONTAL);
    	progressBar = new ProgressBar(this);
    	progressBar.setPadding(0, 0, 10, 0);
    	searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        searchLayout.setGravity(Gravity.CENTER);
        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        loadingLayout.setGravity(Gravity.CENTER);
		
        registerForContextMenu(getListView());
        
        //fill activity list
        new getActionList().execute();
    
        getListView().setOnScrollListener(this);
    }
    
    /**
     * While paging continues, the last visible index is first plus count minus 1, for example 5 +
     * 6 - 1 = 10; after the last page, every scroll removes the footer.
     */
    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(addItemFlag)
			lastItem = firstVisibleItem + visibleItemCount - 1;
		else
		{
			getListView().removeFooterView(loadingLayout);
			footViewFlag=false;
		}
	}
    
    public void onScrollStateChanged(AbsListView v, int s) {
		
    	// getCount includes the attached footer, so with 10 rows plus the footer the count is 11
    	// and lastItem must reach 10, meaning the footer itself is in view when the list comes to
    	// rest.
    	if (this.addItemFlag == true && this.lastItem == getListView().getCount() - 1 && s == OnScrollListener.SCROLL_STATE_IDLE) {
    	  // 下一页在后台线程获取，列表在界面线程更新
    	  final Object[] got = new Object[1];
    	  new Thread() { public void run() {
    	    try {
    	    	got[0] = tools.getActionList(CPO.cityCode, String.valueOf(page));
    	    } catch (Exception e) {
    	    	got[0] = e;
    	    }
    	    runOnUiThread(new Runnable() { public void run() {
            try {
            	 // Rethrowing routes fetch failures into the same catch that drops the footer.
            	 if (got[0] instanceof Exception) throw (Exception) got[0];
            	 JSONArray array = (JSONArray) got[0];
                 fillArray(array);
				 if(array!=null){
					 loadImg();
					 // A full page keeps the footer, attaching it only if absent; a short page has
					 // already cleared addItemFlag in fillArray, and this branch drops the footer.
					 if (array.length() == CPO.orderPageSize) 
					 {
						 if (!footViewFlag) getListView().addFooterView(loadingLayout, null, false);
						 footViewFlag=true;
					 }
					 else if (footViewFlag == true)
					 {
						 getListView().removeFooterView(loadingLayout);
						 footViewFlag=false;
					 }
				 }
				
			} catch (Exception e) {
				
				e.printStackTrace();
				getListView().removeFooterView(loadingLayout);
				footViewFlag=false;
				
			}
    	    }});
    	  }}.start();
        }
    }
    
    /**
     * Called once, from the first image message; it maps nine row keys, in order, to nine view ids
     * and then closes the dialog opened by getActionList.
     */
    public void setList()
	{
		setListFlag = true;
		
		adapter = new SimpleAdapter(
				this,
				items,
				R.layout.action_list_row,
				new String[] { "title", "cinemaname", "filmname", "featuredate", "spiketTypeName", "spikedate", "imageObj", "stateName", "price" },
				new int[] { R.id.actTitle, R.id.act_list_cinema, R.id.act_list_film, R.id.act_list_feadate, R.id.spiketType, R.id.spiketDate, R.id.actionImageView, R.id.spiketState, R.id.spiketPrice}
		);
		adapter.setViewBinder(new MyViewBinder());
		setListAdapter(adapter);
		myProgress.dismiss();
	}
    
    /**
     * Each field is passed as a string extra for ActionInfo to read; the list closes, and
     * ActionInfo's back key reopens it.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
		intent.setClass(ActionList.this, ActionInfo.class);
		intent.putExtra("activityid", items.get(position).get("activityid").toString());
		intent.putExtra("title", items.get(position).get("title").toString());
		intent.putExtra("photo", items.get(position).get("photo").toString());
		intent.putExtra("cityno", items.get(position).get("cityno").toString());
		intent.putExtra("cinemano", items.get(position).get("cinemano").toString());
		intent.putExtra("cinemaname", items.get(position).get("cinemaname").toString());
		intent.putExtra("filmno", items.get(position).get("filmno").toString());
		intent.putExtra("filmname", items.get(position).get("filmname").toString());
		intent.putExtra("featuredate", items.get(position).get("featuredate").toString());
		intent.putExtra("content", items.get(position).get("content").toString());
		intent.putExtra("spikedate", items.get(position).get("spikedate").toString());
		intent.putExtra("spiketype", items.get(position).get("spiketype").toString());
		intent.putExtra("price", items.get(position).get("price").toString());
		intent.putExtra("state", items.get(position).get("state").toString());
		intent.putExtra("integral", items.get(position).get("integral").toString());
		intent.putExtra("limit", items.get(position).get("limit").toString());
		intent.putExtra("spiketTypeName", items.get(position).get("spiketTypeName").toString());
		intent.putExtra("stateName", items.get(position).get("stateName").toString());
		
		startActivity(intent);
		finish();
	}
    
    /**
     * Null input changes nothing; a page shorter than CPO.orderPageSize ends paging (with a page
     * size of 10, 7 results stop it), and entries that fail to parse are skipped.
     */
    private void fillArray(JSONArray jsonArray){
    	if(jsonArray!=null)
    	{
    		if(jsonArray.length()<CPO.orderPageSize)
    		{
    			addItemFlag=false;
    			getListView().removeFooterView(loadingLayout);
				footViewFlag=false;
    		}
				
    		for (int i = 0; i < jsonArray.length(); i++) {
    			try {
    				JSONObject m = jsonArray.getJSONObject(i);
    				Map<String,Object> map = new HashMap<String,Object>();
    				
    				map.put("activityid", m.getString("activityid"));
    				map.put("title", m.getString("title"));
    				map.put("photo", m.getString("photo"));
    				map.put("cityno", m.getString("cityno"));
    				map.put("cinemano", m.getString("cinemano"));
    				map.put("cinemaname", m.getString("cinemaname"));
    				map.put("filmno", m.getString("filmno"));
    				map.put("filmname", m.getString("filmname"));
    				map.put("featuredate", m.getString("featuredate"));
    				map.put("content", m.getString("content"));
    				map.put("spikedate", m.getString("spikedate"));
    				map.put("spiketype", m.getString("spiketype"));
    				map.put("price", m.getString("price"));
    				map.put("state", m.getString("state"));
    				map.put("integral", m.getString("integral"));
    				map.put("limit", m.getString("limit"));
    				map.put("spiketTypeName", this.spiketMap.get(m.getString("spiketype")));
    				map.put("stateName", this.stateMap.get(m.getString("state")));
    				// Placeholder stays until myHandler finds a cached bitmap for the row.
    				map.put("imageObj",CPO.tmpFilm);
    				
    				items.add(map);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    		this.page++;
    	}  
		 
    }
   
    /**
     * One background thread runs GetImage synchronously for every row, earlier pages included,
     * with an "ac_" plus activityid key matching the file ActionInfo looks for.
     */
    private void loadImg(){
		new Thread() {  
			public void run() {  
				try {  
					for(int i=0;i<items.size();i++){
						Map<String, Object> m = items.get(i);
						GetImage getImg = new GetImage(m.get("photo").toString(),"ac_"+m.get("activityid").toString(),myHandler,110,150);
						getImg.run();
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		}.start();
	}
    
    /**
     * On each message, every row's imageObj is reset from CPO.filmBitMap, falling back to the
     * placeholder; the first message creates the adapter and later ones only notify it.
     */
    private Handler myHandler= new Handler(){  
		public void handleMessage(Message msg) {
			try {  
				for(int i=0;i<items.size();i++){
					Bitmap bt = CPO.tmpFilm;
					Map<String, Object> m = items.get(i);
					if(CPO.filmBitMap.get("ac_"+m.get("activityid"))!=null){
						bt=CPO.filmBitMap.get("ac_"+m.get("activityid"));
					}
					m.put("imageObj", bt);
				}
				if(setListFlag)
					adapter.notifyDataSetChanged();
				else
					setList();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}  
	};
	
    /**
     * Codes 1 to 3 are the activity types whose labels fill spiketTypeName.
     */
    public void initSpiketMap()
    {
    	spiketMap.put("1", "专场活动");
		spiketMap.put("2", "超低价观影");
		spiketMap.put("3", "校园活动");
    }
    
    /**
     * State "0" is the code ActionInfo treats as open for purchase.
     */
    public void initStateMap()
    {
    	stateMap.put("0", "进行中");
    	stateMap.put("1", "准备");
    	stateMap.put("2", "结束");
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back leads to the index screen and closes the list.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			intent.setClass(ActionList.this, index.class);
			startActivity(intent); 
			finish();
		}
		return false;
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregisters from CPO.activityList so the shared list does not keep this screen.
    	CPO.activityList.remove(this);
    }
    
	/**
	 * Loads page 1 behind a blocking progress dialog that is normally closed by setList.
	 */
	class getActionList extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myProgress = new ProgressDialog(ActionList.this);
			myProgress.setTitle(getString(R.string.wait));
			myProgress.setMessage("正在获取活动信息.");
			myProgress.setCancelable(false);
			myProgress.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				JSONArray array = tools.getActionList(CPO.cityCode, String.valueOf(page));
				fillArray(array);
				loadImg();
				 // A full first page means more may follow, so the loading footer is attached.
				 if (items.size() == CPO.orderPageSize) 
				 {
					 getListView().addFooterView(loadingLayout, null, false);
					 footViewFlag=true;
				 }
				 // With no rows, loadImg starts no downloads, so myHandler never calls setList;
				 // the dialog is dismissed here instead.
				 if(items.size() == 0)
					 myProgress.dismiss();
				
			} catch (Exception e) {
				// On failure the dialog closes and the footer flag is reset so the footer is not
				// counted as attached.
				myProgress.dismiss();
				e.printStackTrace();
				getListView().removeFooterView(loadingLayout);
				footViewFlag=false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

}
