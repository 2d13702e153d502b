/*
 * Runs a two-way video witness session screen: it reads connection settings from the launching
 * intent into a VideoWitnessOption, hands them to VideoWitnessCommonPresenter, and then reacts to
 * that presenter through the VideoWitnessCommonContract.View callbacks. Two SurfaceViews carry the
 * local user's video (user id -1) and the staff video. Each is bound to TChatSdk either when its
 * surface is created or in enterRoomSuccess, using the shared fields mStaffUserId, mSurface and
 * customSurface. A connecting overlay with a spinning icon stays up until userVideoReady reports a
 * first frame. Each exit path in this class goes through exitRoom, which stops the presenter,
 * finishes the screen and reports a close reason back to the H5 side.
 */
package com.jalvirex.fxc.tchat.video.witness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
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
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.data.ChatBean;
import com.jalvirex.fxc.tchat.data.VideoWitnessOption;
import com.jalvirex.tchat.TChatSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频见证
 */
public class TChatVideoWitnessCommonAct extends OpenAcBaseActivity implements VideoWitnessCommonContract.View {

    /**
     * Inner content of the notice scroll area; scrollToBottom compares its measured height with
     * scrollView's height.
     */
    private RelativeLayout scrollViewContent;
    /**
     * Same view as scrollNotice, since both are looked up by the same id in findViews.
     */
    private ScrollView scrollView;
    private TextView holdDown;//挂断
    private TextView tv_customId;
    private TextView tv_userUp;
    private TextView tv_userDown;
    private SurfaceView myView;
    private SurfaceView customView;
    /**
     * Surface of customView's holder, passed to TChatSdk to render the staff video.
     */
    private Surface customSurface;
    /**
     * Surface of myView's holder, passed to TChatSdk with user id -1 for the local video.
     */
    private Surface mSurface;
    private ScrollView scrollNotice;
    private LinearLayout msgLayout;
    private ImageView ivHeadRect;

    private String moduleName;

    private VideoWitnessOption mOption;
    private VideoWitnessCommonPresenter mPresenter;
    private PowerManager.WakeLock wakeLock;
    /**
     * Stays 0 until enterRoomSuccess; while it is 0 the remote surface callbacks make no SDK
     * calls.
     */
    private int mStaffUserId = 0;//座席用户id
    private View connectingLayout;//等待动画
    private TextView connectingHint;//'正在连接.。'
    /**
     * Spinner icon; initViews attaches its rotation and userVideoReady cancels it.
     */
    private View videoLoading;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();
        moduleName = getIntent().getStringExtra("moduleName");

        String videoIp = getIntent().getStringExtra("videoIp");
        // A missing port or room id becomes -1 instead of failing.
        int videoPort = getIntent().getIntExtra("videoPort", -1);
        String loginName = getIntent().getStringExtra("loginName");
        String loginPwd = getIntent().getStringExtra("loginPwd");
        int roomId = getIntent().getIntExtra("roomId", -1);
        String roomPwd = getIntent().getStringExtra("roomPwd");
        String showStaffInfo = getIntent().getStringExtra("showStaffInfo");

        mOption = new VideoWitnessOption(videoIp, videoPort, loginName, roomId);
        // Passwords are set only when the extras exist; otherwise the option keeps whatever it
        // holds by default.
        if (loginPwd != null) {
            mOption.setLoginPwd(loginPwd);
        }
        if (roomPwd != null) {
            mOption.setRoomPwd(roomPwd);
        }

        mOption.setShowStaffInfo(showStaffInfo);

