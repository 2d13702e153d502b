/*
 * Runs the customer side of a two-way video witness session. It shows the local camera and the
 * remote agent through TChatSdk, shows agent chat and control messages, and reports the final
 * witness result to the web layer. findViews binds the views and surface callbacks, initData
 * builds the presenter and reads the intent extras, and initViews applies the display options.
 * mPresenter is only assigned in initData, so initData must run before onCreate calls start() and
 * before onDestroy calls stop(). VideoPresenter drives the screen through the VideoContract.View
 * callbacks. Each end path funnels results through postWitnessResultToH5 and releases the SDK in
 * onDestroy.
 */
package com.jalvirex.fxc.tchat.video.witness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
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

/**
 * Implements VideoContract.View so that VideoPresenter, which gets this instance in initData, can
 * call back into the screen. Throughout the file the user id -1 stands for the local camera and
 * microphone, as in ShowUserVideo(-1, mSurface, true) and in the id == -1 branch of
 * userVideoReady.
 */
public class TChatVideoWitnessActivityNew extends OpenAcBaseActivity implements VideoContract.View {

    /**
     * Hang-up button; its text is replaced by holdDownText when that is non-empty, and it is
     * hidden when isShowHangUp is "0".
     */
    private TextView holdDown;
    private TextView tv_customId, tv_userUp, tv_userDown;
    private SurfaceView myView, customView;
    private ImageView ivHeadRect;
    private LinearLayout msgLayout;
    private ScrollView scrollView;
    private RelativeLayout scrollViewContent;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
     * the screen is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Both surfaces are taken from their holders in findViews and are only handed to ShowUserVideo
     * from the matching surfaceCreated callback.
     */
    private Surface mSurface;
    private Surface customSurface;

    /**
     * Remote agent read from the "customUser" intent extra; when it is null, every agent-specific
     * SDK call (audio, video, TransBuffer, ShowUserVideo) is skipped.
     */
    private UserBean customUser = null;

    /**
     * In-layout notice panel filled by "USR:1001:" messages and hidden only by its close icon.
     */
    private View mNoticeDialog;
    private TextView mNoticeDialogTitle;
    private TextView mNoticeDialogContent;
    private ImageView mNoticeDialogClose;

    /**
     * Read from the "intent_all_params" extra; initData calls get on it directly, so the intent
     * must carry this extra.
     */
    private HashMap<String, String> queueParams;
    private String holdDownText;
    private HashMap<String, String> mRequestHeaders;
    /**
     * When non-empty, replaces the agent label built in initViews.
     */
    private String mStaffTips;


    /**
     * Copies the transformer's extra params into a new map so that adding "event_err" never
     * changes the shared map. Success and hang-up events pass null, which HashMap stores as a null
     * value.
     */
    @NonNull
    private Map<String, String> createEventParams(String err) {
        Map<String, String> params;
        if (transformer.getExtParams() != null) {
            params = new HashMap<>(transformer.getExtParams());
        } else {
            params = new HashMap<>();
        }
        params.put("event_err", err);
        return params;
    }

    /**
     * Assigned in initData and used by onCreate and onDestroy; setPresenter leaves it untouched.
     */
    private VideoContract.Presenter mPresenter;

