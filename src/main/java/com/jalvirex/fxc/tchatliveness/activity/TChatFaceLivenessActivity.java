/*
 * Runs an interactive face liveness check over a TChatSdk video session. initData turns intent
 * extras into a VideoWitnessOption and builds the presenter, and onCreate checks the microphone
 * before starting it. The presenter reports back through the View callbacks. Once a remote user's
 * audio is ready, a prepare sound plays and then asks the presenter to begin. The first passing
 * face check walks the comma-separated action group: each action is recorded for four seconds, the
 * clip is uploaded, and the server's verdict either advances, retries or ends the flow. Most exits
 * go through postWitnessResultToH5, which sends an error_no/error_info JSON result, and the
 * failure counters are shared across the UI-thread callbacks.
 */
package com.jalvirex.fxc.tchatliveness.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.network.http.HttpRequestBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.tools.AudioRecordUtils;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.tchatliveness.R;
import com.jalvirex.fxc.tchatliveness.data.ChatBean;
import com.jalvirex.fxc.tchatliveness.data.VideoWitnessOption;
import com.jalvirex.fxc.tchatliveness.utils.MediaController;
import com.jalvirex.fxc.tchatliveness.view.GifView;
import com.jalvirex.tchat.TChatSdk;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc:视频见证的图标交互页面
 */
public class TChatFaceLivenessActivity extends OpenAcBaseActivity implements VideoWitnessCommonContract.View {
    /**
     * Request code checked in onActivityResult; results carrying any other request code are
     * ignored there.
     */
    private static final int REQUEST_CODE_PREVIEW = 1001;
    /**
     * Result codes sent as error_no in the callback JSON. Only CODE_RECORD_SUCCESS (0) also
     * attaches the first-pass face image.
     */
    public static final int CODE_RECORD_SUCCESS = 0;            //录制成功
    public static final int CODE_USER_CANCEL = -1;
    public static final int CODE_NETWORK_ERROR = -9;
    public static final int CODE_INIT_ERROR = -2;               // 初始化失败
    public static final int CODE_DETECT_ERROR = -3;             // 录制错误
    public static final int CODE_TCHAT_ERROR = -8;
    public static final int CODE_DETECT_FAILED     = -4;           // 活体检测失败，超过最大次数
    public static final int CODE_COMPARE_FAILED    = -5;           // 人脸比对不通过
    public static final int CODE_ACTION_FAILED     = -6;           // 动作检测不通过
    public static final int CODE_TOKEN_FAILED= -10;           //token失败，需要登录

    /**
     * Local preview view. Its surface is handed to TChatSdk, and its width is the scale base in
     * getApertureRect.
     */
    private SurfaceView myView;
    private View       mStatusBar;
    private ImageView holdDown;
    /**
     * Captured once at the end of findViews and reused by every ShowUserVideo call for the local
     * user id -1.
     */
    private Surface mSurface;
    /**
     * The heights of this mask and the status bar spacer give the vertical offset of the liveness
     * box in getApertureRect.
     */
    private View     mTopMasking;
    private View     mLivenessBox;
    private TextView       tvActionTips;
    private TextView       tvNotice;
    /**
     * Passed to Color.parseColor in initMainColor, so any non-empty value must be a colour string
     * that method accepts.
     */
    private String mainColor;

    /**
     * Overwritten from the intent in initData. It is also the limit for the more-than-one-face
     * counter, not just the no-face counter.
     */
    private int maxDetectFailureCount = 5; // 人脸检测未检测到人脸最大次数
    /**
     * Only grows after the first face check passed, and is zeroed by resetUIStatus.
     */
    private int detectFailureCount;
    private int maxActionWrongFailureCount = 3; // 动作错误最大允许次数
    /**
     * Counts failed action verdicts from the server. Nothing here zeroes it when an action passes,
     * so failures add up across all actions of one run.
     */
    private int currActionWrongCount;
    /**
     * Set once by the first onFaceChecking call. It starts the action sequence and switches on
     * failure counting. resetUIStatus leaves it set.
     */
    private boolean isFirstFaceDetectPass = false;
    private Dialog errorDialog;
    private PowerManager.WakeLock wakeLock;

