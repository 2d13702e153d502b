/*
 * Runs a one-to-one video session through the TChatSdk singleton for the view it is given. The
 * constructor binds itself to the view and initializes the SDK. start() registers on the default
 * EventBus and connects; stop() unregisters, sends a leave notice to the bound peer and releases
 * the SDK. Progress arrives as NotifyEvent codes on the main thread and is chained: a connect
 * result leads to login, a login result leads to room entry, and room entry either starts a
 * per-second seat countdown or binds the user already present. The handlers and the countdown
 * share the connected and start flags, and the countdown stops once either flag changes.
 */
package com.jalvirex.fxc.tchat.video.witness;

import android.content.Context;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.tchat.data.ChatBean;
import com.jalvirex.fxc.tchat.data.VideoWitnessOption;
import com.jalvirex.fxc.tchat.video.base.VideoConstants;
import com.jalvirex.fxc.tchat.video.utils.TKVideoUtils;
import com.jalvirex.tchat.TChatSdk;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoWitnessCommonPresenter implements VideoWitnessCommonContract.Presenter {

    /** 最长等待座席时间(毫秒) **/
    public static final int WAIT_SEAT_TIMEOUT = 20 * 1000;
    private static final int MSG_WAIT_SEAT_TIMEOUT = 1002;

    private final Context mContext;
    private VideoWitnessCommonContract.View videoView;
    private TChatSdk mTChatSdk;
    /** 绑定的用户ID */
    private int mStaffUserId = 0;
    /** 等待座席已用秒数 */
    private int countDown = 0;
    /** 登录视频是否成功 */
    private boolean connected = false;
    /** 是否匹配座席 */
    private boolean start = false;
    private VideoWitnessOption mOption;

    /**
     * Building the presenter already initializes the SDK, but nothing connects or receives events
     * until start() is called.
     */
    public VideoWitnessCommonPresenter(VideoWitnessCommonContract.View videoView,
                                       Context context, VideoWitnessOption option) {
        this.videoView = videoView;
        this.mContext = context;
        mOption = option;
        videoView.setPresenter(this);

        initSDK();
    }

    /**
     * 获取座席倒计时
     */
    private void countDown() {
        // Ticks only while waiting: once a peer is bound (connected) or stop() clears start, the
        // pending tick returns without reposting. With a 20 s limit, ticks 0 to 20 report 20 down
        // to 0 remaining seconds, and tick 21 reports the timeout.
        if (!connected && start) {
            if (countDown > (WAIT_SEAT_TIMEOUT / 1000)) {
                videoView.onWaitingTimeout();
            } else {
                videoView.onWaitingSeat((WAIT_SEAT_TIMEOUT / 1000) - countDown);
                JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countDown++;
                        countDown();
                    }
                }, 1000);
            }
        }
    }

    /**
     * 进入房间
     */
    private void enterRoom() {
        MyLogger.d("login video >> roomId:" + mOption.getRoomId());
        mTChatSdk.EnterRoom(mOption.getRoomId(), mOption.getRoomPwd());
    }

    /**
     * 启用对端音视频资源
     */
    private void initRemoteVideoMedia() {
        // Needs mStaffUserId to be set, which onEnterRoomSuccess does before it calls this.
        TChatSdk.getInstance().UserVideoControl(mStaffUserId, true);
        TChatSdk.getInstance().UserAudioControl(mStaffUserId, true);
    }

    /**
     * SDK参数配置
     */
    private void initSDK() {
        mTChatSdk = TChatSdk.getInstance();
        mTChatSdk.InitSDK(mContext.getApplicationContext(), 0);
        mTChatSdk.ActiveCallLog(true);
        mTChatSdk.SetServerAuthPass("YOUR_SERVER_AUTH_PASS");//设置服务器认证密码
        MyLogger.e("sdkersion == " + mTChatSdk.GetSDKOptionInt(2));
    }

    /**
     * 登录视频
     */
    private void login() {
        MyLogger.d("login video >> name:" + mOption.getLoginName());
        // Its outcome is handled under event 1226, where an lparam of 0 moves on to enterRoom.
        mTChatSdk.Login(mOption.getLoginName(), mOption.getLoginPwd());
    }

    /**
     * 进入视频房间后请求两路视频
     * @param userId 用户ID
     */
    private void onEnterRoomSuccess(int userId) {
        // Setting connected also ends any running seat countdown on its next tick.
        this.mStaffUserId = userId;
        connected = true;
        //选择前置摄像头
        switchCam();
        //初始化本地摄像头
        initLocalVideoMedia();
        //启用对端音视频资源
        initRemoteVideoMedia();
        videoView.enterRoomSuccess(userId);
    }

    /**
     * 释放视频
     */
    private void releaseVideoMedia() {
        // Turns off the peer's streams, then the local (-1) ones, then logs out and releases the
        // SDK. initSDK runs only from the constructor, so a new session needs a new presenter.
        TChatSdk.getInstance().UserVideoControl(mStaffUserId, false);
        TChatSdk.getInstance().UserAudioControl(mStaffUserId, false);
        TChatSdk.getInstance().UserAudioControl(-1, false);
        TChatSdk.getInstance().UserVideoControl(-1, false);
        TChatSdk.getInstance().EnableSpeaker(false);
        TChatSdk.getInstance().Logout(); //释放时调用
        TChatSdk.getInstance().Release();
    }

    /**
     * 连接视频服务器, 请求视频流
     */
    private void startConnect() {
        MyLogger.d("connect video >> ip:" + mOption.getVideoIp() + ", port:" + mOption.getVideoPort());
        // Starts the chain; the result comes back as event 1225, where a wparam of 1 leads to
        // login().
        mTChatSdk.Connect(mOption.getVideoIp(), mOption.getVideoPort());
    }

    public void initLocalVideoMedia() {
        // -1 本地播放视频
        TChatSdk.getInstance().UserVideoControl(-1, true);
        // -1 本地播放音频
        TChatSdk.getInstance().UserAudioControl(-1, true);
        //打开扬声器
        TChatSdk.getInstance().EnableSpeaker(true);
    }

    /**
     * 视频是否登录成功
     *
     * @return
     *  true-登录成功 false-未成功
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * T+视频状态监听, 网络状态, 视频连接状态, 视频登录状态, 房间登录状态, 用户进出房间, 视频就绪, 码流 等事件回调
     * @param event NotifyEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        MyLogger.e("Video " + event.toString());

        //回调事件类型（枚举）值
        switch (event.getNotifyMsg()) {
            case 1231: //网络状态更改
                if (event.getWparam() == 106) {
                    MyLogger.d("网络切换");
                } else if(event.getWparam() == 105){
                    MyLogger.d("客户端网络断开");
                    // false marks a client-side disconnect; the user-leave case below passes true.
                    videoView.linkClose(false);
                }
                break;
            case 1225: //连接服务器结果
                // Here success is a wparam of 1, while the login and room results below test
                // lparam for 0.
                if (event.getWparam() == 1) {
                    login();
                } else {
                    videoView.loginFailure();
                }
                break;
            case 1226: //登录服务器结果
                if (event.getLparam() == 0) {
                    enterRoom();
                } else {
                    videoView.loginFailure();
                }
                break;
            case 1227:  //进入房间登录结果
                if (event.getLparam() == 0) {
                    MyLogger.d("进入房间成功");
                } else if (event.getLparam() == 106) {
                    MyLogger.d("网络切换");
                } else {
                    videoView.enterRoomFailure();
                }
                break;
            case 1229: // 用户进入房间或者离开房间
                // lparam参数值0-用户离开房间, 否则为用户进入房间, wparam为用户id
                if (event.getLparam() == 0) {
                    MyLogger.d("用户离开房间 >> userId:" + event.getWparam());
                    // The leaving user's id is not compared with mStaffUserId, so any departure
                    // closes the link.
                    videoView.linkClose(true);
                } else {
                    MyLogger.d("用户进入房间 >> userId:" + event.getWparam());
                    onEnterRoomSuccess(event.getWparam());
                }
                break;
            case 1228: // 客户进入房间, 查询房间在线用户
                MyLogger.d("客户进入房间");
                int[] userIds = TChatSdk.getInstance().GetRoomOnlineUser();
                // Fewer than two online users means only this client is in the room, so the seat
                // wait starts. For example, [7] starts the countdown, while [7, 42] with 7 equal
                // to TKVideoUtils.getUserId() binds 42.
                if (userIds.length < 2) {
                    MyLogger.d("客户比座席先进入房间");
                    countDown();
                } else {
                    MyLogger.d("客户进入房间时座席已在房间内");
                    // Every id other than this client's own is passed to onEnterRoomSuccess. With
                    // several other users, each is bound in turn and the last one stays in
                    // mStaffUserId.
                    for (int i = 0; i < userIds.length; i++) {
                        MyLogger.d("userId:" + userIds[i]);
                        if (userIds[i] != TKVideoUtils.getUserId()) {
                            MyLogger.d("座席id为" + userIds[i]);
                            onEnterRoomSuccess(userIds[i]);
                        }
                    }
                }
                break;
            case 1241: //用户视频就绪
                /*
                 * wparam参数值为userid
                 * lparam高16位为视频宽度, 低16位为视频高度
                 */
                int width = (event.getLparam() & 0xFFFF0000) >> 16;
                int height = event.getLparam() & 0xFFFF;
                Log.d("tchat", "user video ready userId: " + event.getWparam() + ", width:" + width + ", height:" + height);
                videoView.userVideoReady(event.getWparam(), width, height);
                break;
            case 1237:
                // 码流状态
                Log.d("tchat", "net bitrate[" + event.getWparam() + "][" + event.getLparam() + "]");
                videoView.netBitrate(event.getWparam(), event.getLparam());
                break;
        }

    }

    /**
     * T+视频状态监听, 接收文本数据
     * @param event TextEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTextEvent(TextEvent event) {
        // Because the subscription is sticky, the most recent TextEvent posted before register()
        // in start() is delivered at once.
        videoView.updateTextlist(new ChatBean(event.getFrom_userid(), event.getTo_userid(), event.isSecret(), event.getMessage()));
    }

    /**
     * T+视频状态监听, 接收透传数据
     * @param event TransBufferEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransBufferEvent(TransBufferEvent event) {
        MyLogger.e("asos", "onTransBufferEvent " + event.toString());
        // The bytes are decoded with the platform default charset, then URL-decoded as UTF-8, so
        // '+' becomes a space. If decoding throws, msg keeps the undecoded text and still reaches
        // the view.
        String msg = new String(event.getBuf());
        try {
            msg = URLDecoder.decode(msg, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        MyLogger.e("asos","msg == "+ msg);
        videoView.receiverTransbuff(msg);

    }


    @Override
    public void start() {
        // Registers before Connect so the events that Connect leads to find this subscriber.
        EventBus.getDefault().register(this);
        startConnect();
        start = true;
    }

    @Override
    public void stop() {
        // The leave notice goes to mStaffUserId, which is still 0 if no peer was ever bound.
        EventBus.getDefault().unregister(this);
        TChatSdk.getInstance().TransBuffer(mStaffUserId,
                VideoConstants.USER_LEAVE_ROOM.getBytes(),
                VideoConstants.USER_LEAVE_ROOM.length());
        releaseVideoMedia();
        connected = false;
        start = false;
    }

    /**
     * 切换前后置
     */
    public void switchCam() {
        // Walks the devices of category 0. Only when the current device name lacks "Front" does it
        // select the first device whose name differs from it: current "Back" with devices
        // ["Back","Front"] skips index 0 and selects "Front". A current name containing "Front"
        // changes nothing.
        int videoNum = TChatSdk.getInstance().GetDeviceNum(0);
        for (int i = 0; i < videoNum; i++) {
            String deviceName = TChatSdk.getInstance().GetDeviceName(0, i);
            String deviceBigDes = TChatSdk.getInstance().GetCurDevice(0);
            // 切换到前置摄像机
            if (!deviceBigDes.contains("Front") && !deviceBigDes.equals(deviceName)) {
                TChatSdk.getInstance().SelectDevice(0, deviceName);
                break;
            }
        }
    }
}
