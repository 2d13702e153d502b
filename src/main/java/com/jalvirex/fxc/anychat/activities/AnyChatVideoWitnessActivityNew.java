/*
 * Runs the customer side of a two-way video witness call over the AnyChat SDK. onCreate registers
 * this activity for SDK events and lays out the surfaces, and initData starts two one-second
 * timers whose tasks post to mHandler so that video binding and rate display run on the handler's
 * thread. Agent messages arrive through the transparent-buffer and text callbacks. A pass, reject
 * or hang-up is posted to the H5 side, then isFinish is set before finishVideo stops the timers
 * and the SDK. The shared state is transformer's seat id, the two opened flags and isPaused, which
 * the lifecycle hooks and the SDK callbacks both change.
 */
package com.jalvirex.fxc.anychat.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频见证
 *
 */
public class AnyChatVideoWitnessActivityNew extends OpenAcBaseActivity implements AnyChatBaseEvent, AnyChatTextMsgEvent, View.OnClickListener, AnyChatTransDataEvent {

    /**
     * Assigned only in initSDK, which onCreate calls only when transformer is non-null; every SDK
     * call below goes through it.
     */
    private AnyChatCoreSDK mVideoSDK;
    /**
     * Set in onPause and cleared at the end of onResume, so checkVideoStatus binds no surface
     * while the activity is in the background.
     */
    private boolean isPaused = false;
    /**
     * mHandler runs checkVideoStatus for this code and getNetStatus for ACTION_GET_NET.
     */
    static final int ACTION_CHECK_VIDEO = 0;
    static final int ACTION_GET_NET = 2;
    private SurfaceView myView;
    private SurfaceView otherView;
    /**
     * Each caller of finishVideo except onDestroy sets this first, so onPause and onDestroy then
     * skip their camera shutdown and cancel request once the call has ended.
     */
    private boolean isFinish = false; // 标志视频见证是否完毕
    /**
     * These two flags make checkVideoStatus bind each surface once; refreshAV and the leave and
     * link-close callbacks clear them so the next tick can bind again.
     */
    private boolean isSelfVideoOpened = false; // 标志自己视频是否已经被打开
    private boolean isOtherVideoOpened = false; // 标志对方视频是否已经被打开
    /**
     * Timer(true) runs its tasks on a daemon thread; both timers are cancelled in finishVideo, and
     * a cancelled java.util.Timer cannot be scheduled again.
     */
    private Timer mVideoCheckTimer = new Timer(true);
    private Timer mNetTimer = new Timer(true);
    private TimerTask mVideoCheckTask;
    private TimerTask mNetTask;
    private TextView holdDown, tv_customId;
    private ImageView ivHeadRect;
    private String mStaffTips;
    /**
     * Rates in KB/S, refreshed by getNetStatus on every net tick.
     */
    private float userDown;
    private float userUp;
    private TextView tv_userUp;
    private TextView tv_userDown;
    private ScrollView scrollNotice;
    private LinearLayout msgLayout;
    private ScrollView scrollView;
    private RelativeLayout scrollViewContent;
    /**
     * Taken from the "hangUpText" entry of queueParams in initData; when non-empty it replaces the
     * hang-up button text.
     */
    private String holdDownText;
    private PowerManager.WakeLock wakeLock;
    /**
     * Intent extra "intent_all_params"; exitRoomRequest copies it over its fixed keys, so an entry
     * with the same key wins.
     */
    private HashMap<String, String> queueParams;
    private HashMap<String, String> mRequestHeaders;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so timer
     * ticks posted from timer threads run here, where views may be touched.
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
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Polled every second: the remote surface is bound once the seat has a camera state other than
     * 0, and the local one once its own camera state is 2 and its video width is non-zero.
     */
    private void checkVideoStatus() {
        int dwUserId = transformer.getSeatId();

        if (isPaused) {
            return;
        }

        // A seat id of 0 skips remote binding until OnAnyChatUserAtRoomMessage stores a seat.
        if (!isOtherVideoOpened && dwUserId != 0) {// 对方视频
            if (mVideoSDK.GetCameraState(dwUserId) != 0) {
                SurfaceHolder surfaceHolder = otherView.getHolder();
                // When SDK option 83 is 5, the surface is bound through mVideoHelper instead, so
                // the holder keeps its format and size.
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                    surfaceHolder.setFormat(PixelFormat.RGB_565);
                    surfaceHolder.setFixedSize(mVideoSDK.GetUserVideoWidth(dwUserId), mVideoSDK.GetUserVideoHeight(dwUserId));
                }
                Surface surface = surfaceHolder.getSurface();
                // All-zero position values hand the whole surface to the SDK; the flag is set only
                // after this, so a failed state check simply retries on the next tick.
                mVideoSDK.SetVideoPos(dwUserId, surface, 0, 0, 0, 0);

                isOtherVideoOpened = true;
            }
        }

