package com.jalvirex.fxc.tchatrecord.video.witness;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.tchatrecord.data.ChatBean;
import com.jalvirex.fxc.tchatrecord.data.QuestionJson;
import com.jalvirex.fxc.tchatrecord.data.VideoWitnessOption;
import com.jalvirex.fxc.tchatrecord.liveness.FaceDetector;
import com.jalvirex.fxc.tchatrecord.request.ApplyVideoRequest;
import com.jalvirex.fxc.tchatrecord.video.utils.BitmapUtils;
import com.jalvirex.fxc.tchatrecord.video.utils.TKVideoUtils;
import com.jalvirex.tchat.TChatSdk;
import com.jalvirex.tchat.event.AudioDataEvent;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;
import com.jalvirex.tchat.event.VideoDataEvent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoWitnessCommonPresenter implements VideoWitnessCommonContract.Presenter {

    private static final int DEFAULT_TIMEOUT = 5000;

    public static final int WAIT_SEAT_TIMEOUT = 10000;

    public static final int UI_STEP_PREPARE = 1;

    public static final int UI_STEP_READY = 2;

    public static final int UI_STEP_RECORDING = 3;

    public static final int UI_STEP_START_ANSWER = 4;

    public static final int UI_STEP_RECORD_SUCCESS = 5;

    public static final int UI_STEP_RECORD_FAILED = 6;


    private static final String TAG = "VideoPresenter";


    private int currStep;


    private int mStaffUserId = 0;

    private int countDown = 0;

    private boolean connected = false;

    private boolean userVideoReady = false;

    private boolean userAudioReady = false;

    private boolean start = false;

    private boolean startRecord = false;

    private boolean startTts = false;

    private boolean startAsr = false;

    private String firstFramePath;


    /**
     * Fires only while the step is still UI_STEP_PREPARE; once the prepare TTS has completed,
     * onPrepareSuccess removes this callback, and a late run after the step has moved on does
     * nothing.
     */
    private Runnable prepareTTSTimeout = new Runnable() {
        @Override
        public void run() {
            if (currStep == UI_STEP_PREPARE) {
                videoView.onTTSError("-999");
            }
        }
    };


    private final Context mContext;
    private VideoWitnessOption mOption;
    private int currQuestionIndex = -1;
    private QuestionJson currQuestion;
    private VideoWitnessCommonContract.View videoView;
    private TChatSdk mTChatSdk;
    private FaceDetector faceDetector;
    private ValueAnimator progressAnimator;

    public VideoWitnessCommonPresenter(VideoWitnessCommonContract.View videoView,
                                       Context context, VideoWitnessOption option) {
        this.videoView = videoView;
        this.mContext = context;
        this.mOption = option;
        videoView.setPresenter(this);
        //同步业务URL的Cookie
        if (this.mOption.getServerUrl() != null) {
            // Copies the cookies for the server URL so that the requests made here carry the same
            // session.
            WebViewCompat.syncCookie(context, this.mOption.getServerUrl());
        }
        if (mOption.isUseDetect()) {
            faceDetector = new FaceDetector(mContext, mOption.getServerUrl(),
                    mOption.getFaceDetectFuncNo(), mOption.getFaceDetectCompositeFuncNo(),
                    mOption.getFaceDetectInterval(), mOption.getRequestHeadersMap(),
                    mOption.getRequestParamsMap());
            faceDetector.setDetectorListener(faceDetectorListener);
        }
        initSDK();
    }


    /**
     * Forwards detector results to the view; failures with 920, 922 or 924 go to onTokenError
     * instead of onFaceCheckedFailed.
     */
    private FaceDetector.FaceDetectorListener faceDetectorListener = new FaceDetector.FaceDetectorListener() {
        @Override
        public void onFaceChecking(String is_single_face, String face_pass, String compare_pass) {
            Log.d(TAG, "onFaceChecking >> is_single_face = " + is_single_face + ", face_pass = " + face_pass
                    + ", compare_pass = " + compare_pass);
            videoView.onFaceChecking(is_single_face, face_pass, compare_pass);
        }

        @Override
        public void onFaceCompareNotPass(String check_desc) {
            Log.d(TAG, "onFaceCompareNotPass >> check_desc = " + check_desc);
            videoView.onFaceCompareNotPass(check_desc);
        }

        @Override
        public void onFaceDetectorNotPass(String check_desc) {
            Log.d(TAG, "onFaceDetectorNotPass >> check_desc = " + check_desc);
            videoView.onFaceDetectorNotPass(check_desc);
        }

        @Override
        public void onFaceMoreThanOne(String check_desc) {
            Log.d(TAG, "onFaceMoreThanOne >> check_desc = " + check_desc);
            videoView.onFaceMoreThanOne(check_desc);
        }

        @Override
        public void onFailed(String errorNo, String errorNotice) {
            Log.d(TAG, "onFaceFailed >> errorNotice = " + errorNotice);
            if ("920".equals(errorNo) || "922".equals(errorNo) || "924".equals(errorNo)) {
                videoView.onTokenError();
            } else {
                videoView.onFaceCheckedFailed(errorNotice);
            }
        }
    };

    /**
     * 申请视频见证服务器
     */
    private void applyVideo() {
        if (mOption.getServerUrl() != null) {
            HashMap<String, String> headersMap = mOption.getRequestHeadersMap();
            HashMap<String, String> paramsMap = mOption.getRequestParamsMap();
            ApplyVideoRequest request = new ApplyVideoRequest(mOption.getServerUrl(), headersMap,
                    paramsMap, new ResponseListener<JSONObject>() {
                @Override
                public void onErrorResponse(Exception e) {
                    e.printStackTrace();
                    videoView.onApplyError(-1, "申请视频见证失败，请稍后重试");
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        // Accepts either the error_no/error_info or the code/msg response shape; a
                        // missing code counts as -1, that is, as an error.
                        int errorNo = jsonObject.optInt("error_no",
                                jsonObject.optInt("code", -1));
                        String errorInfo = jsonObject.optString("error_info",
                                jsonObject.optString("msg"));
                        if (errorNo == 0) {
                            // Only the first entry of results is used. If results is absent, this
                            // optJSONArray call returns null and the chained call throws.
                            JSONObject json = jsonObject.optJSONArray("results").optJSONObject(0);
                            if (json != null) {
                                String videoIp = json.optString("center_server_host");
                                int videoPort = json.optInt("center_server_port");
                                mOption.setVideoIp(videoIp);
                                mOption.setVideoPort(videoPort);
                                String name = json.optString("login_id");
                                String pwd = json.optString("auth_key");
                                int roomId = json.optInt("sercurity_no");
                                mOption.setLoginName(name);
                                mOption.setLoginPwd("<AUTH_PASSWORD>");
                                mOption.setRoomId(roomId);
                                mOption.setRoomPwd(pwd);
                                String videoPath = json.optString("video_path");
                                mOption.setVideoPath(videoPath);
                                videoView.onApplySuccess();
                                startConnect();
                            } else {
                                videoView.onApplyError(-3, "获取视频服务器参数失败，请稍后重试");
                            }
                        } else if (920 == errorNo || 922 == errorNo || 924 == errorNo) {
                            videoView.onTokenError();
                        } else {
                            videoView.onApplyError(errorNo, errorInfo);
                        }
                    } else {
                        videoView.onApplyError(-2, "获取视频服务器参数失败，请稍后重试");
                    }
                }
            });
            JalvirexInitializer.getInstance().getScheduler().start(request);
            videoView.onApplyVideo();
        } else {
            videoView.onApplyError(-2, "请求地址不能为空");
        }
    }

    private void countDown() {
        // Counts down while the client waits for a seat. It runs only while not connected, started
        // and the staff audio is not ready; when any of these changes, the next tick does nothing
        // and the chain ends.
        if (!connected && start && !userAudioReady) {
            // Ticks run once a second from countDown 0, so onWaitingSeat reports 10 down to 0, and
            // the timeout fires on the twelfth call, about 11 s in.
            if (countDown > 10) {
                videoView.onWaitingTimeout();
                return;
            }
            videoView.onWaitingSeat(10 - countDown);
            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown ++;
                    countDown();
                }
            }, 1000);
        }
    }

    /**
     * 进入房间
     */
    private void enterRoom() {
        Log.d(TAG, "login video >> roomId:" + mOption.getRoomId());
        mTChatSdk.EnterRoom(mOption.getRoomId(), mOption.getRoomPwd());
    }

    private void handleReceiverCmd(String cmd) {
        Log.e(TAG, "handleReceiverCmd >> " + cmd);
        // Strips the reply prefix so that the remainder can be parsed as JSON; malformed JSON is
        // only logged.
        String info = cmd.replace("h5ret@", "");
        try {
            JSONObject jsonObject = new JSONObject(info);
            String type = jsonObject.optString("type");
            if ("record_start".equals(type)) {
                jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> record_start");
            } else if ("record_error".equals(type)) {
                String error_code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> error_code");
                videoView.onRecordError(error_code);
            } else if ("record_stop".equals(type)) {
                String error_code = jsonObject.optString("error_code");
                String path = jsonObject.optString("path");
                int elapse = jsonObject.optInt("elapse");
                Log.d("tchat", "cmd >> record_stop");
                onRecordStopSuccess(error_code, path, elapse);
            } else if ("tts_start".equals(type)) {
                jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> tts_start");
            } else if ("tts_stop".equals(type)) {
                String error_code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> tts_stop");
                // tts_stop is acted on only while a TTS started here is active, and the flag is
                // cleared first, so a repeated stop cannot advance the step twice.
                if (startTts) {
                    startTts = false;
                    onTTSPlayCompleted(error_code);
                }
            } else if ("tts_error".equals(type)) {
                String error_code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> tts_error : " + error_code);
                if (startTts) {
                    videoView.onTTSError(error_code);
                }
            } else if ("asr_start".equals(type)) {
                String error_code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> asr_start : " + error_code);
            } else if ("asr_stop".equals(type)) {
                String error_code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> asr_stop : " + error_code);
            } else if ("asr_error".equals(type)) {
                String error_code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> asr_error : " + error_code);
                if (startAsr) {
                    videoView.onASRError(error_code);
                }
            } else if ("asr_result".equals(type)) {
                String error_code = jsonObject.optString("error_code");
                String base = jsonObject.optString("text");
                // The ASR text arrives Base64-encoded. Empty results are ignored so that they
                // never count as an answer.
                String result = new String(Base64.decode(base, Base64.NO_WRAP));
                Log.d("tchat", "cmd >> asr_result : " + result);
                if (startAsr && !TextUtils.isEmpty(result)) {
                    onASRResult(error_code, result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化远程音视频
     */
    private void initRemoteVideoMedia() {
        TChatSdk.getInstance().UserVideoControl(mStaffUserId, true);
        TChatSdk.getInstance().UserAudioControl(mStaffUserId, true);
    }

    /**
     * 初始化SDK
     */
    private void initSDK() {
        mTChatSdk = TChatSdk.getInstance();
        //初始化SDK和SDK配置
        mTChatSdk.InitSDK(mContext.getApplicationContext(), 0);
        mTChatSdk.SetSDKOptionInt(47, 1);
        mTChatSdk.SetSDKOptionInt(46, 1);
        mTChatSdk.SetSDKOptionInt(10, 60);
        //设置打印log
        mTChatSdk.ActiveCallLog(true);
        //设置鉴权密码
        mTChatSdk.SetServerAuthPass("<AUTH_PASSWORD>");
        mTChatSdk.SetSDKOptionInt(8, 2);
        //查看SDK版本
        Log.d(TAG, "sdkersion == " + mTChatSdk.GetSDKOptionInt(2));
    }

    /**
     * 登录视频
     */
    private void login() {
        Log.d(TAG, "login video >> name:" + mOption.getLoginName());
        mTChatSdk.Login(mOption.getLoginName(), mOption.getLoginPwd());
    }

    private void nextQuestions() {
        currQuestionIndex++;
        if (mOption.getQuestionJson() == null
                || mOption.getQuestionJson().size() <= currQuestionIndex) {
            onQuestionsEnd();
        } else {
            // Questions are asked in list order. A null entry ends the session as if the list had
            // run out.
            currQuestion = (QuestionJson) mOption.getQuestionJson().get(currQuestionIndex);
            if (currQuestion != null) {
                String tip = currQuestion.getTip_content();
                String prompt = currQuestion.getTip_title();
                // Every question, with or without an expected answer, begins in UI_STEP_RECORDING;
                // onTTSPlayCompleted later decides whether to wait for an answer.
                currStep = UI_STEP_RECORDING;
                startTts(tip);
                videoView.onVideoNextQuestion(currQuestionIndex,
                        TextUtils.isEmpty(prompt) ? tip : prompt);
                Log.d("tchat", "nextQuestions : " + tip);
            } else {
                onQuestionsEnd();
            }
        }
    }

    private void onASRResult(final String error_code, final String content) {
        if (currQuestion != null) {
            final String failans = currQuestion.getFailans();
            final String standardans = currQuestion.getStandardans();
            //匹配错误回答
            if (!TextUtils.isEmpty(failans)
                    && Pattern.compile(failans).matcher(content).find()) {
                Log.d("tchat", "匹配错误回答 >>  " + failans);
                stopAsr();
                //会话结束
                if (videoView != null) {
                    videoView.onAnswerNotPassed(content);
                    JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The pattern is matched again inside the delayed task because the
                            // first matcher is not kept; the same content matched an instant
                            // earlier, so find() succeeds here.
                            Matcher matcher = Pattern.compile(failans).matcher(content);
                            matcher.find();
                            videoView.onAnswerFailed(error_code, matcher.group());
                        }
                    }, 1000);
                }
            } else if (!TextUtils.isEmpty(standardans)) {
                Matcher matcher = Pattern.compile(standardans).matcher(content);
                if (matcher.find()) {
                    stopAsr();
                    Log.d("tchat", "匹配正确回答 >>  " + standardans);
                    if (videoView != null) {
                        videoView.onAnswerPassed(error_code, content, matcher.group());
                    }
                    // Waits 1 s after a passed answer before asking the next question, which gives
                    // the view time to show the result.
                    JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextQuestions();
                        }
                    }, 1000);
                } else {
                    if (videoView != null) {
                        videoView.onAnswerNotPassed(content);
                    }
                }
            }
        }
    }

    /**
     * 客户和坐席进入房间成功
     */
    private void onEnterRoomSuccess(int userId) {
        // Records the staff user id, which is needed before the remote media is opened and before
        // sendCmd can address it.
        mStaffUserId = userId;
        connected = true;
        //调整摄像头
        switchCam();
        initLocalVideoMedia();
        initRemoteVideoMedia();
        videoView.enterRoomSuccess(userId);
    }

    private void onPrepareSuccess() {
        Log.d("tchat", "onPrepareSuccess()");
        JalvirexInitializer.getInstance().getHandler().removeCallbacks(prepareTTSTimeout);
    }

    private void onQuestionsEnd() {
        Log.d("tchat", "onRecordSuccess()");
        currStep = UI_STEP_RECORD_SUCCESS;
        startTts(mOption.getEndWords());
        videoView.onVideoQuestionsEnd(mOption.getEndWords());
    }

    private void onRecordStopSuccess(final String errorCode, final String path, final int elapse) {
        // A stop that comes after a failure or cancel leaves a different step, so no success is
        // reported for it.
        if (currStep == UI_STEP_RECORD_SUCCESS) {
            videoView.onRecordSuccess(errorCode, path, elapse);
        }
    }

    /**
     * TTS播放完成
     */
    private void onTTSPlayCompleted(String errorCode) {
        if (currStep == UI_STEP_PREPARE) {
            onPrepareSuccess();
            if (mOption.isUseDetect() && faceDetector != null) {
                faceDetector.start();
            }
        } else if (currStep == UI_STEP_RECORDING) {
            // A question without a standard answer is only read aloud, and the next question
            // follows as soon as its TTS ends.
            if (TextUtils.isEmpty(currQuestion.getStandardans())) {
                nextQuestions();
            } else {
                currStep = UI_STEP_START_ANSWER;
                String waitTime = currQuestion.getWait_time();
                int delayMillis = DEFAULT_TIMEOUT;
                try {
                    // wait_time is given in seconds. A null, empty or non-numeric value keeps
                    // DEFAULT_TIMEOUT (5000 ms), so "8" gives 8000 ms.
                    delayMillis = Integer.parseInt(waitTime) * 1000;
                } catch (Throwable t) {
                    //等待时间无效时使用默认值
                }
                videoView.onVideoAnswer(currQuestion.getPrompt(), delayMillis);
                final int finalDelayMillis = delayMillis;
                // The timer and ASR start 500 ms after the answer prompt, and only if the session
                // is still started and recording; a stop in between cancels them.
                JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (start && startRecord) {
                            startTimer(finalDelayMillis);
                            startAsr();
                        }
                    }
                }, 500);
            }
        } else if (currStep == UI_STEP_RECORD_SUCCESS) {
            // The end-words TTS finishing is what stops recording; record_stop then reports
            // success only while in UI_STEP_RECORD_SUCCESS.
            stopVideoRecord();
        }
    }

    private void releaseVideoMedia() {
        //取消音视频回调
        TChatSdk.getInstance().UserVideoControl(mStaffUserId, false);
        TChatSdk.getInstance().UserAudioControl(mStaffUserId, false);
        TChatSdk.getInstance().UserAudioControl(-1, false);
        TChatSdk.getInstance().UserVideoControl(-1, false);
        //关闭扬声器
        TChatSdk.getInstance().EnableSpeaker(false);
        //登出
        TChatSdk.getInstance().Logout();
        //释放SDK资源
        TChatSdk.getInstance().Release();
    }

    /**
     * Every command is sent to the staff user as "h5cmd@" followed by JSON carrying a type field;
     * a null extra sends only the type.
     */
    private void sendCmd(String type, JSONObject extra) {
        if (extra == null) {
            extra = new JSONObject();
        }
        try {
            extra.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cmd = "h5cmd@" + extra.toString();
        // The length passed is the character count, which equals the byte length only when the
        // command is pure ASCII.
        mTChatSdk.TransBuffer(mStaffUserId, cmd.getBytes(), cmd.length());
        Log.d(TAG, "sendCmd >> " + cmd);
    }

    private void startConnect() {
        Log.d(TAG, "connect video >> ip:" + mOption.getVideoIp() + ", port:" + mOption.getVideoPort());
        mTChatSdk.Connect(mOption.getVideoIp(), mOption.getVideoPort());
    }

    private void startMediaRecord() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("path", mOption.getVideoPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "startRecord >> " + extra.toString());
        sendCmd("start_record", extra);
        startRecord = true;
    }

    private void startQuestions() {
        currQuestionIndex = -1;
        nextQuestions();
    }

    private void startTimer(final int maxTime) {
        Log.d("tchat", "startTimer()");
        // A timer that is already running is not restarted; stopTimer sets the animator to null so
        // the next question can create a new one.
        if (progressAnimator == null) {
            // The animated value counts milliseconds from 0 to maxTime in a straight line, so the
            // view gets elapsed time directly.
            progressAnimator = ValueAnimator.ofFloat(0, maxTime);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setDuration(maxTime);
            //动画更新监听
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentTime = (Float) ((ValueAnimator) animation).getAnimatedValue();
                    if (videoView != null) {
                        videoView.onAnswerWaiting(maxTime, (int) currentTime);
                    }
                }
            });
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    Log.d("tchat", "onAnimationEnd");
                    // The timeout applies only if ASR is still listening; a matched answer has
                    // already stopped ASR and cancelled this animator.
                    if (startAsr) {
                        stopAsr();
                        videoView.onAnswerTimeout(currQuestion.getPrompt(), maxTime);
                    }
                }
            });
            progressAnimator.start();
        }
    }

    private void stopMediaRecord() {
        Log.d(TAG, "stopRecord >> ");
        sendCmd("stop_record", null);
        startRecord = false;
    }

    private void stopTimer() {
        Log.d("tchat", "stopTimer()");
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    public String getVideoPreviewImage() {
        return firstFramePath;
    }

    public void initLocalVideoMedia() {
        //打开本地音视频采集
        TChatSdk.getInstance().UserVideoControl(-1, true);
        TChatSdk.getInstance().UserAudioControl(-1, true);
        //打开扬声器
        TChatSdk.getInstance().EnableSpeaker(true);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isStartRecord() {
        return startRecord;
    }

    /**
     * 音频数据回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioDataEvent(AudioDataEvent event) {
        event.getBuf();
    }

    /**
     * 系统消息回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("LongLogTag")
    public void onNotifyEvent(NotifyEvent event) {
        Log.e(TAG, "Video " + event.toString());
        switch (event.getNotifyMsg()) {
            case 1231:
                //客户端网络断开
                Log.d(TAG, "客户端网络断开");
                videoView.linkClose(false);
                break;
            case 1228:
                //客户进入房间
                Log.d(TAG, "客户进入房间");
                int[] onlineUsers = TChatSdk.getInstance().GetRoomOnlineUser();
                // Fewer than two users means the staff member has not yet joined, so the wait
                // countdown starts instead.
                if (onlineUsers.length < 2) {
                    Log.d(TAG, "客户比坐席先进入房间");
                    countDown();
                } else {
                    Log.d(TAG, "客户进入房间时坐席已在房间内");
                    for (int i = 0; i < onlineUsers.length; i++) {
                        Log.d(TAG, "userId:" + onlineUsers[i]);
                        // Every online user other than the local one is treated as the staff
                        // member; if there are several, the last one wins.
                        if (onlineUsers[i] != TKVideoUtils.getUserId()) {
                            Log.d(TAG, "坐席id为" + onlineUsers[i]);
                            onEnterRoomSuccess(onlineUsers[i]);
                        }
                    }
                }
                break;
            case 1229:
                //用户进入或离开房间
                if (event.getLparam() == 0) {
                    Log.d(TAG, "用户离开房间 >> userId:" + event.getWparam());
                    videoView.linkClose(true);
                } else {
                    Log.d(TAG, "用户进入房间 >> userId:" + event.getWparam());
                    onEnterRoomSuccess(event.getWparam());
                }
                break;
            case 1241:
                //用户视频就绪消息
                int width = (event.getLparam() & 0xFFFF0000) >> 16;
                int height = event.getLparam() & 0xFFFF;
                Log.d("tchat", "user video ready userId: " + event.getWparam()
                        + ", width:" + width + ", height:" + height);
                // A wparam of -1 stands for the local user here, so only the remote side's
                // readiness sets the flags.
                if (event.getWparam() != -1) {
                    userVideoReady = true;
                }
                videoView.userVideoReady(event.getWparam(), width, height);
                break;
            case 1240:
                //用户音频就绪
                Log.d("tchat", "user audio ready userId: " + event.getWparam());
                if (event.getWparam() != -1) {
                    userAudioReady = true;
                }
                videoView.userAudioReady(event.getWparam());
                break;
            case 1225:
                //连接服务器响应
                if (event.getWparam() == 1) {
                    login();
                } else {
                    videoView.loginFailure();
                }
                break;
            case 1226:
                //登录响应
                if (event.getLparam() == 0) {
                    enterRoom();
                } else {
                    videoView.loginFailure();
                }
                break;
            case 1227:
                //进入房间响应
                if (event.getLparam() == 0) {
                    Log.d(TAG, "进入房间成功");
                } else if (event.getLparam() == 106) {
                    Log.d(TAG, "网络切换");
                } else {
                    //进入房间失败
                    videoView.enterRoomFailure();
                }
                break;
            case 1236:
                //视频清晰度
                Log.d("tchat", "net quality[" + event.getWparam() + "][" + event.getLparam() + "]");
                videoView.onNetQuality(event.getLparam());
                break;
            case 1237:
                //网络流量
                Log.d("tchat", "net bitrate[" + event.getWparam() + "][" + event.getLparam() + "]");
                videoView.netBitrate(event.getWparam(), event.getLparam());
                break;
        }
    }

    /**
     * 接收文字消息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTextEvent(TextEvent event) {
        videoView.updateTextlist(new ChatBean(event.getFrom_userid(), event.getTo_userid(), event.isSecret(), event.getMessage()));
    }

    /**
     * 自定义透传消息通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransBufferEvent(TransBufferEvent event) {
        Log.e(TAG, "onTransBufferEvent " + event.toString());
        String str = new String(event.getBuf());
        if (str.startsWith("h5ret@")) {
            handleReceiverCmd(str);
        } else {
            Log.e(TAG, "msg == " + str);
            videoView.receiverTransbuff(str);
        }
    }

    /**
     * 视频数据回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDataEvent(VideoDataEvent event) {
        Log.d("tchat", "onVideoDataEvent");
        byte[] buffer = event.getBuf();
        int width = event.getWidth();
        int height = event.getHeight();
        // Only the first frame after recording starts is saved; startVideoRecord clears the path
        // so that each recording gets a new preview.
        if (startRecord && firstFramePath == null) {
            firstFramePath = PictureUtils.saveBitmap(BitmapUtils.createBitmapFormRGB(buffer, width, height),
                    mContext.getFilesDir().getPath() + "/video"
                            + "/videoPreviewImage.jpg");
            Log.d("tchat", "save videoPreviewImage : " + firstFramePath);
        }
        if (faceDetector != null && faceDetector.isStart()) {
            faceDetector.setDetectRect(videoView.getApertureRect(width, height));
            faceDetector.inputData(buffer, width, height);
            Log.d("tchat", "faceDetector: " + buffer.length);
        }
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
        // Server settings that are already known skip the apply request and connect at once.
        if (mOption.getVideoIp() != null && mOption.getVideoPort() != 0) {
            startConnect();
        } else {
            applyVideo();
        }
        start = true;
    }

    public void startAsr() {
        Log.d("tchat", "startAsr");
        startAsr = true;
        sendCmd("start_asr", null);
    }

    public void startTts(String tts) {
        Log.d("tchat", "startTts >> " + tts);
        JSONObject extra = new JSONObject();
        try {
            extra.put("text", Base64.encodeToString(tts.getBytes(), Base64.NO_WRAP));
            extra.put("role", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCmd("start_tts", extra);
        startTts = true;
    }

    /**
     * 开始视频准备
     */
    public void startVideoPrepare() {
        // Prepare starts only when connected and the staff audio is ready; at other times the call
        // does nothing.
        if (isConnected() && userAudioReady) {
            Log.d("tchat", "startVideoPrepare()");
            // The TTS timeout grows with the prepare text: 300 ms per character plus 7000 ms, so a
            // 40-character text allows 19000 ms before onTTSError("-999") fires.
            int delayMillis = mOption.getPrepareWords().length() * 300 + 7000;
            JalvirexInitializer.getInstance().getHandler()
                    .postDelayed(prepareTTSTimeout, delayMillis);
            currStep = UI_STEP_PREPARE;
            startTts(mOption.getPrepareWords());
            videoView.onVideoPrepare(mOption.getPrepareWords(), mOption.isUseDetect(),
                    mOption.getQuestionJson() == null ? 0 : mOption.getQuestionJson().size());
        }
    }

    /**
     * 开始视频录制
     */
    public void startVideoRecord() {
        // Clears the old preview so the next frame captured while recording becomes the new one.
        firstFramePath = null;
        Log.d("tchat", "startVideoRecord()");
        currStep = UI_STEP_RECORDING;
        startMediaRecord();
        startQuestions();
    }

    @Override
    public void stop() {
        // Unregisters first so that no events reach this presenter while media is being released.
        EventBus.getDefault().unregister(this);
        stopVideoRecord();
        releaseVideoMedia();
        connected = false;
        start = false;
    }

    public void stopAsr() {
        Log.d("tchat", "stopAsr");
        startAsr = false;
        stopTimer();
        sendCmd("stop_asr", null);
    }

    public void stopTts() {
        Log.d("tchat", "stopTts");
        startTts = false;
        sendCmd("stop_tts", null);
    }

    public void stopVideoRecord() {
        // Stops each active part in turn, and each flag is checked so that no stop command is sent
        // for a part that never started.
        if (mOption.isUseDetect() && faceDetector != null) {
            faceDetector.stop();
        }
        if (startRecord) {
            stopMediaRecord();
        }
        if (startTts) {
            stopTts();
        }
        if (startAsr) {
            stopAsr();
        }
        if (videoView != null) {
            videoView.onVideoStop();
        }
    }

    public void stopVideoRecordByFailed() {
        currStep = UI_STEP_RECORD_FAILED;
        stopVideoRecord();
    }

    public void switchCam() {
        int deviceNum = TChatSdk.getInstance().GetDeviceNum(0);
        for (int i = 0; i < deviceNum; i++) {
            String videoDeviceNameByIndex = TChatSdk.getInstance().GetDeviceName(0, i);
            String currentVideoDev = TChatSdk.getInstance().GetCurDevice(0);
            // Selects the first device that differs from the current one, but only while the
            // current device name has no "Front"; a front camera is kept.
            if (!currentVideoDev.contains("Front") && !currentVideoDev.equals(videoDeviceNameByIndex)) {
                TChatSdk.getInstance().SelectDevice(0, videoDeviceNameByIndex);
                return;
            }
        }
    }
}
