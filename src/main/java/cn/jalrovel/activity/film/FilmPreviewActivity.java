/*
 * Shows a film's trailer and stage photos, and links onward to the detail, comment and ticket
 * screens. bindWidget reads the intent extras and the shared FilmInfo from the application object,
 * and wires a SurfaceView whose callbacks save and restore the playback position. bindAdapter
 * builds one clickable thumbnail per comma-separated photo URL, and bindWidgetEevent attaches the
 * click and seek handlers. process adjusts labels and hides the player when there is no trailer
 * URL. Playback goes through play, which prepares a MediaPlayer asynchronously and starts a
 * polling thread that feeds the SeekBar and a Handler that prints elapsed and total time, while
 * rotation toggles a fullscreen layout.
 */
package cn.jalrovel.activity.film;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jalrovel.R;
import cn.jalrovel.base.BaseActivity;
import cn.jalrovel.bean.FilmInfo;
import cn.jalrovel.common.AppData;
import cn.jalrovel.common.URLConvert;
import cn.jalrovel.image.util.DZImageHandler;
import cn.jalrovel.image.util.ImageFileCache;
import cn.jalrovel.image.util.ImageGetFromHttp;
import cn.jalrovel.image.util.ImageMemoryCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback state lives in mediaplayer, flag, isfirst and currentPosition, which play, stop,
 * startPlayMedia and the surface callbacks read and reset.
 */
public class FilmPreviewActivity extends BaseActivity{
	// 影片剧照图片层
	private LinearLayout stagePhotosLayout;
	/**
	 * Holds the photo URLs in the order their thumbnails were added, so entry i matches the i-th
	 * view in stagePhotosLayout.
	 */
	private List<String> stagePhotos;
	// 返回按钮
    private ImageButton previewBackView;
    // 影片名称
    private TextView filmNameView;
    // 影片预览播放层
    private SurfaceView filmPalyerView;
    // 改变大小按钮
    private ImageView palyerfullSrnView;
    // 影片开始按钮
    private ImageView filmStartView;
    // 影片购票按钮
    private Button filmBuyView;
    // 影片详情点击事件
    private LinearLayout filmDetailLayout;
    // 影片短评点击事件
    private LinearLayout film_review_layout;
    // 影片预览播放时间
    private TextView tv_time;
    // 影片剧照
    private TextView filmStillsView;
	// 选择座位
    private LinearLayout filmSelectSeat;
	private AppData application;
	/**
	 * Assigned in bindWidget from the application object, so bindAdapter, process and play need
	 * bindWidget to have run first.
	 */
	private FilmInfo filmInfo;
	// 影片预览时长的bar
	private SeekBar sb_progress;
	//影片预览播放的信息类
	private MediaPlayer mediaplayer;
	//影片预售，上映标识
	private int filmType;
	//活动标识
	private String activity;
	//播放视频bar进度条的handler
	private Handler handler;
	//播放视频片段标识
	private boolean flag;
	//是否第一次播放
	private boolean isfirst = true;
	
	//影片播放片
	private RelativeLayout filmPlaylayout;
	
	private RelativeLayout filmTitlelayout;
	
	//播放期间横屏还是竖屏显示的标识
	private int fullCount = 2;
	//显示隐藏标识
	private HorizontalScrollView scrollView;
	//底部影片购票按钮显示，隐藏标识
	private LinearLayout filmBottomLayout;
	/**
	 * Last playback position in milliseconds, saved when the surface is destroyed while playing or
	 * when the player is tapped to pause; surfaceCreated resumes from it when it is above zero.
	 */
	private int currentPosition;
	
	//播放层相对布局时的高度
	private int height = 220;
	
