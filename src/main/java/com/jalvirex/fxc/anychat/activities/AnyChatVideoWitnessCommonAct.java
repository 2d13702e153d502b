/*
 * Runs a two-party audio and video session inside the host app. It reads connection settings from
 * intent extras into a VideoWitnessOption, has AnychatVideoHelper set up the SDK and enter the
 * room, and then reacts to the EnterRoomEventListener callbacks. Once room entry reports the
 * peer's id, it asks for camera and audio on both sides and starts two daemon timers. Each second
 * these timers post to mHandler, which binds the video surfaces and shows the transfer rates on
 * the UI thread. Every way out goes through exitVideo: it reports a result string to the host
 * page, closes the media, cancels the timers, releases the SDK and finishes; onDestroy repeats the
 * release only when isFinish is still false.
 */
package com.jalvirex.fxc.anychat.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.bairuitech.anychat.AnyChatCameraHelper;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.anychat.R;
import com.jalvirex.fxc.anychat.AnychatVideoHelper;
import com.jalvirex.fxc.anychat.EnterRoomEventListener;
import com.jalvirex.fxc.anychat.constants.VideoWitnessOption;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 双向音视频通用模块
 */
public class AnyChatVideoWitnessCommonAct extends OpenAcBaseActivity implements View.OnClickListener, EnterRoomEventListener {


    /**
     * Set in onPause and cleared in onResume; while it is true, checkVideoStatus does nothing, so
     * no surface is bound while the screen is in the background.
     */
    private boolean isPaused = false;
    /**
     * Set by exitVideo before anything is released, so onDestroy skips a second release and
     * onPause skips closeMedia once the exit has begun.
     */
    private boolean isFinish = false;


    private SurfaceView myView;
    private SurfaceView otherView;
    /**
     * Comes from AnychatVideoHelper.initSDK and stays null when onCreate returns early because
     * mOption is null.
     */
    private AnyChatCoreSDK mVideoSDK;

    /**
     * Each flag turns true once checkVideoStatus has bound that side's surface. openMedia clears
     * both flags so that binding runs again, and closeMedia uses them to choose which side's
     * camera and audio to turn off.
     */
    private boolean isSelfVideoOpened = false;
    private boolean isOtherVideoOpened = false;

    /**
     * Created in onCreate, acquired in onResume and released in onPause, so acquire and release
     * come in pairs.
     */
    private PowerManager.WakeLock wakeLock;

    private String moduleName;
    private View videoLoading;
    private View connectingLayout;
    private TextView connectingHint;
    /**
     * In getNetStatus the value is divided by 1000 before it becomes a float. With an int result,
     * 2500 becomes 2 and is shown as "2.0KB/S".
     */
    private float userUp, userDown;
    private TextView tv_userUp;
    private TextView tv_userDown;

    /**
     * 检查视频状态
     */
    static final int ACTION_CHECK_VIDEO = 0;
    /**
     * 获取网速
     */
    static final int ACTION_GET_NET = 2;

    /**
     * Daemon timers, so their threads do not keep the process alive. A cancelled Timer cannot
     * schedule again, and both are cancelled on exit.
     */
    private Timer mVideoCheckTimer = new Timer(true);
    private Timer mNetTimer = new Timer(true);

    /**
     * Created in onEnterRoomSuccess and null before that, which is why finishVideo checks them for
     * null before cancelling.
     */
    private TimerTask mVideoCheckTask;
    private TimerTask mNetTask;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, so timer
     * ticks reach the views and surfaces on the UI thread.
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

    private TextView holdDown;
    private TextView tv_customId;

    private ImageView ivHeadRect;
    private LinearLayout msgLayout;