        if (!isSelfVideoOpened) {// 自己的视频
            // -1 names the local user in these SDK calls, as in the other self-side calls in this
            // class.
            if (mVideoSDK.GetCameraState(-1) == 2 && mVideoSDK.GetUserVideoWidth(-1) != 0) {
                SurfaceHolder surfaceHolder = myView.getHolder();
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                    surfaceHolder.setFormat(PixelFormat.RGB_565);
                    surfaceHolder.setFixedSize(mVideoSDK.GetUserVideoWidth(-1), mVideoSDK.GetUserVideoHeight(-1));
                }
                Surface surface = surfaceHolder.getSurface();
                mVideoSDK.SetVideoPos(-1, surface, 0, 0, 0, 0);
                isSelfVideoOpened = true;
            }
        }
    }

    /**
     * Each timer's task is cancelled first, then the timer itself, before the SDK leaves and
     * releases. Any exception is swallowed so that finish() still runs. onDestroy skips it once a
     * result or hang-up has already ended the call.
     */
    private void finishVideo() {
        try {
            mNetTask.cancel();
            mNetTimer.cancel();

            mVideoCheckTask.cancel();
            mVideoCheckTimer.cancel();
            // Leave the room, then log out, then release, so the SDK is not released while still
            // in a room.
            mVideoSDK.LeaveRoom(-1);
            mVideoSDK.Logout();
            mVideoSDK.Release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the activity closes even if a cancel or SDK call throws.
        this.finish();
    }

    /**
     * 获取客服号
     */
    private void getCustomServiceId() {
        // The agent's name for the seat id is stored as the custom id; onCreate runs this before
        // initVideoLayout, which shows it.
        String curServiceId = mVideoSDK.GetUserName(transformer.getSeatId()); // 获取工号

        transformer.setCustomId(curServiceId);
    }

    /**
     * 上下行速率
     */
    private void getNetStatus() {
        // Upload comes from the local user's state 9 and download from the seat's, each divided by
        // 1000; for example 256000 gives "上行：256.0KB/S".
        userUp = mVideoSDK.QueryUserStateInt(-1, 9) / 1000;
        userDown = mVideoSDK.QueryUserStateInt(transformer.getSeatId(), 9) / 1000;

        // The first net tick fires with no delay, so these views must already exist when initData
        // runs.
        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);

        tv_userUp.setText("上行：" + userUp + "KB/S");
        tv_userDown.setText("下行：" + userDown + "KB/S");
    }

    /**
     * 挂断
     */
    private void holdDown() {
        // The hang-up code goes to the agent over the transparent channel first, then the queue is
        // cancelled with abnormal_exit "0" (a normal exit), and isFinish is set before teardown.
        byte[] exitData = "SYS:10002".getBytes();
        mVideoSDK.TransBuffer(-1, exitData, exitData.length);
        exitRoomRequest("0");
        isFinish = true;
        finishVideo();
    }

    private void initSDK() {
        mVideoSDK = AnyChatCoreSDK.getInstance(this);
        // These registrations make this activity receive the base, text and transparent-data
        // callbacks that drive the call.
        mVideoSDK.SetBaseEvent(this);
        mVideoSDK.mSensorHelper.InitSensor(this);
        mVideoSDK.SetTextMessageEvent(this);
        mVideoSDK.SetTransDataEvent(this);

        String phoneModel = android.os.Build.MODEL;// 手机型号
        String manufacturerModel = Build.MANUFACTURER;// 厂商型号
        // Device details are sent only when a network status is known, as
        // "SYS:10010|<manufacturer> <model>|<status>".
        if (!TextUtils.isEmpty(transformer.getNetWorkStatus())) {
            String msg = "SYS:10010" + "|" + manufacturerModel + " " + phoneModel + "|" + transformer.getNetWorkStatus();
            mVideoSDK.TransBuffer(-1, msg.getBytes(), msg.getBytes().length);
        }
    }

    /**
     * 视频见证的各种逻辑处理
     */

    private void initVideoLayout() {
        // Label priority: mStaffTips replaces everything, otherwise the service tip string
        // prefixes the custom id, otherwise the default "客服号" label is used.
        if (transformer.getServiceTipString() != null) {
            tv_customId.setText(transformer.getServiceTipString() + "：" + transformer.getCustomId());
        } else {
            tv_customId.setText("客服号：" + transformer.getCustomId());
        }

        if (!TextUtils.isEmpty(mStaffTips)) {
            tv_customId.setText(mStaffTips);
        }

        myView = findViewById(R.id.fxc_kh_two_way_sv_local);
        otherView = findViewById(R.id.fxc_kh_two_way_sv_remote);

        // The remote surface is made transparent and placed on top so that it overlays the local
        // preview.
        otherView.getHolder().setFormat(PixelFormat.TRANSPARENT);// 先透明处理
        otherView.setZOrderOnTop(true);// 叠加模式
        // With SDK option 95 equal to 3 the local holder's lifecycle is handed to the SDK camera
        // helper, and the front camera is chosen through that helper below.
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            myView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }
        // In option 83 mode 5 the remote holder is bound here, and checkVideoStatus then leaves
        // its format and size alone.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
            mVideoSDK.mVideoHelper.SetVideoUser(index, transformer.getSeatId());
        }
        otherView.getHolder().setKeepScreenOn(true); // 屏幕常亮
        myView.setOnClickListener(this);
        // A non-zero videoOverlay in the config switches the local holder to push buffers.
        if (AnyChatConfigService.initConfig().videoOverlay != 0) {
            myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // 选择前置摄像头
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        } else {
            // Otherwise the first capture whose name contains "Front" (case-sensitive) is
            // selected; with one device or none the SDK's choice is kept.
            String[] strVideoCaptures = mVideoSDK.EnumVideoCapture();
            if (strVideoCaptures != null && strVideoCaptures.length > 1) { // 如果有两个或更多视频设备的话，检查一下是否选择了前置摄像头
                for (int i = 0; i < strVideoCaptures.length; i++) {
                    String str = strVideoCaptures[i];
                    if (0 <= str.indexOf("Front")) { // 查找到前置摄像头，则选择前置摄像头
                        mVideoSDK.SelectVideoCapture(str);
                        break;
                    }
                }
            }
        }

        // "0" shows only the remote view and "1" only the local one; any other value leaves both
        // visible.
        if (transformer.getShowVideoKinds() != null) {
            if ("0".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.INVISIBLE);
                otherView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.VISIBLE);
                otherView.setVisibility(View.INVISIBLE);
            }
        }

        // The head frame shows only for "1", while the hang-up button hides only for "0", so a
        // missing value shows the button.
        ivHeadRect.setVisibility("1".equals(transformer.getIsShowHeadRect()) ? View.VISIBLE : View.GONE);
        holdDown.setVisibility("0".equals(transformer.getIsShowHangUp()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(holdDownText)){
            holdDown.setText(holdDownText);
        }
        // Runs last because it sizes the parent of myView, which is looked up above.
        adjustLocalVideo();
    }

    /**
     * bizTransBuffer的处理
     */
    private void onBizTransBuffer(int from, byte[] data, int datalen) {
        // Bytes are read with the platform charset and then URL-decoded as UTF-8; if decoding
        // throws, the raw string is used.
        String decodeMsg = new String(data);
        try {
            decodeMsg = URLDecoder.decode(decodeMsg, "utf-8");
            MyLogger.e("收到透明通道消息：" + decodeMsg);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // In reject-to-H5 mode every message, whatever it holds, is posted whole as videoFlag with
        // the literal reason "rejectReason", and the call ends.
        if (transformer.getIsRejectToH5().equals("1")) {
            postWitnessResultToH5(decodeMsg, "rejectReason");
            // 通知H5页面
            isFinish = true;
            finishVideo();
        } else {
            // Only an exact "SYS:10000" counts as a pass (posted as "0"); any message containing
            // "SYS:10001" just shows a tip and the call goes on; everything else is handled as a
            // reject.
            if (decodeMsg.equals("SYS:10000")) { // 通过
                postWitnessResultToH5("0", "视频见证成功");
                // 通知H5页面
                isFinish = true;
                finishVideo();
            } else if (decodeMsg.contains("SYS:10001")) { // 刷新页面
                Common.tips(this, "坐席正在刷新界面，请稍后...");
            } else {
                onResultReject(decodeMsg);
            }
        }
    }

    /**
     * 驳回、挂断透明通道处理
     */
    private void onResultReject(String msg) {
        MyLogger.e("坐席驳回透明消息 == " + msg);
        // The message is split on ":" into fields; the guard drops messages with no second field
        // or an empty one.
        String[] str = msg.split(":");
        if (str.length < 2 || TextUtils.isEmpty(str[1])) {
            MyLogger.e("invalid channel message == " + msg);
            return;
        }
        // The flag is the last character of the second colon-separated field; a field starting
        // with "3" is forced to '7'. Example: "SYS:10004:reason" gives flag '4' and reason
        // "reason". A message without a second field is only logged.
        char videoFlag = msg.split(":")[1].toString().charAt(msg.split(":")[1].toString().length() - 1);
        if (msg.split(":")[1].toString().startsWith("3")) {
            videoFlag = '7';
        }
        String rejectReason;
        // A reason is read only when there are exactly three fields, so "SYS:10004:a:b" falls back
        // to "驳回".
        if (str.length == 3 && !TextUtils.isEmpty(str[2])) {
            rejectReason = str[2];
        } else {
            rejectReason = "驳回";
        }
        MyLogger.e("videoFlag == " + String.valueOf(videoFlag) + "rejectReason == " + rejectReason);
        postWitnessResultToH5(String.valueOf(videoFlag), rejectReason);
        // The first two fields are echoed back to the agent; for "SYS:10004:reason" the reply is
        // "SYS:10004".
        String secretKey = str[0] + ":" + str[1];
        byte[] bytesSubmit = secretKey.getBytes();
        mVideoSDK.TransBuffer(-1, bytesSubmit, bytesSubmit.length);
        isFinish = true;
        finishVideo();
    }

    /**
     * 把坐席验证结果通知H5页面
     */
    private void postWitnessResultToH5(final String result, final String rejectReason) {
        // Posted to the framework handler; an empty result posts nothing, and when
        // setCallbackResult(params) returns false the same params go out instead as AppMessage
        // 60051 to transformer's module.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject params = new JSONObject();
                        params.put("videoFlag", result);
                        params.put("rejectReason", rejectReason);
                        if (!setCallbackResult(params)) {
                            AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60051, params);
                            MessageManager.getInstance(AnyChatVideoWitnessActivityNew.this).sendMessage(appMessage);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新音视频画面
     */
    private void refreshAV() {
        // Both directions are reopened and both flags cleared, so the next check tick binds the
        // surfaces again.
        mVideoSDK.UserCameraControl(transformer.getSeatId(), 1); // 打开对方视频
        mVideoSDK.UserSpeakControl(transformer.getSeatId(), 1); // 打开对方声音
        mVideoSDK.UserCameraControl(-1, 1); // 打开自己视频
        mVideoSDK.UserSpeakControl(-1, 1); // 打开自己声音
        isOtherVideoOpened = false;
        isSelfVideoOpened = false;
    }

    /**
     * 滚动条自动滚到最底部(公告)
     */
    public static void scrollToBottom(final ScrollView scrollContainer, final View content) {
        // Posted so the scroll runs after the caller's addView; the offset is content height minus
        // container height, clamped at 0, for example 900 and 600 scroll to 300 while 400 and 600
        // stay at 0.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (scrollContainer != null && content != null) {
                    int offset = (content.getMeasuredHeight() - scrollContainer.getHeight());
                    if (offset < 0) {
                        offset = 0;
                    }
                    scrollContainer.smoothScrollTo(0, offset);
                }
            }
        });
    }

    /**
     * 挂断Alert
     */
    private void showHoldDownAlert() {
        // When the hang-up button is hidden, the back key only shows a tip and never offers to
        // leave.
        if ("0".equals(transformer.getIsShowHangUp())) {
            Common.tips(this, "视频见证过程中，请不要离开");
        } else {
            // The listener is set on CommonAlertDialog before showDialog; only whichButton 24
            // hangs up, and every click returns true.
            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                @Override
                public boolean onClick(DialogInterface dialog, int whichButton) {
                    if (whichButton == 24) {
                        holdDown();
                    }
                    return true;
                }
            });
            CommonAlertDialog.showDialog(this, "您当前正在视频见证中,确定离开见证吗?", "确定", "取消");
        }
    }

    /**
     * 弹出一条通知
     */
    private void showToastMsg(final String msgBody) {
        // Built inside runOnUiThread, so the view is inflated and the toast shown on the main
        // thread whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = View.inflate(AnyChatVideoWitnessActivityNew.this, R.layout.fxc_kh_video_toast_msg, null);
                    final TextView textView = view.findViewById(R.id.tv_message_content);
                    textView.setText(msgBody);
                    textView.setTextColor(Color.parseColor("#FF0000"));
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(view);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int param, int param1) {

    }

    @Override
    public void OnAnyChatLoginMessage(int param, int param1) {

    }

    @Override
    public void OnAnyChatLinkCloseMessage(int param) {
        // Only the dialog's button 24 sends the cancel with abnormal_exit "1" and ends the call;
        // the streams below are closed at once, before any click.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int whichButton) {
                if (whichButton == 24) {
                    exitRoomRequest("1");
                    isFinish = true;
                    finishVideo();
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "网络连接异常,请退出重试!", "确定", null);
        if (isOtherVideoOpened){
            mVideoSDK.UserCameraControl(transformer.getSeatId(),0); // 关闭对方视频
            mVideoSDK.UserSpeakControl(transformer.getSeatId(),0); // 关闭对方声音
            isOtherVideoOpened = false;
        }
        if (isSelfVideoOpened){
            mVideoSDK.UserCameraControl(-1,0); // 关闭自己视频
            mVideoSDK.UserSpeakControl(-1,0); // 关闭自己声音
            isSelfVideoOpened = false;
        }
    }

    @Override
    public void OnAnyChatTextMessage(int userId, int toUserId, boolean secret, String message) {
        // "USR:0:" messages are added to the notice list and scrolled into view, while "USR:1002:"
        // ones become a toast; any other text is ignored. replace drops every occurrence of the
        // prefix, so "USR:0:hi" shows "hi".
        if (!TextUtils.isEmpty(message) && message.startsWith("USR:0:")) {
            String strNotice = message.replace("USR:0:", "");
            msgLayout.setVisibility(View.VISIBLE);
            View view = View.inflate(AnyChatVideoWitnessActivityNew.this, R.layout.fxc_kh_video_msg_item, null);
            TextView tv_msg = view.findViewById(R.id.tv_message_content);
            tv_msg.setText(strNotice);
            msgLayout.addView(view);
            scrollToBottom(scrollView, scrollViewContent);
        } else if (!TextUtils.isEmpty(message) && message.startsWith("USR:1002:")) {
            String simpleNotice = message.replace("USR:1002:", "");
            showToastMsg(simpleNotice); // 显示一条通知
        }
    }

    @Override
    public void OnAnyChatTransFile(int userId, String filename, String tempfilepath, int filesize, int wparam, int lparam, int taskid) {

    }

    @Override
    public void OnAnyChatTransBuffer(int userId, byte[] buf, int len) {
        // Both transparent-buffer callbacks use the same handler; the extra parameters of the Ex
        // variant are not used.
        MyLogger.e("收到透明通道消息：" + "OnAnyChatTransBuffer");
        onBizTransBuffer(userId, buf, len);
    }

    @Override
    public void OnAnyChatTransBufferEx(int userId, byte[] buf, int len, int wparam, int lparam, int taskid) {
        MyLogger.e("收到透明通道消息：" + "OnAnyChatTransBufferEx");
        onBizTransBuffer(userId, buf, len);
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] buf, int len) {

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        // Any change in online users reopens audio and video and lets the check tick rebind.
        refreshAV();
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // The seat id is stored for both entry and exit; on exit the remote stream closes and a
        // dialog offers an abnormal exit, on entry the remote view is bound again.
        transformer.setSeatId(dwUserId);
        if (!bEnter) {
            mVideoSDK.UserCameraControl(dwUserId, 0); // 关闭对方视频
            mVideoSDK.UserSpeakControl(dwUserId, 0); // 关闭对方声音
            isOtherVideoOpened = false;

            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                @Override
                public boolean onClick(DialogInterface dialog, int whichButton) {
                    if (whichButton == 24) {
                        exitRoomRequest("1");
                        isFinish = true;
                        finishVideo();
                    }
                    return true;
                }
            });
            CommonAlertDialog.showDialog(this, "座席端网络连接异常,请退出重试!", "确定", null);
        } else {
            transformer.setSeatId(dwUserId);
            if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
                mVideoSDK.mVideoHelper.SetVideoUser(index, transformer.getSeatId());
            }
            refreshAV();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v4_new_activity_video_witness;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();
        // The video check starts after one second and the net check at once, both repeating every
        // second and only posting to mHandler.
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

        // All three extras are optional; a missing queueParams leaves holdDownText null, so the
        // button text is kept.
        mStaffTips = getIntent().getStringExtra("staffTips");
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
        mRequestHeaders = (HashMap<String, String>) getIntent().getSerializableExtra("requestHeaders");
        holdDownText = queueParams != null ? queueParams.get("hangUpText") : null;
    }

    @Override
    protected void findViews() {
        holdDown = findViewById(R.id.fxc_kh_two_way_hold_down);
        tv_customId = findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        ivHeadRect = findViewById(R.id.iv_video_head_rect);
        scrollNotice = findViewById(R.id.fxc_kh_two_way_scroll_notice);
        msgLayout = findViewById(R.id.msg_layout);
        // scrollNotice and scrollView are looked up with the same id.
        scrollView = findViewById(R.id.fxc_kh_two_way_scroll_notice);
        scrollViewContent = findViewById(R.id.scrollViewContent);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(this);
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(nonRoot);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showHoldDownAlert();
            return true;
        }
        // Other keys reach super; the back key is consumed after the dialog.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // myView also routes clicks here, but only the hang-up button acts; every click is still
        // passed to the tracking helper.
        if (v.getId() == R.id.fxc_kh_two_way_hold_down) {
            showHoldDownAlert();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause so the next check tick returns early.
        isPaused = true;

        // After finishVideo the SDK has been released, so once isFinish is set these stream calls
        // are skipped.
        if (transformer != null && !isFinish) {
            mVideoSDK.UserCameraControl(transformer.getSeatId(), 0); // 关闭对方视频
            mVideoSDK.UserSpeakControl(transformer.getSeatId(), 0); // 关闭对方声音
            mVideoSDK.UserCameraControl(-1, 0); // 关闭自己视频
            mVideoSDK.UserSpeakControl(-1, 0); // 关闭自己声音

        }
        // 释放锁
        if (wakeLock != null) {
            // Pairs with the acquire in onResume, which has no timeout, so the lock is held only
            // while the activity is in the foreground.
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (transformer != null) {
            // The remote view is rebound before refreshAV, matching the setup in initVideoLayout.
            if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                int index = mVideoSDK.mVideoHelper.bindVideo(otherView.getHolder());
                mVideoSDK.mVideoHelper.SetVideoUser(index, transformer.getSeatId());
            }
            refreshAV();
        }
        isPaused = false;
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When no result or hang-up ended the call, the queue is cancelled with abnormal_exit "1"
        // and the SDK is torn down here.
        if (transformer != null && !isFinish) {
            //关闭当前排队请求
            exitRoomRequest("1");
            finishVideo();
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取电源管理器
        PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is only created here; onResume, which follows onCreate, acquires it, and
        // FLAG_KEEP_SCREEN_ON also keeps the window awake.
        wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "TwoWayVideoActivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without transformer no SDK setup or layout runs, and the later lifecycle hooks guard on
        // the same check.
        if (transformer != null) {
            initSDK();
            getCustomServiceId();
            initVideoLayout();
        }
    }

    public void adjustLocalVideo() {
        // The values read into picwidth and picheight set the aspect ratio of the local frame,
        // which is scaled to full screen height.
        float picwidth = AnyChatCoreSDK.GetSDKOptionInt(39);
        float picheight = AnyChatCoreSDK.GetSDKOptionInt(38);
        float windowWidth, windowHeight;
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        windowHeight = dMetrics.heightPixels;
        // Width follows that ratio; for 640 and 480 on a 1080 by 1920 screen, width is
        // 640*1920/480 = 2560.
        windowWidth = picwidth * windowHeight / picheight;
        ViewGroup vgroup = (ViewGroup) myView.getParent();
        // The cast needs the parent of myView to sit in a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vgroup.getLayoutParams();
        lp.width = (int) windowWidth;
        lp.height = (int) windowHeight;
        // Any overflow past the screen width is split evenly: 2560 minus 1080 gives a left margin
        // of -740, which centres the frame.
        if (windowWidth > dMetrics.widthPixels) {
            float left = (windowWidth - dMetrics.widthPixels) / 2;
            lp.setMargins((int) -left, 0, 0, 0);
        }
        vgroup.setLayoutParams(lp);

        // The outer local area is pinned to exactly the screen size, so the wider frame is clipped
        // at its edges.
        RelativeLayout mLocalLayout = findViewById(R.id.frame_local_area);
        ViewGroup.LayoutParams lpLocal = mLocalLayout.getLayoutParams();
        lpLocal.width = (int) dMetrics.widthPixels;
        lpLocal.height = (int) dMetrics.heightPixels;
        mLocalLayout.setLayoutParams(lpLocal);
    }


    /**
     * 取消排队接口
     */
    public void exitRoomRequest(String abnormalExit) {
        // The base map from transformer is filled with the fixed keys, and queueParams is copied
        // over them last.
        final HashMap<String, String> params = transformer.createParameterMap();
        params.put("user_id", transformer.getUserId());
        params.put("branch_id", transformer.getOrgId());
        params.put("biz_type", transformer.getBizType());
        params.put("abnormal_exit", abnormalExit);
        if (queueParams != null) {
            params.putAll(queueParams);
        }
        CancelQueueRequest request = new CancelQueueRequest(params, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                // Only a non-zero error_no is logged, using error_info or the default text;
                // success and network errors do nothing further.
                int error_no = response.optInt("error_no", -1);
                String error_info = response.optString("error_info", "501302:服务器异常了！");
                if (error_no!= 0){//普通错误信息
                    MyLogger.e(error_info);
                    return;
                }
            }

            @Override public void onErrorResponse(Exception exception) {
            }
        });
        startTask(request);
    }
}
