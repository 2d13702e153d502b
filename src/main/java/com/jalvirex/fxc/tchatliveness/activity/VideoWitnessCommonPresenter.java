/*
 * Runs a remote video-witness session for the view. When no server or room parameters are set, it
 * first gets them over HTTP; it then connects, logs in and enters a room on the TChat SDK, each
 * step started by an SDK notification delivered through EventBus. Once another user is in the
 * room, that user's id becomes the target for media control and for JSON commands that start or
 * stop recording, text-to-speech and speech recognition. Replies come back as transferred buffers,
 * are decoded and dispatched by type, and the current UI step decides what a recording stop or
 * finished speech leads to. start() must come first because it registers for events, and stop()
 * unregisters and releases the SDK.
 */
package com.jalvirex.fxc.tchatliveness.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.tchatliveness.data.ChatBean;
import com.jalvirex.fxc.tchatliveness.data.QuestionJson;
import com.jalvirex.fxc.tchatliveness.data.VideoWitnessOption;
import com.jalvirex.fxc.tchatliveness.liveness.FaceDetector;
import com.jalvirex.fxc.tchatliveness.request.ApplyVideoRequest;
import com.jalvirex.fxc.tchatliveness.utils.TKVideoUtils;
import com.jalvirex.tchat.TChatSdk;
import com.jalvirex.tchat.event.AudioDataEvent;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;
import com.jalvirex.tchat.event.VideoDataEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoWitnessCommonPresenter implements VideoWitnessCommonContract.Presenter {

    public final static int UI_STEP_PREPARE = 1;//准备页
    public final static int UI_STEP_READY = 2;//准备完毕页
    public final static int UI_STEP_RECORDING = 3;//录制中
    public final static int UI_STEP_START_ANSWER = 4;//开始录制后TTS播报完毕，开始答问/录音
    public final static int UI_STEP_RECORD_SUCCESS = 5;//录制完毕
    public final static int UI_STEP_LIVING_RECORD = 6; // 活体识别

    private static final int MSG_WAIT_SEAT_TIMEOUT = 1002; // 坐席排队超时
    /**
     * The visible countdown is WAIT_SEAT_TIMEOUT / 1000, so 20,000 ms gives a 20-second wait
     * before onWaitingTimeout.
     */
    public static final int WAIT_SEAT_TIMEOUT = 20 * 1000; // 坐席排队超时

    private final Context mContext;
    private TChatSdk mTChatSdk;
    private VideoWitnessOption mOption;
    private VideoWitnessCommonContract.View videoView;
    private FaceDetector faceDetector;
    /**
     * Current UI_STEP_* value; onRecordStopSuccess and onTTSPlayCompleted branch on it, so it must
     * be set before the command whose reply it governs is sent.
     */
    private int currStep;
    private int currQuestionIndex = -1;
    /**
     * Question whose standardans and failans regular expressions judge recognition results;
     * onASRResult ignores results while it is null.
     */
    private QuestionJson currQuestion;
    /**
     * Face image from the first onFaceChecking callback; later callbacks do not overwrite it.
     */
    private String mFirstPassImgBase64;

    /**
     * User id of the other room member; sendCmd and the remote media controls address this id, and
     * it stays 0 until onEnterRoomSuccess sets it.
     */
    private int mStaffUserId = 0;
    /**
     * Seconds elapsed while waiting for the other user, advanced once per second by countDown().
     */
    private int countDown = 0;
    /**
     * Set by onEnterRoomSuccess and cleared by stop(); it ends the wait loop and gates
     * startVideoPrepare.
     */
    private boolean connected = false;
    private boolean userVideoReady = false;
    private boolean userAudioReady = false;
    /**
     * True between start() and stop(); the wait countdown only runs while it is set.
     */
    private boolean start = false;
    /**
     * Flags for commands in progress; stopVideoRecord sends stop commands only for those still
     * set, and TTS and ASR replies are ignored once their flag is cleared.
     */
    private boolean startRecord = false;
    private boolean startTts = false;
    private boolean startAsr = false;

    /**
     * Calls videoView.setPresenter before creating the face detector and initialising the SDK; no
     * SDK events reach this object until start() registers it with EventBus.
     */
    public VideoWitnessCommonPresenter(VideoWitnessCommonContract.View videoView, Context context, VideoWitnessOption option) {
        this.videoView = videoView;
        this.mContext = context;
        this.mOption = option;
        
        videoView.setPresenter(this);

        faceDetector = new FaceDetector(mContext, mOption.getServerUrl(), mOption.getFaceDetectFuncNo(), mOption.getFaceDetectInterval(), option.getRequestHeadersMap(), option.getRequestParamsMap());
        faceDetector.setDetectorListener(faceDetectorListener);
        initSDK();
    }

    /**
     * 申请视频见证
     */
    private void applyVideo() {
        // Without a server URL no request is made and the view gets error -2 at once.
        if (mOption.getServerUrl() != null) {
            HashMap<String, String> requestHeadersMap = mOption.getRequestHeadersMap();
            HashMap<String, String> requestParamsMap = mOption.getRequestParamsMap();
            ApplyVideoRequest request = new ApplyVideoRequest(mOption.getServerUrl(), requestHeadersMap, requestParamsMap,
                    new ResponseListener<JSONObject>() {
                @Override
                public void onErrorResponse(Exception exception) {
                    exception.printStackTrace();
                    videoView.onApplyError(-1, "申请视频见证失败，请稍后重试");
                }

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response != null) {
                            // Reads error_no first, falls back to code, and then to -1 when
                            // neither is present; error_info likewise falls back to msg.
                            int errorNo = response.optInt("error_no", response.optInt("code", -1));
                            String errorInfo = response.optString("error_info", response.optString("msg"));
                            if (errorNo == 0) {
                                // Only the first element of results carries the session
                                // parameters.
                                JSONObject results = response.optJSONArray("results").getJSONObject(0);
                                if (results != null) {
                                    String centerServerHost = results.optString("center_server_host");
                                    int centerServerPort = results.optInt("center_server_port");
                                    // Storing host and port here lets a later start() skip this
                                    // request, since start() calls applyVideo only when the IP is
                                    // null or the port is 0.
                                    mOption.setVideoIp(centerServerHost);
                                    mOption.setVideoPort(centerServerPort);

                                    String loginId = results.optString("login_id");
                                    String authKey = results.optString("auth_key");
                                    // sercurity_no becomes the room id and auth_key the room
                                    // password used later by enterRoom.
                                    int securityNo = results.optInt("sercurity_no");
                                    mOption.setLoginName(loginId);
                                    mOption.setLoginPwd("123456");
                                    mOption.setRoomId(securityNo);
                                    mOption.setRoomPwd(authKey);

                                    String videoPath = results.optString("video_path");
                                    mOption.setVideoPath(videoPath);

                                    // The view is told of success before the connection starts;
                                    // the rest of the chain continues from SDK notifications in
                                    // onNotifyEvent.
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            JalvirexInitializer.getInstance().getScheduler().start(request);
            // Called right after the request is scheduled, before any response arrives.
            videoView.onApplyVideo();
        } else {
            videoView.onApplyError(-2, "请求地址不能为空");
        }
    }

    /**
     * Ticks once a second while start is set and no connection exists. With countDown at 0 the
     * view shows 20, after five ticks it shows 15, and at 20 it shows 0; the tick at 21 reports
     * onWaitingTimeout and ends the loop. Setting connected or clearing start ends it at the next
     * tick without a timeout.
     */
    private void countDown() {
        if (!connected && start) {
            if (countDown <= WAIT_SEAT_TIMEOUT / 1000) {
                videoView.onWaitingSeat((WAIT_SEAT_TIMEOUT / 1000) - countDown);
            } else {
                videoView.onWaitingTimeout();
                return;
            }
            // Each tick posts the next one, so every outside call to countDown starts its own
            // one-second chain.
            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    countDown++;
                    countDown();
                }
            }, 1000);
        }
    }

    /**
     * 登录视频见证系统
     */
    private void login() {
        // Called from onNotifyEvent when event 1225 arrives with wparam 1; the name and password
        // come from applyVideo or from the caller's option.
        MyLogger.d("login video >> name:" + mOption.getLoginName());
        mTChatSdk.Login(mOption.getLoginName(), mOption.getLoginPwd());
    }

    /**
     * 进入视频见证房间
     */
    private void enterRoom() {
        // Called when event 1226 arrives with lparam 0, using the room id and password stored by
        // applyVideo.
        MyLogger.d("login video >> roomId:" + mOption.getRoomId());
        mTChatSdk.EnterRoom(mOption.getRoomId(), mOption.getRoomPwd());
    }

    /**
     * 开启远程音视频接收
     */
    private void initRemoteVideoMedia() {
        // Depends on mStaffUserId already being set, which onEnterRoomSuccess does before calling
        // this.
        TChatSdk.getInstance().UserVideoControl(mStaffUserId, true);
        TChatSdk.getInstance().UserAudioControl(mStaffUserId, true);
    }

    /**
     * 开启本地音视频发送
     */
    public void initLocalVideoMedia() {
        // Uses user id -1 for the local channels, the same id that releaseVideoMedia switches off,
        // and turns the speaker on.
        TChatSdk.getInstance().UserVideoControl(-1, true);
        TChatSdk.getInstance().UserAudioControl(-1, true);
        TChatSdk.getInstance().EnableSpeaker(true);
    }

    /**
     * 关闭所有音视频通道
     */
    private void releaseVideoMedia() {
        // All channels and the speaker are closed before Logout and Release end the SDK session.
        TChatSdk.getInstance().UserVideoControl(mStaffUserId, false);
        TChatSdk.getInstance().UserAudioControl(mStaffUserId, false);

        TChatSdk.getInstance().UserAudioControl(-1, false);
        TChatSdk.getInstance().UserVideoControl(-1, false);
        TChatSdk.getInstance().EnableSpeaker(false);

        TChatSdk.getInstance().Logout();
        TChatSdk.getInstance().Release();
    }

    /**
     * 连接视频见证服务器
     */
    private void startConnect() {
        MyLogger.d("connect video >> ip:" + mOption.getVideoIp() + ", port:" + mOption.getVideoPort());
        // Starts the chain of connect, login and enter room; onNotifyEvent runs each next step
        // when the previous one reports success.
        mTChatSdk.Connect(mOption.getVideoIp(), mOption.getVideoPort());
    }

    /**
     * 发送指令
     */
    private void sendCmd(String type, JSONObject obj) {
        // A null argument is replaced by an empty object, so commands without parameters still
        // carry a type.
        if (obj == null) {
            obj = new JSONObject();
        }
        try {
            // type is written into the caller's object itself, so an object that is reused keeps
            // it.
            obj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: sendCmd("stop_tts", null) sends h5cmd@{"type":"stop_tts"} to mStaffUserId; the
        // peer's replies use the h5ret@ prefix that onTransBufferEvent checks.
        String cmd = "h5cmd@" + obj.toString();
        mTChatSdk.TransBuffer(mStaffUserId, cmd.getBytes(), cmd.length());
        MyLogger.d("sendCmd >> " + cmd);
    }

    public void switchCam() {
        // Scans the devices of class 0. When the current device name does not contain Front, the
        // first listed device whose name differs from it is selected and the loop stops. Example:
        // with current Back and list [Back, Front], Front is selected; if the current name
        // contains Front, nothing changes.
        int count = TChatSdk.getInstance().GetDeviceNum(0);
        for (int i = 0; i < count; i++) {
            String value = TChatSdk.getInstance().GetDeviceName(0, i);

            String curDevice = TChatSdk.getInstance().GetCurDevice(0);
            if (!curDevice.contains("Front") && !curDevice.equals(value)) {
                TChatSdk.getInstance().SelectDevice(0, value);//设置本地视频通道参数
                break;
            }
        }
    }

    /**
     * 处理从视频见证服务器返回的消息
     */
    private void handleReceiverCmd(String str) {
        MyLogger.d("handleReceiverCmd >> " + str);
        // Removes every h5ret@ occurrence, not just the prefix, before parsing the rest as JSON.
        str = str.replace("h5ret@", "");
        try {
            JSONObject jsonObject = new JSONObject(str);
            String type = jsonObject.optString("type");
            // Start notices for recording, TTS and ASR are only logged.
            if ("record_start".equals(type)) {
                String code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> " + "record_start");
            } else if ("record_error".equals(type)) {
                String code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> " + "error_code");
                // record_error is forwarded with its error_code whatever the current step.
                videoView.onRecordError(code);
            } else if ("record_stop".equals(type)) {
                String code = jsonObject.optString("error_code");
                String path = jsonObject.optString("path");
                int duration = jsonObject.optInt("elapse");
                Log.d("tchat", "cmd >> " + "record_stop");
                // elapse is in milliseconds and is passed on as whole seconds, so 12500 becomes
                // 12.
                onRecordStopSuccess(code, path, duration / 1000);
            } else if ("tts_start".equals(type)) {
                String code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> " + "tts_start");
            } else if ("tts_stop".equals(type)) {
                String code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> " + "tts_stop");
                // Handled only while startTts is set, and the flag is cleared first so a duplicate
                // tts_stop does not advance the step twice.
                if (startTts) {
                    startTts = false;
                    onTTSPlayCompleted(code);
                }
            } else if ("tts_error".equals(type)) {
                String code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> " + "tts_error : " + code);
                // TTS and ASR errors reach the view only while the matching flag is set.
                if (startTts) {
                    videoView.onTTSError(code);
                }
            } else if ("asr_start".equals(type)) {
                String code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> " + "asr_start : " + code);
            } else if ("asr_stop".equals(type)) {
                String code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> " + "asr_stop : " + code);
                // asr_stop only clears the flag, so later asr_result or asr_error messages are
                // ignored.
                startAsr = false;
            } else if ("asr_error".equals(type)) {
                String code = jsonObject.optString("error_code");
                Log.d("tchat", "cmd >> " + "asr_error : " + code);
                if (startAsr) {
                    videoView.onASRError(code);
                }
            } else if ("asr_result".equals(type)) {
                String code = jsonObject.optString("error_code");
                String text = jsonObject.optString("text");
                // The text arrives Base64-encoded and is decoded into a String with the platform
                // default charset.
                text = new String(Base64.decode(text, Base64.NO_WRAP));
                Log.d("tchat", "cmd >> " + "asr_result : " + text);
                // Empty results, and results arriving while no recognition is running, are
                // dropped.
                if (startAsr && !TextUtils.isEmpty(text)) {
                    onASRResult(code, text);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the staff user id before enabling media, because initRemoteVideoMedia and sendCmd
     * target that id; setting connected also stops the waiting countdown.
     */
    private void onEnterRoomSuccess(int userId) {
        mStaffUserId = userId;
        connected = true;
        switchCam();
        initLocalVideoMedia();
        initRemoteVideoMedia();
        videoView.enterRoomSuccess(userId);
    }

    private void onRecordStopSuccess(String code, String path, int recordTime) {
        // Only the living-record and record-success steps report the finished file; in any other
        // step a record_stop is ignored.
        switch (currStep) {
            case UI_STEP_LIVING_RECORD:
            case UI_STEP_RECORD_SUCCESS:
                videoView.onRecordSuccess(code, path, recordTime);
                break;
            default:
                break;
        }
    }

    /**
     * Both answers are regular expressions applied with String.matches, which must cover the whole
     * result: a standardans of (yes|sure) passes yes but fails yes please.
     */
    private void onASRResult(String code, String resutl) {
        if (currQuestion == null) {
            return;
        }

        String failans = currQuestion.getFailans();
        String standardans = currQuestion.getStandardans();
        // failans is checked first, so a result that matches both patterns fails; when standardans
        // is empty, every answer that reaches this point fails.
        if (!TextUtils.isEmpty(failans) && resutl.matches(failans)) {
            Log.d("tchat", "匹配错误回答 >>  " + failans);
            if (videoView != null) {
                videoView.onAnswerFailed(code, resutl);
            }
        } else {
            if (!TextUtils.isEmpty(standardans)) {
                if (resutl.matches(standardans)) {
                    Log.d("tchat", "匹配正确回答 >>  " + standardans);
                    if (videoView != null) {
                        videoView.onAnswerPassed(code, resutl);
                    }
                } else {
                    if (videoView != null) {
                        videoView.onAnswerFailed(code, resutl);
                    }
                }
            } else {
                if (videoView != null) {
                    videoView.onAnswerFailed(code, resutl);
                }
            }
        }
    }

    public String getFirstPassImgBase64() {
        return mFirstPassImgBase64;
    }

    // ================================= 对外接口 ===========================

    public void startLiveVideoRecord() {
        Log.d("tchat", "活体识别startLiveVideoRecord()");
        // The step is set before start_record is sent, so the later record_stop reply is reported
        // through onRecordSuccess.
        currStep = UI_STEP_LIVING_RECORD;
        startMediaRecord();
    }

    public void stopLiveVideoRecord() {
        // Sends stop_record only when a recording was started through this presenter.
        if (startRecord) {
            stopMediaRecord();
        }
    }

    public void startVideoPrepare() {
        // Needs the connection and both the audio and video ready notifications, and does nothing
        // otherwise; it then runs the prepare branch of onTTSPlayCompleted directly, which starts
        // face detection.
        if (isConnected() && userVideoReady && userAudioReady) {
            Log.d("tchat", "startVideoPrepare()");
            currStep = UI_STEP_PREPARE;
            onTTSPlayCompleted("1");
        }
    }

    /**
     * 开始录制视频
     */
    private void startMediaRecord() {
        JSONObject obj = new JSONObject();
        try {
            // The target path is the video_path from applyVideo, or the one the caller set in the
            // option.
            obj.put("path", mOption.getVideoPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLogger.d("startRecord >> " + obj.toString());
        sendCmd("start_record", obj);
        // startRecord is set right after sending, without waiting for the record_start reply.
        startRecord = true;
    }

    /**
     * 停止录制视频
     */
    private void stopMediaRecord() {
        MyLogger.d("stopRecord >> ");
        sendCmd("stop_record", null);
        startRecord = false;
    }

    /**
     * 停止录制
     */
    public void stopVideoRecord() {
        // Stops face detection first, then sends a stop command for each activity whose flag is
        // still set.
        if (faceDetector != null) {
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
    }

    /**
     * 启动TTS
     */
    public void startTts(String text) {
        Log.d("tchat", "startTts >> " + text);
        JSONObject obj = new JSONObject();
        try {
            // The text is sent Base64-encoded from the platform-default bytes, together with role
            // 0.
            obj.put("text", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
            obj.put("role", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCmd("start_tts", obj);
    }

    /**
     * 终止TTS
     */
    public void stopTts() {
        sendCmd("stop_tts", null);
    }

    /**
     * 启动语音转文本
     */
    public void startAsr() {
        // The flag is set before the command goes out, so an asr_result that arrives quickly is
        // not dropped.
        startAsr = true;
        sendCmd("start_asr", null);
    }

    /**
     * 终止语音转文本
     */
    public void stopAsr() {
        // Clearing the flag first means any recognition results still in flight are ignored.
        startAsr = false;
        sendCmd("stop_asr", null);
    }

    // ====================================== 服务回调 =========================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        MyLogger.e("Video " + notifyEvent.toString());

        // Notifications drive the session: 1225 with wparam 1 leads to login, 1226 with lparam 0
        // to enterRoom, and 1228 or 1229 to choosing the staff user.
        switch (notifyEvent.getNotifyMsg()) {
            case 1225:
                if (notifyEvent.getWparam() == 1) {
                    login();
                } else {
                   videoView.loginFailure();
                }
                break;
            case 1226:
                if(notifyEvent.getLparam() == 0){
                    enterRoom();
                }else{
                    videoView.loginFailure();
                }
                break;
            case 1227:
                //进入视频见证房间
                if(notifyEvent.getLparam() == 0){
                    MyLogger.d("进入房间成功");
                } else if (notifyEvent.getLparam() == 106) {
                    MyLogger.d("网络切换");
                } else {
                    videoView.enterRoomFailure();
                }
                break;
            case 1229:
                // 用户进入或离开房间
                if(notifyEvent.getLparam() == 0){
                    MyLogger.d("用户离开房间 >> userId:" + notifyEvent.getWparam());
                    videoView.linkClose(true);
                }else {
                    MyLogger.d("用户进入房间 >> userId:" + notifyEvent.getWparam());
                    onEnterRoomSuccess(notifyEvent.getWparam());
                }
                break;
            case 1228: // 客户进入房间
                MyLogger.d("客户进入房间");
                int[] onlineUsers = TChatSdk.getInstance().GetRoomOnlineUser();
                // Fewer than two online users starts the wait countdown; otherwise every id other
                // than the client's own from TKVideoUtils is passed to onEnterRoomSuccess.
                if (onlineUsers.length < 2) {
                    MyLogger.d("客户比坐席先进入房间");
                    countDown();
                } else {
                    MyLogger.d("客户进入房间时坐席已在房间内");
                    for (int i = 0; i < onlineUsers.length; i++) {
                        MyLogger.d("userId:" + onlineUsers[i]);
                        if (onlineUsers[i] != TKVideoUtils.getUserId()) { // 非个人userId
                            MyLogger.d("坐席id为" + onlineUsers[i]);
                            onEnterRoomSuccess(onlineUsers[i]);
                        }
                    }
                }
                break;
            case 1240:
                Log.d("tchat", "user audio ready userId: " + notifyEvent.getWparam());
                userAudioReady = true;
                videoView.userAudioReady(notifyEvent.getWparam());
                break;
            case 1241:
                // lparam packs the width in its high 16 bits and the height in its low 16 bits:
                // 0x028001E0 gives width 640 and height 480.
                int video_width = (notifyEvent.getLparam() & 0xFFFF0000) >> 16;
                int video_height = notifyEvent.getLparam() & 0x0000FFFF;

                Log.d("tchat", "user video ready userId: " + notifyEvent.getWparam() + ", width:" + video_width + ", height:" + video_height);
                // startVideoPrepare requires this flag together with userAudioReady.
                userVideoReady = true;
                videoView.userVideoReady(notifyEvent.getWparam(), video_width, video_height);
                break;
            case 1237: // 接收带宽
                Log.d("tchat", "net bitrate[" + notifyEvent.getWparam() + "][" + notifyEvent.getLparam() + "]");
                videoView.netBitrate(notifyEvent.getWparam(), notifyEvent.getLparam());
                break;
            case 1236: // 网络质量
                Log.d("tchat", "net quality[" + notifyEvent.getWparam() + "][" + notifyEvent.getLparam() + "]");
                videoView.onNetQuality(notifyEvent.getLparam());
                break;
            case 1231: // 网络状态
                // Only 105 closes the link; 106 is logged and the session continues.
                if (notifyEvent.getWparam() == 106) {
                    MyLogger.d("网络切换");
                } else if (notifyEvent.getWparam() == 105) {
                    MyLogger.d("客户端网络断开");
                    videoView.linkClose(false);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDataEvent(VideoDataEvent videoDataEvent) {
        byte[] videobuff = videoDataEvent.getBuf();
        int videoWidth = videoDataEvent.getWidth();
        int videoHeight = videoDataEvent.getHeight();

        // Frames are used only while the detector runs; the detection rectangle is recomputed for
        // each frame's size before the frame is passed in.
        if (faceDetector != null && faceDetector.isStart()) {
            faceDetector.setDetectRect(videoView.getApertureRect(videoWidth, videoHeight));
            faceDetector.inputData(videobuff, videoWidth, videoHeight);
            Log.d("tchat", "faceDetector: " + videobuff.length);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioDataEvent(AudioDataEvent audioDataEvent) {
        audioDataEvent.getBuf();
    }

    /**
     * Because it is sticky, a TextEvent posted as sticky before registration is delivered as soon
     * as start() registers this object.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTextEvent(TextEvent textEvent) {
        videoView.updateTextlist(new ChatBean(textEvent.getFrom_userid(), textEvent.getTo_userid(), textEvent.isSecret(), textEvent.getMessage()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransBufferEvent(TransBufferEvent transBufferEvent) {
        MyLogger.e("asos", "onTransBufferEvent " + transBufferEvent.toString());
        // Bytes are turned into a String with the platform charset and then URL-decoded as UTF-8;
        // if URL decoding fails, the undecoded text is kept.
        String msg = new String(transBufferEvent.getBuf());
        try {
            msg = URLDecoder.decode(msg, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Only h5ret@ messages are command replies; anything else goes to the view as a plain
        // message.
        if (msg.startsWith("h5ret@")) {
            // 处理命令
            handleReceiverCmd(msg);
        } else {
            MyLogger.e("asos", "msg == " + msg);
            videoView.receiverTransbuff(msg);
        }
    }

    public boolean isStartRecord() {
        return startRecord;
    }

    // ======================================================================

    @Override
    public void start() {
        // Registration comes first so that the SDK notifications caused by connecting are not
        // missed.
        EventBus.getDefault().register(this);
        // A missing IP or a zero port means the parameters must be requested first; applyVideo
        // then connects on success.
        if (mOption.getVideoIp() == null || mOption.getVideoPort() == 0) {
            applyVideo();
        } else {
            startConnect();
        }
        start = true;
    }

    @Override
    public void stop() {
        // stopVideoRecord sends its stop commands before releaseVideoMedia logs out and releases
        // the SDK.
        EventBus.getDefault().unregister(this);
        stopVideoRecord();
        releaseVideoMedia();
        connected = false;
        start = false;
    }

    public boolean isConnected() {
        return connected;
    }

    private void initSDK() {
        // The SDK is a shared singleton; connect, login and the media helpers that call
        // getInstance all use this same configured instance.
        mTChatSdk = TChatSdk.getInstance();
        mTChatSdk.InitSDK(mContext.getApplicationContext(), 0);

        mTChatSdk.SetSDKOptionInt(47, 1);
        mTChatSdk.SetSDKOptionInt(46, 1);

        mTChatSdk.SetSDKOptionInt(10, 60);
        // 程序运行日志记录
        mTChatSdk.ActiveCallLog(true);
        mTChatSdk.SetServerAuthPass("123456");

        MyLogger.e("sdkersion == " + mTChatSdk.GetSDKOptionInt(2));
    }

    /**
     * Relays each detector result to the view; only onFaceChecking also keeps the first face
     * image.
     */
    private FaceDetector.FaceDetectorListener faceDetectorListener = new FaceDetector.FaceDetectorListener() {
        @Override
        public void onFaceChecking(String face_image, String is_single_face, String face_pass, String compare_pass) {
            MyLogger.d("onFaceChecking >> is_single_face = " + is_single_face + ", face_pass = " + face_pass + ", compare_pass = " + compare_pass);
            videoView.onFaceChecking(is_single_face, face_pass, compare_pass);
            if (mFirstPassImgBase64 == null) {
                mFirstPassImgBase64 = face_image;
                Log.d("tchat", "save firstPassImgBase64");
            }
        }

        @Override
        public void onFaceDetectorNotPass(String description) {
            MyLogger.d("onFaceDetectorNotPass >> check_desc = " + description);
            videoView.onFaceDetectorNotPass(description);
        }

        @Override
        public void onFaceMoreThanOne(String description) {
            MyLogger.d("onFaceMoreThanOne >> check_desc = " + description);
            videoView.onFaceMoreThanOne(description);
        }

        @Override
        public void onFailed(String errorNotice) {
            MyLogger.d("onFaceFailed >> errorNotice = " + errorNotice);
            videoView.onFaceCheckedFailed(errorNotice);
        }
    };

    /**
     * 当前播报结束后设置下一步
     */
    public void onTTSPlayCompleted(String code) {
        // Chooses the next action from currStep when speech finishes; startVideoPrepare also calls
        // it directly with code 1.
        switch (currStep) {
            case UI_STEP_PREPARE:
                // 开始活体检测
                if (faceDetector != null) {
                    faceDetector.start();
                }
                break;
            case UI_STEP_RECORDING:
                // 开始答问
                if (!TextUtils.isEmpty(currQuestion.getStandardans())) {
                    currStep = UI_STEP_START_ANSWER;
                    String waitTime = currQuestion.getWait_time();
                    // wait_time is in seconds with a 5-second default: "8" gives 8000 ms, while a
                    // missing or non-numeric value keeps 5000.
                    int time = 5 * 1000;
                    try {
                        time = 1000 * Integer.parseInt(waitTime);
                    } catch (Throwable e) {

                    }
                    videoView.onVideoAnswer(currQuestion.getPrompt(), time);
                    // Recognition starts half a second after the view shows the prompt.
                    JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startAsr();
                        }
                    }, 500);
                }
                break;
            case UI_STEP_RECORD_SUCCESS:
                // In the record-success step, finished speech stops recording, detection, TTS and
                // ASR.
                stopVideoRecord();
                break;
            default:
                break;
        }
    }
}
