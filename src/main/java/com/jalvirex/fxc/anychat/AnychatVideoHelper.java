/*
 * Drives an AnyChat video session through connecting, logging in, entering a room and waiting for
 * a seat, and turns the SDK callbacks into EnterRoomEventListener calls. initSDK must run first:
 * it stores the option and binds the shared SDK to the anonymous base-event handler and to this
 * object for text and transparent-channel events. startEnterRoom then connects, and each
 * successful callback starts the next step, while every failure goes to the listener. In the room,
 * the first online user is taken as the seat; if there is none, a one-second poll counts down
 * until a seat enters or the wait runs out. The poll and the user-enter callback share the
 * connected flag and the countDown counter.
 */
package com.jalvirex.fxc.anychat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.jalvirex.fxc.anychat.constants.AnyChatConfigEntity;
import com.jalvirex.fxc.anychat.constants.AnyChatConfigService;
import com.jalvirex.fxc.anychat.constants.AnyChatConstantSetting;
import com.jalvirex.fxc.anychat.constants.VideoWitnessOption;
import com.jalvirex.fxc.open.base.tools.MyLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * AnyChat 视频进入房间帮助类
 */
public class AnychatVideoHelper implements AnyChatTextMsgEvent, AnyChatTransDataEvent {

    /**
     * Created eagerly, so every caller shares this one instance with its listener, option and
     * session state.
     */
    private static AnychatVideoHelper sInstance = new AnychatVideoHelper();
    /**
     * Static, so there is one SDK binding per process; null means initSDK has not run yet or
     * releaseVideo has cleared it, and initSDK binds only in that state.
     */
    private static AnyChatCoreSDK mVideoSDK;
    private VideoWitnessOption mOption;
    /**
     * Holds the first entry of GetOnlineUser as stored by _onEnterRoomSuccess; it is only read
     * when a user leaves, to report whether it differs from -1.
     */
    private int mSeatId = 0;
    private EnterRoomEventListener enterRoomEventListener;
    /**
     * Set true by _onEnterRoomSuccess and back to false by startEnterRoom; the seat poll stops
     * once it is true.
     */
    private boolean connected;
    /**
     * Seconds elapsed in the seat poll; it goes up by one before each recheck.
     */
    private int countDown;
    private static final String TAG = "AnychatVideoHelper";

    public static AnychatVideoHelper getInstance() {
        return sInstance;
    }

    /**
     * Chains the session steps: a successful connect calls Login, a successful login enters the
     * room, and entering the room leads either to seat detection or to the seat poll.
     */
    private AnyChatBaseEvent baseEvent = new AnyChatBaseEvent() {
        @Override
        public void OnAnyChatConnectMessage(boolean bSuccess) {
            if (bSuccess) {
                Log.i(TAG, "On AnyChat Connect Success");
                Log.i(TAG, "startLogin >> loginName = " + mOption.getLoginName() + ", loginId");
                mVideoSDK.Login(mOption.getLoginName(), mOption.getLoginPwd());
            } else {
                Log.i(TAG, "On AnyChat Connect Failed");
                _onConnectFailed();
            }
        }

        @Override
        public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
            if (dwErrorCode == 0) {
                Log.i(TAG, "On AnyChat Login Success");
                Log.i(TAG, "startEnterRoomEx >> roomName = " + mOption.getRoomName() + ", roomId = " + mOption.getRoomId());
                // A non-empty room name takes precedence. For example, a name of "" with room id 5
                // calls EnterRoom(5, pwd).
                if (!TextUtils.isEmpty(mOption.getRoomName())) {
                    mVideoSDK.EnterRoomEx(mOption.getRoomName(), mOption.getRoomPwd());
                } else {
                    mVideoSDK.EnterRoom(mOption.getRoomId(), mOption.getRoomPwd());
                }
            } else {
                Log.i(TAG, "On AnyChat Login Failed");
                _onLoginFailed();
            }
        }