    // 录像配置参数
    private VideoWitnessOption mOption;

    private VideoWitnessCommonPresenter mPresenter;

    private View connectingLayout;
    private TextView connectingHint;
    private ImageView connectingHintIc;
    private TextView mNetworkStatus;
    private int moreThanOneCount;
    /**
     * Target media volume as a fraction of the stream maximum, for example 0.7 for the default
     * extra of 70.
     */
    private float defaultVolume;

    private GifView ivSmilingFace;
    private ImageView ivPrepareFace;
    /**
     * Guard flag so startMediaPlayer plays the prepare sound at most once per activity, even if
     * userAudioReady fires again.
     */
    private boolean mediaPlayer;
    /**
     * Index into the split action group. It is -1 before the first action, because
     * nextLiveUIStatus increments before reading.
     */
    private int currActionIndex;
    /**
     * Sent as the "sequence" parameter of each upload, so it must name the action that was just
     * recorded.
     */
    private String currentActionStr;
    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_tchat_face_liviness_act;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        // Reads every launch parameter. mPresenter is created at the end, so it must exist before
        // onCreate reaches mPresenter.start() or the surface callbacks use it.
        super.initData();


        // 录像URl
        String url = getIntent().getStringExtra("url");
        // 请求头
        String requestHeaders = getIntent().getStringExtra("requestHeaders");
        // 请求参数
        String requestParams = getIntent().getStringExtra("requestParams");
        mainColor = getIntent().getStringExtra("mainColor");
        // The fallbacks 5 and 3 match the field initializers, so a missing extra keeps the same
        // limits.
        maxDetectFailureCount = getIntent().getIntExtra("maxFailureCountPerFaceDetect",5);
        maxActionWrongFailureCount = getIntent().getIntExtra("maxActionWrongFailureCount",3);
        String faceDetectFuncNo = getIntent().getStringExtra("faceDetectFuncNo");
        int faceDetectInterval = getIntent().getIntExtra("faceDetectInterval",1);
        String actionGroup = getIntent().getStringExtra("actionGroup");
        // Casting to float before dividing avoids integer division: 70 becomes 70f/100 = 0.7,
        // where 70/100 in int would give 0.
        defaultVolume = (float)getIntent().getIntExtra("defaultVolume",70)/100;

