/*
 * Runs a video-witness call: the local camera preview and the remote agent's video are bound to
 * two SurfaceViews through TChatSdk, and the VideoContract.View callbacks deliver chat text and
 * buffer messages from the presenter created in initData. onCreate keeps the screen on and, when a
 * transformer is present, starts the presenter and opens local and remote audio and video.
 * onDestroy closes them, logs out and releases the SDK. Buffer messages decide the outcome:
 * success, reject or a refresh tip, and every outcome but the tip is posted to the web page before
 * finish is called. The hang-up button and the back key go through a confirm dialog, and linkClose
 * shows its own dialog.
 */
package com.jalvirex.fxc.tchat.video.witness;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.data.ChatBean;
import com.jalvirex.fxc.tchat.data.UserBean;
import com.jalvirex.fxc.tchat.video.base.VideoConstants;
import com.jalvirex.fxc.anychat.requests.CancelQueueRequest;
import com.jalvirex.tchat.TChatSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TChatVideoWitnessActivity extends OpenAcBaseActivity implements VideoContract.View{
    private SurfaceView myView, customView;
    private TextView textMsg, holdDown, tv_customId;
    private TextView tv_userUp, tv_userDown;

    private Surface mSurface, customSurface;
    private HashMap<String, String> queueParams;
    private HashMap<String, String> mRequestHeaders;
    private UserBean customUser = null;
    private VideoContract.Presenter mPresenter;
    private PowerManager.WakeLock wakeLock;

    /**
     * Copies the transformer's extra parameters into a new map, so adding event_err never changes
     * the shared map; a null error is kept as a null value, which HashMap accepts.
     */
    @NonNull
    private Map<String, String> createEventParams(String event_err) {
        Map<String, String> eventParams;
        if (transformer.getExtParams() !=  null){
            eventParams = new HashMap<>(transformer.getExtParams());
        }else {
            eventParams = new HashMap<>();
        }

        eventParams.put("event_err", event_err);
        return eventParams;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_tchat_witness_video;
    }

    @Override
    protected void initData() {
        super.initData();
        // setPresenter ignores its argument, so this is the only place mPresenter is set; the
        // casts throw ClassCastException if an extra holds another Serializable type.
        mPresenter = new VideoPresenter(this, transformer);
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
        mRequestHeaders = (HashMap<String, String>) getIntent().getSerializableExtra("requestHeaders");
    }

    @Override
    protected void initViews() {
        // The camera is chosen before the screen shows, and both user labels start hidden.
        switchCam();
        tv_userUp.setVisibility(View.GONE);
        tv_userDown.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showLeaveNotice();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void findViews() {
        // customUser is logged right away when the "customUser" extra is present.
        customUser = getIntent().getParcelableExtra("customUser");
        if (customUser != null) {
            MyLogger.d(customUser.getName());
        }
        holdDown = findViewById(R.id.fxc_kh_two_way_hold_down);
        textMsg = (TextView) findViewById(R.id.fxc_kh_two_way_tv_notice);
        tv_customId = findViewById(R.id.fxc_kh_two_way_tv_custom_id);

        tv_userUp = findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = findViewById(R.id.fxc_kh_two_way_user_down_text);

        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        customView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_remote);
        // With a transparent format and setZOrderOnTop, the remote view draws above the local
        // preview where the two overlap.
        customView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        customView.setZOrderOnTop(true);

        SurfaceHolder remoteSurfaceHold = customView.getHolder();
        remoteSurfaceHold.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                MyLogger.d("customView surfaceCreated");
                if (customUser != null) {
                    MyLogger.e("cUserID == " + customUser.getUserId());
                    TChatSdk.getInstance().ShowUserVideo(customUser.getUserId(), customSurface, false);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (customUser != null) {
                    int userId = customUser.getUserId();
                    TChatSdk.getInstance().StopUserVideo(userId);
                }
            }
        });
        // The callbacks render into this stored Surface, not into the holder passed to them.
        customSurface = remoteSurfaceHold.getSurface();
        remoteSurfaceHold.setKeepScreenOn(true);

        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        myView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // User id -1 is the id this class pairs with the local view and local audio and
                // video controls; the flag is true here and false for the remote view.
                TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                TChatSdk.getInstance().StopUserVideo(-1);
            }
        });
        mSurface = myView.getHolder().getSurface();

    }

    private void showLeaveNotice(){
        // The listener is registered through a static method just before showDialog, the same way
        // linkClose does it.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int i) {
                // Only a callback value equal to KEYCODE_VOLUME_UP leaves the call; any other
                // value returns true and the activity stays open.
                if (i == KeyEvent.KEYCODE_VOLUME_UP) {
                    // The peer is told about the leave before finish() tears the SDK down in
                    // onDestroy. Sending it after that would be too late. Without customUser there
                    // is no peer to tell.
                    if (customUser != null) {
                        TChatSdk.getInstance().TransBuffer(customUser.getUserId(),
                                VideoConstants.USER_LEAVE_ROOM.getBytes(),
                                VideoConstants.USER_LEAVE_ROOM.length());
                    }
                    finish();

                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_HOLD_DOWN, createEventParams(null));
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "您当前正在视频见证中,确定离开见证吗?", "确定", "取消");
    }

    /**
     * Walks the kind-0 devices, selects the first one whose name differs from the current device
     * and stops; a current name containing "Front" skips every pass. With devices "Back","Front"
     * and "Back" current, index 0 matches and is skipped, and index 1 differs and is selected.
     */
    private void switchCam(){
        int iCam = TChatSdk.getInstance().GetDeviceNum(0);
        for(int i = 0; i < iCam; i++)
        {
            String szName = TChatSdk.getInstance().GetDeviceName(0, i);
            String selectCam = TChatSdk.getInstance().GetCurDevice(0);
            //当前已是前置摄像头时不切换
            if(selectCam.contains("Front"))
            {
                continue;
            }
            if(!selectCam.equals(szName)) {
                TChatSdk.getInstance().SelectDevice(0, szName);
                break;
            }
        }
    }

    @Override
    public void updateTextlist(ChatBean chatBean) {
        // A null bean or empty content leaves the previous notice text in place.
        if (chatBean != null && !TextUtils.isEmpty(chatBean.getContent())){
            textMsg.setText(chatBean.getContent());
        }

    }

    @Override
    public void netBitrate(int videoBitrate, int audioBitrate) {

    }

    /**
     * The presenter passed in is ignored; mPresenter comes from initData.
     */
    @Override
    public void setPresenter(VideoContract.Presenter presenter) {

    }

    @Override
    public void userVideoReady(int userID, int cx, int cy) {

    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wake lock is created before the transformer check, so onResume has a lock to
        // acquire; with no transformer the method returns before the presenter starts or media
        // opens.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TwoWayVideoActivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(transformer == null){
            return;
        }
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_START, transformer.getExtParams());
        // mPresenter must already be set by initData here, and media opens only after the
        // presenter has started.
        mPresenter.start();
        initSdkMedia();
    }

    @Override
    protected void onDestroy() {
        // Remote streams are closed first, then local ones, then the speaker, Logout and Release,
        // the reverse of initSdkMedia; the presenter stops last.
        super.onDestroy();
        if(customUser != null){
            TChatSdk.getInstance().UserVideoControl(customUser.getUserId(), false);
            TChatSdk.getInstance().UserAudioControl(customUser.getUserId(), false);
        }
        TChatSdk.getInstance().UserAudioControl(-1, false);
        TChatSdk.getInstance().UserVideoControl(-1, false);
        TChatSdk.getInstance().EnableSpeaker(false);
        TChatSdk.getInstance().Logout();
        TChatSdk.getInstance().Release();
        mPresenter.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Kind-2 volume moves by one per key press and is clamped to 0..100: 100 plus up stays
        // 100, and 0 minus down stays 0. The back key opens the leave dialog, and every key
        // returns false.
        int iVol = TChatSdk.getInstance().AudioGetVolume(2);
        switch(keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP:                 //调高音量
                if(++iVol > 100)
                    iVol = 100;
                TChatSdk.getInstance().AudioSetVolume(2, iVol);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:               //调低音量
                if(--iVol < 0)
                    iVol = 0;
                TChatSdk.getInstance().AudioSetVolume(2, iVol);
                break;
            case KeyEvent.KEYCODE_BACK:
                showLeaveNotice();
        }
        return false;
    }

    @Override
    public void receiverTransbuff(String msg) {
        // Checks run in order. With the reject-to-H5 setting at "1", any message is passed whole
        // as both message and videoFlag. Then comes an exact match on the success constant. Then a
        // message containing the seat-refresh constant only shows a tip and keeps the call.
        // Anything else is parsed as a reject.
        if (transformer.getIsRejectToH5().equals("1")) {
            postWitnessResultToH5(msg, msg, "rejectReason");
            finish();
        } else if (msg.equals(VideoConstants.WITNESS_SUCCESS)) {
            postWitnessResultToH5("0", "视频见证成功");
            finish();
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_SUCCESS, createEventParams(null));
        } else if (msg.contains(VideoConstants.SEAT_REFRESH_IE)) {
            Common.tips(this, "坐席正在刷新界面，请稍后...");
        } else {
            onResultReject(msg);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with acquire in onResume, so the lock is held only while the activity is in the
        // foreground; an open dialog is dismissed too.
        if (wakeLock != null){
            wakeLock.release();
        }
        CommonAlertDialog.dismissDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void linkClose(boolean isLocalDisconnet) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialogInterface, int i) {
                if (i == KeyEvent.KEYCODE_VOLUME_UP) {
                    exitRoomRequest("1");
                    finish();
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR,createEventParams(null));
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this,
                isLocalDisconnet ? "座席端网络连接异常,请退出重试!" : "网络连接异常,请退出重试!",
                "确定", null);
    }

    private void onResultReject(String userMsg){
        MyLogger.e("坐席驳回透明消息 == " + userMsg);
        // The expected form is "x:code[:reason]". A message with no ':' is taken whole as the code.
        String[] messages = userMsg.split(":");
        // "x:25:bad" gives code "25", flag '5' and reason "bad". "x:35" gives flag '7', since a
        // code starting with '3' overrides its last digit, and keeps the default reason. "12"
        // alone gives flag '2'. A reason is taken only when there are exactly three parts.
        String language = messages.length > 1 ? messages[ 1 ] : messages[ 0 ];
        char videoFlag = language.charAt(language.length()-1);
        if (language.startsWith("3")){
            videoFlag = '7';
        }
        String rejectReason = "驳回";
        if (messages.length ==3 && !TextUtils.isEmpty(messages[ 2 ])) {

            rejectReason = messages[ 2 ];
        }
        MyLogger.e("videoFlag == " + videoFlag + "rejectReason == " + rejectReason);

        postWitnessResultToH5(String.valueOf(videoFlag), rejectReason);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_REJECT,createEventParams(rejectReason));
    }

    /**
     * Opens local audio and video and turns the speaker on. With a remote user, it labels that
     * user with the service tip prefix or a default prefix and opens the user's audio and video.
     * The first setText is always replaced.
     */
    private void initSdkMedia() {
        TChatSdk.getInstance().UserAudioControl(-1, true);
        TChatSdk.getInstance().UserVideoControl(-1, true);

        TChatSdk.getInstance().EnableSpeaker(true);

        if (customUser != null) {
            tv_customId.setText(customUser.getName());
            if (transformer.getServiceTipString() != null){
                tv_customId.setText(transformer.getServiceTipString()+ "：" + customUser.getName());
            }else {
                tv_customId.setText("客服：" + customUser.getName());
            }

            TChatSdk.getInstance().UserAudioControl(customUser.getUserId(), true);
            TChatSdk.getInstance().UserVideoControl(customUser.getUserId(), true);
        }

        // "0" shows only the remote view and "1" only the local one; null or any other value
        // leaves the layout's visibility as it is.
        if (transformer.getShowVideoKinds() !=  null){
            if ("0".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.INVISIBLE);
                customView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())){
                myView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void exitRoomRequest(final String abnormal_exit) {
        // The fixed fields go in first and queueParams is added after them, so a same-named queue
        // key replaces a fixed one.
        HashMap<String, String> map = transformer.createParameterMap();
        map.put("user_id", transformer.getUserId());
        map.put("branch_id", transformer.getOrgId());
        map.put("biz_type", "1");
        map.put("abnormal_exit", abnormal_exit);
        if(queueParams != null){
            map.putAll(queueParams);
        }

        startTask(new CancelQueueRequest(map, mRequestHeaders,new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing error_no counts as -1, which falls to default: the error text is shown
                // and the activity finishes. 0 does nothing more. For -999 and -10001 the plugin
                // manager is told of the login timeout first, and the logout dialog shows only
                // when that call returns false. Request errors are only printed.
                int errorNo = response.optInt("error_no", -1);
                String errorInfo = response.optString("error_info",
                        "funcNo_501302:服务器异常了！");
                switch (errorNo) {
                    case 0:

                        break;
                    case -999:
                    case -10001:

                        if (!TKOpenPluginManager._notifyLoginTimeout(TChatVideoWitnessActivity.this, transformer.getUrl())) {
                            showLogoutNoticeDialog(-999, errorInfo);
                        }
                        break;
                    default:
                        Common.tips(TChatVideoWitnessActivity.this, errorInfo);
                        finish();
                        break;
                }
            }
        }));
    }

    /**
     * This form sends no message field.
     */
    private void postWitnessResultToH5(String videoFlag, String rejectReason){
        postWitnessResultToH5(null, videoFlag, rejectReason);
    }

    private void postWitnessResultToH5(final String message, final String videoFlag, final String rejectReason) {
        // The JSON is built on the framework handler and null fields are left out. When
        // setCallbackResult returns false, the same object is sent as an AppMessage with code
        // 60051 to the transformer's module.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject map = new JSONObject();
                    if (message != null){
                        map.put("message",message);
                    }
                    if (videoFlag != null){
                        map.put("videoFlag",videoFlag);
                    }

                    if (rejectReason != null){
                        map.put("rejectReason",rejectReason);
                    }
                    if (!setCallbackResult(map)) {
                        AppMessage event = new AppMessage(transformer.getModuleName(), 60051, map);
                        MessageManager.getInstance(TChatVideoWitnessActivity.this).sendMessage(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
