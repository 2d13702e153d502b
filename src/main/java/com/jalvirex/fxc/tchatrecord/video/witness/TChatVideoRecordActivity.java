/*
 * Runs a self-recorded video witness session. initData reads connection, question and
 * failure-limit settings from the launching Intent into a VideoWitnessOption and builds a
 * VideoWitnessCommonPresenter from it. The presenter's callbacks (room entry, prepare, question,
 * answer, face check, record success or error) then become visibility and text changes on the
 * screen. A session ends in one of four ways: exitRoom-style shutdown that posts an
 * error_no/error_info JSON and finishes, an error dialog whose button does the same, a hand-off to
 * PreviewVideoActivity after success, or a hand-off to ErrorHintActivity. The curr* failure
 * counters travel between instances through Intent extras, so retries keep counting toward the
 * total limits.
 */
package com.jalvirex.fxc.tchatrecord.video.witness;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.thinkive.framework.JalvirexInitializer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.tools.AudioRecordUtils;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.tchatrecord.R;
import com.jalvirex.fxc.tchatrecord.data.ChatBean;
import com.jalvirex.fxc.tchatrecord.data.VideoWitnessOption;
import com.jalvirex.fxc.tchatliveness.view.GifView;
import com.jalvirex.tchat.TChatSdk;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频录制Activity
 */
public class TChatVideoRecordActivity extends OpenAcBaseActivity implements VideoWitnessCommonContract.View {

    private static final String TAG = "TChatVideoRecordActivity";

    /**
     * Result codes sent as error_no by postWitnessResultToH5; each negative value names the
     * failure that ended the session.
     */
    public static final int CODE_RECORD_SUCCESS = 0;
    public static final int CODE_USER_CANCEL = -1;          // 用户主动返回
    public static final int CODE_RECORD_FAILED = -2;        // 视频过程中请勿切换App或锁屏
    public static final int CODE_RECORD_ERROR = -3;         // 录制异常
    public static final int CODE_DETECT_FAILED = -4;        // 长时间未检测到面部在框
    public static final int CODE_COMPARE_FAILED = -5;       // 人脸比对失败
    public static final int CODE_NOT_ANSWER = -6;           // 长时间未检测到问题回答声音
    public static final int CODE_ANSWER_FAILED = -7;        // 未按要求回答问题 即答案不匹配
    public static final int CODE_TOKEN_FAILED = -10;        // token已失效，请重新登录

    /**
     * Sent by startVideoRecordLimitTask when the start button is not pressed within
     * startRecordTimeOut seconds after face checking begins.
     */
    public static final int CODE_START_TIMEOUT = -12;       // 长时间未进行操作 视频录制失败

    //【startActivityForResult】请求码
    private static final int REQUEST_CODE_PREVIEW = 0x3e9;

    /**
     * Created in initData; onCreate dereferences it right after super.onCreate, so it must already
     * be set by then.
     */
    private VideoWitnessCommonPresenter mPresenter;
    private VideoWitnessOption mOption;
    /**
     * Surface the SDK draws the local video into; first taken from the holder in findViews and
     * refreshed in surfaceChanged.
     */
    private Surface mSurface;

    /**
     * Holds the beep loaded in initData; playBeep refers to that sample by ID 1.
     */
    private SoundPool soundPool;

    /**
     * Colour string from the Intent; when empty, initMainColor leaves the layout's own drawables
     * and onAnswerPassed uses its fixed colour. A non-empty value must be accepted by
     * Color.parseColor, which throws IllegalArgumentException otherwise.
     */
    private String mainColor;

    // 检测时人脸大小
    private View mLivenessBox;
    private ImageView mLivenessBoxLine;
    /**
     * mStatusBar is sized to the status bar height in initViews; its height plus mTopMasking's
     * height gives the liveness box top in getApertureRect.
     */
    private View mStatusBar, mTopMasking;
    private ImageView holdDown;
    private View connectingLayout, failedLayout;
    private TextView connectingHint, failedNotes;
    private ImageView connectingHintIc;
    private View questionLayout;
    private TextView tvRecordTime, tvAnswerTips,
            tvAnswerTimer, tvQuestion, tvActionTips, tvAnswerResult, tvNotice;
    private View mStartVideo;
    private TextView mRestartVideo;
    private ImageView tvAnswerResultIc, tv_back;

    // 点击开始录制的超时时间，单位秒，超时未点击则退出录制
    private int startRecordTimeOut;
    /**
     * True while startVideoRecordLimitTask is pending on mStartVideo, so repeated onFaceChecking
     * callbacks queue it at most once; the start button click cancels it and clears this flag.
     */
    private boolean isStartVideoRecordLimitTask = false;
    /**
     * Ends the session with CODE_START_TIMEOUT when the user has not tapped start in time;
     * scheduled from onFaceChecking and removed in the start button's click listener.
     */
    private final Runnable startVideoRecordLimitTask = new Runnable() {
        @Override
        public void run() {
            mPresenter.stop();
            postWitnessResultToH5(CODE_START_TIMEOUT, "由于您长时间未进行操作，请重新发起录制。");
            finish();
        }
    };

    /**
     * Seconds counted by RecordTimerTask, which only increments while the presenter reports that
     * recording is running.
     */
    private int mTimeCount;//时间,单位秒
    /**
     * A new Timer is created on each start click in startRecordTimerTask, because onVideoStop
     * cancels it and a cancelled Timer cannot schedule again.
     */
    private Timer mTimer;
    private RecordTimerTask mRecordTimerTask;
    /**
     * Left compound drawable of tvRecordTime when it is an AnimationDrawable, otherwise null;
     * every use is null-checked for that reason.
     */
    private AnimationDrawable mRecordAnimation;

    private ScrollView questionScroller;
    private GifView serviceSpeakingGif;
    private ProgressBar questionProgress;
    // 人脸识别检测失败次数
    private int detectFailureCount, moreThanOneCount, compareFailureCount;

    /**
     * Per-attempt limits: e.g. with the default 5, the fifth face-detect failure (or multiple-face
     * event) during one recording counts as one detect failure for the session, and with 3 the
     * third compare failure counts as one compare failure.
     */
    private int maxDetectFailureCount = 5;
    private int maxCompareFailureCount = 3;

    /**
     * Session-wide limits: when a curr* counter reaches its total, the session ends with a result
     * code; below it, onVideoRecordFailed opens ErrorHintActivity so the user can retry.
     */
    private int totalFaceDetectFailureCount = 3;
    private int totalFaceCompareFailureCount = 3;
    private int totalNoVoiceFailureCount = 3;
    private int totalWrongAnswerFailureCount = 3;