    private VideoWitnessOption mOption;

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v4_new_act_video_witness_common;
    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(this);
    }


    /**
     * Zero until onEnterRoomSuccess stores the peer's user id. It gates the remote branch of
     * checkVideoStatus, the closeMedia call in onPause and the openMedia call in onResume; SDK
     * calls use -1 for the local user.
     */
    private int mSeatId = 0;

    /**
     * Runs once per second and binds each side's surface only while that side's flag is false. The
     * remote side binds as soon as its camera state is non-zero, and the local side only when the
     * state is exactly 2 and the width is non-zero. When option 83 is 5, the surface's format and
     * size are left alone, and the remote side is bound through mVideoHelper in onEnterRoomSuccess
     * and onResume.
     */
    private void checkVideoStatus() {
        // 如果界面已经处于暂停状态，则不处理
        if (isPaused) {
            return;
        }
        // 处理对方视频的显示
        if (!isOtherVideoOpened && mSeatId != 0) {
            if (mVideoSDK.GetCameraState(mSeatId) != 0) {
                SurfaceHolder holder = otherView.getHolder();

                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                    holder.setFormat(PixelFormat.RGB_565);
                    // The buffer takes the peer's video size, for example 640 by 480, and the view
                    // scales it.
                    holder.setFixedSize(mVideoSDK.GetUserVideoWidth(mSeatId), mVideoSDK.GetUserVideoHeight(mSeatId));
                }

                Surface surface = holder.getSurface();
                mVideoSDK.SetVideoPos(mSeatId, surface, 0, 0, 0, 0);
                isOtherVideoOpened = true;
            }
        }

        // 处理自己视频的显示
        if (!isSelfVideoOpened && mVideoSDK.GetCameraState(-1) == 2) {
            if (mVideoSDK.GetUserVideoWidth(-1) == 0) {
                // Ends this tick with the local flag still false, so the next tick tries again.
                return;
            }
            SurfaceHolder holder = myView.getHolder();

            if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);
                holder.setFixedSize(mVideoSDK.GetUserVideoWidth(-1), mVideoSDK.GetUserVideoHeight(-1));
            }

            Surface surface = holder.getSurface();
            mVideoSDK.SetVideoPos(-1, surface, 0, 0, 0, 0);
            isSelfVideoOpened = true;
        }
    }

    /**
     * Turns off only the sides whose surface was bound, and clears their flags so a later
     * openMedia and checkVideoStatus bind them again.
     */
    private void closeMedia() {
        // 关闭对方的音视频数据
        if (isOtherVideoOpened) {
            mVideoSDK.UserCameraControl(mSeatId, 0);
            mVideoSDK.UserSpeakControl(mSeatId, 0);
            isOtherVideoOpened = false;
        }

        // 关闭自己的音视频数据
        if (isSelfVideoOpened) {
            mVideoSDK.UserCameraControl(-1, 0);
            mVideoSDK.UserSpeakControl(-1, 0);
            isSelfVideoOpened = false;
        }
    }

    /**
     * 退出双向音视频界面
     *
     * @param message
     */

    private void exitVideo(String message) {
        // The result is posted to the framework handler and sent later. isFinish is set before
        // closeMedia and finish, so the onDestroy that follows skips a second release.
        postWitnessResultToH5(message);
        isFinish = true;
        closeMedia();
        finishVideo();
    }

    /**
     * 释放所有资源
     */
    private void finishVideo() {
        // An exception from cancelling or from releaseVideo is printed, and finish() still runs.
        try {
            if (mNetTask != null) {
                mNetTask.cancel();
            }
            mNetTimer.cancel();
            if (mVideoCheckTask != null) {
                mVideoCheckTask.cancel();
            }
            mVideoCheckTimer.cancel();
            AnychatVideoHelper.getInstance().releaseVideo(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }


    /**
     * Reads state 9 for the local user (-1) as upload and for the peer as download. The two views
     * are looked up again on every tick.
     */
    private void getNetStatus() {

        userUp = mVideoSDK.QueryUserStateInt(-1, 9) / 1000;

        userDown = mVideoSDK.QueryUserStateInt(mSeatId, 9) / 1000;

        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);

        tv_userUp.setText("上行：" + userUp + "KB/S");
        tv_userDown.setText("下行：" + userDown + "KB/S");

    }

    /**
     * Must run after initSDK, because the second branch enumerates devices through mVideoSDK. When
     * option 95 is 3, the camera helper picks index 1, but only if more than one camera exists.
     * Otherwise the first device name containing "Front" is selected. With one or no devices,
     * nothing is selected and the SDK's own choice stays.
     */
    private void initCamera() {
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                // 默认打开前置摄像头
                AnyChatCameraHelper mCameraHelper = AnyChatCoreSDK.mCameraHelper;
                mCameraHelper.getClass();
                mCameraHelper.SelectVideoCapture(1);
            }

        } else {
            // 枚举视频设置，如果可以切换前后摄像头，则优先使用前置摄像头
            String[] name = mVideoSDK.EnumVideoCapture();
            if (name != null && name.length > 1) {
                for (int i = 0; i < name.length; i++) {
                    String str = name[i];
                    if (str.indexOf("Front") >= 0) {// 首先使用前置摄像头
                        mVideoSDK.SelectVideoCapture(str);// 成功，终止程序
                        break;
                    }
                }// end for
            }// end if
        }
    }

    private void initSDK() {
        // The listener is set before startEnterRoom, so the callbacks raised by room entry reach
        // this activity.
        mVideoSDK = AnychatVideoHelper.getInstance().initSDK(this, mOption);
        AnychatVideoHelper.getInstance().setEnterRoomEventListener(this);
        AnychatVideoHelper.getInstance().startEnterRoom();

    }

    /**
     * The remote surface is made transparent and placed on top so that it draws over the local
     * one. showVideoKinds "0" hides the local view and "1" hides the remote view; null or any
     * other value leaves both as laid out.
     */
    private void initVideoLayout() {
        if (mOption.getShowStaffInfo() != null) {
            tv_customId.setText(mOption.getShowStaffInfo());
            tv_customId.setVisibility(View.VISIBLE);
        }
        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        otherView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_remote);
        otherView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        otherView.setZOrderOnTop(true);

        // 判断视频采集类型
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            // 注册自采集Surface
            myView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }
        otherView.getHolder().setKeepScreenOn(true);

        // The local view is registered for clicks, but onClick only handles the hold-down button,
        // so these clicks are only tracked.
        myView.setOnClickListener(this);
        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (transformer.getShowVideoKinds() != null) {
            if ("0".equals(transformer.getShowVideoKinds())) {
                //只显示对方
                myView.setVisibility(View.INVISIBLE);
                otherView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())) {
                //只显示自己
                myView.setVisibility(View.VISIBLE);
                otherView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Requests camera and audio from both sides and clears both opened flags, so checkVideoStatus
     * binds each surface once its video is available.
     */
    private void openMedia() {
        mVideoSDK.UserCameraControl(mSeatId, 1);
        mVideoSDK.UserSpeakControl(mSeatId, 1);

        mVideoSDK.UserCameraControl(-1, 1);
        mVideoSDK.UserSpeakControl(-1, 1);

        isOtherVideoOpened = false;
        isSelfVideoOpened = false;
    }

    /**
     * The JSON object carries "message" only when the result is non-empty, so an empty result
     * sends {}. The base class's setCallbackResult is tried first, and the AppMessage with number
     * 60051 goes to the transformer's module only when it returns false.
     */
    private void postWitnessResultToH5(final String result) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject();
                    if (!TextUtils.isEmpty(result)) {
                        jo.put("message", result);
                    }
                    if (!setCallbackResult(jo)) {
                        AppMessage mMessage = new AppMessage(transformer.getModuleName(), 60051, jo);
                        MessageManager.getInstance(AnyChatVideoWitnessCommonAct.this).sendMessage(mMessage);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 跳转到底部
     *
     * @param scroll
     * @param inner
     */
    public static void scrollToBottom(final ScrollView scroll, final View inner) {
        // Posting lets the view just added be measured first. offset is the inner height minus the
        // scroll height, floored at zero: inner 900 and scroll 600 give 300, and inner 400 gives
        // 0.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // 内层高度超过外层
                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.smoothScrollTo(0, offset);
            }
        });
    }

    /**
     * The listener is registered through the static setter before showDialog. Only button code 24
     * exits, with "app:10001"; any other code just closes the dialog by returning true.
     */
    private void showHoldDownAlert() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 24:
                        exitVideo("app:10001");

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "您当前正在视频见证中,确定离开见证吗?", "确定", "取消");
    }

    /**
     * 校正本地视频
     */
    public void adjustLocalVideo() {
        float width = AnyChatCoreSDK.GetSDKOptionInt(38);
        float height = AnyChatCoreSDK.GetSDKOptionInt(39);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float videoWidth = dm.heightPixels * height / width;
        ViewGroup parent = (ViewGroup) myView.getParent();
        FrameLayout.LayoutParams layoutParams_pre = (FrameLayout.LayoutParams) parent.getLayoutParams();
        layoutParams_pre.width = (int) videoWidth;
        layoutParams_pre.height = dm.heightPixels;
        if (videoWidth > dm.widthPixels) {
            layoutParams_pre.setMargins((int) (-(videoWidth - dm.widthPixels) / 2), 0, 0, 0);
        }
        parent.setLayoutParams(layoutParams_pre);

        RelativeLayout frame_local_area = (RelativeLayout) findViewById(R.id.frame_local_area);
        ViewGroup.LayoutParams p = frame_local_area.getLayoutParams();
        p.width = dm.widthPixels;
        p.height = dm.heightPixels;
        frame_local_area.setLayoutParams(p);
    }

    @Override
    protected void findViews() {
        holdDown = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        tv_customId = (TextView) findViewById(R.id.fxc_kh_two_way_tv_custom_id);

        //头像框
        ivHeadRect = (ImageView) findViewById(R.id.iv_video_head_rect);

        //消息列表
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        scrollView = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        scrollViewContent = (RelativeLayout) findViewById(R.id.scrollViewContent);

        connectingLayout = findViewById(R.id.video_connecting_hint);
        connectingHint = (TextView) findViewById(R.id.tv_witnessing_hint);
        videoLoading = findViewById(R.id.iv_video_loading);
    }

    @Override
    protected void initViews() {
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);
        videoLoading.setAnimation(rotateAnimation);
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();
        moduleName = getIntent().getStringExtra("moduleName");
        String videoIp = getIntent().getStringExtra("videoIp");
        int videoPort = getIntent().getIntExtra("videoPort", -1);
        String loginName = getIntent().getStringExtra("loginName");
        String loginPwd = getIntent().getStringExtra("loginPwd");
        int roomId = getIntent().getIntExtra("roomId", -1);
        String roomName = getIntent().getStringExtra("roomName");
        String roomPwd = getIntent().getStringExtra("roomPwd");
        String appId = getIntent().getStringExtra("appId");
        String showStaffInfo = getIntent().getStringExtra("showStaffInfo");

        mOption = new VideoWitnessOption(videoIp, videoPort, loginName, roomId);
        if (loginPwd != null) {
            mOption.setLoginPwd(loginPwd);
        }
        if (roomPwd != null) {
            mOption.setRoomPwd(roomPwd);
        }
        if (roomName != null) {
            mOption.setRoomName(roomName);
        }
        if (appId != null) {
            mOption.setAppId(appId);
        }
        mOption.setShowStaffInfo(showStaffInfo);


    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fxc_kh_two_way_hold_down) {
            showHoldDownAlert();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onConnectClose(int code) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 24:
                        exitVideo("app:10002");

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "网络连接异常，请退出重试!", "确定", null);
    }

    @Override
    public void onConnectFailed() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 24:
                        exitVideo("app:10002");

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "网络连接异常，请退出重试!", "确定", null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取电源管理器对象
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE,
                "TwoWayVideoActivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mOption == null) {
            return;
        }
        initSDK();
        initVideoLayout();
        initCamera();
        adjustLocalVideo();
    }

    @Override
    protected void onDestroy() {
        if (!isFinish) {
            isFinish = true;
            closeMedia();
            mVideoCheckTimer.cancel();
            mNetTimer.cancel();
            AnychatVideoHelper.getInstance().releaseVideo(true);
        }
        super.onDestroy();
    }

    @Override
    public void onEnterRoomFailed() {
        onConnectFailed();
    }

    @Override
    public void onEnterRoomSuccess(int userID) {

        mSeatId = userID;

        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(index, mSeatId);
        }
        openMedia();
        adjustLocalVideo();
        mVideoCheckTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(ACTION_CHECK_VIDEO);
            }
        };
        mVideoCheckTimer.schedule(mVideoCheckTask, 1000, 1000);

        mNetTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(ACTION_GET_NET);
            }
        };
        mNetTimer.schedule(mNetTask, 0, 1000);


        if (videoLoading.getAnimation() != null) {
            videoLoading.getAnimation().cancel();
        }
        connectingLayout.setVisibility(View.GONE);
        ivHeadRect.setVisibility(!"0".equals(transformer.getIsShowHeadRect()) ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead of reaching the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showHoldDownAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoginFailed() {
        onConnectFailed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;

        if (!isFinish && mSeatId != 0) {
            closeMedia();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (mSeatId != 0) {
            openMedia();
            if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
                mVideoSDK.mVideoHelper.SetVideoUser(index, mSeatId);
            }

        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }

    }

    /**
     * Both are set in findViews and passed to scrollToBottom for each new message.
     */
    private ScrollView scrollView;
    private RelativeLayout scrollViewContent;


    @Override
    public void onTextMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            msgLayout.setVisibility(View.VISIBLE);
            View view = View.inflate(this, R.layout.fxc_kh_video_msg_item, null);
            ((TextView) view.findViewById(R.id.tv_message_content)).setText(msg);
            msgLayout.addView(view);
            scrollToBottom(scrollView, scrollViewContent);
        }
    }

    @Override
    public void onTransMessage(String message) {
        exitVideo(message);
    }


    @Override
    public void onUserLeaveRoom(boolean isSeat) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 24:
                        exitVideo("app:10004");

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "坐席端网络连接异常，请退出重试!", "确定", null);
    }

    @Override
    public void onWaitingSeatEnterRoom(int queue) {

        // Shows the queue value from the callback in the connecting hint.
        connectingHint.setText("等待客服进入...(" + queue + ")");
    }

    @Override
    public void onWaitingSeatTimeout() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 24:
                        exitVideo("app:10003");

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "坐席端网络连接异常，请退出重试!", "确定", null);
    }


}
