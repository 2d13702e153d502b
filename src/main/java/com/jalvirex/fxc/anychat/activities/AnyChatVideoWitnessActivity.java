/*
 * Runs a two-way video witness session with a remote seat user through the AnyChat SDK. It shows
 * the seat's stream and the local camera on two surfaces, relays seat text messages to a notice
 * area, and ends the session on a hang-up, a lost link, a departed seat or a result message on the
 * transparent data channel. onCreate registers this activity for SDK callbacks and lays out the
 * views, while initData starts two one-second timers whose tasks post to mHandler, so surface
 * binding and bandwidth readouts run on the main thread. The isOtherVideoOpened and
 * isSelfVideoOpened flags are cleared by refreshAV and the disconnect paths, and the next video
 * check binds a surface again. Ending paths converge on finishVideo, which stops both timers,
 * leaves and releases the SDK and finishes the activity.
 */
package com.jalvirex.fxc.anychat.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.util.ScreenUtil;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.anychat.R;
import com.jalvirex.fxc.anychat.constants.AnyChatConfigService;
import com.jalvirex.fxc.anychat.requests.CancelQueueRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.open.base.widget.htextview.util.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyChatVideoWitnessActivity extends OpenAcBaseActivity implements AnyChatBaseEvent,
        AnyChatTextMsgEvent, View.OnClickListener, AnyChatTransDataEvent {
    /**
     * Message codes the timer tasks send to mHandler; handleMessage maps 0 to the video check and
     * 2 to the bandwidth readout.
     */
    static final int ACTION_GET_NET = 2;
    static final int ACTION_CHECK_VIDEO = 0;
    private TextView textMsg;
    private AnyChatCoreSDK mVideoSDK;

    private TextView holdDown;
    private TextView tv_customId;
    private SurfaceView otherView;
    private SurfaceView myView;
    private ImageView ivHeadRect;

    /**
     * Both timers are created as daemon timers, so their threads do not keep the process alive;
     * finishVideo cancels them, and a cancelled Timer cannot be scheduled again.
     */
    private Timer mVideoCheckTimer = new Timer(true);
    private Timer mNetTimer = new Timer(true);
    private TimerTask mVideoCheckTask;
    private TimerTask mNetTask;
    private PowerManager.WakeLock wakeLock;
    private TextView tv_userUp;
    private TextView tv_userDown;
    /**
     * Filled by getNetStatus from an integer division by 1000, so fractions are dropped before the
     * float store: 9500 becomes 9.0.
     */
    private float userUp;
    private float userDown;

    /**
     * Set in onPause and cleared at the end of onResume; while true, checkVideoStatus returns
     * without touching any surface.
     */
    private boolean isPaused = false;
    /**
     * Set by the paths that end the session themselves; once true, onPause skips turning streams
     * off and onStop skips its abnormal-exit report.
     */
    private boolean isFinish = false;
    /**
     * Keeps at most one pending clear of textMsg; mCleanTextRunnable resets it when it runs.
     */
    private boolean isCleanTextPosted = false;//已经post过 textView的清理任务
    /**
     * True once checkVideoStatus has handed a surface to the SDK for that side; while false, every
     * check tick tries to bind again.
     */
    private boolean isSelfVideoOpened = false;
    private boolean isOtherVideoOpened = false;

    /**
     * Extra request parameters and headers from the starting intent, read in initData and passed
     * to the cancel-queue request; either may be null if the extra is absent.
     */
    private HashMap<String, String> queueParams;
    private HashMap<String, String> mRequestHeaders;

    /**
     * Set in onCreate; when true, seat messages accumulate in a scrolling notice capped at 150dp,
     * otherwise each replaces the last and is cleared after ten seconds.
     */
    private boolean isMsgAppend = false;
    private ScrollView scrollNotice;

    private Runnable mCleanTextRunnable;

    /**
     * Created without a Looper, so it uses the thread that builds the activity, the main thread;
     * timer tasks go through it so surface and TextView calls never run on timer threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_CHECK_VIDEO:
                    checkVideoStatus();
                    break;
                case ACTION_GET_NET:
                    getNetStatus();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 检查视频是否可见
     */
    private void checkVideoStatus() {
        // A seat id of 0 is treated as no remote user yet, so only the local side can be bound on
        // that tick.
        int userId = transformer.getSeatId();
        if (isPaused) {
            return;
        }

        if (!isOtherVideoOpened && userId != 0) {
            // Any non-zero camera state is enough for the seat, while the local side below needs
            // state 2 and a non-zero width, so setFixedSize is never given a zero width there.
            if (mVideoSDK.GetCameraState(userId) != 0) {
                SurfaceHolder holder = otherView.getHolder();
                // Unless SDK option 83 reads 5, the surface is forced to RGB_565 and sized to the
                // stream's width and height; with 5 the remote surface is bound through
                // mVideoHelper in initVideoLayout, onResume or the room-entry callback.
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                    holder.setFormat(PixelFormat.RGB_565);
                    holder.setFixedSize(mVideoSDK.GetUserVideoWidth(userId),
                            mVideoSDK.GetUserVideoHeight(userId));
                }
                Surface holderSurface = holder.getSurface();
                // Setting the flag after SetVideoPos stops the once-a-second task from binding
                // again until refreshAV or a disconnect path clears it.
                mVideoSDK.SetVideoPos(userId, holderSurface, 0, 0, 0, 0);
                isOtherVideoOpened = true;
            }
        }

        if (!isSelfVideoOpened) {
            // User id -1 is the local camera here, whose stream is drawn on myView.
            if (mVideoSDK.GetCameraState(-1) == 2
                    && mVideoSDK.GetUserVideoWidth(-1) != 0) {
                SurfaceHolder holder = myView.getHolder();
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                    holder.setFormat(PixelFormat.RGB_565);
                    holder.setFixedSize(mVideoSDK.GetUserVideoWidth(-1),
                            mVideoSDK.GetUserVideoHeight(-1));
                }
                Surface holderSurface = holder.getSurface();
                mVideoSDK.SetVideoPos(-1, holderSurface, 0, 0, 0, 0);
                isSelfVideoOpened = true;

            }
        }
    }

    /**
     * 清理资源
     */
    private void finishVideo() {
        // Timers are cancelled first so no new ticks are posted into the SDK after Release; an
        // exception in any step skips the remaining releases, but finish() still runs.
        try {
            mNetTask.cancel();
            mNetTimer.cancel();
            mVideoCheckTask.cancel();
            mVideoCheckTimer.cancel();
            mVideoSDK.LeaveRoom(-1);
            mVideoSDK.Logout();
            mVideoSDK.Release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    private void getCustomServiceId() {
        // Stores the seat user's name as the custom id that initVideoLayout prints, so onCreate
        // calls this before initVideoLayout.
        String customId = mVideoSDK.GetUserName(transformer.getSeatId());
        transformer.setCustomId(customId);
    }

    /**
     * 从sdk获得网络状态
     */
    private void getNetStatus() {
        // Reads user state 9 for the local user and the seat and divides it by 1000 in integer
        // arithmetic, so 12345 is shown as 12.0KB/S.
        userUp = mVideoSDK.QueryUserStateInt(-1, 9) / 1000;
        userDown = mVideoSDK.QueryUserStateInt(transformer.getSeatId(), 9) / 1000;
        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);
        tv_userUp.setText("上行：" + userUp + "KB/S");
        tv_userDown.setText("下行：" + userDown + "KB/S");
    }

    private void holdDown() {
        // Sends SYS:10002 on the channel, then reports the exit with abnormal_exit 0, unlike the 1
        // sent by the disconnect and onStop paths, and clears the caller's result with null.
        byte[] disConnectByte = "SYS:10002".getBytes();
        mVideoSDK.TransBuffer(-1, disConnectByte, disConnectByte.length);
        exitRoomRequest("0");
        setCallbackResult(null);
        // isFinish is set before finishVideo because finish() leads to onPause and onStop, which
        // would otherwise turn streams off and send a second exit report.
        isFinish = true;
        finishVideo();
    }

    private void initSDK() {
        // Registers this activity for base, text and transparent data events, so the SDK invokes
        // the On... callbacks below; getCustomServiceId and initVideoLayout depend on mVideoSDK
        // being set here.
        mVideoSDK = AnyChatCoreSDK.getInstance(this);
        mVideoSDK.SetBaseEvent(this);
        mVideoSDK.mSensorHelper.InitSensor(this);
        mVideoSDK.SetTextMessageEvent(this);
        mVideoSDK.SetTransDataEvent(this);
    }

    private void initVideoLayout() {
        // The label prefix comes from the transformer when present, otherwise a fixed one,
        // followed by the custom id found by getCustomServiceId.
        if (transformer.getServiceTipString() != null) {
            tv_customId.setText(
                    transformer.getServiceTipString() + "：" + transformer.getCustomId());
        } else {
            tv_customId.setText("客服号：" + transformer.getCustomId());
        }
        String phoneModel = Build.MODEL;
        String phoneMarker = Build.MANUFACTURER;
        // When a network status is known, the device is announced as SYS:10010|<maker>
        // <model>|<status>, fields joined by '|'.
        if (!TextUtils.isEmpty(transformer.getNetWorkStatus())) {
            String string = "SYS:10010|"
                    + phoneMarker + " " + phoneModel + "|" + transformer.getNetWorkStatus();
            mVideoSDK.TransBuffer(-1, string.getBytes(), string.getBytes().length);
        }
        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        otherView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_remote);
        // The remote surface is made transparent and placed above the window, so it draws over the
        // local surface.
        otherView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        otherView.setZOrderOnTop(true);

        // Only when option 95 reads 3 does mCameraHelper receive myView's holder callbacks; the
        // same check later chooses how the front camera is picked.
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            myView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }

        // With option 83 at 5 the remote surface is bound to the seat through mVideoHelper instead
        // of SetVideoPos.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            int bindIndex = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(bindIndex, transformer.getSeatId());
        }
        otherView.getHolder().setKeepScreenOn(true);
        myView.setOnClickListener(this);

        boolean isOpenOverlay = AnyChatConfigService.initConfig().videoOverlay != 0;
        // 是否打开框内显示屏
        if (isOpenOverlay) {
            myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            //使用java默认采集时
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                // 默认打开前置摄像头
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        } else {
            //使用驱动采集时
            String[] videocaps = mVideoSDK.EnumVideoCapture();
            // Only when more than one capture device is listed is the first name containing
            // "Front" selected; with one or none the SDK keeps its default.
            if (videocaps != null && videocaps.length > 1) {
                for (int i = 0; i < videocaps.length; i++) {
                    String videocap = videocaps[i];
                    if (videocap.indexOf("Front") >= 0) {
                        // 默认打开前置摄像头
                        mVideoSDK.SelectVideoCapture(videocap);
                        break;
                    }
                }
            }
        }
        // "0" shows only the remote view and "1" only the local view; null or any other value
        // leaves both as laid out.
        if (transformer.getShowVideoKinds() != null) {
            if ("0".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.INVISIBLE);
                otherView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.VISIBLE);
                otherView.setVisibility(View.INVISIBLE);
            }
        }
        // The head frame shows only when the flag is exactly "1"; otherwise it is GONE and takes
        // no space.
        boolean isShowHeadRect = "1".equals(transformer.getIsShowHeadRect());
        ivHeadRect.setVisibility(isShowHeadRect ? View.VISIBLE : View.GONE);
        // The listener stays registered, so each layout pass caps the notice area at 150dp once
        // appended text makes it taller.
        if (isMsgAppend) {
            scrollNotice.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (scrollNotice.getHeight() > DisplayUtils.dp2Px(150)) {
                                ViewGroup.LayoutParams layoutParams =
                                        scrollNotice.getLayoutParams();
                                layoutParams.height = DisplayUtils.dp2Px(150);
                                scrollNotice.setLayoutParams(layoutParams);
                            }
                        }
                    });
        }
    }


    private void onBizTransBuffer(int dwUserId, byte[] lpBuf, int dwLen) {
        // The bytes are read in the platform charset, then URL-decoded as UTF-8; on a malformed
        // escape the undecoded text is used.
        String string = new String(lpBuf);
        try {
            string = URLDecoder.decode(string, "utf-8");
            MyLogger.e("收到透明通道消息：" + string);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // With the reject-to-H5 flag at "1", every non-empty message, SYS:10000 included, goes up
        // verbatim as videoFlag and the session ends; otherwise only an exact SYS:10000 reports
        // success, any text containing SYS:10001 shows a tip and keeps the session, and the rest
        // goes to onResultReject.
        if (transformer.getIsRejectToH5().equals("1")) {
            postWitnessResultToH5(string, "rejectReason");
            isFinish = true;
            finishVideo();
        } else if (string.equals("SYS:10000")) {
            postWitnessResultToH5("0", "视频见证成功");
            isFinish = true;
            finishVideo();
        } else if (string.contains("SYS:10001")) {
            Common.tips(this, "坐席正在刷新界面，请稍后...");
        } else {
            onResultReject(string);
        }
    }

    /**
     * "SYS:30012:photo unclear" gives id 30012, which starts with 3, so the flag becomes '7' with
     * reason "photo unclear"; "SYS:20015" gives flag '5' and the default reason.
     */
    private void onResultReject(String string) {
        MyLogger.e("坐席驳回透明消息 == " + string);
        // The expected form is "SYS:<id>:<reason>". A message without an id is only logged.
        String[] array = string.split(":");//SYS:3NNNN:驳回原因
        if (array.length < 2 || TextUtils.isEmpty(array[1])) {
            MyLogger.e("invalid channel message == " + string);
            return;
        }
        String intentId = string.split(":")[1];

        char videoFlag = intentId.charAt(intentId.length() - 1);
        if (intentId.startsWith("3")) {
            videoFlag = '7';
        }
        String rejectReason = "驳回";
        // A reason containing ':' splits into more than three parts, so "SYS:20015:a:b" falls back
        // to the default reason.
        if (array.length == 3) {
            if (!TextUtils.isEmpty(array[2])) {
                rejectReason = array[2];
            }
        }
        MyLogger.e("videoFlag == " + videoFlag + "rejectReason == " + rejectReason);
        postWitnessResultToH5(videoFlag + "", rejectReason);
        // Only the first two fields are echoed back to the seat, dropping the reason, before the
        // session ends.
        String disConnect = array[0] + ":" + array[1];
        byte[] disConnectByte = disConnect.getBytes();
        mVideoSDK.TransBuffer(-1, disConnectByte, disConnectByte.length);
        isFinish = true;
        finishVideo();
    }

    private void postWitnessResultToH5(String videoFlag, String rejectReason) {
        // Runs on the framework's handler; an empty flag sends nothing, and if setCallbackResult
        // returns false the same JSON is published as AppMessage 60051 to the transformer's
        // module.
        JalvirexInitializer.getInstance().getHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 不为空时再组装数据回调前端
                            if (!TextUtils.isEmpty(videoFlag)) {
                                JSONObject result = new JSONObject();
                                result.put("videoFlag", videoFlag);
                                result.put("rejectReason", rejectReason);
                                if (!setCallbackResult(result)) {
                                    // 回调未成功时，采用消息总线发布
                                    AppMessage appMessage = new AppMessage(
                                            transformer.getModuleName(),
                                            60051,
                                            result);
                                    MessageManager
                                            .getInstance(AnyChatVideoWitnessActivity.this)
                                            .sendMessage(appMessage);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Turns camera and audio on for both users, then clears both opened flags so the next check
     * tick binds surfaces to the restarted streams; used on resume, on the online-user list and
     * when the seat enters.
     */
    private void refreshAV() {
        mVideoSDK.UserCameraControl(transformer.getSeatId(), 1);
        mVideoSDK.UserSpeakControl(transformer.getSeatId(), 1);
        mVideoSDK.UserCameraControl(-1, 1);
        mVideoSDK.UserSpeakControl(-1, 1);
        isOtherVideoOpened = false;
        isSelfVideoOpened = false;
    }

    /**
     * 挂断提示框
     */
    private void showHoldDownAlert() {

        // Only a click reported as 24 hangs up; every click returns true.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                if (which == 24) {
                    holdDown();
                }
                return true;
            }
        });

        CommonAlertDialog.showDialog(AnyChatVideoWitnessActivity.this,
                "确定要挂断视频见证吗!",
                "确定", null);
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {

    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // The prompt is shown first and the open streams are turned off at once, while the
        // abnormal-exit report and finish wait for the confirming click.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                if (which == 24) {
                    exitRoomRequest("1");
                    setCallbackResult(null);
                    isFinish = true;
                    finishVideo();
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(AnyChatVideoWitnessActivity.this,
                "网络连接异常,请退出重试!",
                "确定", null);
        if (isOtherVideoOpened) {
            mVideoSDK.UserCameraControl(transformer.getSeatId(), 0);
            mVideoSDK.UserSpeakControl(transformer.getSeatId(), 0);
            isOtherVideoOpened = false;
        }

        if (isSelfVideoOpened) {
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
            isSelfVideoOpened = false;
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        refreshAV();

    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // The seat id follows whichever user last entered or left, so later camera, speak and
        // video-binding calls target that user.
        transformer.setSeatId(dwUserId);
        // When the seat leaves, only the remote stream stops and its flag clears; the local stream
        // keeps running until the user confirms the exit prompt.
        if (!bEnter) {
            //对方退房时,关闭对方视频
            mVideoSDK.UserCameraControl(dwUserId, 0);
            mVideoSDK.UserSpeakControl(dwUserId, 0);
            isOtherVideoOpened = false;
            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                @Override
                public boolean onClick(DialogInterface dialog, int which) {
                    if (which == 24) {
                        exitRoomRequest("1");
                        setCallbackResult(null);
                        isFinish = true;
                        finishVideo();
                    }
                    return true;
                }
            });
            CommonAlertDialog.showDialog(AnyChatVideoWitnessActivity.this,
                    "座席端网络连接异常,请退出重试!",
                    "确定", null);
        } else {
            transformer.setSeatId(dwUserId);
            //对方进房时,打开对方视频
            if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                int bindIndex = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
                mVideoSDK.mVideoHelper.SetVideoUser(bindIndex, transformer.getSeatId());
            }
            refreshAV();
        }
    }

    /**
     * 响应在线用户文字列表消息
     *
     * @param dwUserId     用户Id
     * @param dwToUserId   对方用户Id
     * @param bSecret      是否私聊
     * @param textMessage  返回文字信息
     */
    @Override
    public void OnAnyChatTextMessage(int dwUserId, int dwToUserId, boolean bSecret, String textMessage) {
        // Only text prefixed USR:0: is shown, and replace removes that prefix wherever it occurs,
        // not just at the start.
        if (textMessage.startsWith("USR:0:")) {
            textMessage = textMessage.replace("USR:0:", "");
            if (isMsgAppend) {
                // Height is read before appending, so the scroll lands on the top of the new line:
                // a 300px notice scrolls to y=300 once the post runs after layout.
                final int textViewY = textMsg.getHeight();
                textMsg.append("\n");
                textMsg.append(textMessage);
                scrollNotice.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollNotice.scrollTo(0, textViewY);
                    }
                });
            } else {
                textMsg.setText(textMessage);
                // A clear is posted only if none is pending, so ten seconds run from the first
                // message of a burst and a later message may be cleared sooner.
                if (!isCleanTextPosted) {
                    mHandler.postDelayed(mCleanTextRunnable, 10000);
                    isCleanTextPosted = true;
                }
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_video_witness;
    }

    @Override
    protected void findViews() {
        textMsg = (TextView) findViewById(R.id.fxc_kh_two_way_tv_notice);
        holdDown = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        tv_customId = (TextView) findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        ivHeadRect = (ImageView) findViewById(R.id.iv_video_head_rect);
        scrollNotice = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        ScreenUtil.getScreenWidth(this);
        ScreenUtil.getScreenHeight(this);
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is acquired in onResume and released in onPause, while FLAG_KEEP_SCREEN_ON
        // keeps the screen on for this window as well.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "TwoWayVideoActivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCleanTextRunnable = new Runnable() {
            @Override
            public void run() {
                textMsg.setText("");
                isCleanTextPosted = false;
            }
        };
        mVideoCheckTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(ACTION_CHECK_VIDEO);
            }
        };
        // The video check starts after one second and the network readout at once, both repeating
        // every second; the tasks only post messages, so the work runs on mHandler's thread.
        mVideoCheckTimer.schedule(mVideoCheckTask, 1000, 1000);

        mNetTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(ACTION_GET_NET);
            }
        };
        mNetTimer.schedule(mNetTask, 0, 1000);

        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra(
                "intent_all_params");
        mRequestHeaders = (HashMap<String, String>) getIntent().getSerializableExtra("requestHeaders");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.fxc_kh_two_way_hold_down) {
            showHoldDownAlert();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isMsgAppend must be set before initVideoLayout, which reads it to install the notice
        // height cap.
        isMsgAppend = "1".equals(transformer.getIsMsgAppend());
        initSDK();
        getCustomServiceId();
        initVideoLayout();
        textMsg.setText("您好，见证开始了，请不要随意挂断或者离开");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showHoldDownAlert();
            return true;
        }
        // Back is consumed once the dialog is shown; other keys go to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Streams are turned off only while the session is live, because after finishVideo the SDK
        // has already been released when onPause follows finish().
        isPaused = true;
        if (!isFinish) {
            mVideoSDK.UserCameraControl(transformer.getSeatId(), 0);
            mVideoSDK.UserSpeakControl(transformer.getSeatId(), 0);
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复到我们之前被手机其他界面推到后台的View
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            int bindIndex = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(bindIndex, transformer.getSeatId());
        }

        // refreshAV turns the streams back on and clears the opened flags; isPaused is cleared
        // after it so the next check tick binds the surfaces again.
        refreshAV();
        isPaused = false;

        // 点亮屏幕
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen, for example going to the background, reports an abnormal exit and
        // ends the session unless the call has already ended, so a paused call is never picked up
        // again after onStop.
        if (!isFinish) {
            exitRoomRequest("1");
            finishVideo();
        }
    }

    public void exitRoomRequest(String abnormal_exit) {
        // queueParams are added last, so a key in both maps takes the intent's value.
        HashMap<String, String> parameter = transformer.createParameterMap();
        parameter.put("user_id", transformer.getUserId());
        parameter.put("branch_id", transformer.getOrgId());
        parameter.put("biz_type", transformer.getBizType());
        parameter.put("abnormal_exit", abnormal_exit);
        if (queueParams != null)
            parameter.putAll(queueParams);

        startTask(new CancelQueueRequest(parameter, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A non-zero error_no, or -1 when missing, is only logged; a transport error is
                // ignored, so the session ends whether or not the request succeeds.
                int error_no = response.optInt("error_no", -1);
                String error_info = response.optString("error_info", "501302:服务器异常了！");
                if (error_no != 0) {
                    MyLogger.e(error_info);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {

            }
        }));
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {

    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
        MyLogger.e("收到透明通道消息：OnAnyChatTransBuffer");
        // Both channel callbacks route to onBizTransBuffer; the extra parameters of the Ex form
        // are not used.
        onBizTransBuffer(dwUserid, lpBuf, dwLen);
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] lpBuf, int dwLen, int wParam,
                                       int lParam, int dwTaskId) {
        MyLogger.e("收到透明通道消息：OnAnyChatTransBufferEx");
        onBizTransBuffer(dwUserid, lpBuf, dwLen);

    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId) {

    }
}
