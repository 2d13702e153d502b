/*
 * Runs a video-witness queue screen: it polls the server for the user's place in the queue, shows
 * that place while waiting, and once a seat is assigned it connects to the AnyChat video server,
 * logs in, enters the room it was given and hands off to the witness screen when another user is
 * in that room. Polling runs through mHandler: MSG_POLLING calls sendApplyRequest, and a
 * successful reply goes to onSendApplyResult, which either schedules the next poll with
 * postQueueRequest or sets hasMatched and connects. The SDK then calls back
 * OnAnyChatConnectMessage, OnAnyChatLoginMessage and OnAnyChatEnterRoomMessage in that order, and
 * each reports a step code through recordVideoStepRequest. Most failures, and the cancel and back
 * actions, end in finishWithVideo, which releases the SDK before the screen closes.
 */
package com.jalvirex.fxc.anychat.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.jalvirex.anychat.R;
import com.jalvirex.fxc.anychat.constants.AnyChatConfigService;
import com.jalvirex.fxc.anychat.constants.AnyChatConstantSetting;
import com.jalvirex.fxc.anychat.requests.ApplyVideoRequest;
import com.jalvirex.fxc.anychat.requests.CancelQueueRequest;
import com.jalvirex.fxc.anychat.requests.RecordStepRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频排队
 */

public class AnyChatApplyWitnessActivityNew extends OpenAcBaseActivity implements AnyChatBaseEvent {

    /**
     * 21000 ms. After the room is entered with nobody else in it, MSG_WAIT_SEAT_TIMEOUT is posted
     * with this delay, and OnAnyChatUserAtRoomMessage removes it once a user is online.
     */
    public static final int WAIT_SEAT_TIMEOUT = 1000 * 20 + 1000;//20S + 1S
    /**
     * What codes for mHandler: MSG_POLLING starts one apply request, and MSG_WAIT_SEAT_TIMEOUT
     * ends the screen.
     */
    static final int MSG_POLLING = 51;
    static final int MSG_WAIT_SEAT_TIMEOUT = 52;
    /**
     * The target gap in ms between the starts of two apply requests. postQueueRequest subtracts
     * the time the last request took.
     */
    static final long Pooling_Period = 1000 * 4;//轮询周期
    /**
     * Filled with mLastQueueLocation as a string.
     */
    private static String NOTICE_APPLY_POSITION = "您当前排在第%s位";
    private View titleBar;
    private TextView holdDown;
    private View ivBack;
    private TextView queueStateNotice;//排队状态提示
    private TextView queueCountNotice;//排队位置提示
    private TextView tvLoadingCount;//排队数量
    private ImageView loadingSeatsIcon;//加载背景图
    private ImageView videoLoading;//loading图
    private View queueStateView;//loading区域
    /**
     * Read from the "intent_all_params" extra. initData removes its "requestHeaders" entry, so
     * what is left is merged into every apply and cancel request and passed on to the witness
     * screen.
     */
    private HashMap<String, String> queueParams;//初始化排队参数map
    private PowerManager.WakeLock wakeLock;
    /**
     * Set in gotoWitness from the first online user id reported in the room.
     */
    private int mSeatId = 0;
    private AnyChatCoreSDK mVideoSDK;
    /**
     * Stays null unless the "requestHeaders" entry parses as a JSON object. It is sent with the
     * apply and cancel requests and forwarded as an extra.
     */
    private HashMap<String, String> mRequestHeaders;
    /**
     * Set true when a reply gives queue position 0. handleMessage then drops any MSG_POLLING that
     * is still pending, so polling stops once a seat is assigned.
     */
    boolean hasMatched = false;

    /**
     * Put in place of %s by formatWithServiceTip. initData replaces it with the transformer's
     * service tip when that is not null.
     */
    private String serviceTipName = "坐席";

    /**
     * The room id as a string, set in enterRoom and copied into the transformer in gotoWitness.
     */
    private String customId;