        mOption = new VideoWitnessOption();
        // Only non-null extras replace VideoWitnessOption values. Action group, detect function
        // number and interval are set even when the extra is absent.
        if (url != null) {
            mOption.setServerUrl(url);
        }
        if(requestHeaders != null) {
            mOption.setRequestHeaders(requestHeaders);
        }
        if(requestParams != null) {
            mOption.setRequestParams(requestParams);
        }
        mOption.setActionGroup(actionGroup);
        mOption.setFaceDetectFuncNo(faceDetectFuncNo);
        mOption.setFaceDetectInterval(faceDetectInterval);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here but only acquired in onResume and released in onPause. FLAG_KEEP_SCREEN_ON
        // also keeps the screen on while the window is shown.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "TwoWayVideoActivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The activity is passed twice, once as the context argument and once as the View that
        // receives presenter callbacks.
        mPresenter = new VideoWitnessCommonPresenter(this, this, mOption);
    }


    @Override
    protected void initViews() {
        // Runs once after the first layout pass, removing itself at once. It sizes the status bar
        // spacer to the real status bar height, which getApertureRect later adds into offsetY.
        holdDown.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holdDown.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int statusBarHeight = StatusBarUtil.getStatusBarHeight(TChatFaceLivenessActivity.this);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mStatusBar.getLayoutParams();
                        params.height = statusBarHeight;
                        mStatusBar.setLayoutParams(params);
                    }
                }
        );
    }

    @Override
    protected void setListeners() {
        // The on-screen back control ends the run exactly like KEYCODE_BACK, with
        // CODE_USER_CANCEL.
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                exitRoom(CODE_USER_CANCEL, "用户主动返回");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void findViews() {
        holdDown = findViewById(R.id.fxc_kh_two_way_hold_down);
        myView = findViewById(R.id.fxc_kh_two_way_sv_local);
        mLivenessBox = findViewById(R.id.iv_liveness_box);
        mTopMasking = findViewById(R.id.v_top_masking);
        mStatusBar = findViewById(R.id.status_bar);
        tvActionTips = findViewById(R.id.tv_action_tips);
        tvNotice = findViewById(R.id.tv_notice);
        mNetworkStatus = findViewById(R.id.tv_network_status);
        connectingLayout = findViewById(R.id.video_connecting_hint);
        connectingHint = findViewById(R.id.tv_witnessing_hint);
        connectingHintIc = findViewById(R.id.iv_video_connecting);
        // Stays visible until userAudioReady hides it after a remote user's audio is ready.
        connectingLayout.setVisibility(View.VISIBLE);
        ivSmilingFace = findViewById(R.id.iv_service_speaking_fluctuate);
        ivPrepareFace = findViewById(R.id.iv_prepare_face);

        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        myView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If the session is already connected when the surface appears, the local video is
                // shown right away. Otherwise enterRoomSuccess shows it later.
                if(mPresenter.isConnected()) {
                    TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Local capture is stopped whenever the surface goes away. If the activity was not
                // already finishing, for example because the user switched apps or locked the
                // screen, the run ends as CODE_DETECT_ERROR.
                TChatSdk.getInstance().UserVideoControl(-1, false);
                TChatSdk.getInstance().StopUserVideo(-1);

                if (!isFinishing()) {
                    mPresenter.stop();
                    postWitnessResultToH5(CODE_DETECT_ERROR, "视频过程中请勿切换App或锁屏");
                    finish();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });

        // Transparent pixel format, so views drawn around the preview stay visible over it.
        myView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        mSurface = myView.getHolder().getSurface();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // A state of 1 means recording permission is denied and 2 means the microphone could not
        // be opened. Both exit early with CODE_INIT_ERROR, so the colours, volume and presenter
        // are never started.
        int recordState = AudioRecordUtils.getRecordState();
        if (recordState == 1) {// 没有录制权限
            Toast.makeText(this, "麦克风权限已被禁用，无法使用视频录制功能", Toast.LENGTH_SHORT).show();
            exitRoom(CODE_INIT_ERROR, "麦克风权限已被禁用，无法使用视频录制功能");
            return;
        } else if (recordState == 2) {// 打开麦克风失败
            Toast.makeText(this, "打开麦克风失败，请检查麦克风是否被占用", Toast.LENGTH_SHORT).show();
            exitRoom(CODE_INIT_ERROR, "打开麦克风失败，请检查麦克风是否被占用");
            return;
        }
        // Colours and volume are set before mPresenter.start() so the first prompts already use
        // them.
        initMainColor();
        checkAudioState();
        mPresenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the prepare player and the MediaController notices, even if
        // postWitnessResultToH5 already did so.
        stopPlayer();
    }

    /**
     * 检查系统媒体音量
     */
    private void checkAudioState() {
        // Only raises the volume, never lowers it. With a maximum of 15 and a defaultVolume of
        // 0.7, the target is (int)(10.5 + 0.5) = 11, so a current volume of 10 is set to 11 and
        // the system volume UI is shown.
        AudioManager audioManager = (AudioManager)getSystemService(this.AUDIO_SERVICE);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (currentVolume < (int)((maxVolume * defaultVolume)+0.5f)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)((maxVolume * defaultVolume)+0.5f),AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 对入参参数中的模块主色做动态换色
     */
    private void initMainColor(){
        // An empty or null mainColor keeps the layout's original drawables and text colour.
        if (!TextUtils.isEmpty(mainColor)) {
            Drawable d = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_tchatlive_topbar_bg2),mainColor);
            tvActionTips.setBackground(d);

            Drawable connectingDrawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.tk_kh_tchat_liveness_connecting),mainColor);
            connectingHintIc.setImageDrawable(connectingDrawable);
            connectingHint.setTextColor(Color.parseColor(mainColor));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so the lock is held only while the activity is in
        // the foreground.
        wakeLock.acquire();
        StatusBarUtil.setStatusBarDarkTheme(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null)
            wakeLock.release();
    }

    private void exitRoom(int errorCode, String errorInfo) {
        // Stops the presenter before reporting, so no further callbacks drive the UI during the
        // exit.
        mPresenter.stop();
        postWitnessResultToH5(errorCode, errorInfo);
        finish();
    }


    private void postWitnessResultToH5(final int errorCode, final String errorInfo) {
        // Sound stops at once. The JSON result is built 500 ms later on JalvirexInitializer's
        // handler and given to setCallbackResult, while finish runs right away. Callers that call
        // finish again after this are relying on that.
        stopPlayer();
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("error_no", errorCode);
                    jsonObject.put("error_info", errorInfo);
                    // 返回第一次人脸检测通过时的截图
                    if (errorCode == 0) {
                        String base64 = mPresenter.getFirstPassImgBase64();
                        if (!TextUtils.isEmpty(base64)) {
                            jsonObject.put("imageBase64", "data:image/jpg;base64," + base64);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setCallbackResult(jsonObject);
            }
        },500);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK stops and finishes without posting any result. RESULT_CANCELED counts as a
        // user cancel. Any other result code restarts the prepare step.
        if (requestCode == REQUEST_CODE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                mPresenter.stop();
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                exitRoom(CODE_USER_CANCEL, "用户主动返回");
            } else {
                mPresenter.startVideoPrepare();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Steps TChatSdk's volume for channel 2 by one per key press, clamped to 0..100: at 100 a
        // volume-up press stays 100. Every key returns false, so no event is marked as consumed.
        int currVolume = TChatSdk.getInstance().AudioGetVolume(2);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP://声音增大
                currVolume++;
                currVolume = currVolume > 100 ? 100 : currVolume;
                TChatSdk.getInstance().AudioSetVolume(2, currVolume);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN://声音降低
                currVolume--;
                currVolume = currVolume < 0 ? 0 : currVolume;
                TChatSdk.getInstance().AudioSetVolume(2, currVolume);
                break;
            case KeyEvent.KEYCODE_BACK:
                exitRoom(CODE_USER_CANCEL, "用户主动返回");
                break;
        }
        return false;
    }

    /**
     * Scales the local video to the container's measured height while keeping its aspect ratio, so
     * the container must already be laid out. For a 480x640 frame and a height of 1600, the width
     * is 480*1600/640 = 1200. On a 1080-pixel screen, x = 60 and the left margin becomes -60,
     * which centres the crop.
     */
    public void adjustLocalVideo(int videoWidth, int videoHeight) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RelativeLayout localLayout = (RelativeLayout) findViewById(R.id.frame_local_area);
        int max_height = localLayout.getMeasuredHeight();
        float localWidth = videoWidth;
        float localHeight = videoHeight;
        float width = (localWidth * max_height) / localHeight;

        int real_width = (int) width;
        int real_height = max_height;

        ViewGroup group = (ViewGroup) myView.getParent();
        FrameLayout.LayoutParams frameParms = (FrameLayout.LayoutParams) (group).getLayoutParams();
        frameParms.width = real_width;
        frameParms.height = real_height;

        if (width > dm.widthPixels) {
            float x = (width - dm.widthPixels) / 2;

            frameParms.setMargins(-(int) x, 0, 0, 0);
        }
        group.setLayoutParams(frameParms);
        myView.setVisibility(View.VISIBLE);
        myView.invalidate();

        // The outer area is then clipped to the screen width at the scaled height, so the overflow
        // from the negative margin is cut off evenly on both sides.
        ViewGroup.LayoutParams video_params = (localLayout).getLayoutParams();
        video_params.width = dm.widthPixels;
        video_params.height = real_height;
        localLayout.setLayoutParams(video_params);
    }

    @Override
    public void setPresenter(VideoWitnessCommonContract.Presenter presenter) {

    }

    @Override
    public void onNetQuality(int type) {
        // Zero or below hides the label, 1 and 2 show normal, 3 shows unstable and 4 shows
        // lagging. Values above 4 leave the label unchanged.
        if (type <= 0) {
            mNetworkStatus.setVisibility(View.GONE);
        } else if (type == 1 || type == 2) {
            mNetworkStatus.setTextColor(Color.parseColor("#1CAA3D"));
            mNetworkStatus.setText("网络正常");
            mNetworkStatus.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            mNetworkStatus.setTextColor(Color.parseColor("#FFBE00"));
            mNetworkStatus.setText("网络不稳定");
            mNetworkStatus.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            mNetworkStatus.setTextColor(Color.parseColor("#FF4951"));
            mNetworkStatus.setText("网络卡顿");
            mNetworkStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void netBitrate(int type,int value) {

    }

    @Override
    public void onApplySuccess() {

    }

    @Override
    public void onApplyError(int errorCode, String errorMsg) {
        // The presenter's error code is shown in brackets in front of its message inside the error
        // dialog.
        breakInRecoding("提示", "[" + errorCode + "]" + errorMsg);
    }

    @Override
    public void onApplyVideo() {

    }

    @Override
    public void onVideoQuestionsEnd(String endVideoContent) {

    }

    @Override
    public void onFaceCheckedFailed(String notice) {
        // Posted to the UI thread because the presenter may call back from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tvNotice.setText(notice);
                tvNotice.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onWaitingSeat(int count) {
        // Shows the waiting count in parentheses after the connecting text.
        connectingHint.setText("摄像头连接中...(" + count + ")");
    }

    @Override
    public void onWaitingTimeout() {
        breakInRecoding("提示", "视频连接失败，请退出重试!");
    }

    /**
     * 视频异常中断
     */
    @Override
    public void linkClose(boolean b) {
        breakInRecoding("提示", "视频异常中断，请退出重试!");
    }

    @Override
    public void loginFailure() {
        // Login failure, room entry failure and connect failure all lead to the same
        // connection-failed dialog.
        connectFailure();
    }

    @Override
    public void enterRoomFailure() {
        connectFailure();
    }

    @Override
    public void connectFailure() {
        breakInRecoding("提示", "视频连接失败，请退出重试!");
    }

    /**
     * tts播放失败
     */
    @Override
    public void onTTSError(String error) {
        // The TTS error text is not shown. The user always sees the same retry message.
        breakInRecoding("提示", "语音播报失败，请重试");
    }

    @Override
    public void onASRError(String error) {

    }

    @Override
    public void onAnswerFailed(String errorAnswers, String questionMsg) {

    }

    @Override
    public void onAnswerPassed(String questionMsg, String answerMsg) {

    }

    @Override
    public void onAnswerTimeout(String questionMsg, int answerType) {

    }

    @Override
    public void onRecordError(String callback) {

    }

    @Override
    public void onRecordSuccess(String userCode, String filePath, int errorCode) {
        // errorCode is not checked. Every reported recording is uploaded and judged by the server
        // against currentActionStr.
        uploadVideo(filePath);
    }

    @Override
    public void updateTextlist(ChatBean mChatBean) {
        if (mChatBean != null) {
            TextUtils.isEmpty(mChatBean.getContent());
        }
    }

    /**
     * 答题或录制出错，中断录制
     *
     * @param notice 弹框标题
     * @param info   报错信息
     */
    private void breakInRecoding(final String notice, final String info) {
        // On the UI thread, stops recording, zeroes the failure counters and shows a dialog. The
        // run then ends only through the dialog button, with CODE_TCHAT_ERROR.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.stopVideoRecord();
                resetUIStatus();
                showErrorDialog(notice, info);
            }
        });
    }

    @Override
    public void onVideoPrepare(String content, boolean isVideo) {
        // Also clears any face notice, so the prepare words appear on their own.
        tvActionTips.setVisibility(View.VISIBLE);
        tvActionTips.setText(content);
        tvNotice.setVisibility(View.GONE);
    }

    @Override
    public void onVideoNextQuestion(final String content) {
        tvActionTips.setVisibility(View.GONE);
    }

    @Override
    public void onVideoAnswer(final String content, int answerIndex) {
        // The answer content is rendered as HTML, not plain text.
        tvActionTips.setText(Html.fromHtml(content));
        tvActionTips.setVisibility(View.VISIBLE);
    }

    @Override
    public void userVideoReady(int cUserID,int videoWidth,int videoHeight)   //用户视频准备就绪
    {
        // Only the local user (-1) with non-zero dimensions resizes the preview. The zero check
        // also keeps adjustLocalVideo from dividing by zero.
        if (cUserID == -1 && videoWidth != 0 && videoHeight != 0) {
            adjustLocalVideo(videoWidth, videoHeight);
        }
    }


    @Override
    public void userAudioReady(int cUserID) //用户音频准备就绪
    {
        // 进入房间成功
        if (cUserID != -1) {
            // A non-local user id here means the room was entered. After 500 ms this hides the
            // connecting hint, starts the prepare sound, and shows the prepare words as the action
            // tip.
            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectingLayout.setVisibility(View.GONE);
                    startMediaPlayer();
                    onVideoPrepare(mOption.getPrepareWords(),true);
                }
            },500);

        }
    }

    @Override
    public void receiverTransbuff(String jsonData) {

    }

    @Override
    public void enterRoomSuccess(int cUserID) {
        MyLogger.e("cUserID == "+cUserID);
        // Starts rendering the local camera into the preview surface once the room is entered.
        TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);
    }

    @Override
    public Rect getApertureRect(int srcWidth, int srcHeight) {
        // Maps the on-screen liveness box into source-frame pixels with one scale,
        // srcWidth/viewWidth, on both axes. The box is centred horizontally and placed directly
        // below the mask and status bar. With src 720, view 1080, a box of 800x800 and offsetY
        // 300: offsetX is 140, and the rect is left 93, top 200, right 627, bottom 733.
        int viewWidth = myView.getWidth();

        int boxWidth = mLivenessBox.getWidth();
        int boxHeight = mLivenessBox.getHeight();

        int offsetY = mTopMasking.getHeight() + mStatusBar.getHeight();

        float rateSrc2View = (float) srcWidth / viewWidth;
        int offsetX = (viewWidth - boxWidth) / 2;

        Rect rect = new Rect();
        rect.left = (int) (offsetX * rateSrc2View + 0.5f);
        rect.top = (int) (offsetY * rateSrc2View + 0.5f);
        rect.right = (int) ((offsetX + boxWidth) * rateSrc2View + 0.5f);
        rect.bottom = (int) ((offsetY + boxHeight) * rateSrc2View + 0.5f);


        return rect;
    }

    @Override
    public void onFaceDetectorNotPass(final String check_desc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Because of short-circuit evaluation, misses before the first pass never
                // increment the counter. After the first pass, with a limit of 5, the fifth miss
                // ends the run as CODE_DETECT_FAILED. Otherwise the check text is shown and notice
                // -2 is played.
                if (isFirstFaceDetectPass && ++detectFailureCount >= maxDetectFailureCount) {
                    Log.d("返回",""+detectFailureCount);
                    onVideoLiveFailed("由于长时间未检测到面部在框，本次人脸认证失败，请重新检测。");
                } else {
                    tvNotice.setText(check_desc);
                    tvNotice.setVisibility(View.VISIBLE);
                    MediaController.getInstance().playNotice(TChatFaceLivenessActivity.this, -2);
                }
            }
        });
    }

    /**
     * Numeric action code from the action group (0 blink, 1 mouth, 2 nod, 3 yaw). It is also the
     * notice id played on each successful face check.
     */
    private int mCurrentAct;
    @Override
    public void onFaceChecking(final String name, final String level, final String image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first pass starts the action sequence: the index is set to -1 so
                // nextLiveUIStatus moves it to 0. Later passes just hide the notice and replay the
                // current action's notice.
                tvNotice.setVisibility(View.GONE);
                if (!isFirstFaceDetectPass) {
                    isFirstFaceDetectPass = true;
                    currActionIndex = -1;
                    nextLiveUIStatus();
                }
                MediaController.getInstance().playNotice(TChatFaceLivenessActivity.this, mCurrentAct);
            }
        });
    }

    private void onVideoLiveFailed(String desc) {
        // Counters are zeroed before reporting CODE_DETECT_FAILED. finish is left to
        // postWitnessResultToH5.
        resetUIStatus();
        mPresenter.stop();
        postWitnessResultToH5(CODE_DETECT_FAILED, desc);
    }

    @Override
    public void onFaceMoreThanOne(String check_desc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counts separately from detectFailureCount but uses the same limit and the same
                // failure text, and also only after the first pass.
                if (isFirstFaceDetectPass && ++moreThanOneCount >= maxDetectFailureCount) {
                    onVideoLiveFailed("由于长时间未检测到面部在框，本次人脸认证失败，请重新检测。");
                } else {
                    tvNotice.setText(check_desc);
                    tvNotice.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void nextLiveUIStatus() {

        // The group is split again on every call, and each token goes through Integer.parseInt, so
        // tokens must be plain integers. With "0,3": index 0 runs blink, index 1 runs yaw, and
        // index 2 is past the length, so the run ends as CODE_RECORD_SUCCESS.
        String [] actionGroups = mOption.getActionGroup().split(",");
        currActionIndex++;
        if (actionGroups.length > currActionIndex) {
                mCurrentAct = Integer.parseInt(actionGroups[currActionIndex]);
                ivSmilingFace.setVisibility(View.VISIBLE);
                ivPrepareFace.setVisibility(View.GONE);
                // Codes other than 0 to 3 leave the previous tip, animation and currentActionStr
                // in place, yet a recording still starts.
                if (0 == mCurrentAct) {
                    tvActionTips.setText(R.string.fxc_liveness_blink_description);
                    ivSmilingFace.setMovieResource(R.drawable.tk_live_blink);
                    currentActionStr = "blink";
                } else if (1 == mCurrentAct) {
                    tvActionTips.setText(R.string.fxc_liveness_mouth_description);
                    ivSmilingFace.setMovieResource(R.drawable.tk_live_mouth);
                    currentActionStr = "mouth";
                } else if (2 == mCurrentAct) {
                    tvActionTips.setText(R.string.fxc_liveness_nod_description);
                    ivSmilingFace.setMovieResource(R.drawable.tk_live_nod);
                    currentActionStr = "nod";
                } else if (3 == mCurrentAct) {
                    tvActionTips.setText(R.string.fxc_liveness_yaw_description);
                    ivSmilingFace.setMovieResource(R.drawable.tk_live_shake);
                    currentActionStr = "yaw";
                }
                startLiving();
        } else {
            mPresenter.stop();
            postWitnessResultToH5(CODE_RECORD_SUCCESS,"活体检测成功");
        }
    }

    private void resetUIStatus() {
        // Zeroes only the three failure counters. The first-pass flag and the action index keep
        // their values.
        currActionWrongCount = 0;
        detectFailureCount = 0;
        moreThanOneCount = 0;
    }

    @Override
    public void onTokenError() {
        // Only acts once the presenter exists, then stops it and reports CODE_TOKEN_FAILED from
        // the UI thread.
        if (mPresenter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.stop();
                    postWitnessResultToH5(CODE_TOKEN_FAILED, "token已失效，请重新登录");
                    finish();
                }
            });
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity, so
     * mCounter runs on the UI thread.
     */
    private Handler timer = new android.os.Handler();


    /**
     * One shared Runnable, posted again by each startLiving call, that stops the current action's
     * recording.
     */
    private Runnable mCounter = new Runnable() {
        @Override
        public void run() {
            Log.d("返回","停止");
            mPresenter.stopLiveVideoRecord();
        }
    };

    /**
     * 开始录制当前动作，4秒后停止
     */
    private void startLiving() {
        Log.d("返回","开始");
        // Each action or retry records for a fixed four seconds, independent of
        // faceDetectInterval.
        mPresenter.startLiveVideoRecord();
        timer.postDelayed(mCounter, 4 * 1000);
    }

    private void showErrorDialog(final String title, final String message) {
        // Any dialog still showing is dismissed before the reference is replaced, so only one
        // error dialog is shown at a time.
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        }
        errorDialog = new Dialog(this);
        View targetView = View.inflate(this, R.layout.tk_tchatliveness_err_dialog, null);
        targetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorDialog.setContentView(targetView);
        errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touch-outside and back cannot dismiss it, so the button is the only way out and it
        // always ends the run.
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);

        Button btnLeft = targetView.findViewById(R.id.btn_left);
        LinearLayout linearContainer = targetView.findViewById(R.id.linear_dialog_panel);
        View contentView = View.inflate(this, R.layout.common_dialog_custom_view, null);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        TextView tvContent = (TextView) contentView.findViewById(R.id.dialog_content);
        // The message is rendered as HTML. The same raw string is later sent as error_info.
        tvContent.setText(Html.fromHtml(message));

        linearContainer.addView(contentView);
        btnLeft.setText("确定");
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                errorDialog.dismiss();
                mPresenter.stop();
                postWitnessResultToH5(CODE_TCHAT_ERROR,message);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        errorDialog.show();
    }


    /**
     * 上传视频
     */
    private void uploadVideo(String path) {
        Log.d("返回",path);
        HttpRequestBean request = new HttpRequestBean();
        request.setUrlAddress(mOption.getServerUrl());
        // Fixed keys are put first, and then putAll of the configured request params overrides any
        // of the four that share a key.
        HashMap<String,String> map = new HashMap<>();
        map.put("sequence",currentActionStr);
        map.put("origin","1");
        map.put("video_path",path);
        map.put("funcNo","15000002");
        if(mOption.getRequestParamsMap() != null) {
            map.putAll(mOption.getRequestParamsMap());
        }
        request.setParam(map);
        if (mOption.getRequestHeadersMap() != null) {
            request.setHeader(mOption.getRequestHeadersMap());
        }
        NetWorkService.getInstance().request(request, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception e) {
                e.printStackTrace();
                mPresenter.stop();
                postWitnessResultToH5(CODE_NETWORK_ERROR,"活体检测失败，请重新检测。");
                finish();

            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //error_no
                            int error_no = jsonObject.optInt("error_no",jsonObject.optInt("code",-1));
                            String errorMsg = jsonObject.optString("error_info",jsonObject.optString("msg"));
                            Log.d("返回",jsonObject.toString()+""+error_no);
                            if (error_no == 0) {
                                // If "results" is missing or empty, the exception reaches the
                                // catch below and is reported through onErrorResponse as
                                // CODE_NETWORK_ERROR.
                                JSONArray array = jsonObject.optJSONArray("results");
                                // pass
                                JSONObject object = array.getJSONObject(0);
                                // optString turns a JSON boolean true into "true" as well, so both
                                // forms count as passed.
                                String pass = object.optString("pass");
                                if ("true".equals(pass)) {
                                    nextLiveUIStatus();
                                } else {
                                    //活体未通过
                                    if (++currActionWrongCount >= maxActionWrongFailureCount) {
                                        mPresenter.stop();
                                        postWitnessResultToH5(CODE_ACTION_FAILED, "由于长时间活体识别未通过，本次人脸认证失败，请重新检测。");
                                        finish();
                                    } else {
                                        tvNotice.setVisibility(View.VISIBLE);
                                        tvNotice.setText("活体识别不通过，请重试。");
                                        startLiving();
                                    }
                                }
                            } else {
                                // Server codes 920, 922 and 924 are treated as an expired token.
                                // Any other non-zero code ends the run as CODE_COMPARE_FAILED with
                                // the server's message.
                                if(920 == error_no || 922 == error_no || 924 == error_no) {
                                    mPresenter.stop();
                                    postWitnessResultToH5(CODE_TOKEN_FAILED,"token已失效，请重新登录");
                                    finish();
                                }else{
                                    mPresenter.stop();
                                    postWitnessResultToH5(CODE_COMPARE_FAILED, errorMsg);
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onErrorResponse(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Created lazily in startMediaPlayer and set back to null in stopPlayer.
     */
    private MediaPlayer mMediaPlayer;
    private void startMediaPlayer() {
        if (mediaPlayer) {
            return;
        }
        mediaPlayer = true;
        if (mMediaPlayer == null) {
            // Plays once without looping. Its completion asks the presenter to start the prepare
            // step, which is what moves the flow forward after the sound.
            mMediaPlayer = MediaPlayer.create(this, R.raw.fxc_faceliveness_prepare);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mPresenter.startVideoPrepare();
                }
            });
        }
        mMediaPlayer.start();
    }

    /**
     * 停止播放声音
     */
    private void stopPlayer() {
        // Setting the field to null makes repeated calls (from postWitnessResultToH5 and
        // onDestroy) skip the player. MediaController is released on every call.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        MediaController.getInstance().release();
    }

}
