/*
 * Plays one video from the "mediaUrl" intent extra in a VideoView and reports the outcome once the
 * screen is destroyed. onCreate reads the intent options, wires the views, attaches VideoListener
 * and starts playback. VideoListener records completion, shows playback errors and hides the
 * loading indicator. onDestroy stops playback and calls onFinishVideo, which sends a completed or
 * uncompleted result through a callback id or an app message.
 */
package com.jalvirex.account.v4.android.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.account.v4.android.widget.MediaController;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.mobile.account.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends AppCompatActivity{

	/**
	 * Result codes sent in the "result" field of the JSON that onFinishVideo builds.
	 */
	private static final int VIDEO_COMPLET   = 1 ;
	private static final int VIDEO_UNCOMPLET = 0 ;

    private VideoView viv;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    private int		progress		         = 0 ;
    private String  mTitle			         = "";
    private String  mMediaUrl		         = "";
    /**
     * Only onCompletion sets this; onDestroy reads it to choose which result to report.
     */
    private boolean isCompletion	         = false;
    private TextView mTitleView;
    private MediaController mController;
    private ImageView  mBack;
    private View mTitleBar;
    private View progressBar;
    /**
     * When present, this wins over modelName as the target of the finish result.
     */
    private String callbackId;
    private String modelName;
    private int isAutoClose;		//播放完毕是否自动回退
    private int isHiddenProgress;   //是否隐藏Progress

    private MediaController.MediaControllerListener mediaControllerListener = new MediaController.MediaControllerListener(){

    	@Override
    	public void onShow() {
    		mTitleBar.setVisibility(View.VISIBLE);
    	}

    	@Override
    	public void onHide() {
    		mTitleBar.setVisibility(View.GONE);
    	}
    };

    /**
     * One listener instance handles completion, error and prepared events for the VideoView.
     */
    private VideoListener videoListener = new VideoListener() ;
    
    /**
     * The result is posted to the framework's handler, so it is delivered later, not inside the
     * caller's frame.
     */
    private void onFinishVideo(final int finishStatus){
		JalvirexInitializer.getInstance().getHandler().post(new Runnable(){
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("result", finishStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A callback id sends the result straight to that callback; otherwise an
				// AppMessage goes to modelName, or to the default open model when modelName is
				// null.
				if (callbackId != null ) {
					TkCallbackManager.getInstance().excute(callbackId , json);
				}else{
					String appModel = modelName != null ? modelName : BaseConstant.OPEN_MODEL_NAME;
					AppMessage msg = new AppMessage(appModel , 50281 , json);
					MessageManager.getInstance(VideoPlayerActivity.this).sendMessage(msg);
				}
			}
		});
    }
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getIntent().getStringExtra("title");
		mMediaUrl = getIntent().getStringExtra("mediaUrl");
		// Defaults to 1, so the screen closes on completion unless the caller passes another
		// value.
		isAutoClose = getIntent().getIntExtra("isAutoClose", 1);
		// Defaults to 0, so the controller is shown unless the caller passes exactly 1.
		isHiddenProgress = getIntent().getIntExtra("isHiddenProgress", 0);
		modelName = getIntent().getStringExtra("modelName");
		callbackId = getIntent().getStringExtra("callbackId");
		// With an empty URL the screen closes before any view exists, so viv stays null; onDestroy
		// still runs and reports the uncompleted result.
		if (TextUtils.isEmpty(mMediaUrl)) {
			Toast.makeText(this, "视频地址不能为空", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
        setContentView(R.layout.fxc_kh_video_player);
        viv = (VideoView) this.findViewById(R.id.videoView);
        mTitleView = (TextView) this.findViewById(R.id.title);
        mTitleBar = findViewById(R.id.video_title_bar);
        mTitleView.setText(mTitle);
        mBack = (ImageView)this.findViewById(R.id.back);
        progressBar = this.findViewById(R.id.progressBar);
        mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
        
        // With the progress hidden, no controller is attached, and the title bar's visibility is
        // never switched by controller events.
        if(isHiddenProgress != 1){
        	mController = new MediaController(this);
            viv.setMediaController(mController);
            mController.setMediaControllerListener(mediaControllerListener);
        }
        
        viv.setVideoURI(Uri.parse(mMediaUrl));
        viv.requestFocus();

        // The listeners are attached before start() so that the prepared, error and completion
        // events of this playback all reach VideoListener.
        viv.setOnErrorListener(videoListener);
        viv.setOnCompletionListener(videoListener);
        viv.setOnPreparedListener(videoListener);
        
        viv.start();
    }


    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (viv != null) {
			viv.stopPlayback();
		}
    	// Runs even when the screen is closed early or on error, in which case isCompletion is
    	// still false and 0 is reported.
    	onFinishVideo(isCompletion ? VIDEO_COMPLET : VIDEO_UNCOMPLET);
    }


    @Override
    protected void onPause() {
    	super.onPause();
    	if(viv != null){
    		// The position is read before pause so that onResume can seek back to it; on the first
    		// resume progress is still 0.
    		progress = viv.getCurrentPosition() ;
    		viv.pause() ;
    	}
    }


    @Override
    protected void onResume() {
    	super.onResume();
    	if(viv != null){
    		viv.seekTo(progress);
    		viv.resume() ;
    	}
    }


    /**
     * Inner class, so it reads and writes the activity's fields directly.
     */
    class VideoListener implements MediaPlayer.OnCompletionListener , MediaPlayer.OnErrorListener , MediaPlayer.OnPreparedListener{

		@Override
		public void onCompletion(MediaPlayer mp) {
			isCompletion = true;
			// With isAutoClose at 1, finishing here leads to onDestroy reporting 1.
			if(isAutoClose == 1){
				VideoPlayerActivity.this.finish() ;
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// The toast shows the extra error code. Returning true marks the error handled, so the
			// completion listener is not called for it.
			Toast.makeText(VideoPlayerActivity.this, "[" + extra + "]视频播放失败!", Toast.LENGTH_SHORT).show();
			return true;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Hides the loading indicator once the media is ready to play.
			progressBar.setVisibility(View.GONE);
		}
    }

}