    /**
     * Taken from "staff_tips" in the reply that assigns the seat, and passed to the witness screen
     * as the "staffTips" extra.
     */
    private String mStaffTips;//坐席标签

    private boolean isShowTruePosition;//是否显示真实排队位置
    /**
     * Starts at Integer.MAX_VALUE so the first position the server reports is always lower and
     * gets stored. Unless true positions are shown, it only ever goes down afterwards: replies of
     * 5, 7, 3 show 5, 5, 3. With isShowTruePosition they show 5, 7, 3.
     */
    private int mLastQueueLocation = Integer.MAX_VALUE;//真实排队前面的人数(客户端维护)

    /**
     * A Handler built with no Looper argument binds to the thread that creates it. For an activity
     * field that is the main thread, so polls and view updates run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POLLING:
                    // A poll can still be queued when a seat is matched or the screen is closing.
                    // This check stops it from sending one more request.
                    if (!hasMatched && !isFinishing()) {
                        sendApplyRequest();
                    }
                    break;
                case MSG_WAIT_SEAT_TIMEOUT:
                    // No user entered the room within WAIT_SEAT_TIMEOUT, so the user is told and
                    // the SDK is released.
                    Common.tips(AnyChatApplyWitnessActivityNew.this,
                            formatWithServiceTip("%s未进入房间，请稍后再试"));
                    finishWithVideo();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set just before each apply request. On success, responseTimeStamp minus this value is the
     * request time that postQueueRequest subtracts.
     */
    long requestTimeStamp;
    long responseTimeStamp;

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v4_new_activity_apply_video;
    }

    @Override
    protected void findViews() {
        titleBar = findViewById(R.id.title);
        holdDown = ((TextView) findViewById(R.id.fxc_kh_two_way_hold_down));
        ivBack = findViewById(R.id.iv_back);
        queueStateNotice = ((TextView) findViewById(R.id.tv_witnessing_hint));
        queueCountNotice = ((TextView) findViewById(R.id.tv_queue_count_hint));
        tvLoadingCount = ((TextView) findViewById(R.id.tv_video_loading_count));
        loadingSeatsIcon = ((ImageView) findViewById(R.id.tv_video_loading_seats));
        videoLoading = ((ImageView) findViewById(R.id.iv_video_loading));
        queueStateView = findViewById(R.id.rl_queue_state);
    }

    @Override
    protected void setListeners() {
        // The hold-down button, the back arrow and the back key all do the same two steps in the
        // same order: cancel the queue entry, then release the SDK and finish.
        holdDown.setOnClickListener(view -> {
            cancelQueueRequest();//取消排队
            finishWithVideo();//结束界面
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        ivBack.setOnClickListener(view -> {
            cancelQueueRequest();//取消排队
            finishWithVideo();//结束界面
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    //初始化数据
    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();
        // Unchecked cast. If the extra is missing this is null, and each later use of queueParams
        // checks for null.
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
        if (transformer.getServiceTipString() != null) {
            serviceTipName = transformer.getServiceTipString();
        }
        if (queueParams != null && queueParams.containsKey("requestHeaders")) {
            // Removed so the header JSON is not also sent as a request parameter when queueParams
            // is merged. If the JSON does not parse, the exception is printed before the map is
            // created, so mRequestHeaders stays null.
            String requestHeadersStr = queueParams.remove("requestHeaders");
            if (requestHeadersStr != null) {
                try {
                    JSONObject json = new JSONObject(requestHeadersStr);
                    Iterator<String> keys = json.keys();
                    mRequestHeaders = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = json.optString(key);
                        // optString turns each value to a string, so numbers or booleans in the
                        // header JSON become strings.
                        mRequestHeaders.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (queueParams != null) {
            // Only the exact string "1" turns this on. When queueParams is null the field keeps
            // its default of false.
            if ("1".equals(queueParams.get("isShowTruePosition"))) {
                isShowTruePosition = true;
            } else {
                isShowTruePosition = false;
            }
        }
        //初始化SDK
        initSDK();
    }

    @Override
    protected void initViews() {
        //设置提示语
        queueStateNotice.setText(formatWithServiceTip("正在为您连接%s,请耐心等候..."));
        queueCountNotice.setVisibility(View.GONE);
        tvLoadingCount.setVisibility(View.GONE);
        loadingSeatsIcon.setVisibility(View.VISIBLE);

        //添加动画
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn about the view's centre every 2 s, at constant speed and repeated forever.
        // setAnimation starts it when the view is next drawn.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);
        videoLoading.setAnimation(rotateAnimation);
    }

    //改变主题颜色
    private void initMainColor() {
        // Nothing is recoloured when the colour is null or empty. Any other value must be a string
        // Color.parseColor accepts, or it throws.
        String color = transformer.getMainColor();
        if (!TextUtils.isEmpty(color)) {
            titleBar.setBackgroundColor(Color.parseColor(color));
            StatusBarUtil.setTranslucentStatus(this);
            StatusBarUtil.setRootViewFitsSystemWindows(this, true);
            StatusBarUtil.setStatusBarColor(this, Color.parseColor(color));
            Drawable drawable = PictureUtils.
                    setDrawableColor(getResources().
                                    getDrawable(R.drawable.fxc_kh_base_video_queue_count_bg),
                            color);//改变图片颜色
            queueStateView.setBackgroundDrawable(drawable);
            Drawable videoLoadingDrawable = PictureUtils.
                    setDrawableColor(videoLoading.getDrawable(), color);
            videoLoading.setImageDrawable(videoLoadingDrawable);
            Drawable loadingSeatsIconDrawable = PictureUtils.
                    setDrawableColor(loadingSeatsIcon.getDrawable(), color);
            loadingSeatsIcon.setImageDrawable(loadingSeatsIconDrawable);
            tvLoadingCount.setTextColor(Color.parseColor(color));
            holdDown.setTextColor(Color.parseColor(color));
        }
    }

    //初始化SDK
    private void initSDK() {
        // SetBaseEvent(this) sends the connect, login and room callbacks below to this activity.
        // The option settings and the appId are applied around InitSDK, and the shared audio and
        // video options are set last.
        mVideoSDK = AnyChatCoreSDK.getInstance(this);
        mVideoSDK.SetBaseEvent(this);
        mVideoSDK.mSensorHelper.InitSensor(this);
        if (AnyChatConfigService.initConfig().useARMv6Lib != 0)
            AnyChatCoreSDK.SetSDKOptionInt(17, 1);

        mVideoSDK.InitSDK(Build.VERSION.SDK_INT, 0);
        if (!TextUtils.isEmpty(transformer.getAppId())) {
            AnyChatCoreSDK.SetSDKOptionString(300, transformer.getAppId());
        }
        //音视频参数设置
        AnyChatConstantSetting.SDKOptionConfig();
    }

    //连接服务器，用于回调
    private void connectServer(String ip, int port) {
        mVideoSDK.Connect(ip, port);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, acquired in onStart and released in onStop, so the screen is kept bright
        // only while the activity is visible.
        wakeLock = ((PowerManager) getSystemService(
                POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SingleWayVideoActivity");
        // With no transformer, neither the theme colour nor polling is started. initMainColor uses
        // the views, so it has to run after they are looked up.
        if (transformer != null) {
            //设置主题颜色
            initMainColor();
            // Reset before the first poll so handleMessage lets it through.
            hasMatched = false;
            //开始排队
            startPooling();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    //销毁SDK
    private void releaseVideo() {
        // Leaves the room, logs out and releases, in that order. Every path through
        // finishWithVideo comes here.
        if (mVideoSDK != null) {
            mVideoSDK.LeaveRoom(-1);
            mVideoSDK.Logout();
            mVideoSDK.Release();
            MyLogger.e(AnyChatApplyWitnessActivityNew.class.getSimpleName() + "  " + "mVideoSDK.Release()");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLogger.e(AnyChatApplyWitnessActivityNew.class.getSimpleName() + "  " + "onDestroy()");
        // removeCallbacksAndMessages(null) clears every pending message and posted Runnable,
        // including the delayed poll Runnables and the seat timeout. Nothing can then fire on the
        // destroyed activity.
        mHandler.removeMessages(MSG_POLLING);
        mHandler.removeCallbacksAndMessages(null);
        if (mVideoSDK != null) {
            try {
                // An SDK build without removeEvent throws NoSuchMethodError, and the catch
                // detaches the callbacks with SetBaseEvent(null) instead.
                mVideoSDK.removeEvent(this);
            } catch (java.lang.NoSuchMethodError e) {
                //兼容老版本
                mVideoSDK.SetBaseEvent(null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键取消排队并结束界面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelQueueRequest();//取消排队
            finishWithVideo();//结束界面
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //发送见证请求(轮询)
    public void sendApplyRequest() {
        MyLogger.e("asos", "发送见证请求");
        // Order decides which value wins. The base map is filled first, queueParams overrides it,
        // and then any non-empty transformer values override keys such as user_id. "level" and
        // "origin" get "0" and "1" only when the transformer's value is empty, and those defaults
        // overwrite a value from queueParams.
        HashMap<String, String> parameter = transformer.createParameterMap();
        if (queueParams != null) {
            parameter.putAll(queueParams);
        }
        //主接口传入参数
        if (!TextUtils.isEmpty(transformer.getUserId())) {
            parameter.put("user_id", transformer.getUserId());
        }
        if (!TextUtils.isEmpty(transformer.getOrgId())) {
            parameter.put("branch_id", transformer.getOrgId());
        }
        //传入默认值
        if (TextUtils.isEmpty(transformer.getLevel())) {
            parameter.put("level", "0");
        }
        if (!TextUtils.isEmpty(transformer.getUserName())) {
            parameter.put("user_name", transformer.getUserName());
        }
        //传入默认值
        if (TextUtils.isEmpty(transformer.getOrigin())) {
            parameter.put("origin", "1");
        }
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            parameter.put("biz_type", transformer.getBizType());
        }

        // Taken right before the request is started, so the measured time covers only the network
        // round trip.
        requestTimeStamp = System.currentTimeMillis();
        startTask(new ApplyVideoRequest(parameter, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that arrives while the activity is finishing is ignored, so it cannot
                // schedule another poll.
                if (isFinishing()) {
                    return;
                }
                // A reply without "error_no" reads as -1 and falls into the generic error branch,
                // which ends the screen.
                int errorNo = response.optInt("error_no", -1);
                if (errorNo == 0) {
                    onSendApplyResult(response);
                } else if (-999 == errorNo ||
                        920 == errorNo ||
                        922 == errorNo ||
                        924 == errorNo) {
                    // The login-timeout dialog is shown only if the plugin manager returns false
                    // for this notice. The "url" comes from the merged parameter map.
                    if (!TKOpenPluginManager._notifyLoginTimeout(
                            AnyChatApplyWitnessActivityNew.this, parameter.get("url"))) {
                        showLogoutNoticeDialog(-999, "您还未登录");
                    }
                } else {
                    // The default text is used only when the reply has no "error_info".
                    String errInfo = response.optString("error_info", "501301:服务器异常了，请稍后重试！");
                    Common.tips(AnyChatApplyWitnessActivityNew.this, errInfo);
                    finishWithVideo();
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                Common.tips(AnyChatApplyWitnessActivityNew.this, "网络异常了，请检查网络后重试！");
                // Any transport failure ends the queue at once, with no retry.
                finishWithVideo();
            }
        }));
    }

    private String formatWithServiceTip(String resource) {
        // Fills the first %s with serviceTipName; every template passed here has a single %s.
        return String.format(resource, serviceTipName);
    }

    /**
     * 取消排队
     */
    public void cancelQueueRequest() {
        MyLogger.e("取消排队");
        HashMap<String, String> parameter = transformer.createParameterMap();
        // user_id and branch_id are put even when they are empty, and biz_type defaults to "1".
        // queueParams is merged last, so its values override all three.
        parameter.put("user_id", transformer.getUserId());
        parameter.put("branch_id", transformer.getOrgId());
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            parameter.put("biz_type", transformer.getBizType());
        } else {
            parameter.put("biz_type", "1");
        }
        if (queueParams != null) {
            parameter.putAll(queueParams);
        }
        startTask(new CancelQueueRequest(parameter, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The cancel outcome does not change the flow: a non-zero error_no is only logged,
                // and a network failure is ignored.
                int errorNo = response.optInt("error_no", -1);
                String errorInfo = response.optString("error_info", "501302:服务器异常了！");
                if (errorNo != 0) {
                    MyLogger.e(errorInfo);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {

            }
        }));
    }

    private void startPooling() {//发起排队请求
        // Only the first poll is delayed by 200 ms. Later ones are scheduled by postQueueRequest
        // from each successful reply.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_POLLING);
            }
        }, 200);
    }

    //发送排队回调
    private void onSendApplyResult(JSONObject response) {
        responseTimeStamp = System.currentTimeMillis();
        // The round-trip time of this apply request, used to shorten the wait before the next one.
        long timeMills = responseTimeStamp - requestTimeStamp;
        MyLogger.e("asos", "当次请求耗时 ：" + timeMills + "ms");
        try {
            // A reply with no "results" array, or an empty one, throws JSONException, which the
            // catch below turns into an error tip and ends the screen.
            JSONArray results = response.getJSONArray("results");
            JSONObject result = results.getJSONObject(0);
            // The staff check needs the text "true". optString also turns a JSON boolean true into
            // "true".
            String hasStaff = result.optString("staff_exist", "false");//是否有坐席在线
            if (hasStaff.equals("true")) {//表示有检查到坐席
                String queueLocationStr = result.optString("queue_location");
                if (!TextUtils.isEmpty(queueLocationStr)) {
                    int queueLocation = Integer.parseInt(queueLocationStr);
                    // Two special positions keep polling with a waiting message: -1 shows that the
                    // seat is being confirmed and -999 shows that the seat is busy.
                    if (queueLocation == -1) {
                        queueStateNotice.setText(formatWithServiceTip("正在等待%s确认,请稍候..."));
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        postQueueRequest(timeMills);
                        return;
                    }
                    if (queueLocation == -999) {
                        queueStateNotice.setText(formatWithServiceTip("%s忙碌中，请稍候..."));
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        postQueueRequest(timeMills);
                        return;
                    }
                    if (queueLocation == 0) {//分配到新的坐席，开视频
                        hasMatched = true;
                        // Expected as host:port:room. A bracketed host is cut out first:
                        // "[h]:8906:1234" gives ip "[h]", and the rest ":8906:1234" splits to ["",
                        // "8906", "1234"]. Slot 0 then becomes "h". The default "0" splits to one
                        // part and takes the error branch.
                        String server_roomNo = result.optString("server_roomNo", "0");
                        String staffTips = result.optString("staff_tips");
                        String[] params;
                        if (server_roomNo.contains("[") && server_roomNo.contains("]")) {
                            String ip = server_roomNo.substring(server_roomNo.indexOf("["), server_roomNo.indexOf("]") + 1);
                            params = server_roomNo.substring(server_roomNo.indexOf("]") + 1).split(":");
                            params[0] = ip.replace("[", "").replace("]", "");
                        } else {
                            params = server_roomNo.split(":");
                        }
                        // Fewer than three parts cannot give a host, port and room. The reason is
                        // sent as the step text and the screen ends.
                        if (params.length < 3) {
                            recordVideoStepRequest("房间号解析异常!");
                            Common.tips(this, "房间号解析异常,请重新发起见证!");
                            finishWithVideo();//结束界面
                            return;
                        } else {
                            recordVideoStepRequest("1");
                        }
                        queueStateNotice.setText("正在进入视频房间，请稍候...");
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        String videoServerIP = params[0];
                        int videoServerPort = Integer.valueOf(params[1]);
                        Integer roomName = Integer.valueOf(params[2]);
                        //设置SDK默认登录房间号
                        transformer.setmRoomId(roomName);
                        mStaffTips = staffTips;
                        // Connect answers through OnAnyChatConnectMessage. This branch schedules
                        // no further poll, and hasMatched blocks any poll that is already pending.
                        connectServer(videoServerIP, videoServerPort);//连接视频服务器
                        MyLogger.e("ip : " + videoServerIP + "port : " + videoServerPort + "roomName : " + roomName);
                    } else {
                        // With true positions the latest value is shown as it is. Otherwise the
                        // shown number never goes up (see mLastQueueLocation).
                        if (!isShowTruePosition) {
                            if (mLastQueueLocation > queueLocation) {
                                mLastQueueLocation = queueLocation;
                            }
                        } else {
                            mLastQueueLocation = queueLocation;
                        }
                        queueStateNotice.setText("正在排队中...");
                        queueCountNotice.setVisibility(View.VISIBLE);
                        tvLoadingCount.setVisibility(View.VISIBLE);
                        loadingSeatsIcon.setVisibility(View.GONE);
                        queueCountNotice.setText(String.format(NOTICE_APPLY_POSITION, String.valueOf(mLastQueueLocation)));
                        tvLoadingCount.setText("" + mLastQueueLocation);
                        // The next poll is scheduled only after the view is updated, so each reply
                        // is shown before the next request starts.
                        postQueueRequest(timeMills);
                    }
                } else {
                    // A staffed reply with no queue_location cannot be shown, so the screen ends.
                    Common.tips(this, "排队数据异常，请重新发起见证！");
                    finishWithVideo();//结束界面
                }
            } else {//检查没有坐席在线
                // With no seat online, the queue keeps polling instead of ending.
                queueStateNotice.setText(formatWithServiceTip("无%s在线"));
                queueCountNotice.setVisibility(View.GONE);
                tvLoadingCount.setVisibility(View.GONE);
                loadingSeatsIcon.setVisibility(View.VISIBLE);
                postQueueRequest(timeMills);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Common.tips(this, "排队出现异常，请重新发起见证！");
            finishWithVideo();//结束界面
        }
    }

    /**
     * 两次排队请求的间隔为4秒，扣除本次请求耗时
     */
    private void postQueueRequest(long timeMills) {
        //如果接口耗时达到4秒，就直接发送请求，减少一次post
        if (timeMills >= Pooling_Period || timeMills < 0) {
            MyLogger.e("asos", "无需间隔直接排队timeMills == " + timeMills);
            mHandler.sendEmptyMessage(MSG_POLLING);
        } else {
            long millis = Pooling_Period - timeMills;
            MyLogger.e("asos", "计算出当次排队时间间隔为：" + millis);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MSG_POLLING);
                }
            }, millis);
        }
    }

    private void finishWithVideo() {
        // Releases the SDK before finishing, so a room or connection opened by this screen does
        // not outlive it.
        releaseVideo();
        finishWithCallback(null);
    }

    /*******************************AnyChat回调*************************************/
    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        Log.e("asos", "OnAnyChatConnectMessage --- bSuccess == " + String.valueOf(bSuccess));
        if (bSuccess) {
            // After a successful connect it logs in, and the result comes back in
            // OnAnyChatLoginMessage. A failed connect reports step "3" and ends the screen.
            mVideoSDK.Login("user" + transformer.getUserId(), "123456");//登录服务器(随便传一个userName和userPass，不用区分用户)
            recordVideoStepRequest("4");
        } else {
            Common.tips(AnyChatApplyWitnessActivityNew.this, "连接视频服务器失败,请稍后重试!");
            recordVideoStepRequest("3");
            finishWithVideo();
        }
    }

    /*
     * 当收到服务器返回的登录处理结果时触发该消息 参数：dwUserId
     * -表示自己的ID号，为0表示登录服务器失败dwErrorCode -表示登录结果，为0表示登录成功，否则为出错代码
     */
    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        Log.e("asos", "OnAnyChatLoginMessage --- dwUserId == " + dwUserId + " dwErrorCode == " + dwErrorCode);
        if (dwErrorCode == 0) {
            // The room id was stored on the transformer when the seat was assigned. "6" is
            // reported after enterRoom returns, even when enterRoom returned early.
            enterRoom(transformer.getmRoomId());
            recordVideoStepRequest("6");
        } else {
            Common.tips(AnyChatApplyWitnessActivityNew.this, "登录视频服务器失败,请稍后重试! dwErrorCode = " + dwErrorCode);
            recordVideoStepRequest("5");
            finishWithVideo();
        }
    }

    private void enterRoom(int roomId) {
        // A room id of 0 only shows a toast and returns. No room is entered and the screen is not
        // finished here.
        if (roomId == 0) {
            Toast.makeText(AnyChatApplyWitnessActivityNew.this, "房间号为空", Toast.LENGTH_SHORT).show();
            return;
        }
        customId = String.valueOf(roomId);
        // The result comes back in OnAnyChatEnterRoomMessage.
        mVideoSDK.EnterRoom(roomId, "0");//进入视频房间
    }

    /*
     * 当收到服务器返回的进入房间处理结果时触发该消息 参数：dwRoomId -房间ID号，为0表示进入房间失败
     * dwErrorCode -表示进入房间结果，为0表示进入房间成功，否则为出错代码
     */
    @Override
    public void OnAnyChatEnterRoomMessage(int roomid, int errorcode) {
        Log.e("asos", "OnAnyChatEnterRoomMessage --- dwRoomId == " + roomid + " dwErrorCode == " + errorcode);
        if (errorcode == 0) {
            // The SDK's list of other online users decides the next step. If it is empty, the
            // screen waits with the seat timeout. Otherwise the first id is taken as the seat.
            int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();//获取在线用户id
            Log.e("asos", "nOnLIneUsers.length :" + nOnLIneUsers.length);
            if (nOnLIneUsers.length == 0) {//坐席还未进入房间
                Log.e("asos", "nOnLIneUsers.length == 0, 等待坐席进入房间");
                queueStateNotice.setText(formatWithServiceTip("等待%s进入，请稍候..."));
                queueCountNotice.setVisibility(View.GONE);
                tvLoadingCount.setVisibility(View.GONE);
                loadingSeatsIcon.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(MSG_WAIT_SEAT_TIMEOUT, WAIT_SEAT_TIMEOUT);
            } else {//跳转到对应的见证页面
                // gotoWitness calls finish(), but that does not stop this method, so the step "8"
                // report is still sent.
                gotoWitness(nOnLIneUsers[0]);
                recordVideoStepRequest("8");
            }
        } else {
            recordVideoStepRequest("7");
            Toast.makeText(AnyChatApplyWitnessActivityNew.this, "进入视频房间失败,请稍后重试! dwErrorCode = " + errorcode, Toast.LENGTH_SHORT).show();
            finishWithVideo();
        }

    }

    /**
     * 跳转到视频见证界面
     *
     * @param mSeatId
     */
    private void gotoWitness(int mSeatId) {
        // Stores the seat and room on the transformer before it is put into the intent, so the
        // witness screen gets them. It ends with plain finish(), not finishWithVideo, so the SDK
        // stays logged in and in the room.
        this.mSeatId = mSeatId;
        Intent intent = new Intent(this, AnyChatVideoWitnessActivityNew.class);
        transformer.setSeatId(this.mSeatId);
        transformer.setCustomId(customId);
        intent.putExtra("staffTips", mStaffTips);
        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
        intent.putExtra("intent_all_params", queueParams);
        intent.putExtra("requestHeaders", mRequestHeaders);
        startActivity(intent);
        finish();
    }

    /*
     * 当房间在线用户发生变化时触发该消息 参数：dwUserNum -房间在线用户数量（不包括自己），当该值为0时，表示房间里已经没有别的成员了，有的话大于0
     * dwRoomId -表示收到的是哪个房间的消息
     */
    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        Log.e("asos", "OnAnyChatOnlineUserMessage --- dwUserNum == " + dwUserNum + " dwRoomId == " + dwRoomId);
    }

    /*
     * 当房间用户有进入或退出时触发该消息 参数：dwUserId -表示谁进入/退出房间 bEnter
     * -表示用户进入或退出房间的标志，TRUE表示进入房间，FALSE表示离开房间
     */
    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.e("asos", "OnAnyChatUserAtRoomMessage --- dwUserId == " + dwUserId + " bEnter == " + bEnter);
        // Any user leaving closes the screen, and the online user check below is skipped then.
        if (!bEnter) {//坐席关闭了连接
            Toast.makeText(AnyChatApplyWitnessActivityNew.this, "网络连接断开，请您重新发起视频见证", Toast.LENGTH_LONG).show();
            finishWithVideo();
            return;
        }
        // Runs only when a user entered. Any user online cancels the seat timeout and opens the
        // witness screen with the first listed id.
        int[] nOnLIneUsers = mVideoSDK.GetOnlineUser();
        if (nOnLIneUsers.length > 0) {//表示有用户进入房间
            mHandler.removeMessages(MSG_WAIT_SEAT_TIMEOUT);
            gotoWitness(nOnLIneUsers[0]);
            recordVideoStepRequest("8");
        }
    }


    /*******************************AnyChat回调*******************用于埋点*********************/
    public void recordVideoStepRequest(String stepStr) {
        // Fire-and-forget step report. Transformer values may be null, and both the response and
        // any error are ignored.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", transformer.getUserId());
        map.put("branch_id", transformer.getOrgId());
        map.put("biz_type", transformer.getBizType());
        map.put("url", transformer.getUrl());
        map.put("step_desc", stepStr);
        startTask(new RecordStepRequest(map, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }

            @Override
            public void onErrorResponse(Exception error) {

            }
        }));
    }


    // 提示框点击事件监听
    @Override
    public void showLogoutNoticeDialog(final int errorNo, String errorStr) {
        // The listener is set on CommonAlertDialog before the dialog is shown. Only the button
        // code 24 posts the result and finishes, and returning true handles every click.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {

            @Override
            public boolean onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == 24) {
                    postResultToH5(errorNo, "因为客户端长时间没有操作，您需要重新登陆!");
                    AnyChatApplyWitnessActivityNew.this.finish();
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "因为客户端长时间没有操作，您需要重新登陆!",
                "确定", null);
    }

    @Override
    protected void postResultToH5(final int errorNo, final String rejectReason) {
        // Runs on the framework's handler. A -999 code builds the login-timeout payload with both
        // error-number keys. Any other code sends videoFlag and rejectReason instead.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    if (-999 == errorNo) {//登录状态超时
                        object.put("errorNo", -999);
                        object.put("error_no", -999);
                        object.put("error_info", rejectReason);
                    } else {
                        object.put("videoFlag", errorNo);
                        object.put("rejectReason", rejectReason);
                    }
                    // If setCallbackResult returns false, the same JSON is sent as an AppMessage
                    // to the transformer's module.
                    if (!setCallbackResult(object)) {
                        AppMessage message = new AppMessage(transformer.getModuleName(),
                                60051,
                                object);
                        MessageManager
                                .getInstance(getApplicationContext())
                                .sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