        // mPresenter is created here; onCreate only starts the session when this has already run.
        mPresenter = new VideoWitnessCommonPresenter(this, this, mOption);
    }

    /**
     * 统计发送参数
     *
     * @param reason 挂断原因
     * @return 待埋点的参数
     */
    @NonNull
    private Map<String, String> createEventParams(String reason){
        Map<String, String> extParams;
        // Copies the extra params so adding event_err leaves the transformer's own map unchanged;
        // with no extra params the map holds only event_err.
        if (transformer.getExtParams() != null) {
            extParams = new HashMap<>(transformer.getExtParams());
        } else {
            extParams = new HashMap<>();
        }
        // The reason may be null, which HashMap accepts; most callers pass null, and only
        // receiverTransbuff passes the remote message.
        extParams.put("event_err", reason);
        return extParams;
    }

    private void exitRoom(final String closeReason) {
        // Stops the session before the screen is finished; the result report is posted to a
        // handler, so it runs after this method returns.
        mPresenter.stop();
        finish();
        postWitnessResultToH5(closeReason);
    }

    /**
     * 将挂断原因通知h5.
     * @param closeReason 见证结果
     */
    private void postWitnessResultToH5(final String closeReason) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // With a null reason the H5 side receives an empty JSON object.
                    if (closeReason != null) {
                        jsonObject.put("message", closeReason);
                    }
                    // 优先通过setCallbackResult回调结果，失败时再发送消息通知
                    if (!setCallbackResult(jsonObject)) {
                        AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60051, jsonObject);
                        MessageManager.getInstance(TChatVideoWitnessCommonAct.this).sendMessage(appMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Activity滑动到底部
     * @param scrollView Activity的ScrollView
     * @param inner inner内容可以大于ScrollView
     */
    public static void scrollToBottom(final ScrollView scrollView, final View inner) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                // Both views are checked when the runnable runs, not when it is posted.
                if (scrollView == null || inner == null) {
                    return;
                }

                // offset可以保证我们的最后一个view在底部
                int offset = inner.getMeasuredHeight() - scrollView.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scrollView.smoothScrollTo(0, offset);
            }
        });
    }

    private void showLeaveNotice() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {

                // Only the click value 24 leaves the room, with reason "app:10001" and a hang-up
                // event; any other value does nothing here.
                if (which == 24) {
                    exitRoom("app:10001");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_HOLD_DOWN, createEventParams(null));
                }
                return true;
            }
        });
        // The click listener is set through a static call right before the dialog is shown; each
        // dialog in this class does the same with its own close reason.
        CommonAlertDialog.showDialog(this,
                "您当前正在视频见证中,确定离开见证吗?",
                "确定", "取消");
    }

    @Override
    protected void findViews() {
        holdDown = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        tv_customId = (TextView) findViewById(R.id.fxc_kh_two_way_tv_custom_id);
        tv_userUp = (TextView) findViewById(R.id.fxc_kh_two_way_user_up_text);
        tv_userDown = (TextView) findViewById(R.id.fxc_kh_two_way_user_down_text);
        myView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_local);
        customView = (SurfaceView) findViewById(R.id.fxc_kh_two_way_sv_remote);
        ivHeadRect = (ImageView) findViewById(R.id.iv_video_head_rect);

        scrollNotice = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        // 公告
        scrollView = (ScrollView) findViewById(R.id.fxc_kh_two_way_scroll_notice);
        scrollViewContent = (RelativeLayout) findViewById(R.id.scrollViewContent);

        connectingLayout = findViewById(R.id.video_connecting_hint);
        connectingHint = (TextView)findViewById(R.id.tv_witnessing_hint);
        videoLoading = findViewById(R.id.iv_video_loading);

        //正在连接时显示的蒙层
        connectingLayout.setVisibility(View.VISIBLE);

        // 获取Surface和SurfaceHolder
        customView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // Transparent and placed on top of the window, so the staff video is drawn above the
        // full-screen local view.
        customView.setZOrderOnTop(true);
        SurfaceHolder holder = customView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                MyLogger.d("customView surfaceCreated");
                // The surface may be created before or after enterRoomSuccess; if the staff id is
                // already known it is bound here, otherwise enterRoomSuccess binds it.
                if (mStaffUserId != 0) {
                    MyLogger.e("cUserID == " + mStaffUserId);
                    TChatSdk.getInstance().ShowUserVideo(mStaffUserId, customSurface, false);
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases the staff video when the surface goes away, for example when the screen
                // goes to the background; it is bound again in surfaceCreated.
                if (mStaffUserId != 0) {
                    TChatSdk.getInstance().StopUserVideo(mStaffUserId);
                }
            }
        });
        // Captured once here; this same reference is used on every later ShowUserVideo call for
        // the staff.
        customSurface = holder.getSurface();
        // Keeps the screen on while the staff surface is shown, alongside the window flag and wake
        // lock set in onCreate.
        holder.setKeepScreenOn(true);

        myView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        myView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The local preview is bound only once the presenter reports a connection, with
                // the same -1 and true arguments that enterRoomSuccess uses.
                if (mPresenter.isConnected()) {
                    TChatSdk.getInstance().ShowUserVideo(-1,mSurface,true);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                TChatSdk.getInstance().StopUserVideo(-1);
            }
        });
        myView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mSurface = myView.getHolder().getSurface();
    }

    @Override
    protected void initViews() {
        //底部显示座席信息
        if (mOption.getShowStaffInfo() != null) {
            // Staff info appears only when the intent supplied it; otherwise the view keeps its
            // layout visibility.
            tv_customId.setText(mOption.getShowStaffInfo());
            tv_customId.setVisibility(View.VISIBLE);
        }

        //是否显示用户或座席视频：0只显示座席 1只显示用户
        if (transformer.getShowVideoKinds() != null) {
            // "0" shows only the staff video and "1" only the local video; null or any other value
            // leaves both views as laid out.
            if ("0".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.INVISIBLE);
                customView.setVisibility(View.VISIBLE);
            } else if ("1".equals(transformer.getShowVideoKinds())) {
                myView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.INVISIBLE);
            }
        }

        // One full turn about the icon's centre, so it spins in place.
        RotateAnimation rotateAnimation = new RotateAnimation(0, +360,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        // 动画持续时间
        rotateAnimation.setDuration(2000);
        // 重复次数
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        // 动画结束后保持最终状态
        rotateAnimation.setFillAfter(true);
        // 动画延迟时间
        rotateAnimation.setStartOffset(10);
        // The animation is attached rather than started with startAnimation; Android runs it when
        // the view is drawn.
        videoLoading.setAnimation(rotateAnimation);
    }

    @Override
    public void setPresenter(VideoWitnessCommonContract.Presenter presenter) {

    }

    @Override
    public void linkClose(final boolean isLinkClose) {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                if (which == 24) {
                    // true means the staff side dropped and gives "app:10004"; false reuses the
                    // hang-up reason "app:10001". Both cases log a room-error event.
                    exitRoom(isLinkClose ? "app:10004" : "app:10001");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR, createEventParams(null));
                }
                return true;
            }
        });
        // Passes null as the second button text, unlike showLeaveNotice, which offers "取消".
        CommonAlertDialog.showDialog(this,
                isLinkClose ? "座席端网络连接异常，请退出重试!" : "网络连接异常，请退出重试!",
                "确定", null);
    }

    @Override
    public void enterRoomFailure() {
        // Room-entry failure and login failure (loginFailure) both share connectFailure's dialog
        // and the close reason "app:10002".
        connectFailure();
    }

    @Override
    public void connectFailure() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                if (which == 24) {
                    exitRoom("app:10002");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR, createEventParams(null));
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this,
                "网络连接异常，请退出重试!",
                "确定", null);
    }

    @Override
    public void loginFailure() {
        connectFailure();
    }

    @Override
    public void enterRoomSuccess(int userId) {
        // Stored so the remote surfaceCreated callback can bind the staff video again if its
        // surface is recreated later.
        mStaffUserId = userId;
        MyLogger.e("cUserID == " + mStaffUserId);
        TChatSdk.getInstance().ShowUserVideo(mStaffUserId, customSurface, false);
        TChatSdk.getInstance().ShowUserVideo(-1, mSurface, true);

        // Only the hint text changes here; the overlay stays until userVideoReady.
        connectingHint.setText("正在连接座席...");
    }

    @Override
    public void onWaitingTimeout() {
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {

                if (which == 24) {
                    // A waiting timeout closes with "app:10003" and logs a room-error event.
                    exitRoom("app:10003");
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_ERROR, createEventParams(null));
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this,
                "座席端网络连接异常，请退出重试!",
                "确定", null);
    }

    @Override
    public void onWaitingSeat(int waitingopks) {
        // Shows the count passed in, e.g. 3 gives "等待客服进入...(3)".
        connectingHint.setText("等待客服进入..." + "(" + waitingopks + ")");
    }

    @Override
    public void receiverTransbuff(String msg) {
        // The remote message text itself becomes the close reason sent to H5 and the event_err of
        // a reject event.
        exitRoom(msg);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_REJECT, createEventParams(msg));
    }

    @Override
    public void updateTextlist(ChatBean chatbean) {
        if (chatbean == null) {
            return;
        }

        // Entries with empty content are dropped, so no blank item is added.
        if (TextUtils.isEmpty(chatbean.getContent())) {
            return;
        }

        final String content = chatbean.getContent();
        // The message area is hidden until the first non-empty message arrives.
        msgLayout.setVisibility(View.VISIBLE);
        //加载布局
        View msgView = View.inflate(this, R.layout.fxc_kh_tchat_msg_item, null);
        TextView tv_message_content = (TextView) msgView.findViewById(R.id.tv_message_content);
        tv_message_content.setText(content);
        //把得到的View 加入到我们的LinearLayout
        msgLayout.addView(msgView);
        // Scrolls the notice area down so the newest entry is visible.
        scrollToBottom(scrollView, scrollViewContent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v4_tchat_act_video_witness_common;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置常亮状态:保持屏幕常亮
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                0x20000000 | 10, "TwoWayVideoActivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs only if initData has created the presenter; the start event uses the raw extra
        // params without event_err.
        if (mPresenter != null) {
            //统计
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_ROOM_START,
                    transformer.getExtParams());
            mPresenter.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Reads the volume of channel 2 on each key press and moves it by one step, clamped to
        // 0..100, e.g. 100 gives 101, which is stored as 100.
        int currentVolume = TChatSdk.getInstance().AudioGetVolume(2);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                TChatSdk.getInstance().AudioSetVolume(2,
                        ++currentVolume > 100 ? 100 : currentVolume);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                TChatSdk.getInstance().AudioSetVolume(2,
                        --currentVolume < 0 ? 0 : currentVolume);
                break;

            case KeyEvent.KEYCODE_BACK:
                // Back does not close the screen directly; it asks for confirmation through the
                // same dialog as the hang-up button.
                showLeaveNotice();
                break;

            default:
                break;
        }

        // Returns false for every key, so none of these keys is reported as handled.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause pairs each acquire made in onResume.
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Closes any open dialog when the screen leaves the foreground.
        CommonAlertDialog.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void netBitrate(int videoUpload, int videoDownload) {
        // A zero or negative value in either direction leaves the previously shown rates
        // unchanged.
        if (videoUpload <= 0 || videoDownload <= 0) {
            return;
        }
        tv_userUp.setText("上行：" + videoUpload + "KB/S");
        tv_userDown.setText("下行：" + videoDownload + "KB/S");
    }

    @Override
    public void userVideoReady(int user_id,int width,int height) {

        // A zero width or height skips the resize, but the overlay below is still removed.
        if (width !=0 && height != 0){
            // -1 is the id used for the local user in ShowUserVideo, so it resizes the local view;
            // any other id resizes the staff view.
            if (user_id == -1){
                adjustLocalVideo(width, height);
            }else {
                adjustRemoteVideo(width,height);
            }
        }

        // Waits 500 ms before removing the overlay and stopping the spinner.
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoLoading.getAnimation() != null){
                    videoLoading.getAnimation().cancel();
                }
                connectingLayout.setVisibility(View.GONE);
                // The head frame is hidden only when the flag is exactly "0"; null or any other
                // value shows it.
                ivHeadRect.setVisibility("0".equals(transformer.getIsShowHeadRect())?View.GONE:View.VISIBLE);
            }
        }, 500);
    }

    /**
     * @param width  视频大小
     * @param height 视频大小
     */
    public void adjustRemoteVideo(int width, int height) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout fl = (RelativeLayout) findViewById(R.id.fxc_kh_two_way_custom_surface);
        ViewGroup.LayoutParams lp = fl.getLayoutParams();
        // Keeps the video's aspect ratio at the container's current width, e.g. width 300 with a
        // 640x480 video gives 300 * 480 / 640 = 225. The float cast avoids integer truncation
        // before the division. The caller has already ruled out width 0.
        lp.height = (int) ((float) lp.width * height / width);
        fl.setLayoutParams(lp);
        customView.setVisibility(View.VISIBLE);
        customView.invalidate();
    }

    /**
     * @param width  视频大小
     * @param height 视频大小
     */
    public void adjustLocalVideo(int width, int height) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        // 视频正常尺寸所对应的屏幕长度
        float fullScreenWidth = width * screenHeight / height;
        ViewGroup fl = (ViewGroup) myView.getParent();
        // Casts the container's params to FrameLayout.LayoutParams, so myView's parent must sit
        // inside a FrameLayout or this cast throws.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl.getLayoutParams();
        lp.width = (int) fullScreenWidth;
        lp.height = (int) screenHeight;
        // When the scaled width overflows the screen, a negative left margin of half the overflow
        // centres the crop, e.g. (1755 - 1080) / 2 = 337.5, giving a margin of -337. A narrower
        // video gets no margin and stays left-aligned.
        if (fullScreenWidth > screenWidth) {
            // 一半超出屏幕值
            float halfDiff = (fullScreenWidth - screenWidth) / 2;
            lp.setMargins((int) -halfDiff, 0,0, 0);
        }
        fl.setLayoutParams(lp);
        myView.setVisibility(View.VISIBLE);
        myView.invalidate();

        RelativeLayout localVideoArea = (RelativeLayout) findViewById(R.id.frame_local_area);
        ViewGroup.LayoutParams localVideoAreaLp = localVideoArea.getLayoutParams();
        // The surrounding local area is sized to the whole screen in pixels.
        localVideoAreaLp.width = dm.widthPixels;
        localVideoAreaLp.height = dm.heightPixels;
        localVideoArea.setLayoutParams(localVideoAreaLp);
    }
}
