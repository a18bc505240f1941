/*
 * Runs the seat-picking screen for one showing: it fetches a seat map in the background, builds a
 * grid of seat views, and lets the user toggle seats before handing the choice to payment or
 * login. The background task sends a Handler message; on success the handler calls initSeats to
 * build the grid and then fillSeat to bind seat data and click listeners, in that order, because
 * fillSeat finds views by the ids initSeats assigns. Clicks go through judgeIsSel or
 * judgeIsnotSel, which set the shared leftIsSel/rightIsSel flags that selSingleSeat then reads.
 * selectedSeat, keyed by seat number, is the only record of the choice and is what the submit
 * button sends on.
 */
package cn.jalrovel.app.ticket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.app.account.login;
import cn.jalrovel.app.base.BaseActivity;
import cn.jalrovel.app.base.SeatsLinearLayout;
import cn.jalrovel.tools.CPO;
import cn.jalrovel.tools.tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 座位选择.
 */

public class Seats extends BaseActivity {
    /**
     * Starting grid size only; initSeats replaces both with the server's maxrow/maxcol, and the
     * neighbour checks compare column indexes against maxCel.
     */
    int maxRow=10; //最大行数
    int maxCel=10; //最大列数
    TextView seatsName;
    String apppric = ""; //门票价格
    SeatsLinearLayout sll;
    private JSONObject seatInfo; //座位信息
    ProgressDialog myProgress;
    String featureappno ; //影次
    /**
     * Both flags are set by judgeIsSel or judgeIsnotSel, and selSingleSeat reads them afterwards,
     * so they describe whichever seat was judged most recently.
     */
    boolean leftIsSel=false; //左边座位是否已选
    boolean rightIsSel=false; //右边座位是否已选
    Bitmap bitmap = null;
    Bitmap bitmap100 = null;
     /**
      * Keyed by seatno, so two seats with the same number would occupy one entry; the size of this
      * map is what the CPO.maxSelectedSeats limit is checked against.
      */
     Map<String, SeatInfo> selectedSeat = new HashMap<String, SeatInfo>();  //当前选中的座位
    /** Called when the activity is first created. */
    @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);


         setContentView(R.layout.seats);
         CPO.activityList.add(this);
         //设置自定义的标题栏布局
         getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
         //设置底部菜单
        super.initBottomMenu();

         TextView titleName= (TextView)findViewById(R.id.titleName);
         titleName.setText("座位选择");
         //设置标题栏上的城市名称
         TextView title_city= (TextView)findViewById(R.id.title_city);
         title_city.setText(CPO.cityName);
        seatsName = (TextView)findViewById(R.id.seatsName);  //座位名称显示
        //初始化要作为背景图片的图
        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.seats_bg);
        // The 100x100 copy is what initSeats tiles as the grid background.
        bitmap100 = Bitmap.createScaledBitmap(bitmap,100,100,true);
         //进入该页面就是一个新的选择座位的过程.所以要将先前选中的座位清空.
        selectedSeat.clear();
         // The caller must supply both extras: featureappno is the key for fetching the seat map,
         // and apppric is copied as the price of every selected seat on submit.
         Bundle bunde = this.getIntent().getExtras();
         featureappno = bunde.getString("featureappno");
        apppric = bunde.getString("apppric");
        try {
            // The seat map arrives asynchronously through addSeatHandler, so the grid is empty
            // when onCreate returns.
            new getSeatsInfo().execute(new String[]{featureappno});
        }catch (Exception e){
            Log.d("Seats","seats backgroud error:"+e.getMessage());
            // If the task cannot be started, what=2 takes the same failure path as a fetch error,
            // so the user sees the failure message.
            Message msg = addSeatHandler.obtainMessage();
            msg.what=2;

            addSeatHandler.sendMessage(msg);
        }
         Button but = (Button)findViewById(R.id.submit);

        sll  = (SeatsLinearLayout) findViewById(R.id.seats);
        but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // An empty selection never leaves this screen; only a non-empty one is turned
                    // into a JSON array and passed on.
                    if (selectedSeat.size()==0){
                        tools.showMess(Seats.this, "请先选择座位,再支付");
                    }else    {
                        JSONArray selSeats= new JSONArray();
                        for (String key:selectedSeat.keySet()){
                            JSONObject SelSeat = new JSONObject();
                            SeatInfo si =  selectedSeat.get(key);
                            SelSeat.put("SeatNo",si.seatno);
                            // Every seat gets the same ticket price taken from the extras.
                            SelSeat.put("TicketPrice",apppric);
                            SelSeat.put("SeatRow", si.seatrow);
                            SelSeat.put("SeatCol",si.seatcol);
                            // The value comes from the "seatpieceno" field that fillSeat read into
                            // seatpriceno.
                            SelSeat.put("SeatPieceNo",si.seatpriceno);
                            selSeats.put(SelSeat);
                        }
                        //selSeats 为所有已选中的座位
                        Intent intent = new Intent();

                        Bundle bundle = new Bundle();
                        bundle.putString("SeatInfo",selSeats.toString());
                        bundle.putString("apppric", apppric);
                         bundle.putString("featureappno", featureappno);
                        intent.putExtras(bundle);

                        // Both branches carry the same extras; when not logged in, CPO.toClassName
                        // is set to the payment screen's class name before the login screen opens.
                        if (CPO.loginFlag){//已登录.
                            intent.setClass(Seats.this, SeatsPay.class);
                            startActivity(intent);
                        }
                        else {//未登录
                            CPO.toClassName = "cn.jalrovel.app.ticket.SeatsPay";
                            intent.setClass(Seats.this, login.class);
                            startActivity(intent);
                        }

                        // This screen finishes after either branch.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 在工具类中获得之后.可以填入该座位图之中.
     * @param seatInfo
     */
    public void fillSeat(JSONObject seatInfo){
        try{
            // Each entry in "plansitestate" is bound to the grid view whose id initSeats computed
            // from its graph row and column, so initSeats must already have run.
            JSONArray seats = seatInfo.getJSONArray("plansitestate");
            for (int i=0;i<seats.length();i++){
                JSONObject seat = seats.getJSONObject(i);
                int graphrow = seat.getInt("graphrow");
                int graphcol = seat.getInt("graphcol");
                // This uses the same formula as initSeats; for example, with maxCel 10, graphrow 3
                // and graphcol 4 give id 24.
                SeatInfo sb =(SeatInfo) findViewById((graphrow-1)* maxCel + graphcol);
                sb.seatno = seat.getString("seatno");
                sb.seatrow = seat.getString("seatrow");
                sb.seatcol = seat.getString("seatcol");
                sb.seatstate  = seat.getInt("seatstate");
                sb.seatpriceno = seat.getString("seatpieceno");
                /**
                 * 点击座位时的事件
                 */
                sb.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                          SeatInfo si = (SeatInfo) v;
                          if (si.isSeleted){  //选中的座位时,点击时需要取消限制关联座位不能留单座的算法
                             Log.d("seats","是否可以取消:"+judgeIsnotSel(si));
                             // A seat can be released only if at least one neighbour in its row is
                             // free and unselected; otherwise the user is asked whether to release
                             // an adjacent selected seat as well.
                             if (judgeIsnotSel(si)){
                                  si.setBackgroundResource(R.drawable.seat_normal);
                                  si.isSeleted  = false;
                                  //当前seat移出已选的map中
                                  selectedSeat.remove(si.seatno);
                               }
                              else{
                                   notselSingleSeat(si);
                              }
                          }
                          else{
                              // Seats whose state is not 0 are unavailable and ignore clicks
                              // unless already selected.
                              if (si.seatstate==0){ //只有可选座位时才判断是否单选.在无可选座位时点击根本不变成已选座位
                                  //判断当前点击座位操作能否限制剩余座位为单座
                                  if (selectedSeat.size()>= CPO.maxSelectedSeats){
                                      tools.showMess(Seats.this,"只允许最多选择"+ CPO.maxSelectedSeats+"个座位");
                                      return;
                                  }
                                  // When the seat would leave a lone free seat beside it,
                                  // selSingleSeat asks whether to take the neighbouring seats too,
                                  // using the flags judgeIsSel just set.
                                  if (judgeIsSel(si)){
                                      si.setBackgroundResource(R.drawable.seat_selected);
                                      si.isSeleted  = true;
                                      //移入已选menu
                                      selectedSeat.put(si.seatno,si);
                                  }
                                   else{
                                       selSingleSeat(si);
                                  }
                              }
                          }
                          Log.d("-----------","asdfasdfasdfasdfas");
                          // The label is rebuilt right away, so if a dialog was opened it shows
                          // the state from before the user answers; the dialog callbacks rebuild
                          // it again. HashMap iteration order sets the order of the seats in the
                          // text.
                          StringBuffer sb = new StringBuffer();
                          for (String key:selectedSeat.keySet()){
                              SeatInfo seat =  selectedSeat.get(key);
                              sb.append(seat.seatrow).append("排").append(seat.seatcol).append("号,");
                          }
                          seatsName.setText(sb.toString());
                      }
                });

                /**
                 * 长按后的事件控制
                 */
                sb.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {

                        SeatInfo si = (SeatInfo) v;
                        // A long press only shows the row and seat number and returns true, so the
                        // click listener does not also run.
                        tools.showToast(Seats.this,si.seatrow+"排"+si.seatcol+"号");
                        return true;  //代表事件完成
                    }
                });

                // State 0 shows the normal seat image; any other state shows the image for
                // unavailable seats.
                switch (seat.getInt("seatstate")) {
                                case 0:
                                         sb.setBackgroundResource(R.drawable.seat_normal);
                                         break;
                                default:
                                        sb.setBackgroundResource(R.drawable.seat_avail);
                            }

            }
            //定位到第一个座位
            int pos = seats.getJSONObject(0).getInt("seatcol") * CPO.seatWidHei;
            // The scroll offset is the first entry's seatcol times the cell width; for example,
            // seatcol 5 with a 40 px cell scrolls to 200 px. An empty seat list throws at
            // getJSONObject(0), and the catch below skips the scroll.
            HorizontalScrollView hs=(HorizontalScrollView)sll.getParent();
            hs.smoothScrollTo(pos,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
     }

    /**
     * 取消已选座位会留下单座时,询问是否一起取消相邻的已选座位
     * @param si
     */
    //===================算法=================
     private  void notselSingleSeat(final SeatInfo si){
        // The dialog releases the clicked seat and then at most one selected neighbour, checking
        // the left one first; for example, with seats 4, 5 and 6 selected, releasing 5 also
        // releases 4, and 6 stays selected.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.info);
        alert.setMessage("不能留单座,是否一起取消已选座位");

        alert.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
              try {
                si.setBackgroundResource(R.drawable.seat_normal);
                si.isSeleted  = false;
                //当前seat移出已选的map中
                selectedSeat.remove(si.seatno);
                //获取同行中前后一个座位座位是否已被选中了,有选中的话一起取消.
                LinearLayout ll = (LinearLayout) si.getParent();
                int curIndex = si.parentIndex;
                // The left neighbour is checked only when the seat is at child index 2 or higher,
                // so index 1 never looks at the row label in child 0.
                if ((curIndex-2)>= 0){
                    SeatInfo leftSeat = (SeatInfo) ll.getChildAt(si.parentIndex-1);
                    if (leftSeat.isSeleted){
                        leftSeat.setBackgroundResource(R.drawable.seat_normal);
                        leftSeat.isSeleted  = false;
                        //当前seat移出已选的map中
                        selectedSeat.remove(leftSeat.seatno);
                        // Returning here skips the right-hand check, but the finally block still
                        // refreshes the label.
                        return;
                    }
                }
                if (curIndex<maxCel){
                     SeatInfo rightSeat = (SeatInfo) ll.getChildAt(si.parentIndex+1);
                    if (rightSeat.isSeleted){
                        rightSeat.setBackgroundResource(R.drawable.seat_normal);
                        rightSeat.isSeleted  = false;
                        //当前seat移出已选的map中
                        selectedSeat.remove(rightSeat.seatno);
                       return;
                    }
                }
              } finally {
                // Runs on every exit path, including the early returns above, so the label always
                // matches selectedSeat.
                StringBuffer sb = new StringBuffer();
                for (String key:selectedSeat.keySet()){
                    SeatInfo seat =  selectedSeat.get(key);
                    sb.append(seat.seatrow).append("排").append(seat.seatcol).append("号,");
                }
                seatsName.setText(sb.toString());
              }
            }
        });
        alert.setNegativeButton(R.string.cancal, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();

     }

    /**
     * 点击前判断选中当前座位照样不能留单座,给出提示,是否一起选中.可以的话弹出确认.
     * @param si
     */
    private  void selSingleSeat(final SeatInfo si){
         //点击时先验证最大可选是否够选,够的话在下面弹出提示
        int autoSize=1;
        // Counts the seat itself plus each side whose flag judgeIsSel left false, because those
        // neighbours will be added as well; for example, with 2 seats held, a limit of 4, and both
        // sides unflagged, 2+3 is more than 4, so the request is refused.
        if (!leftIsSel)
            autoSize+=1;
        if (!rightIsSel)
          autoSize+=1;
        if ((selectedSeat.size()+autoSize)>CPO.maxSelectedSeats){
            tools.showMess(Seats.this,"超过最大可选座位数量,请先取消之前已选座位");
            return;
        }
	     //弹出提示:
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.info);
        alert.setMessage("不能留单座,是否将单座选中");
        alert.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // The flags are read when OK is pressed, not when the dialog opens.
                LinearLayout ll = (LinearLayout) si.getParent();

                if (!leftIsSel){
                   //当左边没有选择时,左边选中
                    SeatInfo leftSeat = (SeatInfo) ll.getChildAt(si.parentIndex-1);
                    leftSeat.setBackgroundResource(R.drawable.seat_selected);
                    leftSeat.isSeleted  = true;
                    //移入已选menu
                    selectedSeat.put(leftSeat.seatno,leftSeat);
                }
                if (!rightIsSel){
                   //右边没有选中时,右边选中
                    SeatInfo rightSeat = (SeatInfo) ll.getChildAt(si.parentIndex+1);
                    rightSeat.setBackgroundResource(R.drawable.seat_selected);
                    rightSeat.isSeleted  = true;
                    //移入已选menu
                    selectedSeat.put(rightSeat.seatno,rightSeat);
                }
                 // The clicked seat is added after its neighbours, and the label is rebuilt from
                 // the whole map.
                 si.setBackgroundResource(R.drawable.seat_selected);
                 si.isSeleted  = true;
                 //移入已选menu
                 selectedSeat.put(si.seatno,si);
                StringBuffer sb = new StringBuffer();
                for (String key:selectedSeat.keySet()){
                    SeatInfo seat =  selectedSeat.get(key);
                    sb.append(seat.seatrow).append("排").append(seat.seatcol).append("号,");
                }
                seatsName.setText(sb.toString());
            }

        });
        alert.setNegativeButton(R.string.cancal, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();

    }

    /**
     * For a release: flags a side when the neighbour exists, is available (state 0) and is
     * unselected, and returns true if either side is flagged, meaning the freed seat will join an
     * existing free stretch. Column 1 has no left check, and column maxCel has no right check.
     */
    private  boolean judgeIsnotSel(SeatInfo si){

        /**
         *  取消选择时
         * 判断左右相邻座位是否为可选且未选中
         */
        leftIsSel = false;
        rightIsSel = false;
        LinearLayout ll = (LinearLayout) si.getParent();

        int curIndex = si.parentIndex;
        if ((curIndex-1)>0){
            SeatInfo leftSI = (SeatInfo) ll.getChildAt(curIndex-1);
            if (leftSI.seatstate==0){ //可选
                if (! leftSI.isSeleted){ //未选中
                  leftIsSel = true;
                }
            }
        }
        if (curIndex<maxCel){
           SeatInfo rightSI = (SeatInfo) ll.getChildAt(curIndex+1);
           if (rightSI.seatstate==0){ //可选
               if (! rightSI.isSeleted){ //未选中
                 rightIsSel = true;
               }
             }
        }
        return  leftIsSel || rightIsSel ;
    }

     /**
      * For a selection: decides whether taking this seat leaves a single free seat on either side;
      * the left and right parts repeat the same tests in mirror image.
      */
     private  boolean judgeIsSel(SeatInfo si){
         /**
          * 选中此座后,情况为:
          * 只需要对可选座位网上便利2个
          */
          leftIsSel = false;
          rightIsSel = false;
          LinearLayout ll = (LinearLayout) si.getParent();
          int curIndex = si.parentIndex;

          //最左边的座位
          if (curIndex==1){
              // An edge column has nothing beyond it on that side, so that side is flagged at
              // once.
              leftIsSel = true;
          }

          //最右边的座位
          if (curIndex==maxCel){
              rightIsSel = true;
          }
          // 当选中左边时,如果连续的左边有大于2个可选则方左边能得到实际
          // 效果,询问用户是否选中.
        Log.d("seats",ll.getChildCount()+"----");
          // Child 0 of each row is the row-number label, so column 1 has no seat on its left to
          // test.
          if ((curIndex-1)>0){//seatparent第一个是文本框
              SeatInfo leftSI = (SeatInfo) ll.getChildAt(curIndex-1);
              if (leftSI.seatstate==0){ //可选
                  if (leftSI.isSeleted){ //已选中
                    leftIsSel = true;
                  }
              }
              else{//不可选
                 leftIsSel = true;
              }
              //当leftSI未选中时继续判断左边的左边能否点选,
              if ((curIndex-2)>0){//
                  // The second check only matters when the near neighbour is free; if the seat
                  // beyond it is also free, two free seats remain together. At column 2 this check
                  // is skipped, so a free column 1 leaves that side unflagged.
                  SeatInfo leftSI2 = (SeatInfo) ll.getChildAt(curIndex-2);
                  if (leftSI.seatstate==0){ //可选
                      if (! leftSI.isSeleted){ //未选中
                          //是否还有空挡
                          if (leftSI2.seatstate==0){ //可选
                              if (! leftSI2.isSeleted){ //未选中
                                   leftIsSel = true;
                              }

                          }

                      }
                  }
              }
          }

        // The right side mirrors the left, bounded by maxCel instead of column 1.
        if (curIndex<maxCel){
            SeatInfo rightSI = (SeatInfo) ll.getChildAt(curIndex+1);
            if (rightSI.seatstate==0){ //可选
                if (rightSI.isSeleted){ //已选中
                    rightIsSel = true;
                }
            }
            else {//不可选
                 rightIsSel = true;
            }
            // The limit is inclusive, because column maxCel is a real seat at child index maxCel.
            if ((curIndex+2)<=maxCel){//
                SeatInfo rightSI2 = (SeatInfo) ll.getChildAt(curIndex+2);
               if (rightSI.seatstate==0){ //可选
                   if (! rightSI.isSeleted){ //未选中

                       //判断右边的右边是否可选
                       if (rightSI2.seatstate==0){ //可选
                           if (! rightSI2.isSeleted){ //未选中
                               rightIsSel = true;
                           }
                       }
                   }
               }
            }
        }
        // Both sides must be flagged. The edge columns, an unselectable or selected neighbour,
        // and two free seats in a row each flag their side.
        return  leftIsSel && rightIsSel ;
    }


    /**
     * 通过维数分析后开始生成座位视图.
     */
    public void  initSeats(JSONObject seatInfo){
        try{
            // These values also bound the neighbour checks in the judge methods from here on.
            maxRow = seatInfo.getInt("maxrow");
            maxCel = seatInfo.getInt("maxcol");
            Log.d("seats",maxRow+"_"+maxCel);
            // The bounds are inclusive, so there are maxRow+1 rows of maxCel+1 cells; row 0
            // carries column numbers, cell 0 of each row carries the row number, and seats sit at
            // 1..maxRow by 1..maxCel.
            for (int i=0;i<=maxRow;i++){
                LinearLayout seatline= new LinearLayout(this);
                seatline.setOrientation(LinearLayout.HORIZONTAL);
                for (int j=0;j<= maxCel;j++){
                    SeatInfo tv = new SeatInfo(this);
                    tv.setWidth(CPO.seatWidHei);
                    tv.setHeight(CPO.seatWidHei);
                    tv.setGravity(Gravity.CENTER);
                    if (i==0)
                       tv.setText(j+"");
                    else if(j==0)
                       tv.setText(i+"");
                    else
                       tv.setText(" ");
                    // A seat's id is (row-1)*maxCel+col, so row 1 column 1 gets 1, and with maxCel
                    // 10, row 2 column 1 gets 11; fillSeat finds seats by the same formula.
                    tv.setId((i-1)* maxCel + j);
                    //parentIndex:将控件在线性布局中的真实位置赋值与它,方便于它同布局中的兄弟作出相关判断.
                    tv.parentIndex = j;
                    // With parentIndex equal to j, getChildAt(parentIndex±1) on the row layout
                    // returns the neighbouring cells.
                    seatline.addView(tv);
                }
                sll.addView(seatline);
            }

            // The scaled bitmap is tiled in both directions behind the whole grid.
            BitmapDrawable logo = new BitmapDrawable(bitmap100);
            logo.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
            logo.setDither(true);
            sll.setBackgroundDrawable(logo);
            //画线
            sll.drawLine(maxCel, maxRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按下物理返回键时关闭当前页面
     * @param keyCode
     * @param event
     */
     public boolean onKeyDown(int keyCode, KeyEvent event) {

          // The back key finishes the activity, and the method returns false either way.
          if (  keyCode == KeyEvent.KEYCODE_BACK) {
                 finish();
           }
         return false;
     }

    @Override
    protected void onDestroy() {
        // The isRecycled checks also cover the case where createScaledBitmap returned the source
        // bitmap itself because the sizes already matched.
        if (bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        if (bitmap100!=null && !bitmap100.isRecycled()){
            bitmap100.recycle();
        }
        // Drops the grid reference after its drawing cache is destroyed; the activity is then
        // removed from CPO.activityList.
        if (sll!=null){
            sll.destroyDrawingCache();
            sll=null;
        }
        System.gc();
        super.onDestroy();
        CPO.activityList.remove(this);
    }

    /**
     * 后台获取座位信息
     */
    class getSeatsInfo extends AsyncTask<String,String,Void> {
        @Override
         protected  void  onPreExecute(){
            super.onPreExecute();
            // The dialog is kept in a field because the handler updates its message and
            // onPostExecute dismisses it.
            myProgress = new ProgressDialog(Seats.this);
            myProgress.setTitle(getString(R.string.wait));
            myProgress.setMessage("正在获取座位信息...");
            myProgress.show();
            return;
        }

        protected Void doInBackground(String... params){
            Message msg = addSeatHandler.obtainMessage();
            try{
                // Runs off the main thread, and only stores the result; all view work waits for
                // the handler message.
                seatInfo = tools.getSeatInfo(params[0]);
                msg.what=1;
               }catch (Exception e) {
                            msg.what=2;
                            Log.e("Seats",String.valueOf(e.getMessage()));
                        }
               // Exactly one message is sent: what=1 after a successful fetch, or what=2 after any
               // exception.
               addSeatHandler.sendMessage(msg);
            return null;
        }
         @Override
         protected void onPostExecute(Void result) {
             super.onPostExecute(result);
             myProgress.dismiss();
         }

    }
        //----------------------mHandler----------------
            private Handler addSeatHandler = new Handler() {
            // Runs on the thread the Handler was created on, which is the activity's thread, so it
            // can build views here.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        //显示座位可用情况
                        myProgress.setMessage("初始化座位.");
                        // Builds the grid first, so the views exist for fillSeat to look up.
                        initSeats(seatInfo);
                        myProgress.setMessage("形成座位图.");
                        fillSeat(seatInfo);
                        break;
                    case 2:
                        tools.showMess(Seats.this,"获得座位图信息失败,");
                        break;
                }
            }
        };

}