    /**
     * Tints the head frame, the notice background, the close icon and the notice title with the
     * configured main color. When the color is empty, the layout defaults stay. The views must
     * already be bound by findViews, and the string must be accepted by Color.parseColor, such as
     * "#RRGGBB", or the title step throws.
     */
    private void initMainColor() {
        String color = transformer.getMainColor();
        if (!TextUtils.isEmpty(color)) {
            Drawable headDrawable = PictureUtils.setDrawableColor(ivHeadRect.getDrawable(), color);
            ivHeadRect.setImageDrawable(headDrawable);
            Drawable bgDrawable = getResources().getDrawable(R.drawable.fxc_kh_base_video_dialog_notice_bg);
            bgDrawable = PictureUtils.setDrawableColor(bgDrawable, color);
            findViewById(R.id.dialog_notice_frame).setBackgroundDrawable(bgDrawable);
            Drawable closeDrawable = PictureUtils.setDrawableColor(mNoticeDialogClose.getDrawable(), color);
            mNoticeDialogClose.setImageDrawable(closeDrawable);
            mNoticeDialogTitle.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Opens the local audio and video, routes sound to the speaker, then opens the agent's streams
     * when an agent is known. onDestroy closes the same channels in reverse.
     */
    private void initSdkMedia() {
        TChatSdk.getInstance().UserAudioControl(-1, true);
        TChatSdk.getInstance().UserVideoControl(-1, true);
        TChatSdk.getInstance().EnableSpeaker(true);
        if (customUser != null) {
            TChatSdk.getInstance().UserAudioControl(customUser.getUserId(), true);
            TChatSdk.getInstance().UserVideoControl(customUser.getUserId(), true);
        }
    }

    private void onResultReject(String code) {
        MyLogger.e("坐席驳回透明消息 == " + code);
        String[] arr = code.split(":");
        // Expects the agent reject message as "prefix:flag[:reason]"; with no colon, the message
        // is taken whole as the flag part. The last character of the second part becomes the flag,
        // e.g. "USR:12:bad photo" gives flag '2' and reason "bad photo".
        String videoFlagSub = arr.length > 1 ? arr[1] : arr[0];
        char videoFlag = videoFlagSub.charAt(videoFlagSub.length() - 1);
        // A flag part that starts with "3" maps to '7' whatever its last character is; for example
        // "USR:35" gives '7' instead of '5'.
        if (videoFlagSub.startsWith("3")) {
            videoFlag = '7';
        }
        // The default reason is used when there is no third part or it is empty; a message split
        // into more than three parts also keeps the default.
        String rejectReason = "驳回";
        if (arr.length == 3 && !TextUtils.isEmpty(arr[2])) {
            rejectReason = arr[2];
        }
        MyLogger.e("videoFlag == " + String.valueOf(videoFlag) + "rejectReason == " + rejectReason);
        postWitnessResultToH5(String.valueOf(videoFlag), rejectReason);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_REJECT, createEventParams(rejectReason));
    }

    /**
     * Sends no "message" field; only videoFlag and rejectReason reach the web layer.
     */
    private void postWitnessResultToH5(String videoFlag, String rejectReason) {
        postWitnessResultToH5(null, videoFlag, rejectReason);
    }

    /**
     * Posts the scroll to the framework handler instead of running it inline, so it runs on a
     * later turn of that queue, after the caller has added its new row.
     */
    public static void scrollToBottom(final ScrollView scrollView, final View inner) {
        Handler mHandler = JalvirexInitializer.getInstance().getHandler();
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                if (scrollView == null || inner == null) {
                    return;
                }

                // offset为内嵌布局的实际高度-可视高度
                // >0说明有隐藏的内容
                int offset = inner.getMeasuredHeight() - scrollView.getHeight();

                // Content shorter than the viewport gives a negative offset, for example 300 - 500
                // = -200, which is clamped to 0 so the view scrolls to the top.
                if (offset < 0) {
                    offset = 0;
                }

                scrollView.smoothScrollTo(0, offset);
            }

        });

    }

    /**
     * When isShowHangUp is "0", leaving is refused with a tip. Otherwise a confirmation dialog is
     * shown, and its static listener must be set before showDialog.
     */
    private void showLeaveNotice() {
        if ("0".equals(transformer.getIsShowHangUp())) {
            Common.tips(this, "视频见证过程中，请不要离开");
            return;
        }
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                // Only a which equal to KEYCODE_VOLUME_UP leaves the room; any other value just
                // returns true.
                if (which == KeyEvent.KEYCODE_VOLUME_UP) {
                    // Tells the agent the user is leaving before finishing, since the room is torn
                    // down in onDestroy. Without customUser there is no agent to tell.
                    if (customUser != null) {
                        TChatSdk.getInstance().TransBuffer(customUser.getUserId(), VideoConstants.USER_LEAVE_ROOM.getBytes(), VideoConstants.USER_LEAVE_ROOM.length());
                    }
                    finishWithCallback(null);
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_HOLD_DOWN, createEventParams(null));
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, "您当前正在视频见证中,确定离开见证吗?", "确定", "取消");
    }

    /**
     * Expects JSON with optional action, title, content and isClosable. A missing action or
     * isClosable counts as "1". A missing title hides the title view, and any isClosable other
     * than "1" hides the close icon, so the user cannot dismiss the panel. Malformed JSON is only
     * logged, and the panel stays as it was.
     */
    private void showNoticeDialogMsg(String content) {
        try {
            JSONObject noticeJSONObject = new JSONObject(content);
            boolean action = "1".equals(noticeJSONObject.optString("action", "1"));

            if (action) {
                mNoticeDialog.setVisibility(View.VISIBLE);
                String title = noticeJSONObject.optString("title");
                String message = noticeJSONObject.optString("content");
                String isClosable = noticeJSONObject.optString("isClosable", "1");

                mNoticeDialogTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                mNoticeDialogTitle.setText(title);
                mNoticeDialogContent.setText(message);
                mNoticeDialogClose.setVisibility("1".equals(isClosable) ? View.VISIBLE : View.GONE);
            } else {
                mNoticeDialog.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapped in runOnUiThread so that inflation and Toast.show run on the UI thread, whichever
     * thread updateTextlist is called on. Any exception is logged and the toast is dropped.
     */
    private void showToastMsg(final String msg) {
        TChatVideoWitnessActivityNew.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View toastRoot = View.inflate(TChatVideoWitnessActivityNew.this, R.layout.fxc_kh_tchat_toast_msg, null);
                    TextView tv_message_content = (TextView) toastRoot.findViewById(R.id.tv_message_content);
                    tv_message_content.setText(msg);
                    tv_message_content.setTextColor(Color.parseColor("#FF0000"));
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(toastRoot);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 进入房间默认设置前置摄像头
     */

    private void switchCam() {
        // Switches only when the current device name lacks "Front", and picks the first listed
        // device whose name differs from the current one. For example, with current "Back" and
        // devices ["Back", "Front"], index 0 is skipped and "Front" is selected. When the current
        // name already contains "Front", nothing changes.
        int nNum = TChatSdk.getInstance().GetDeviceNum(0);
        for (int i = 0; i < nNum; i++) {
            String szDeviceName = TChatSdk.getInstance().GetDeviceName(0, i);
            final String szCurDevice = TChatSdk.getInstance().GetCurDevice(0);
            if (!szCurDevice.contains("Front") && !szCurDevice.equals(szDeviceName)) {
                TChatSdk.getInstance().SelectDevice(0, szDeviceName);
                break;
            }
        }
    }

    /**
     * Sizes the local video's container to the full screen height and keeps the stream's aspect
     * ratio. For example, a 640x480 stream on a 1080x1920 screen gives 1920*640/480 = 2560 by
     * 1920. Because 2560 > 1080, the left margin becomes -(2560-1080)/2 = -740, which centers the
     * crop. The cast needs the surface's grandparent to be a FrameLayout. A narrower result keeps
     * the existing margins.
     */
    public void adjustLocalVideo(int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float surfaceWidth = (float) metrics.heightPixels * width / height;
        float surfaceHeight = metrics.heightPixels;

        ViewGroup frameLayout = (ViewGroup) myView.getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        params.width = (int) surfaceWidth;
        params.height = (int) surfaceHeight;
        if (surfaceWidth > metrics.widthPixels) {
            params.setMargins((int) -((surfaceWidth - metrics.widthPixels) / 2), 0, 0, 0);
        }

        frameLayout.setLayoutParams(params);

        // Toggling GONE then VISIBLE makes the surface lay out again at the new size.
        myView.setVisibility(View.GONE);
        myView.invalidate();
        myView.setVisibility(View.VISIBLE);
        myView.invalidate();

        // Holds the outer local area at exactly the screen size, so the wider inner frame is
        // clipped at the screen edges.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.frame_local_area);
        ViewGroup.LayoutParams params1 = relativeLayout.getLayoutParams();
        params1.width = metrics.widthPixels;
        params1.height = metrics.heightPixels;
        relativeLayout.setLayoutParams(params1);
    }

    /**
     * Keeps the remote container's layout width and derives its height from the stream's aspect
     * ratio. For example, width 300 with a 480x640 stream gives 300*640/480 = 400. The
     * GONE/VISIBLE toggles force both views to lay out again.
     */
    public void adjustRemoteVideo(int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.fxc_kh_two_way_custom_surface);
        ViewGroup.LayoutParams params1 = relativeLayout.getLayoutParams();
        params1.height = (int) ((float) params1.width * height / width);
        relativeLayout.setLayoutParams(params1);

        customView.setVisibility(View.GONE);
        customView.invalidate();
        customView.setVisibility(View.VISIBLE);
        customView.invalidate();

        relativeLayout.setVisibility(View.GONE);
        relativeLayout.invalidate();
        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout.invalidate();
    }

    /**
     * Sends a cancel-queue request with the fixed user, branch and business fields. The
     * queueParams entries are added afterwards, so any same-named key from them overrides the
     * fixed values.
     */
    public void exitRoomRequest(String abnormalExit) {
        HashMap params = transformer.createParameterMap();
        params.put("user_id", transformer.getUserId());
        params.put("branch_id", transformer.getOrgId());
        params.put("biz_type", "1");
        params.put("abnormal_exit", abnormalExit);
        if (queueParams != null) {
            params.putAll(queueParams);
        }
        startTask(new CancelQueueRequest(params, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                // A missing error_no reads as -1 and is handled as an ordinary error, showing a
                // tip and finishing. Codes -999 and -10001 are handled as login timeouts: the
                // plugin manager gets them first, and the logout dialog appears only when it
                // returns false. error_no 0 does nothing here.
                int errorNo = response.optInt("error_no", -1);
                String errorInfo = response.optString("error_info", "funcNo_501302:服务器异常了！");
                if (errorNo != 0) {
                    if (errorNo != -999 && errorNo != -10001) {
                        Common.tips(TChatVideoWitnessActivityNew.this, errorInfo);
                        finish();
                    } else {
                        // 登录超时未被插件处理时弹出提示
                        if (!TKOpenPluginManager._notifyLoginTimeout(TChatVideoWitnessActivityNew.this, transformer.getUrl())) {
                            showLogoutNoticeDialog(-999, errorInfo);
                        }
                    }
                }
            }
        }));
    }

    @Override
    public void linkClose(boolean isSpeaker) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                if (which == KeyEvent.KEYCODE_VOLUME_UP) {
                    exitRoomRequest("1");
                    finish();
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR, createEventParams(null));
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, isSpeaker ? "座席端网络连接异常,请退出重试!" : "网络连接异常,请退出重试!", "确定", null);
    }

    @Override
    public void netBitrate(int upBitrate, int downBitrate) {
        // Values are shown only when both are positive, so a zero reading keeps the last figures
        // on screen.
        if (upBitrate > 0 && downBitrate > 0) {
            tv_userUp.setText("上行：" + upBitrate + "KB/S");
            tv_userDown.setText("下行：" + downBitrate + "KB/S");
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TwoWayVideoActivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (transformer != null) {
            initMainColor();
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_START, transformer.getExtParams());

            mPresenter.start();
            initSdkMedia();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (customUser != null) {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int nVolume = TChatSdk.getInstance().AudioGetVolume(2);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                TChatSdk.getInstance().AudioSetVolume(2, (nVolume + 1) > 100 ? 100 : (nVolume + 1));
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                TChatSdk.getInstance().AudioSetVolume(2, (nVolume - 1) < 0 ? 0 : (nVolume - 1));
                break;
            case KeyEvent.KEYCODE_BACK:
                showLeaveNotice();
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //onPause时释放wakelock
        if (wakeLock != null) {
            wakeLock.release();
        }

        CommonAlertDialog.dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //onResume时获取wakelock
        wakeLock.acquire();
    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {

    }

    @Override
    public void receiverTransbuff(String msg) {

        if (transformer.getIsRejectToH5().equals("1")) {
            postWitnessResultToH5(msg, msg, "rejectReason");
            finish();
        } else {
            if (msg.equals(VideoConstants.WITNESS_SUCCESS)) {
                postWitnessResultToH5("0", "视频见证成功");
                finish();
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_SUCCESS, createEventParams(null));
            } else if (msg.contains(VideoConstants.SEAT_REFRESH_IE)) {
                Common.tips(this, "坐席正在刷新界面，请稍后...");
            } else { //坐席驳回透明消息
                onResultReject(msg);
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v4_tchat_activity_video_witness;
    }

    @Override
    protected void findViews() {
        // customUser is logged right away when the "customUser" extra is present.
        customUser = getIntent().getParcelableExtra("customUser");
        mStaffTips = getIntent().getStringExtra("staffTips");
        if (customUser != null) {
            MyLogger.d(customUser.getName());
        }
        holdDown = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        tv_customId = (TextView) findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);
        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        customView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_remote);
        ivHeadRect = (ImageView) findViewById(R.id.iv_video_head_rect);
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        scrollView = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        scrollViewContent = (RelativeLayout) findViewById(R.id.scrollViewContent);

        mNoticeDialog = findViewById(R.id.dialog_notice_layout);
        mNoticeDialogTitle = (TextView) findViewById(R.id.dialog_notice_title);
        mNoticeDialogContent = (TextView) findViewById(R.id.dialog_notice_content);
        mNoticeDialogClose = (ImageView) findViewById(R.id.dialog_notice_close);

        customView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        customView.setZOrderOnTop(true);

        SurfaceHolder customHolder = customView.getHolder();
        customHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                MyLogger.d("customView surfaceCreated");
                if (customUser != null) {
                    MyLogger.e("cUserID == " + customUser.getUserId());
                    TChatSdk.getInstance().ShowUserVideo(customUser.getUserId(), customSurface, false);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (customUser != null) {
                    TChatSdk.getInstance().StopUserVideo(customUser.getUserId());
                }
            }
        });

        // The Surface object is taken before it is valid; it is only used from surfaceCreated,
        // once the surface exists.
        customSurface = customHolder.getSurface();
        customHolder.setKeepScreenOn(true);

        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        myView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                TChatSdk.getInstance().StopUserVideo(-1);
            }
        });

        mSurface = myView.getHolder().getSurface();
    }

    @Override
    protected void setListeners() {
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveNotice();
            }
        });
        mNoticeDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoticeDialog.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        mPresenter = new VideoPresenter(this, transformer);
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
        mRequestHeaders = (HashMap<String, String>) getIntent().getSerializableExtra("requestHeaders");
        holdDownText = queueParams.get("hangUpText");

    }

    @Override
    protected void initViews() {
        switchCam();
        if(customUser!=null){
            if(transformer.getServiceTipString()!=null){
                tv_customId.setText(transformer.getServiceTipString()+"："+customUser.getName());
            }else{
                tv_customId.setText("客服："+customUser.getName());
            }
        }

        if (!TextUtils.isEmpty(mStaffTips)) {
            tv_customId.setText(mStaffTips);
        }
        tv_customId.setVisibility(View.VISIBLE);

        // 视频开关控制
        if (transformer.getShowVideoKinds() != null) {
            if ("0".equals(transformer.getShowVideoKinds())) { // 只展示坐席画面
                myView.setVisibility(View.INVISIBLE);
                customView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())) { // 只展示自己画面
                myView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.INVISIBLE);
            }
        }

        // 头像框展示控制
        ivHeadRect.setVisibility("1".equals(transformer.getIsShowHeadRect()) ? View.VISIBLE : View.GONE);
        // 视频挂断展示控制
        holdDown.setVisibility("0".equals(transformer.getIsShowHangUp()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(holdDownText)) {
            holdDown.setText(holdDownText);
        }
    }


    @Override
    public void updateTextlist(ChatBean chatBean) {
        if (chatBean != null && !TextUtils.isEmpty(chatBean.getContent())) {

            String content = chatBean.getContent();
            if (content != null && content.startsWith("USR:1001:")) {
                showNoticeDialogMsg(content.replace("USR:1001:", ""));
                return;
            } else if (content != null && content.startsWith("USR:1002:")) {
                showToastMsg(content.replace("USR:1002:", ""));
                return;
            }

            if (content != null) {
                msgLayout.setVisibility(View.VISIBLE);
                if (content.startsWith("USR:0:")) {
                    content = content.replace("USR:0:", "");
                }

                @SuppressLint("InflateParams") View view = View.inflate(TChatVideoWitnessActivityNew.this, R.layout.fxc_kh_tchat_msg_item, null);
                TextView tv_message_content = (TextView) view.findViewById(R.id.tv_message_content);
                tv_message_content.setText(content);
                msgLayout.addView(view);
                scrollToBottom(scrollView, scrollViewContent);
            }
        }
    }


    @Override
    public void userVideoReady(int id, int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        if (id == -1) {
            adjustLocalVideo(width, height);
        } else {
            adjustRemoteVideo(width, height);
        }
    }

    /**
     * Posts the work to the framework handler. Null arguments are left out of the JSON. The result
     * goes to setCallbackResult first, and only when that returns false is it sent as an
     * AppMessage to the transformer's module.
     */
    private void postWitnessResultToH5(final String message, final String videoFlag, final String rejectReason) {
        Handler handler = JalvirexInitializer.getInstance().getHandler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();

                try {

                    if (message != null) {
                        jsonObject.put("message", message);
                    }
                    if (videoFlag != null) {
                        jsonObject.put("videoFlag", videoFlag);
                    }
                    if (rejectReason != null) {
                        jsonObject.put("rejectReason", rejectReason);
                    }

                    if (!setCallbackResult(jsonObject)) {
                        // 发送消息到组件框架
                        AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60051, jsonObject);
                        MessageManager.getInstance(TChatVideoWitnessActivityNew.this).sendMessage(appMessage);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

    }
}