	/**
	 * Assigns filmInfo and every view that the other bind methods use, so it must run before them.
	 * Extras are optional; without them filmType stays 0, so the buy button opens cinema
	 * selection.
	 */
	public void bindWidget() {
		Bundle extras = getIntent().getExtras();
		application = (AppData) getApplication();
		application.addActivity(this);
		if (extras != null) {
			filmType = extras.getInt("filmType");
			activity = extras.getString("activity");
		}
		setContentView(R.layout.film_preview);
		filmInfo = application.getFilmInfo();
		
		stagePhotosLayout = (LinearLayout) findViewById(R.id.stagePhotosLayout);
		previewBackView = (ImageButton) findViewById(R.id.previewBack);                
		filmNameView = (TextView) findViewById(R.id.filmName);
		film_review_layout = (LinearLayout) findViewById(R.id.film_review_layout);       
		filmPalyerView = (SurfaceView) findViewById(R.id.filmPalyer);
		filmPalyerView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);                             
		palyerfullSrnView = (ImageView)findViewById(R.id.palyerfullSrn);
		filmStartView = (ImageView) findViewById(R.id.filmStart);
		filmBuyView = (Button) findViewById(R.id.filmBuy);                        
		filmPlaylayout = (RelativeLayout)findViewById(R.id.filmPlaylayout);                   
		filmDetailLayout = (LinearLayout) findViewById(R.id.filmDetailLayout);     
		tv_time=(TextView)findViewById(R.id.tv_time);
		filmTitlelayout = (RelativeLayout) findViewById(R.id.filmTitlelayout);
		filmStillsView = (TextView) findViewById(R.id.filmStills);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		filmSelectSeat = (LinearLayout) findViewById(R.id.filmSelectSeat);
		filmBottomLayout = (LinearLayout) findViewById(R.id.filmBottomLayout);
		//传递数据处理
		handler=new Handler(){
			//处理信息
			public void handleMessage(android.os.Message msg) {
				// Only message code 0 is handled; the polling thread in play puts the total
				// duration under key "1" and the position under key "2".
				switch(msg.what){
				case 0:
					int duration=msg.getData().getInt("1");
					int currentPosition=msg.getData().getInt("2");
					set(currentPosition,duration);
				}
			};
			//时间的设置
			private void set(int progress,int max){
				tv_time.setText(toTime(progress)+"/"+toTime(max));
			}
			//毫秒转换为 分:秒
			private String toTime(int duration){
				// Minutes are not wrapped at 60: 3,725,000 ms gives 3725 s, 5 s remainder and 62
				// minutes, so the text is "62:05".
				StringBuffer sb=new StringBuffer();
				int seconds=(duration/1000)%60;
				int minutes=duration/(1000*60);
				sb.append(minutes).append(":");
				// Pads single-digit seconds with a zero, e.g. 65,000 ms becomes "1:05" rather than
				// "1:5".
				if(seconds<10){
					sb.append(0);
				}
				sb.append((duration/1000)%60);
				return sb.toString();
			}
		};