        // 每秒检查一次坐席是否已进入房间，超时后通知
        private void countDown() {
            // Stops the polling chain once _onEnterRoomSuccess has set connected, whether the seat
            // was found by the user-enter callback or elsewhere; connected is set back to false
            // when startEnterRoom begins a new session.
            if (connected) return;

            // Ticks at 0..20 report 20..0 seconds left; the timeout fires only once countDown
            // reaches 21, about 21 seconds after the first check. countDown is reset by
            // startEnterRoom, so each session's wait starts from zero.
            if (countDown > WAIT_SEAT_TIMEOUT / 1000) {
                _onWaitingSeatTimeout();
            } else {
                _onWaitingSeatEnterRoom(WAIT_SEAT_TIMEOUT / 1000 - countDown);
                // Each tick is reposted one second later on the handler from JalvirexInitializer,
                // so later checks run on that handler's thread.
                JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countDown++;
                        countDown();
                    }
                }, 1000);
            }
        }

        @Override
        public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
            Log.i(TAG, "OnAnyChatEnterRoomMessage --- dwRoomId == " + dwRoomId + " dwErrorCode == " + dwErrorCode);
            if (dwErrorCode == 0) {
                // The first online user is taken as the seat; when several are present, only index
                // 0 is used.
                int nOnLIneUsers[] = mVideoSDK.GetOnlineUser();
                Log.i(TAG, "nOnLIneUsers.length :" + nOnLIneUsers.length);
                if (nOnLIneUsers.length == 0) {
                    Log.i(TAG, "nOnLIneUsers.length == 0, 等待坐席进入房间");
                    // Starts the poll with countDown at zero, so the listener hears at once that
                    // 20 seconds remain.
                    countDown();
                } else {
                    Log.i(TAG, "On AnyChat EnterRoom Success, seatId=" + nOnLIneUsers[0]);
                    _onEnterRoomSuccess(nOnLIneUsers[0]);
                }
            } else {
                Log.i(TAG, "On AnyChat EnterRoom Failed");
                _onEnterRoomFailed();
            }
        }

        @Override
        public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
            Log.i(TAG, "On AnyChat LinkClose");
            // Forwarded at any stage of the session, with the SDK error code passed on as given.
            _onConnectClose(dwErrorCode);
        }

        @Override
        public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        }

        @Override
        public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
            Log.i(TAG, "OnAnyChatUserAtRoomMessage --- dwUserId == " + dwUserId + " bEnter == " + bEnter);
            if (!bEnter) {
                // Any user leaving is reported; the flag is true whenever mSeatId is not -1,
                // including its starting value of 0.
                _onUserLeaveRoom(mSeatId != -1);
            } else {
                // Rereads the online list instead of using dwUserId, and takes its first entry as
                // the seat. Each enter event with a non-empty list calls onEnterRoomSuccess again
                // and sets connected, which ends the poll.
                int nOnLIneUsers[] = mVideoSDK.GetOnlineUser();
                if (nOnLIneUsers.length > 0) {
                    Log.i(TAG, "On AnyChat EnterRoom Success, seatId=" + nOnLIneUsers[0]);
                    _onEnterRoomSuccess(nOnLIneUsers[0]);
                }
            }
        }
    };

    public AnyChatCoreSDK initSDK(Context context, VideoWitnessOption option) {
        // Later calls return the bound SDK and ignore the new option, so a different option needs
        // releaseVideo first.
        if (null == mVideoSDK) {
            mOption = option;
            // The application context is handed to the SDK and sensor helper so their long-lived
            // references do not hold the caller's Activity.
            Context appContext = context.getApplicationContext();
            mVideoSDK = AnyChatCoreSDK.getInstance(appContext);
            // The event handlers are registered before InitSDK, so callbacks have a target from
            // the start.
            mVideoSDK.SetBaseEvent(baseEvent);
            mVideoSDK.SetTextMessageEvent(this);
            mVideoSDK.SetTransDataEvent(this);
            mVideoSDK.mSensorHelper.InitSensor(appContext);
            // 判断是否需要使用ARM6兼容库
            AnyChatConfigEntity configService = AnyChatConfigService.initConfig();
            if (configService.useARMv6Lib != 0) {
                AnyChatCoreSDK.SetSDKOptionInt(17, 1);
            }

            mVideoSDK.InitSDK(Build.VERSION.SDK_INT, 0);

            if (!TextUtils.isEmpty(mOption.getAppId())) {
                AnyChatCoreSDK.SetSDKOptionString(300, mOption.getAppId());
            }

            // 配置视频参数
            AnyChatConstantSetting.SDKOptionConfig();
        }
        return mVideoSDK;
    }

    public void setEnterRoomEventListener(EnterRoomEventListener listener) {
        enterRoomEventListener = listener;
    }

    /**
     * Requires initSDK first, because mOption and mVideoSDK are read here. Resetting the flags
     * keeps a previous session's finished or expired poll from affecting this one. The outcome
     * arrives only through the listener.
     */
    public void startEnterRoom() {
        Log.i(TAG, "startEnterRoom >> ip = " + mOption.getVideoIp() + " ,port = " + mOption.getVideoPort());
        connected = false;
        countDown = 0;
        mVideoSDK.Connect(mOption.getVideoIp(), mOption.getVideoPort());
    }

    /**
     * With bLastExit false this only unhooks events and drops the reference, leaving the room and
     * login in place; with true it also leaves the room, logs out and releases the SDK. Either way
     * the next initSDK binds again and takes its new option.
     */
    public void releaseVideo(boolean bLastExit) {
        if (null != mVideoSDK) {
            Log.i(TAG, "release, leave = " + bLastExit);
            try {
                // If this SDK build has no removeEvent, the NoSuchMethodError is caught and only
                // the base event is cleared.
                mVideoSDK.removeEvent(this);
            } catch (NoSuchMethodError noSuchMethodError) {
                mVideoSDK.SetBaseEvent(null);
            }
            if (bLastExit) {
                mVideoSDK.LeaveRoom(-1);
                mVideoSDK.Logout();
                mVideoSDK.Release();
            }
            mVideoSDK = null;
        }
    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserId, int dwToUserId, boolean bSecret, String message) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onTextMessage(message);
        }
    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserId, byte[] buff, int buffLen) {
        // The whole array is turned into text with the platform default charset and then
        // URL-decoded as UTF-8, so "a%20b" becomes "a b". If decoding throws, for example on a
        // malformed % escape, the undecoded text still reaches the listener.
        String msg = new String(buff);
        try {
            msg = URLDecoder.decode(msg, "utf-8");
            MyLogger.d("收到透明通道消息：" + msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onTransMessage(msg);
        }
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] buff, int buffLen) {
    }

    @Override
    public void OnAnyChatTransFile(int dwUserId, String FileName,
                                   String TempFilePath, int dwFileLength, int wParam, int lParam,
                                   int dwTaskId) {
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserId, byte[] buff, int buffLen,
                                       int taskId, int reserved1, int reserved2) {
        MyLogger.e("收到透明通道消息：OnAnyChatTransBufferEx");
        // The task id and reserved values are dropped, and the data takes the same path as the
        // plain transfer.
        OnAnyChatTransBuffer(dwUserId, buff, buffLen);
    }

    /**
     * Like each _on* helper below, it forwards only while a listener is set; events that arrive
     * with no listener are dropped.
     */
    private void _onUserLeaveRoom(boolean bSeatEnter) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onUserLeaveRoom(bSeatEnter);
        }
    }

    /**
     * Setting connected makes the next poll tick return without rescheduling.
     */
    private void _onEnterRoomSuccess(int seatId) {
        mSeatId = seatId;
        connected = true;
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onEnterRoomSuccess(seatId);
        }
    }

    private void _onEnterRoomFailed() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onEnterRoomFailed();
        }
    }

    private void _onConnectFailed() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onConnectFailed();
        }
    }

    private void _onConnectClose(int dwErrorCode) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onConnectClose(dwErrorCode);
        }
    }

    private void _onLoginFailed() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onLoginFailed();
        }
    }

    private void _onWaitingSeatEnterRoom(int second) {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onWaitingSeatEnterRoom(second);
        }
    }

    private void _onWaitingSeatTimeout() {
        if (enterRoomEventListener != null) {
            enterRoomEventListener.onWaitingSeatTimeout();
        }
    }

    /**
     * Wait limit in milliseconds; the poll divides it by 1000 to count 20 seconds.
     */
    private static final int WAIT_SEAT_TIMEOUT = 20000;

    private static final int MSG_WAIT_SEAT_TIMEOUT = 1;
}
