/*
 * Runs the customer side of a video-witness queue: it starts the presenter, shows queue progress
 * from each status response, and on a match connects, logs in and enters a video room before
 * handing over to TChatVideoWitnessActivity. Control runs in a fixed chain: refreshQueueView
 * stores the room id and calls connectServer, then connectSuccess logs in, loginSuccess enters the
 * room, and enterRoomSuccess opens the witness screen. The hasMatch, mLastQueueLocation and
 * customUser fields make sure this chain starts once and the shown position only moves forward.
 * The front-camera preview and a screen wake lock follow the activity lifecycle, and every exit
 * goes through finishVideo so the SDK is released and a statistics event is sent.
 */
package com.jalvirex.fxc.tchat.video.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.data.UserBean;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivity;
import com.jalvirex.tchat.TChatSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TChatQueueWitnessActivity extends OpenAcBaseActivity implements QueueContract.View {

    private OpenPhotoView mSurfaceView;//视频的窗口视图
    private QueueContract.Presenter mPresenter;
    private TChatSdk mTChatSdk;
    private TextView holdDown, seatStateNotice, securitiesCustomName;
    /**
     * Lowest queue position shown so far; it starts at the largest int so the first real position
     * always replaces it.
     */
    private int mLastQueueLocation = Integer.MAX_VALUE;
    private UserBean customUser;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set once a response with position 0 starts the connection; after that, refreshQueueView
     * ignores later responses.
     */
    boolean  hasMatch;
    /**
     * Queue parameters from the launching intent, with the "requestHeaders" entry removed; they
     * are passed on to the presenter and to the witness screen.
     */
    private HashMap<String, String> queueParams;
    private HashMap<String, String> mRequestHeaders;

    /**
     * Format for the queue position notice; %s gets mLastQueueLocation as a string.
     */
    private static String NOTICE_APPLY_POSITION = "您当前排在第%s位";

    private void applyVideoConfig() {
        try {
            // If the storage path can't be read, the stack trace is printed and setup goes on
            // without this option.
            TChatSdk.getInstance().SetSDKOptionString(6, DirectoryLoader.getExtSDCardPath(this));  //设置日志输出路径
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void connectServer(String ip, int port) {
        MyLogger.e("连接视频服务器 ip = " + ip + " port = " + port);
        mPresenter.connect(ip, port);
    }

    /**
     * 创建统计的参数
     *
     * @param errStr 错误信息
     */
    @NonNull
    private Map<String, String> createEventParams(String errStr) {
        // The extra parameters are copied into a new map, so adding event_err never changes the
        // transformer's own map; errStr may be null.
        Map<String, String> maps = null;
        if (transformer.getExtParams() != null) {
            maps = new HashMap<>(transformer.getExtParams());
        } else {
            maps = new HashMap<>();
        }
        maps.put("event_err", errStr);
        return maps;
    }

    /**
     * 退出视频的动作
     */
    private void finishVideo(boolean isError, String eventErr) {
        // Logs out and releases the SDK, cancels the presenter's request, and closes the activity
        // with a null result, in that order. The event is logged last:
        // VIDEO_WITNESS_QUEUE_HOLD_DOWN when isError is false (the back key), otherwise
        // VIDEO_WITNESS_QUEUE_ERROR with eventErr as event_err.
        TChatSdk.getInstance().Logout();
        TChatSdk.getInstance().Release();
        mPresenter.cancelRequest();
        finishWithCallback(null);
        if (!isError) {
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_HOLD_DOWN, createEventParams(null));
        } else {
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR, createEventParams(eventErr));
        }
    }

    private void gotoWitness() {
        // The camera preview is closed before the witness activity starts.
        mSurfaceView.close();
        // Without a room user, no screen is opened and the activity stays as it is, but the
        // success event below is still logged.
        if(customUser!=null){
            MyLogger.d(customUser.getUserId()+"sdsd");
            Intent intent = new Intent(TChatQueueWitnessActivity.this, TChatVideoWitnessActivity.class);
            intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS  ,transformer);
            intent.putExtra("customUser",customUser);
            intent.putExtra("intent_all_params",queueParams);
            intent.putExtra("requestHeaders",mRequestHeaders);
            startActivity(intent);
            finish();

        }
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_SUCCEED, createEventParams(null));
    }

    /**
     * 初始化sdk
     */
    private void initSDK() {
        mTChatSdk = TChatSdk.getInstance();
        // The SDK is set up on the application context before any other option is set;
        // applyVideoConfig and the presenter depend on it being ready.
        mTChatSdk.InitSDK(getApplicationContext(), 0);

        mTChatSdk.ActiveCallLog(true);  //开启视频日志

        //设置服务器认证的密码
        mTChatSdk.SetServerAuthPass("<server-auth-pass>");
        MyLogger.e("sdkVersion == " + mTChatSdk.GetSDKOptionInt(2));
    }

    @Override
    public void connectSuccess() {
        MyLogger.e("asos", "连接视频服务成功,去登录 userId = " + transformer.getUserId());
        // The outcome arrives through loginSuccess or loginFailure.
        mPresenter.login(transformer.getUserId(), "<server-auth-pass>");
    }

    @Override
    public void enterRoomFailure() {
        toastErrorMsg("进入房间失败,请重新发起视频见证", true);
    }

    @Override
    public void enterRoomSuccess(UserBean customUser) {
        // Only the first successful room entry is used; later ones are ignored, so gotoWitness
        // runs at most once until onDestroy clears customUser.
        if (this.customUser == null) {
            this.customUser = customUser;
            gotoWitness();
        }
    }

    @Override
    protected void findViews() {
        mSurfaceView = findViewById(R.id.fxc_kh_apply_surface);
        holdDown = findViewById(R.id.fxc_kh_two_way_hold_down);
        seatStateNotice = findViewById(R.id.fxc_kh_two_way_video_notice);
        securitiesCustomName = findViewById(R.id.fxc_kh_apply_cs_name);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_tchat_activity_apply_witness_video;
    }

    @SuppressLint({"InvalidWakeLockTag"})
    @Override
    protected void initData() {
        super.initData();
        hasMatch = false;
        initSDK();

        // 视频相关的一些配置与日志输出
        applyVideoConfig();

        // The "requestHeaders" value is a JSON object string. It is taken out of queueParams and
        // turned into a map of string values, so it travels separately as mRequestHeaders. If the
        // JSON can't be parsed, the stack trace is printed and mRequestHeaders stays null.
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
        if (queueParams!=null&&queueParams.containsKey("requestHeaders")) {
            String requestHeaders = queueParams.remove("requestHeaders");
            if (requestHeaders != null) {
                try {
                    JSONObject jsonObject = new JSONObject(requestHeaders);
                    Iterator<String> iterator = jsonObject.keys();
                    mRequestHeaders = new HashMap<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns each value to a string, so nested values end up as their
                        // JSON text.
                        String string = jsonObject.optString(key);
                        mRequestHeaders.put(key, string);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // queueParams may be null here if the intent carried no "intent_all_params" extra.
        mPresenter = new QueuePresenter(this, transformer, queueParams, queueParams, mTChatSdk);
    }

    @Override
    protected void initViews() {
        seatStateNotice.setText("正在请求视频见证...");
        mSurfaceView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);
        if(!TextUtils.isEmpty(transformer.getCustomTitleName())){
            securitiesCustomName.setText(transformer.getCustomTitleName());
        }

    }

    @Override
    public void loginFailure() {
        MyLogger.e("asos", "登录失败");
        toastErrorMsg("登录视频服务器失败,请重新发起视频见证", true);
    }

    @Override
    public void loginSuccess() {
        MyLogger.e("asos", "登录成功,准备进入房间");
        // The room id was stored on transformer by refreshQueueView before connecting, so it is
        // the room taken from the matched queue response.
        mPresenter.enterRoom(transformer.getmRoomId(), String.valueOf(""));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; it is acquired in onStart and released in onStop, so each
        // start and stop pair stays balanced.
        wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SingleWayVideoActivity");
        // mPresenter must already be set when transformer is non-null, because start is called on
        // it directly.
        if (transformer != null) {
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_START,
                    createEventParams(null));
            mPresenter.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.stop();
        }
        // Clearing these fields lets a new instance run the match and room-entry chain again.
        customUser = null;
        hasMatch=false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed, so the default back handling never runs; the activity is
            // closed through finishVideo instead.
            case KeyEvent.KEYCODE_BACK://后退按钮的事件
                finishVideo(false, null);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        MyLogger.e("camera activity onPause");
        if (mSurfaceView != null) {
            // The camera is released whenever the activity leaves the foreground, and any open
            // alert dialog is closed with it.
            mSurfaceView.close();
        }
        CommonAlertDialog.dismissDialog();
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mSurfaceView != null) {
            mSurfaceView.startPreView();
        }
    }

    @Override
    protected void onResume() {
        MyLogger.e("camera activity onResume");
        if (mSurfaceView != null) {
            // The front camera opens from the view's message queue 88 ms after this call, not
            // during onResume itself.
            mSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.open(OpenPhotoView.FRONT_CAMERA);
                }
            }, 88);

        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // wakeLock is never null here because onCreate creates it before onStart runs.
        wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSurfaceView != null) {
            mSurfaceView.close();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public void onWaitingSeat() {
        seatStateNotice.setText("等待坐席进入视频,请稍后...");
    }

    @Override
    public void onWaitingTimeout() {
        toastErrorMsg("坐席忙碌中,请稍后再试", true);
    }

    @Override
    public synchronized void refreshQueueView(JSONObject responseObject) {
        MyLogger.e(responseObject.toString());
        if(!hasMatch){
            try {
                JSONArray results = responseObject.getJSONArray("results");
                JSONObject userinfo = results.getJSONObject(0);
                String staffStatus = userinfo.optString("staff_exist", "false");
                if(staffStatus.equals("true")){
                    String queueLocation = userinfo.optString("queue_location");
                    MyLogger.e("asos",queueLocation);
                    // A missing or empty queue_location is taken as -999: the agent is shown as
                    // busy, and the last shown position is kept.
                    int location = -999;
                    if (!TextUtils.isEmpty(queueLocation)) {
                        location = Integer.parseInt(queueLocation);
                        if (location == -1) {
                            seatStateNotice.setText("正在等待坐席确认,请稍后...");
                            return;
                        } else if (location == -999) {
                            seatStateNotice.setText("坐席繁忙,请稍后...");
                            return;
                        }
                    } else {
                        seatStateNotice.setText("坐席繁忙,请稍后...");
                        return;
                    }

                    // Position 0 means matched. server_roomNo is split on ":" into host, port and
                    // room. For "[a::b]:p:r", the bracketed part "[a::b]" is cut out first; the
                    // rest ":p:r" splits into ["", "p", "r"], and slot 0 is then set to "[a::b]".
                    if (location == 0) {
                        String roomNo = userinfo.optString("server_roomNo", "0");
                        String[] tmp;
                        if (roomNo.contains("[") && roomNo.contains("]")) {
                            String ip6 = roomNo.substring(roomNo.indexOf("["), roomNo.indexOf("]") + 1);
                            tmp = roomNo.substring(roomNo.indexOf("]") + 1).split(":");
                            tmp[0] = ip6;
                        } else {
                            tmp = roomNo.split(":");
                        }
                        // The string needs a host, port and room; for example, the default "0"
                        // gives only one part and ends the video.
                        if (tmp.length < 3) {
                            toastErrorMsg("获取房间号异常,请重试!", true);
                            return;
                        }

                        hasMatch = true;
                        seatStateNotice.setText("正在进入视频房间，请稍候~.~");
                        // A server IP or port set on transformer takes priority over the one in
                        // the response; the room number always comes from the response.
                        String serverIp = transformer.getVideoServerIP() != null ? transformer.getVideoServerIP() : tmp[0];
                        int serverPort = Integer.valueOf(transformer.getVideoServerPort() != null ? transformer.getVideoServerPort() : tmp[1]);
                        int roomName = Integer.valueOf(tmp[2]);
                        // Queue polling is stopped before connecting, and the room id is stored so
                        // loginSuccess can use it.
                        mPresenter.stopQueue();
                        transformer.setmRoomId(roomName);
                        connectServer(serverIp, serverPort);
                        MyLogger.e("ip : " + serverIp + "port : " + serverPort + "roomName : " + roomName);
                    } else {
                        // The shown position only goes down; for example, responses 5, 7, 3 show
                        // 5, 5, 3.
                        if (mLastQueueLocation > location) {
                            mLastQueueLocation = location;
                        }

                        seatStateNotice.setText(String.format(NOTICE_APPLY_POSITION,String.valueOf(mLastQueueLocation)));
                    }
                } else {
                    seatStateNotice.setText("坐席可能不在线上，建议稍后尝试");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Hold-down is reported as an error exit with no message, unlike the back key.
                finishVideo(true, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    public void showLogoutDialog() {
        // When the plugin manager does not handle the login timeout, the user must confirm a
        // dialog first; otherwise the result is sent to the page and the video ends right away.
        if (!TKOpenPluginManager._notifyLoginTimeout(this, transformer.getUrl())) {
            showLogoutNoticeDialog(-999, "你还未登录！");
        } else {

            postResultToH5(-999, "你还未登录！");
            finishVideo(true, "因为客户端长时间没有操作，您需要重新登陆!");
        }
    }

    @Override
    public void showLogoutNoticeDialog(final int errorNo,final String errorInfo) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {

                // Only the button code 24 sends the result and ends the video; any other button
                // just returns true.
                if (which == 24) {
                    postResultToH5(errorNo, errorInfo);
                    finishVideo(true, "因为客户端长时间没有操作，您需要重新登陆!");
                }

                return true;
            }
        });

        CommonAlertDialog.showDialog(this, "因为客户端长时间没有操作，您需要重新登陆!", "确定", null);
    }

    @Override
    public void toastErrorMsg(String errorMsg, boolean isError) {
        // The tip is always shown; with isError set, the message also becomes event_err in the
        // error event.
        Common.tips(this, errorMsg);

        if (isError) {
            finishVideo(true, errorMsg);
        }
    }

    @Override
    public void setPresenter(QueueContract.Presenter presenter) {
        mPresenter = presenter;
    }


}