		//播放条的信息
		sb_progress=(SeekBar)findViewById(R.id.sb_progress);
		//刚开始的时候禁用播放条功能
		sb_progress.setEnabled(false);
		// When the surface goes away the player is released, and when it comes back play rebuilds
		// it from the saved position.
		filmPalyerView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The position is saved here only while playing; a paused position was already
				// stored when the player view was tapped.
				if(mediaplayer != null && mediaplayer.isPlaying()){
					currentPosition = mediaplayer.getCurrentPosition();
				}
				stop();
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// A saved position of zero means nothing has been watched yet, so the start button
				// is shown instead of starting playback automatically.
				if(currentPosition > 0){
					play(currentPosition);
				}else{
					filmStartView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				
			}
		});
	}
	
	public void bindAdapter() {
		// Each comma-separated URL in stagePhoto yields one 115x83 dp FIT_XY thumbnail; a null or
		// empty string leaves the strip empty.
		stagePhotos = new ArrayList<String>();
		String stagePhoto = filmInfo.getStagePhoto();
		if(stagePhoto!=null&&!"".equals(stagePhoto)){
			String[] stagePhotosTemp = stagePhoto.split(",");
			if(stagePhotosTemp!=null&&stagePhotosTemp.length>0){
				int count=stagePhotosTemp.length;
				for(int i=0;i<count;i++){
					stagePhotos.add(stagePhotosTemp[i]);
					LinearLayout.LayoutParams filmImgParams = new LinearLayout.LayoutParams((int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 115), (int)getRawSize(TypedValue.COMPLEX_UNIT_DIP, 83));
					filmImgParams.setMargins((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 3), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 3), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 3));
					ImageView filmImgView = new ImageView(this);
					// The id is the loop index plus a fixed offset, so the shared click listener
					// can recover the index by subtracting the same offset.
					filmImgView.setId(2147418112+i);
					filmImgView.setLayoutParams(filmImgParams);
					// The last thumbnail gets 5 dp right padding and all others 0, giving a gap
					// only at the end of the strip.
					if(i==count-1){
						filmImgView.setPadding((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 5), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2));
					}else{
						filmImgView.setPadding((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 2));
					}
					filmImgView.setScaleType(ImageView.ScaleType.FIT_XY);
					DZImageHandler imgHandler = new DZImageHandler(this, filmImgView);
					imgHandler.showImage(URLConvert.urlFormat(stagePhotosTemp[i]));
					filmImgView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FilmPreviewActivity.this, ImgPreviewActivity.class);
							// Recovers the photo index, e.g. the third thumbnail yields 2, which
							// ImgPreviewActivity receives as chooseFilmShotIndex.
							int index = v.getId() - 2147418112;
							intent.putExtra("filmType", "0");
							intent.putExtra("chooseFilmShotIndex", index);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
					stagePhotosLayout.addView(filmImgView);
				}
			}
		}
	}

	public void bindWidgetEevent() {
		//影片播放界面大小转化处理
		palyerfullSrnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// fullCount is odd only after landscape was requested; it starts at 2, so the
				// first tap requests landscape and switches to the shrink icon, and the next tap
				// returns to portrait.
				if(fullCount % 2 != 0){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					fullCount = 2;
					palyerfullSrnView.setImageResource(R.drawable.play_srn_full);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					fullCount = 1;
					palyerfullSrnView.setImageResource(R.drawable.play_srn_small);
				}
			}
		});
		
		//进度条的处理事件
		sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			//停止拖拽事件
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mediaplayer!=null){
					// The SeekBar max is set to the media duration in onPrepared, so the progress
					// value is a millisecond position that seekTo accepts directly.
					int stopPosition=seekBar.getProgress();
					//设置新的媒体播放位置
		            mediaplayer.seekTo(stopPosition);
				}
			}
			//开始拖拽事件
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			//播放条进度改变事件
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
			
		});
		
		// 返回按钮处理事件
		previewBackView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK to the caller; the same steps run for the hardware back key in
				// onKeyDown.
				Intent intent = new Intent(FilmPreviewActivity.this, FilmActivity.class);
				setResult(RESULT_OK, intent);
				
				finish();
				onTrimMemory(TRIM_MEMORY_COMPLETE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		filmStartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayMedia();
			}
		});
		// 点击播放层暂停处理
		filmPalyerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only pauses while the start button is hidden, that is during playback; the
				// position is stored so startPlayMedia can resume from it.
				int startVisible = filmStartView.getVisibility();
				if(startVisible == View.GONE || startVisible == View.INVISIBLE){
					if(mediaplayer.isPlaying()){
						mediaplayer.pause();
					}
					currentPosition =mediaplayer.getCurrentPosition();
					filmStartView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		filmBuyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// filmType 1 is the case where process relabels this button as film details and
				// hides the bottom bar; any other value goes to cinema selection with the activity
				// extra passed on.
				if(filmType == 1){
					Intent intent = new Intent(FilmPreviewActivity.this, FilmDetailActivity.class);
					intent.putExtra("showType", "preview");
					intent.putExtra("filmType", "0");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Intent intent = new Intent(FilmPreviewActivity.this, FilmCinemaSelectActivity.class);
					intent.putExtra("activity", activity);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		filmDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FilmPreviewActivity.this, FilmDetailActivity.class);
				intent.putExtra("showType", "preview");
				intent.putExtra("filmType", "0");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		film_review_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FilmPreviewActivity.this, FilmCommentActivity.class);
				intent.putExtra("showType", "preview");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
	}
	
	/**
	 * 开始播放
	 */
	private void startPlayMedia(){
		filmStartView.setVisibility(View.GONE);
		// Chooses among three paths: with no player or before any play, a new player is built from
		// 0; a paused player at a nonzero position resumes; otherwise replay seeks to 0 and
		// restarts.
		if(isfirst || mediaplayer == null){
			play(0);
		}else if(mediaplayer.getCurrentPosition() != 0 && !mediaplayer.isPlaying()){
			mediaplayer.start();
		}else{
			replay();
		}
	}
	
	public void process() {
		// filmType 1 hides the bottom layout and relabels the buy button; a missing trailer URL
		// hides the player and shows the no-preview placeholder instead.
		if(filmType == 1){
			filmBottomLayout.setVisibility(View.GONE);
			filmBuyView.setText("影片详情");
		}
		filmNameView.setText(filmInfo.getShowName());
		String preview = filmInfo.getPreview();
		if (preview == null || "".equals(preview)) {
			filmPlaylayout.setVisibility(View.GONE);
			findViewById(R.id.no_preview_film).setVisibility(View.VISIBLE);
		}
	}
	
	/**
     * get the raw size
     * @param unit   unit
     * @param size   size
     * @return size converted to pixels
     */
    public float getRawSize(int unit , float size) {
       // Converts a value in the given unit to pixels for the current screen, e.g. 115 dp at
       // density 2.0 gives 230 px; callers cast the float result to int.
       Resources res = this.getResources();
       return TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
    }
    
    /**
	 * 影片重新播放
	 */
	private void replay(){
		//设置播放的开始位置
		mediaplayer.seekTo(0);
		// Needs an existing player; startPlayMedia reaches this only when mediaplayer is non-null.
		mediaplayer.start();
	}
	
	/**
	 * 影片停止播放
	 */
	private void  stop(){
		// Setting flag false ends the polling loop started in play, and nulling the field makes
		// startPlayMedia build a fresh player on the next tap.
		if (mediaplayer != null) {
			mediaplayer.stop();
			mediaplayer.release();
			mediaplayer = null;
			flag = false;
		}
	}
	
	/**
	 * 影片播放
	 */
	private void play(final int startPosition) {
		// Without a trailer URL nothing happens and mediaplayer keeps its current value.
		final String preview = filmInfo.getPreview();
		if (preview != null&&!"".equals(preview)) {
			try {
				// isfirst is cleared before setup so later start taps resume or replay instead of
				// rebuilding the player.
				isfirst = false;
				mediaplayer = new MediaPlayer();
				mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaplayer.setDisplay(filmPalyerView.getHolder());
				mediaplayer.setDataSource(preview);
				// prepareAsync returns at once; start and the seek to startPosition happen later
				// in the onPrepared callback.
				mediaplayer.prepareAsync();
				//开启播放条处理
				sb_progress.setEnabled(true);
				//设置监听事件
				mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					//开始播放事件
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Playback starts before seekTo, so a resume after the surface is rebuilt
						// starts the stream and then jumps to startPosition.
						mediaplayer.start();
						//获取开始播放视频的最大时长
						final int max = mediaplayer.getDuration();
						//设置播放条的最大值为视频的最大值
						sb_progress.setMax(max);
						//设置播放的开始位置
						mediaplayer.seekTo(startPosition);
					//一个新的线程
						new Thread(){
							// Polls every 500 ms while flag is true, pushing the position into the
							// SeekBar and posting max and position to handler for the time label;
							// exceptions are printed and the loop continues.
							public void run() {
								flag = true;
								while(flag)
								{
									try {
										//当前播放的时间点
										int currentPosition=mediaplayer.getCurrentPosition();
										//设置播放条
										sb_progress.setProgress(currentPosition);
										//传递数据给Handler来处理
										Message message=new Message();
										Bundle bundle=new Bundle();
										message.setData(bundle);
										bundle.putInt("1", max);
										bundle.putInt("2", currentPosition);
										message.what = 0;
										handler.sendMessage(message);
										Thread.sleep(500);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
						}.start(); 
					}
				});
				
				// 设置播放完后的监听，重新播放按钮显示
				mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						filmStartView.setVisibility(View.VISIBLE);
					}
				});
				// 设置播放出错的监听，重新播放按钮显示
				mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						filmStartView.setVisibility(View.VISIBLE);
						showToast("视频播放失败");
						flag = false;
						// Returning false makes MediaPlayer go on to call the completion listener,
						// which also shows the start button.
						return false;
					}
				});
			} catch (Exception e) {
				// Setup failures, such as a data source that cannot be set, are reported with the
				// same toast as playback errors.
				e.printStackTrace();
				showToast("视频播放失败");
			}
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides every surrounding layout, stretches the player to fill its parent with
		// no margins and sets fullscreen window flags. Portrait restores them, sizing the player
		// to height dp (220) with a 40 dp top margin.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //切换到横屏
            filmTitlelayout.setVisibility(View.GONE);
            filmStillsView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            filmSelectSeat.setVisibility(View.GONE);
            filmBottomLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            tempParams.setMargins((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0));
            filmPlaylayout.setLayoutParams(tempParams);
            
			//全屏设置
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window
			// extend past the screen decorations.
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
        	//切换到竖屏
        	filmTitlelayout.setVisibility(View.VISIBLE);
            filmStillsView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            filmSelectSeat.setVisibility(View.VISIBLE);
            filmBottomLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,height));
            tempParams.setMargins((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 40), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0), (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 0));
            filmPlaylayout.setLayoutParams(tempParams);
            
        	//取消全屏设置
        	WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by returning true; every other key goes to the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(FilmPreviewActivity.this, FilmActivity.class);
			setResult(RESULT_OK, intent);
			
			finish();
			onTrimMemory(TRIM_MEMORY_COMPLETE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
			flag = true;
			return flag;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the native player; when the surface was destroyed, stop has already released it
		// and nulled the field, so this check skips it.
		if(mediaplayer != null){
			mediaplayer.release();
		}
		super.onDestroy();
	}
	
	//根据URL从缓存或网络上获取图片
	public Bitmap getBitmap(String url) {
		// Looks in the memory cache, then the file cache, then the network. A file hit is copied
		// into memory, a download is saved to both, and null is returned when all three miss.
		// Because it can download, UpdateTextTask calls it from doInBackground.
		Bitmap bitmap = null;
		ImageMemoryCache imgCache = new ImageMemoryCache(this);
		bitmap = imgCache.getBitmapFromCache(url);
		if (null == bitmap) {
			ImageFileCache fileCache = new ImageFileCache();
			bitmap = fileCache.getImage(url);
			if (null == bitmap) {
				bitmap = ImageGetFromHttp.downloadBitmap(url);
				if (bitmap != null) {
					fileCache.saveBitmap(bitmap, url);
					imgCache.addBitmapToCache(url, bitmap);
				}
			} else {
				imgCache.addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}
	
	//在因特网上得到图片
	public class UpdateTextTask extends AsyncTask<String,Integer,Bitmap> {
		/**
		 * Target view for the decoded bitmap, set once in the constructor.
		 */
		private ImageView img;

		public UpdateTextTask(ImageView img) {
			this.img = img;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public Bitmap doInBackground(String... params) {
			// Only the first URL parameter is used.
			return getBitmap(params[0]);
		}

		@Override
		public void onPostExecute(Bitmap bm)// -----------------改变主线程----------------------
		{
			if (bm != null) {
				// Re-encodes the bitmap as JPEG at quality 100 and decodes it again with sample
				// size 3, giving a smaller bitmap for the view. The fetched bitmap is then
				// recycled and a collection is requested.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				ByteArrayInputStream isBm = new ByteArrayInputStream(baos
						.toByteArray());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				opts.inSampleSize = 3;
				opts.inJustDecodeBounds = false;
				Bitmap bitMap = BitmapFactory.decodeStream(isBm, null, opts);
				img.setImageBitmap(bitMap);// ------图像显示----------
				if (!bm.isRecycled()) {
					bm.recycle();
					System.gc();
				}

			}

		}

		@Override
		public void onProgressUpdate(Integer... values) {
		}
	}

}