    /**
     * Failures already counted by earlier attempts; read from the Intent in initData and written
     * back into the Intent for ErrorHintActivity, so the count continues across activity
     * instances.
     */
    private int currWrongAnswerFailureCount;
    private int currNoVoiceFailureCount;
    private int currCompareFailureCount;
    private int currDetectFailureCount;

    /**
     * Fraction from 0 to 1, computed from a percentage extra in initData; checkAudioState raises
     * the music stream to at least this share of its maximum.
     */
    private float defaultVolume;

    //设备最小音量
    private float deviceMinVolume;

    /**
     * Set when face checks run and passed to PreviewVideoActivity; cleared by resetUIStatus.
     */
    private boolean hasFaceDetect, hasFaceCompare;

    /**
     * At most one error dialog is kept; showErrorDialog dismisses the previous one before creating
     * a new one.
     */
    private Dialog errorDialog;

    /**
     * Its width is the reference for converting the liveness box into image coordinates in
     * getApertureRect.
     */
    private SurfaceView myView; // 大的窗体，显示自己本地的图像
    private String uploadTipString;

    private TextView mNetworkStatus;

    private AudioStateBroadcastReceiver mReceiver;
    private int mStaffUserId = 0;

    @SuppressLint("LongLogTag")
    @Override
    public void enterRoomSuccess(int cUserId) {
        // The SDK is then asked to show user -1, the ID this class uses for the local camera in
        // every SDK call, on the current surface.
        mStaffUserId = cUserId;
        Log.e(TAG, "cUserID == " + cUserId);
        TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);
    }

    @Override
    public void enterRoomFailure() {
        // A failed room entry uses the same error dialog path as any other connection failure.
        connectFailure();
    }

    @Override
    public void setPresenter(VideoWitnessCommonContract.Presenter presenter) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_tchat_record_video_act;
    }

    @Override
    protected void initViews() {
        // The status bar height is applied on the first layout pass, once views have sizes; the
        // listener removes itself so it runs only once.
        holdDown.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holdDown.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int statusBarHeight = StatusBarUtil.getStatusBarHeight(TChatVideoRecordActivity.this);
                        // The cast requires mStatusBar to sit in a RelativeLayout, or it throws
                        // ClassCastException.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStatusBar
                                .getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        mStatusBar.setLayoutParams(layoutParams);
                        // Top padding keeps the connecting and failed overlays below the
                        // translucent status bar set in onCreate.
                        connectingLayout.setPadding(0, statusBarHeight, 0, 0);
                        failedLayout.setPadding(0, statusBarHeight, 0, 0);
                    }
                });
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        // Reads every setting from the launching Intent; the extras are copied forward unchanged
        // to PreviewVideoActivity and ErrorHintActivity.
        super.initData();
        Intent intent = getIntent();
        String videoPreviewUrl = intent.getStringExtra("videoPreviewUrl");
        String url = intent.getStringExtra("url");
        String requestHeaders = intent.getStringExtra("requestHeaders");
        String requestParams = intent.getStringExtra("requestParams");

        String videoIp = intent.getStringExtra("videoIp");
        int videoPort = intent.getIntExtra("videoPort", -1);
        String loginName = intent.getStringExtra("loginName");
        String loginPwd = intent.getStringExtra("loginPwd");
        int roomId = intent.getIntExtra("roomId", -1);
        String roomPwd = intent.getStringExtra("roomPwd");

        String prepareWords = intent.getStringExtra("prepareWords");
        String questionJson = intent.getStringExtra("questionJson");
        String endWords = intent.getStringExtra("endWords");
        boolean useDetect = intent.getBooleanExtra("useDetect", true);

        // Seconds; onFaceChecking multiplies by 1000, so the default 600 gives a delay of 600000
        // ms.
        startRecordTimeOut = intent.getIntExtra("startRecordTimeOut", 600);
        uploadTipString = intent.getStringExtra("uploadTipString");
        maxDetectFailureCount = intent.getIntExtra("maxFailureCountPerFaceDetect", 5);
        maxCompareFailureCount = intent.getIntExtra("maxFailureCountPerFaceCompare", 3);

        totalFaceDetectFailureCount = intent.getIntExtra("totalFaceDetectFailureCount", 3);
        totalFaceCompareFailureCount = intent.getIntExtra("totalFaceCompareFailureCount", 3);
        totalNoVoiceFailureCount = intent.getIntExtra("totalNoVoiceFailureCount", 3);
        totalWrongAnswerFailureCount = intent.getIntExtra("totalWrongAnswerFailureCount", 3);

        // Non-zero only when this instance was started from a previous failed attempt that passed
        // the counters back.
        currDetectFailureCount = intent.getIntExtra("currDetectFailureCount", 0);
        currCompareFailureCount = intent.getIntExtra("currCompareFailureCount", 0);
        currNoVoiceFailureCount = intent.getIntExtra("currNoVoiceFailureCount", 0);
        currWrongAnswerFailureCount = intent.getIntExtra("currWrongAnswerFailureCount", 0);

        // Percent to fraction: the default 70 gives 0.7f; on a stream with maximum 15,
        // checkAudioState then targets (int)(15 * 0.7 + 0.5) = 11.
        defaultVolume = intent.getIntExtra("defaultVolume", 70) / 100.0f;
        deviceMinVolume = intent.getIntExtra("deviceMinVolume", 70) / 100.0f;

        String faceDetectFuncNo = intent.getStringExtra("faceDetectFuncNo");
        String faceDetectCompositeFuncNo = intent.getStringExtra("faceDetectCompositeFuncNo");
        int faceDetectInterval = intent.getIntExtra("faceDetectInterval", 1);
        mainColor = intent.getStringExtra("mainColor");

        // Required values go in the constructor; optional ones are only set when the extra exists,
        // leaving whatever VideoWitnessOption holds otherwise.
        mOption = new VideoWitnessOption(videoIp, videoPort, loginName, roomId);
        if (loginPwd != null) {
            mOption.setLoginPwd(loginPwd);
        }
        if (roomPwd != null) {
            mOption.setRoomPwd(roomPwd);
        }
        if (url != null) {
            mOption.setServerUrl(url);
        }
        if (videoPreviewUrl != null) {
            mOption.setVideoPreviewUrl(videoPreviewUrl);
        }
        if (requestHeaders != null) {
            mOption.setRequestHeaders(requestHeaders);
        }
        if (requestParams != null) {
            mOption.setRequestParams(requestParams);
        }

        mOption.setPrepareWords(prepareWords);
        mOption.setQuestionJson(questionJson);
        mOption.setEndWords(endWords);
        mOption.setUseDetect(useDetect);

        mOption.setFaceDetectFuncNo(faceDetectFuncNo);
        mOption.setFaceDetectCompositeFuncNo(faceDetectCompositeFuncNo);
        mOption.setFaceDetectInterval(faceDetectInterval);

        // Keeps the screen on during recording; onCreate adds the same flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The activity is passed both as context and as the view that receives all presenter
        // callbacks.
        mPresenter = new VideoWitnessCommonPresenter(this, this, mOption);

        // Created once with up to 10 streams on the music stream; the beep is loaded
        // asynchronously, so it must finish loading before playBeep can sound.
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.load(this, R.raw.tk_kh_beep, 1);
        }
    }

    @Override
    protected void findViews() {
        holdDown = (ImageView) findViewById(R.id.fxc_kh_two_way_hold_down);
        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);

        mLivenessBox = findViewById(R.id.iv_liveness_box);
        mLivenessBoxLine = (ImageView) findViewById(R.id.iv_liveness_box_line);

        mTopMasking = findViewById(R.id.v_top_masking);
        mStatusBar = findViewById(R.id.status_bar);

        tvQuestion = (TextView) findViewById(R.id.tv_question_content);
        tvActionTips = (TextView) findViewById(R.id.tv_action_tips);
        tvAnswerResult = (TextView) findViewById(R.id.tv_answer_result);
        tvAnswerResultIc = (ImageView) findViewById(R.id.iv_answer_result_ic);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        mStartVideo = findViewById(R.id.tv_start_video);
        tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        // Compound drawables come back as left, top, right, bottom, so index 0 is the left icon
        // used for the recording animation.
        Drawable[] drawables = tvRecordTime.getCompoundDrawables();
        if (drawables != null && drawables.length > 3
                && drawables[0] != null
                && drawables[0] instanceof AnimationDrawable) {
            mRecordAnimation = (AnimationDrawable) drawables[0];
        }

        questionScroller = (ScrollView) findViewById(R.id.question_scroller);
        // Consumes every touch so the user cannot scroll the question; only scrollerTask moves it.
        questionScroller.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
        serviceSpeakingGif = (GifView) findViewById(R.id.iv_server_gif);
        questionLayout = findViewById(R.id.question_layout);
        tvAnswerTips = (TextView) findViewById(R.id.tv_answer_tips);
        tvAnswerTimer = (TextView) findViewById(R.id.tv_answer_timer);
        connectingLayout = findViewById(R.id.video_connecting_hint);
        connectingHint = (TextView) findViewById(R.id.tv_witnessing_hint);
        // The connecting overlay stays up from the start until userAudioReady hides it.
        connectingLayout.setVisibility(View.VISIBLE);
        connectingHintIc = (ImageView) findViewById(R.id.iv_video_connecting);
        failedLayout = findViewById(R.id.video_failed_hint);
        failedNotes = (TextView) findViewById(R.id.tv_video_failed_notes);
        mRestartVideo = (TextView) findViewById(R.id.fxc_kh_restart_video);
        tv_back = (ImageView) findViewById(R.id.tv_back);
        mNetworkStatus = (TextView) findViewById(R.id.tv_network_status);
        questionProgress = (ProgressBar) findViewById(R.id.question_progress);

        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The callbacks tie the SDK's local video to the SurfaceView's lifecycle.
        myView.getHolder().addCallback(new SurfaceHolder.Callback() {
            /**  SurfaceView 创建时回调*/
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                // When the surface is recreated after a connection exists, the local camera is
                // turned back on and drawn again.
                if (mPresenter.isConnected()) {
                    TChatSdk.getInstance().UserVideoControl(-1, true);
                    TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);
                }
            }

            /** Surface 大小改变时回调*/
            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder,
                                       int format, int width, int height) {
                // Keeps mSurface current so later ShowUserVideo calls draw to the live surface.
                mSurface = holder.getSurface();
            }

            /** Surface  销毁时回调*/
            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // The local camera is released whenever the surface is gone, whether or not
                // recording was running.
                TChatSdk.getInstance().UserVideoControl(-1, false);
                TChatSdk.getInstance().StopUserVideo(-1);

                // Losing the surface during recording (app switch or screen lock) ends the session
                // with CODE_RECORD_FAILED; the isFinishing check stops a second result from being
                // posted while the activity is already closing.
                if (!isFinishing() && mPresenter != null && mPresenter.isStartRecord()) {
                    mPresenter.stop();
                    postWitnessResultToH5(CODE_RECORD_FAILED, "视频过程中请勿切换App或锁屏");
                    finish();
                }
            }
        });
        myView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mSurface = myView.getHolder().getSurface();

        // Keeps questionLayout exactly three lines of tvQuestion tall. It runs on every layout
        // pass, and the comparison avoids calling setLayoutParams when the height is already
        // right.
        tvQuestion.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onGlobalLayout() {
                        // 最多显示3行，不然就显示滚动
                        ViewGroup.LayoutParams layoutParams = questionLayout.getLayoutParams();
                        // Worked example: tvQuestion 160 px with 6 lines gives 160 / 6 = 26 px per
                        // line (integer division), so the content height is 78; with 20 px of
                        // vertical padding the layout height becomes 98.
                        int paddingVertical = questionLayout.getPaddingTop() + questionLayout.getPaddingBottom();
                        // 调整布局为3行字的高度
                        if (layoutParams.height - paddingVertical !=
                                (tvQuestion.getHeight() / tvQuestion.getLineCount() * 3)) {
                            layoutParams.height = paddingVertical
                                    + (tvQuestion.getHeight() / tvQuestion.getLineCount()) * 3;
                            questionLayout.setLayoutParams(layoutParams);
                        }
                    }
                });
    }

    @Override
    public Rect getApertureRect(int imageWidth, int imageHeight) {
        // 将活体框在预览中的位置按图像宽度比例换算到图像坐标
        int viewWidth = myView.getWidth();
        // Maps the liveness box from view pixels to image pixels using the width ratio for both
        // axes. The box is taken as horizontally centred, and its top is the masking height plus
        // the status bar height. Example: imageWidth 720 and viewWidth 1080 give scale 0.667; a
        // 600 x 600 box with top 300 has boxLeft 240, so the rect is left 160, top 200, right 560,
        // bottom 600.
        int boxWidth = mLivenessBox.getWidth();
        int boxHeight = mLivenessBox.getHeight();
        int boxTop = mTopMasking.getHeight() + mStatusBar.getHeight();
        float scale = (float) imageWidth / viewWidth;
        int boxLeft = (viewWidth - boxWidth) / 2;
        Rect rect = new Rect();
        // Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating.
        rect.left = (int) (boxLeft * scale + 0.5f);
        rect.top = (int) (boxTop * scale + 0.5f);
        rect.right = (int) ((boxLeft + boxWidth) * scale + 0.5f);
        rect.bottom = (int) ((boxTop + boxHeight) * scale + 0.5f);
        return rect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags and the mic check run here; the views and presenter must already be
        // prepared by super.onCreate, since they are used right below.
        super.onCreate(savedInstanceState);
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置根布局的参数
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);

        // States 1 and 2 each abort with CODE_RECORD_ERROR before the colour setup and presenter
        // start run; exitRoom still calls mPresenter.stop on this path.
        int recordState = AudioRecordUtils.getRecordState();
        if (recordState == 1) {
            Toast.makeText(TChatVideoRecordActivity.this, "麦克风权限已被禁用，无法使用视频录制功能", Toast.LENGTH_SHORT).show();
            exitRoom(CODE_RECORD_ERROR, "麦克风权限已被禁用，无法使用视频录制功能");
            return;
        } else if (recordState == 2) {
            Toast.makeText(TChatVideoRecordActivity.this, "打开麦克风失败，请检查麦克风是否被占用", Toast.LENGTH_SHORT).show();
            exitRoom(CODE_RECORD_ERROR, "打开麦克风失败，请检查麦克风是否被占用");
            return;
        }

        // 颜色设置
        initMainColor();

        // Volume is raised and the volume receiver registered before the presenter starts the
        // session.
        checkAudioState();
        mPresenter.start();
    }

    private boolean checkAudioState() {
        // Both checks compare against the volume read before either change, so when both apply,
        // the second call decides: max 15, current 5, default 0.7 and minimum 0.5 give 11 and then
        // 8. FLAG_SHOW_UI shows the system volume panel on each change.
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // 为避免不容易察觉音量过小情况，将初进进来的音量调整到不低于默认音量和设备最小音量

        float curr = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (curr < (int) (max * defaultVolume + 0.5f)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (max * defaultVolume + 0.5f), AudioManager.FLAG_SHOW_UI);
        }
        if (curr < (int) (max * deviceMinVolume + 0.5f)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * deviceMinVolume + 0.5f),
                    AudioManager.FLAG_SHOW_UI);
        }
        // Registered once per instance; onDestroy unregisters it.
        if (mReceiver == null) {
            mReceiver = new AudioStateBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            this.registerReceiver(mReceiver, filter);
        }
        return true;
    }

    private void initMainColor() {
        // Skipped entirely when no colour is given, leaving every drawable and text colour as
        // defined in the layout.
        if (!TextUtils.isEmpty(mainColor)) {
            // State order matters: the enabled state is added first, because the empty state set
            // matches every state and would otherwise always win.
            StateListDrawable selector = new StateListDrawable();
            Drawable enableDrawable =
                    PictureUtils.setDrawableColor(
                            this.getResources().getDrawable(R.drawable.fxc_kh_tchat_recvideo_start_btn),
                            mainColor);
            // enabled
            selector.addState(new int[]{android.R.attr.state_enabled}, enableDrawable);
            // state_default
            selector.addState(new int[]{},
                    ContextCompat.getDrawable(this,
                            R.drawable.fxc_kh_tchat_recvideo_start_btn_unable));
            mStartVideo.setBackground(selector);

            tvQuestion.setTextColor(Color.parseColor(mainColor));
            tvAnswerTips.setTextColor(Color.parseColor(mainColor));
            tvAnswerResult.setTextColor(Color.parseColor(mainColor));

            Drawable statusDrawable =
                    PictureUtils.setDrawableColor(
                            this.getResources().getDrawable(R.drawable.fxc_kh_tchat_recvideo_topbar_bg2),
                            mainColor);
            //noinspection deprecation
            tvActionTips.setBackground(statusDrawable);

            //noinspection deprecation
            Drawable versusDrawable =
                    PictureUtils.setDrawableColor(
                            this.getResources().getDrawable(R.drawable.fxc_kh_tchat_recvideo_topbar_bg2),
                            mainColor);
            questionLayout.setBackground(versusDrawable);

            Drawable background =
                    PictureUtils.setDrawableColor(
                            this.getResources().getDrawable(R.drawable.fxc_kh_tchat_recvideo_progressbar_bg),
                            "#7dBDDBFA");
            Drawable progress =
                    PictureUtils.setDrawableColor(
                            this.getResources().getDrawable(R.drawable.fxc_kh_tchat_recvideo_progressbar_progress),
                            mainColor);
            // The same tinted drawable fills the secondary progress and progress layers; the layer
            // IDs are how ProgressBar finds the track and the part it clips to the current
            // progress.
            Drawable[] layers = new Drawable[3];
            layers[0] = background;
            layers[1] = progress;
            layers[2] = progress;

            Drawable drawable = new LayerDrawable(layers);
            ((LayerDrawable)drawable).setId(0, android.R.id.background);
            ((LayerDrawable)drawable).setId(1, android.R.id.secondaryProgress);
            ((LayerDrawable)drawable).setId(2, android.R.id.progress);

            questionProgress.setProgressDrawable(drawable);

            //noinspection deprecation
            Drawable connectingDrawable =
                    PictureUtils.setDrawableColor(
                            this.getResources().getDrawable(R.drawable.tk_kh_tchat_recvideo_connecting),
                            mainColor);
            connectingHintIc.setImageDrawable(connectingDrawable);
            connectingHint.setTextColor(Color.parseColor(mainColor));

            Drawable submitDrawable =
                    PictureUtils.setDrawableColor(
                            this.getResources().getDrawable(R.drawable.fxc_kh_tchat_recvideo_submit_btn),
                            mainColor);
            mRestartVideo.setBackground(submitDrawable);
        }
    }

    public void holdDown(View view) {
        // Ends the session with CODE_USER_CANCEL, the same outcome as the close button, back
        // button and back key.
        exitRoom(CODE_USER_CANCEL, "用户主动返回");
    }

    @Override
    public void linkClose(boolean send_close_msg) {
        // A closed link ends the session at once with CODE_RECORD_ERROR, with no dialog.
        mPresenter.stop();
        postWitnessResultToH5(CODE_RECORD_ERROR, "视频异常中断，请退出重试!");
        finish();
    }

    @Override
    public void userAudioReady(final int userId) {
        // Only remote users (ID other than -1) trigger this; after 500 ms the connecting overlay
        // is hidden and the presenter moves to the prepare step.
        if (userId != -1) {
            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 连接成功延时500毫秒隐藏等待页面
                    connectingLayout.setVisibility(View.GONE);
                    mPresenter.startVideoPrepare();
                }
            }, 500);
        }
    }

    @Override
    public void userVideoReady(int userId, int videoWidth, int videoHeight) {
        // Only the local user's video is resized, and zero sizes are skipped because
        // adjustLocalVideo divides by videoHeight.
        if (userId == -1
                && videoWidth != 0
                && videoHeight != 0) {
            adjustLocalVideo(videoWidth, videoHeight);
        }
    }

    @Override
    public void updateTextlist(ChatBean bean) {
        if (bean != null) {
            if (TextUtils.isEmpty(bean.getContent())) {
                //如果文字内容为空，则不更新列表
            }
        }
    }

    public void adjustLocalVideo(int videoWidth, int videoHeight) {
        // Scales the local preview to the fixed height of frame_local_area, keeping the video's
        // aspect ratio. When the result is wider than the screen, a negative left margin of half
        // the excess centres it so both sides are cropped equally. Example: a 640x480 video in an
        // area 1440 px high becomes 1920 px wide; on a 1080 px screen the margin is -420.
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        RelativeLayout localAreaLayout = (RelativeLayout) findViewById(R.id.frame_local_area);
        // Uses the measured height, so this only gives a useful size after the area has been laid
        // out.
        float fixedProportion = (float) localAreaLayout.getMeasuredHeight();
        float viewWidth = videoWidth * fixedProportion / videoHeight;
        float viewHeight = fixedProportion;

        ViewGroup viewGroup = (ViewGroup) myView.getParent();
        FrameLayout.LayoutParams itemParams =
                (FrameLayout.LayoutParams) viewGroup.getLayoutParams();
        itemParams.width = (int) viewWidth;
        itemParams.height = (int) viewHeight;
        if (viewWidth > dm.widthPixels) {
            itemParams.setMargins((int) -((viewWidth - dm.widthPixels) / 2), 0, 0, 0);
        }
        viewGroup.setLayoutParams(itemParams);
        myView.setVisibility(View.VISIBLE);
        myView.invalidate();

        ViewGroup.LayoutParams layoutParams = localAreaLayout.getLayoutParams();
        layoutParams.width = dm.widthPixels;
        // 固定高度
        layoutParams.height = itemParams.height;
        localAreaLayout.setLayoutParams(layoutParams);
    }

    /***
     * 连接失败
     */
    @Override
    public void connectFailure() {
        // breakInRecoding stops the recording, resets per-attempt state and shows a dialog whose
        // button ends the session with CODE_RECORD_ERROR.
        breakInRecoding("提示", "视频连接失败，请退出重试!");
    }

    @Override
    public void onWaitingSeat(int seat) {
        // Shows the queue position reported while waiting, e.g. "(3)".
        connectingHint.setText("摄像头连接中...(" + seat + ")");
    }

    @Override
    public void onWaitingTimeout() {
        breakInRecoding("提示", "视频连接失败，请退出重试!");
    }

    @Override
    public void loginFailure() {
        connectFailure();
    }

    @Override
    public void onApplySuccess() {
    }

    @Override
    public void onApplyVideo() {
    }

    @Override
    public void onApplyError(int errorCode, String errorMsg) {
        // The error code is shown in brackets before the message, e.g. "[12]message".
        breakInRecoding("提示",
                "[" + errorCode + "]" + errorMsg);
    }

    @Override
    public void netBitrate(int bitrate, int userId) {
    }

    @Override
    public void receiverTransbuff(String buff) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK stops and finishes without posting a result here; RESULT_CANCELED counts as a
        // user cancel; any other result code prepares a new recording.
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
    public void onRecordSuccess(String recordNo, String videoPath, int videoLength) {
        // The presenter stops and this activity finishes before the preview starts. The preview
        // gets all original extras plus the recording output and this attempt's failure counts,
        // and no result is posted from here.
        mPresenter.stop();
        finish();
        Intent videoIntent = new Intent(this, PreviewVideoActivity.class);
        videoIntent.putExtras(getIntent());
        videoIntent.putExtra("start_time", "start_time");
        videoIntent.putExtra("video_length", videoLength);  //录制时长
        videoIntent.putExtra("videoPath", videoPath);  //视频存储路径
        videoIntent.putExtra("previewUrl", mOption.getVideoPreviewUrl());  //视频预览参数
        videoIntent.putExtra("serverUrl", mOption.getServerUrl());  //视频上传地址
        videoIntent.putExtra("requestHeaders", mOption.getRequestHeaders());  //视频请求头
        videoIntent.putExtra("requestParams", mOption.getRequestParams());  //视频参数
        videoIntent.putExtra("firstFrame", mPresenter.getVideoPreviewImage());  //视频预览图
        videoIntent.putExtra("detectFailureCount", detectFailureCount);  //人脸检测未检测到失败次数
        videoIntent.putExtra("compareFailureCount", compareFailureCount);  //人脸比对失败次数
        videoIntent.putExtra("moreThanOneCount", moreThanOneCount);  //检测到多张人脸次数
        videoIntent.putExtra("hasFaceDetect", hasFaceDetect);  //是否有人脸检测
        videoIntent.putExtra("hasFaceCompare", hasFaceCompare);  //是否有人脸比对
        videoIntent.putExtra("uploadTipString", uploadTipString); //上传进度提示语

        startActivity(videoIntent);
    }

    @Override
    public void onRecordError(String errorMsg) {
        breakInRecoding("提示", "[" + errorMsg + "]视频录制失败，请重试");
    }

    @Override
    public void onASRError(String msg) {
        breakInRecoding("提示", "语音识别失败，请重试");
    }

    @Override
    public void onVideoStop() {
        // Stops the elapsed-time display; startRecordTimerTask builds a fresh Timer for the next
        // recording.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRecordAnimation != null) {
            mRecordAnimation.stop();
        }
    }

    @Override
    public void onVideoNextQuestion(int index, String question) {
        // Shows the question and reserves the screen for it while the answer widgets stay hidden.
        setQuestionText(question);

        questionScroller.setVisibility(View.VISIBLE);
        questionLayout.setVisibility(View.VISIBLE);
        tvActionTips.setVisibility(View.GONE);
        tvAnswerResult.setVisibility(View.GONE);
        tvAnswerTips.setVisibility(View.GONE);
        tvAnswerTimer.setVisibility(View.GONE);
        tvAnswerResultIc.setVisibility(View.GONE);
        serviceSpeakingGif.setMovieResource(R.drawable.fxc_kh_tchat_recvideo_talk);

        mStartVideo.setVisibility(View.GONE);
        questionProgress.setVisibility(View.VISIBLE);
        // onVideoPrepare sets the maximum to totalQuestion + 1, so the last step is left for
        // onVideoQuestionsEnd. With 3 questions the maximum is 4: index 0 shows 1, index 2 shows
        // 3, and the end shows 4.
        questionProgress.setProgress(index + 1);
    }

    @Override
    public void onVideoQuestionsEnd(String endWords) {
        tvAnswerTips.setText(endWords);
        tvAnswerTips.setVisibility(View.VISIBLE);
        tvActionTips.setVisibility(View.GONE);
        questionScroller.setVisibility(View.GONE);
        tvAnswerTimer.setVisibility(View.GONE);

        tvAnswerResult.setVisibility(View.GONE);
        tvAnswerResultIc.setVisibility(View.GONE);
        serviceSpeakingGif.setMovieResource(R.drawable.fxc_kh_tchat_recvideo_talk);
        // Fills the bar completely once all questions are done.
        questionProgress.setProgress(questionProgress.getMax());
    }

    @Override
    public void onVideoAnswer(String question, int timeOut) {
        // The beep marks the moment the user should start answering.
        playBeep();
        tvAnswerTips.setText("请回答" + question);
        tvAnswerTips.setVisibility(View.VISIBLE);
        tvAnswerTimer.setVisibility(View.VISIBLE);
        tvActionTips.setVisibility(View.GONE);
        questionScroller.setVisibility(View.GONE);
        tvAnswerResult.setVisibility(View.GONE);
        tvAnswerResultIc.setVisibility(View.GONE);
        serviceSpeakingGif.setMovieResource(R.drawable.fxc_kh_tchat_recvideo_answer_ic);

        // Milliseconds to whole seconds by integer division: 10000 shows "10s" and 1500 shows
        // "1s".
        tvAnswerTimer.setText(String.format("识别中…(%ss)", timeOut / 1000));
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onAnswerWaiting(int timeDiff, int timeNoVoice) {
        // Shows (timeDiff - timeNoVoice) / 1000 + 1 seconds using integer arithmetic, e.g. 5500
        // and 2000 show "4s"; when timeDiff is not larger, "0s" is shown.
        if (timeDiff > timeNoVoice) {
            tvAnswerTimer.setText(String.format("识别中…(%ss)",
                    (int) ((timeDiff - timeNoVoice) / 1000) + 1));
        } else {
            tvAnswerTimer.setText("识别中…(0s)");
        }
    }

    @Override
    public void onAnswerNotPassed(String answer) {
        // A failed answer always uses the fixed red colour, whatever mainColor is.
        tvAnswerResult.setText(answer);
        tvAnswerResult.setVisibility(View.VISIBLE);

        Drawable statusDrawable =
                PictureUtils.setDrawableColor(
                        this.getResources().getDrawable(R.drawable.tk_kh_tchat_recvideo_ic_res_status),
                        "#EA4940");
        tvAnswerResultIc.setBackground(statusDrawable);
        // 设置文字颜色
        tvAnswerResult.setTextColor(Color.parseColor("#EA4940"));

        tvAnswerResultIc.setVisibility(View.VISIBLE);
        tvAnswerResultIc.setImageResource(R.drawable.tk_kh_tchat_recvideo_ic_answer_fail);
    }

    /**
     * 显示文字提示
     */
    @Override
    public void onAnswerPassed(String question, String answer, String resultText) {
        // Used only when mainColor is empty.
        final String colorMain = "#FF51B4FE";
        tvAnswerResult.setText(resultText);
        tvAnswerResult.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(mainColor)) {
            Drawable statusDrawable =
                    PictureUtils.setDrawableColor(
                            this.getResources().getDrawable(R.drawable.tk_kh_tchat_recvideo_ic_res_status),
                            mainColor);
            tvAnswerResultIc.setBackground(statusDrawable);
            // 设置文字颜色
            tvAnswerResult.setTextColor(Color.parseColor(mainColor));
        } else {
            Drawable statusDrawable =
                    PictureUtils.setDrawableColor(
                            this.getResources().getDrawable(R.drawable.tk_kh_tchat_recvideo_ic_res_status),
                            colorMain);
            tvAnswerResultIc.setBackground(statusDrawable);
            // 设置文字颜色
            tvAnswerResult.setTextColor(Color.parseColor(colorMain));
        }

        tvAnswerResultIc.setVisibility(View.VISIBLE);
        tvAnswerResultIc.setImageResource(R.drawable.tk_kh_tchat_recvideo_ic_answer_pass);
    }

    @Override
    public void onAnswerTimeout(String question, int timeOut) {
        // 统计未回答问题失败次数
        currNoVoiceFailureCount++;
        if (currNoVoiceFailureCount >= totalNoVoiceFailureCount) {
            mPresenter.stop();
            postWitnessResultToH5(CODE_NOT_ANSWER,
                    "由于长时间未检测到您的声音，本次视频见证失败，请重新录制。");
            finish();
        } else {
            onVideoRecordFailed("由于长时间未检测到您的声音，本次视频见证失败，请重新录制。");
        }
    }

    @Override
    public void onAnswerFailed(String question, String answer) {
        // 统计答案不匹配失败次数
        currWrongAnswerFailureCount++;
        if (currWrongAnswerFailureCount >= totalWrongAnswerFailureCount) {
            mPresenter.stop();
            postWitnessResultToH5(CODE_ANSWER_FAILED,
                    "回答不通过，本次视频见证失败，您可重新发起录制。");
            finish();
        } else {
            onVideoRecordFailed("回答不通过，本次视频见证失败，您可重新发起录制。");
        }
    }

    @Override
    public void onTokenError() {
        // The shutdown is run through runOnUiThread and is skipped entirely while mPresenter is
        // still null.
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

    @Override
    public void onTTSError(String msg) {
        breakInRecoding("提示", "语音播报失败，请重试");
    }

    @Override
    public void onVideoPrepare(String prepareWords, boolean startRecognize, int totalQuestion) {
        // Returns the screen to its pre-recording state: prompt shown, question, timer and results
        // hidden.
        tvAnswerTips.setVisibility(View.GONE);
        tvAnswerTimer.setVisibility(View.GONE);
        questionLayout.setVisibility(View.GONE);
        tvActionTips.setVisibility(View.VISIBLE);
        tvActionTips.setText(prepareWords);
        tvRecordTime.setVisibility(View.GONE);
        mStartVideo.setVisibility(View.VISIBLE);
        // With startRecognize set, the start button stays disabled and dimmed until onFaceChecking
        // enables it.
        mStartVideo.setEnabled(!startRecognize);
        mStartVideo.setAlpha(startRecognize ? 0.5f : 1f);
        tvNotice.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        tvAnswerResult.setVisibility(View.GONE);
        tvAnswerResultIc.setVisibility(View.GONE);
        questionProgress.setVisibility(View.GONE);
        // One extra step is left for onVideoQuestionsEnd; see onVideoNextQuestion.
        questionProgress.setMax(totalQuestion + 1);

        // failedLayout was just hidden, so this always passes false here.
        StatusBarUtil.setStatusBarDarkTheme(this, failedLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * 开始检测
     */
    @Override
    public void onFaceChecking(String detectFlag, String compositeFlag, String compareFlag) {

        // Each flag counts as "1"; the composite check also marks face detection as having run.
        if ("1".equals(detectFlag)) {
            hasFaceDetect = true;
        }
        if ("1".equals(compositeFlag)) {
            hasFaceDetect = true;
        }
        if ("1".equals(compareFlag)) {
            hasFaceCompare = true;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNotice.setText("检测中");
                tvNotice.setVisibility(View.GONE);
                mStartVideo.setEnabled(true);
                mStartVideo.setAlpha(1f);

                // The start timeout is scheduled once, and only before recording starts. Example:
                // startRecordTimeOut 600 ends the session 600000 ms later if start is never
                // tapped.
                if (!mPresenter.isStartRecord() && !isStartVideoRecordLimitTask) {
                    isStartVideoRecordLimitTask = true;

                    mStartVideo.postDelayed(startVideoRecordLimitTask, startRecordTimeOut * 1000);
                }
            }
        });
    }

    @Override
    public void onFaceCheckedFailed(String notice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNotice.setText("人脸识别失败");
                tvNotice.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onFaceMoreThanOne(String notice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // moreThanOneCount rises on every call, but only during recording can it turn into
                // a session-level detect failure; otherwise the notice is shown.
                hasFaceDetect = true;
                moreThanOneCount++;
                // 录制中检测到多张人脸的次数超过上限 录制失败
                if (mPresenter.isStartRecord() && moreThanOneCount >= maxDetectFailureCount) {
                    currDetectFailureCount++;
                    if (currDetectFailureCount >= totalFaceDetectFailureCount) {
                        mPresenter.stop();
                        postWitnessResultToH5(CODE_DETECT_FAILED,
                                "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。");
                        finish();
                    } else {
                        onVideoRecordFailed("由于长时间未检测到面部在框，本次视频录制失败，请重新录制。");
                    }
                } else {
                    tvNotice.setText(notice);
                    tvNotice.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 检测超时失败处理
     */
    @Override
    public void onFaceDetectorNotPass(String notice) {
        // 统计人脸检测失败次数
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hasFaceDetect = true;
                // 录制中未检测到人脸的次数超过上限 录制失败
                if (mPresenter.isStartRecord() && ++detectFailureCount >= maxDetectFailureCount) {
                    currDetectFailureCount++;
                    if (currDetectFailureCount >= totalFaceDetectFailureCount) {
                        mPresenter.stop();
                        postWitnessResultToH5(CODE_DETECT_FAILED,
                                "由于长时间未检测到面部在框，本次视频录制失败，请重新录制。");
                        finish();
                    } else {
                        onVideoRecordFailed("由于长时间未检测到面部在框，本次视频录制失败，请重新录制。");
                    }
                } else {
                    tvNotice.setText(notice);
                    tvNotice.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 人脸比对不通过处理
     */
    @Override
    public void onFaceCompareNotPass(String notice) {
        // 统计人脸比对失败次数
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hasFaceCompare = true;
                // Same scheme as face detection: e.g. with max 3, the third compare failure in one
                // recording adds one to currCompareFailureCount, and reaching
                // totalFaceCompareFailureCount ends with CODE_COMPARE_FAILED.
                if (mPresenter.isStartRecord() && ++compareFailureCount >= maxCompareFailureCount) {
                    currCompareFailureCount++;
                    if (currCompareFailureCount >= totalFaceCompareFailureCount) {
                        mPresenter.stop();
                        postWitnessResultToH5(CODE_COMPARE_FAILED,
                                "人脸比对不通过，请确保为本人录制，本次视频录制失败，请重新录制。");
                        finish();
                    } else {
                        onVideoRecordFailed("人脸比对不通过，请确保为本人录制，本次视频录制失败，请重新录制。");
                    }
                } else {
                    tvNotice.setText(notice);
                    tvNotice.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void playBeep() {
        // Full volume on both channels, priority 0, no loop, normal rate.
        soundPool.play(1, 1, 1, 0, 0, 1);
    }

    private void breakInRecoding(final String title, final String msg) {
        // Runs on the UI thread so it can be called from any presenter callback; the dialog's
        // button decides the final result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.stopVideoRecordByFailed();
                resetUIStatus();
                showErrorDialog(title, msg);
            }
        });
    }

    private void resetUIStatus() {
        // Clears only per-attempt state; the curr* session counters are kept.
        hasFaceCompare = false;
        hasFaceDetect = false;

        compareFailureCount = 0;
        detectFailureCount = 0;
        moreThanOneCount = 0;

        tvRecordTime.setVisibility(View.GONE);
        tvRecordTime.setText("00:00");

        if (mRecordAnimation != null) {
            mRecordAnimation.stop();
        }
    }

    @Override
    public void onNetQuality(int quality) {
        // Zero or below hides the label; 1 and 2, 3, and 4 each get their own colour and text; any
        // value above 4 leaves the label unchanged.
        if (quality <= 0) {
            mNetworkStatus.setVisibility(View.GONE);
        } else if (quality == 1 || quality == 2) {
            mNetworkStatus.setTextColor(Color.parseColor("#1CAA3D"));
            mNetworkStatus.setText("网络正常");
            mNetworkStatus.setVisibility(View.VISIBLE);
        } else if (quality == 3) {
            mNetworkStatus.setTextColor(Color.parseColor("#FFBE00"));
            mNetworkStatus.setText("网络不稳定");
            mNetworkStatus.setVisibility(View.VISIBLE);
        } else if (quality == 4) {
            mNetworkStatus.setTextColor(Color.parseColor("#FF4951"));
            mNetworkStatus.setText("网络卡顿");
            mNetworkStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 视频录制失败
     */
    private void onVideoRecordFailed(String errorMsg) {
        // Stops and finishes without posting a result, then opens ErrorHintActivity with the
        // original extras plus the updated curr* counters. A later instance reads them in initData
        // and keeps counting toward the totals.
        mPresenter.stop();
        finish();
        Intent intent = new Intent(this, ErrorHintActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("errorMsg", errorMsg);
        intent.putExtra("currDetectFailureCount", currDetectFailureCount);
        intent.putExtra("currCompareFailureCount", currCompareFailureCount);
        intent.putExtra("currNoVoiceFailureCount", currNoVoiceFailureCount);
        intent.putExtra("currWrongAnswerFailureCount", currWrongAnswerFailureCount);
        startActivity(intent);
    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                exitRoom(CODE_USER_CANCEL, "用户主动返回");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mStartVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Starting the recording also cancels the pending start timeout and starts the
                // on-screen timer.
                mPresenter.startVideoRecord();

                mStartVideo.removeCallbacks(startVideoRecordLimitTask);
                isStartVideoRecordLimitTask = false;

                startRecordTimerTask();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mRestartVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Goes back to the prepare step for a new attempt without leaving the activity.
                mPresenter.startVideoPrepare();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                exitRoom(CODE_USER_CANCEL, "用户主动返回");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void exitRoom(int code, String errorInfo) {
        // Shared shutdown: stop the presenter, post the result, finish.
        mPresenter.stop();
        postWitnessResultToH5(code, errorInfo);
        finish();
    }

    /**
     * 问题设置
     */
    private void setQuestionText(String question) {
        // Resets the scroll position and cancels any pending or running scroll from the previous
        // question before the new text is set.
        questionScroller.setVisibility(View.VISIBLE);
        questionScroller.scrollTo(0, 0);

        tvQuestion.removeCallbacks(scrollerTask);
        if (questionScrollAnim != null && questionScrollAnim.isRunning()) {
            questionScrollAnim.cancel();
        }

        // A one-shot watcher removes itself on its first change, so watchers do not pile up across
        // questions; when the text is longer than three lines, scrolling starts after 6 s.
        tvQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvQuestion.removeTextChangedListener(this);

                if (tvQuestion.getLineCount() > 3) {
                    tvQuestion.postDelayed(scrollerTask, 6000);
                }
            }
        });
        // The question is treated as HTML, so tags in it affect formatting.
        tvQuestion.setText(Html.fromHtml(question));
    }

    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Scrolls by the full text height at 3 s per line beyond three, with a linear speed.
            // Example: 5 lines give a 6000 ms scroll.
            if (tvQuestion.getVisibility() == View.VISIBLE
                    && tvQuestion.getLineCount() > 2) {
                int scrollAmount = tvQuestion.getHeight();
                questionScrollAnim = ValueAnimator.ofInt(0, scrollAmount);
                questionScrollAnim.setInterpolator(new LinearInterpolator());
                questionScrollAnim.setDuration((tvQuestion.getLineCount() - 3) * 3000);
                questionScrollAnim.addUpdateListener(updateListener);
                questionScrollAnim.start();
            }
        }
    };
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int offset = (Integer) animation.getAnimatedValue();
            // Applies each animated offset to the scroller, which cannot be scrolled by touch.
            questionScroller.scrollTo(0, offset);
        }
    };
    /**
     * Kept so setQuestionText can cancel a scroll that is still running.
     */
    ValueAnimator questionScrollAnim;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar style follows the failed overlay: dark when it is showing.
        StatusBarUtil.setStatusBarDarkTheme(this, failedLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the beep and unregisters the volume receiver added in checkAudioState.
        if (soundPool != null) {
            soundPool.release();
        }

        if (mReceiver != null) {
            this.unregisterReceiver(mReceiver);
        }
    }

    private void showErrorDialog(String title, final String message) {
        // No dialog is shown on a finishing activity.
        if (isFinishing()) {
            return;
        }
        if ((errorDialog != null) && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        errorDialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.tk_tchatvideo_err_dialog, null);
        android.view.ViewGroup.LayoutParams params =
                new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(params);
        errorDialog.setContentView(dialogView);
        errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog cannot be dismissed by touch or back, so the button is the only way out, and
        // it always ends the session with CODE_RECORD_ERROR and the shown message.
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);

        Button btn_left = (Button) dialogView.findViewById(R.id.btn_left);
        View customLayout = View.inflate(this, R.layout.common_dialog_custom_view, null);
        TextView t = (TextView) customLayout.findViewById(R.id.dialog_title);
        t.setVisibility(View.VISIBLE);
        t.setText(title);
        TextView tvContent = (TextView) customLayout.findViewById(R.id.dialog_content);
        // The message is rendered as HTML.
        tvContent.setText(Html.fromHtml(message));
        LinearLayout linearDialogPanel = (LinearLayout) dialogView.findViewById(R.id.linear_dialog_panel);
        linearDialogPanel.addView(customLayout);
        btn_left.setText("确定");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                errorDialog.dismiss();
                mPresenter.stop();
                postWitnessResultToH5(CODE_RECORD_ERROR, message);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        errorDialog.show();
    }

    /**
     * H5返回结果
     */
    private void postWitnessResultToH5(final int errorNo, final String msg) {
        // Builds {"error_no", "error_info"} and passes it to setCallbackResult through a post on
        // the JalvirexInitializer handler, so it runs after the caller has returned, usually after
        // finish() has been called.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("error_no", errorNo);
                    jObj.put("error_info", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setCallbackResult(jObj);
            }
        });
    }

    /**
     * 音量键调节音量，返回键退出录制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the SDK volume on channel 2 by one step, clamped to 0..100; back ends
        // the session. Returns false for every key, leaving the event unconsumed.
        int volume = TChatSdk.getInstance().AudioGetVolume(2);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume--;
                if (volume < 0) {
                    volume = 0;
                }
                TChatSdk.getInstance().AudioSetVolume(2, volume);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                volume++;
                if (volume > 100) {
                    volume = 100;
                }
                TChatSdk.getInstance().AudioSetVolume(2, volume);
                break;
            case KeyEvent.KEYCODE_BACK:
                exitRoom(CODE_USER_CANCEL, "用户主动返回");
                break;
        }
        return false;
    }

    private void startRecordTimerTask() {
        // Daemon timer, first tick after 1 s and then every second; the count and label restart at
        // zero for each recording.
        mTimer = new Timer(true);
        mTimeCount = 0;
        mRecordTimerTask = new RecordTimerTask();
        mTimer.schedule(mRecordTimerTask, 1000, 1000);

        tvRecordTime.setVisibility(View.VISIBLE);
        tvRecordTime.setText("00:00");

        if (mRecordAnimation != null) {
            mRecordAnimation.start();
        }
    }

    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            // Ticks arrive on the timer thread and are moved to the UI thread; ticks while not
            // recording are skipped without counting.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mPresenter.isStartRecord()) {
                        return;
                    }

                    mTimeCount++;

                    String time;
                    // Example: 9 shows "00:09", 42 shows "00:42", 75 gives minute 1 and second 15
                    // and shows "01:15".
                    if (mTimeCount < 60) {
                        String sec = mTimeCount < 10 ? "00:0" + mTimeCount : "00:" + mTimeCount;
                        time = sec;
                    } else {
                        int rSec = mTimeCount % 60;
                        int rMin = mTimeCount / 60;
                        String min = rSec < 10 ? "0" + rMin + ":0" + rSec : "0" + rMin + ":" + rSec;
                        time = min;
                    }
                    tvRecordTime.setText(time);
                }
            });
        }
    }

    class AudioStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // Keeps the music stream at or above the deviceMinVolume level. Example: max 15 and
            // minimum 0.7 give 11, so lowering the volume to 10 sets it back to 11. Other streams
            // are ignored.
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (streamType == AudioManager.STREAM_MUSIC) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    float curr = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (curr < (int) (max * deviceMinVolume + 0.5f)) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                (int) (max * deviceMinVolume + 0.5f), AudioManager.FLAG_SHOW_UI);
                    }
                }
            }
        }
    }

}
