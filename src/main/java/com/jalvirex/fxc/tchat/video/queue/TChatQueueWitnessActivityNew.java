/*
 * Runs the waiting screen shown while a customer queues for a video-witness agent. initData sets
 * up the TChatSdk singleton and builds a QueuePresenter from the intent params, and onCreate
 * starts it. The presenter reports each queue poll to refreshQueueView, which updates the hint
 * texts. When queue_location reaches 0, refreshQueueView parses the room address and asks the
 * presenter to connect. The callbacks then chain connectSuccess to login, loginSuccess to
 * enterRoom, and enterRoomSuccess to gotoWitness, which opens the witness screen. User exits and
 * fatal errors go through finishVideo, which logs out, releases the SDK, cancels requests and
 * records a statistic event.
 */
package com.jalvirex.fxc.tchat.video.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.tchat.R;
import com.jalvirex.fxc.tchat.data.UserBean;
import com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessActivityNew;
import com.jalvirex.tchat.TChatSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TChatQueueWitnessActivityNew extends OpenAcBaseActivity implements QueueContract.View {

    private TChatSdk mTChatSdk;

    private View                 titleBar;
    private TextView             queueStateNotice;
    private TextView             queueCountNotice;
    private TextView             holdDown;
    private View                 ivBack;
    private ImageView            videoLoading;
    private View                 queueStateView;
    private TextView             tvLoadingCount;
    private ImageView            loadingSeatsIcon;
    /**
     * Replaced in initData when the transformer supplies a non-null tip, and fills the %s of every
     * formatWithServiceTip template.
     */
    private String               serviceTipName = "坐席";//服务提示的服务名称
    private QueueContract.Presenter mPresenter;

    /**
     * Comes from the "intent_all_params" extra and may be null. Its "requestHeaders" entry is
     * removed in initData before the map reaches the presenter or the witness screen.
     */
    private HashMap<String, String> queueParams;
    /**
     * Stays null when no header JSON is given or it fails to parse, because the map is only
     * created after the JSON parses.
     */
    private HashMap<String, String> mRequestHeaders;
    /**
     * Created in onCreate, acquired in onStart and released in onStop, so it is held only while
     * the activity is visible.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set by the first enterRoomSuccess only, which keeps the witness screen from being launched
     * twice.
     */
    private UserBean              customUser;
    /**
     * Set once a room address parses; after that refreshQueueView ignores every later queue poll.
     * onDestroy clears it.
     */
    boolean hasMatch;
    private String mStaffTips;
    /**
     * Starts at Integer.MAX_VALUE so the first position is always taken. Unless isShowTruePosition
     * is set, the shown position only goes down: polls of 5, 7 and 3 display 5, 5 and 3.
     */
    private int mLastQueueLocation = Integer.MAX_VALUE;

    private static String NOTICE_APPLY_POSITION = "您当前排在第%s位";
    /**
     * True only when queueParams holds exactly the string "1" under isShowTruePosition; then every
     * polled position is shown as it comes.
     */
    private boolean isShowTruePosition;

    @Override
    protected void findViews() {
        titleBar = findViewById(R.id.title);
        holdDown = (TextView) findViewById(R.id.fxc_kh_two_way_hold_down);
        ivBack = findViewById(R.id.iv_back);
        queueStateNotice = (TextView) findViewById(R.id.tv_witnessing_hint);
        queueCountNotice = (TextView) findViewById(R.id.tv_queue_count_hint);
        tvLoadingCount = (TextView) findViewById(R.id.tv_video_loading_count);
        loadingSeatsIcon = (ImageView) findViewById(R.id.tv_video_loading_seats);
        videoLoading = (ImageView) findViewById(R.id.iv_video_loading);
        queueStateView = findViewById(R.id.rl_queue_state);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_v4_tchat_activity_apply_video;
    }

    /**
     * onCreate calls mPresenter.start() right after super.onCreate, so the presenter built here
     * must exist by then.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initData() {
        super.initData();
        if (transformer.getServiceTipString() != null) {
            serviceTipName = transformer.getServiceTipString();
        }
        hasMatch = false;

        // Must run before the presenter is built, because mTChatSdk is handed to its constructor
        // and would otherwise be null.
        initSDK();
        applyVideoConfig();
        queueParams = (HashMap<String, String>) getIntent().getSerializableExtra("intent_all_params");
        if (queueParams != null && queueParams.containsKey("requestHeaders")) {
            // Removing the header JSON keeps it out of the map passed on. It travels separately as
            // mRequestHeaders, for example {"a":"1"} becomes a→"1", and optString turns non-string
            // values into text.
            String headers = queueParams.remove("requestHeaders");
            if (headers != null) {
                try {
                    JSONObject obj = new JSONObject(headers);
                    Iterator<String> keyIte = obj.keys();
                    mRequestHeaders = new HashMap<>();
                    while (keyIte.hasNext()) {
                        String key = keyIte.next();
                        String val = obj.optString(key);
                        mRequestHeaders.put(key, val);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        isShowTruePosition = queueParams != null
                && "1".equals(queueParams.get("isShowTruePosition"));

        mPresenter = new QueuePresenter(this, transformer, queueParams,
                                        mRequestHeaders, mTChatSdk);
    }

    private void applyVideoConfig() {
    }

    /***
     * 根据主色值刷新界面
     */
    private void initMainColor() {
        // The main color must be a string Color.parseColor accepts, such as "#RRGGBB"; an empty or
        // missing color leaves the default look untouched.
        String color = transformer.getMainColor();
        if (!TextUtils.isEmpty(color)) {
            titleBar.setBackgroundColor(Color.parseColor(color));
            StatusBarUtil.setTranslucentStatus(this);
            StatusBarUtil.setRootViewFitsSystemWindows(this, true);
            StatusBarUtil.setStatusBarColor(this, Color.parseColor(color));

            // The queue-count background, the spinner and the seat icon are all tinted with the
            // same main color as the title bar and status bar.
            Drawable bg = PictureUtils.setDrawableColor(
                    getResources().getDrawable(R.drawable.fxc_kh_base_video_queue_count_bg), color);
            queueStateView.setBackgroundDrawable(bg);

            Drawable drawable = videoLoading.getDrawable();
            drawable = PictureUtils.setDrawableColor(drawable, color);
            videoLoading.setImageDrawable(drawable);

            Drawable queueIcon = loadingSeatsIcon.getDrawable();
            queueIcon = PictureUtils.setDrawableColor(queueIcon, color);
            loadingSeatsIcon.setImageDrawable(queueIcon);
            tvLoadingCount.setTextColor(Color.parseColor(color));
            holdDown.setTextColor(Color.parseColor(color));
        }
    }
    private void initSDK() {
        mTChatSdk = TChatSdk.getInstance();
        mTChatSdk.InitSDK(getApplicationContext(), 0);
        mTChatSdk.ActiveCallLog(true);
        mTChatSdk.SetServerAuthPass("123456");
        MyLogger.e("sdkVersion == " + mTChatSdk.GetSDKOptionInt(2));
    }

    @Override
    protected void initViews() {
        // Initial state: the connecting hint is shown with the seat icon, and the position texts
        // stay hidden until a real position arrives.
        queueStateNotice.setText(formatWithServiceTip("正在为您连接%s,请耐心等候..."));
        queueCountNotice.setVisibility(View.GONE);
        tvLoadingCount.setVisibility(View.GONE);
        loadingSeatsIcon.setVisibility(View.VISIBLE);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                                                              Animation.RELATIVE_TO_SELF, 0.5f);//顺时针旋转
        LinearInterpolator lin = new LinearInterpolator();//设置动画的插入器
        rotateAnimation.setInterpolator(lin);//匀速
        rotateAnimation.setDuration(2000);//设置动画持续周期
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotateAnimation.setStartOffset(10);//执行前的等待时间
        // setAnimation attaches the spin to the view without starting it explicitly; it runs when
        // the view is drawn.
        videoLoading.setAnimation(rotateAnimation);
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wake lock is created before the transformer check, so onStart can always acquire it
        // even when the early return below is taken.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock =
                pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SingleWayVideoActivity");
        // Without a transformer the screen is neither tinted nor counted, and the presenter is
        // never started.
        if (transformer == null) {
            return;
        }
        initMainColor();
        TKStatisticEventHelper.getInstance()
                .onEvent(StatisticEvent.VIDEO_WITNESS_START, createEventParams(null));
        mPresenter.start();
    }

    /**
     * The ext params are copied into a new map so event_err never lands in the transformer's own
     * map. event_err is null when there is no error.
     */
    @NonNull
    private Map<String, String> createEventParams(String errorMsg) {
        Map<String, String> params;
        if (transformer.getExtParams() != null) {
            params = new HashMap<>(transformer.getExtParams());
        } else {
            params = new HashMap<>();
        }
        params.put("event_err", errorMsg);
        return params;
    }

    @Override
    protected void setListeners() {
        // The hold-down button, the back icon and the hardware back key all leave through
        // finishVideo(false, null), which records the hold-down event.
        holdDown.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finishVideo(false, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finishVideo(false, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected void onResume() {
        MyLogger.e("camera activity onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MyLogger.e("camera activity onPause");
        CommonAlertDialog.dismissDialog();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Acquired without a timeout, so the screen stays bright until onStop releases it.
        wakeLock.acquire();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Stopping the presenter and clearing customUser and hasMatch ends queue polling and match
        // state with the activity.
        super.onDestroy();

        if (mPresenter != null) {
            mPresenter.stop();
        }
        customUser = null;
        hasMatch = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the default back handling never runs on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishVideo(false, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The SDK is logged out and released before the presenter's pending request is cancelled. The
     * activity then ends with an empty JSONObject via finishWithCallback. hasError selects the
     * QUEUE_ERROR event with errorMsg as event_err; otherwise the HOLD_DOWN event is recorded.
     */
    private void finishVideo(boolean hasError, String errorMsg) {
        TChatSdk.getInstance().Logout();
        TChatSdk.getInstance().Release();

        mPresenter.cancelRequest();
        finishWithCallback(new JSONObject());
        if (!hasError) {
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_HOLD_DOWN, createEventParams(null));
        } else {
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_ERROR, createEventParams(errorMsg));
        }
    }

    /**
     * Reads the first element of "results". staff_exist not "true" means no agent is online. A
     * location of -1 waits for agent confirmation, -999 or empty means busy, 0 starts the room
     * connection, and any other value is a queue position.
     */
    @Override
    public synchronized void refreshQueueView(JSONObject queueInfo) {
        MyLogger.e(queueInfo.toString());
        if (hasMatch) {
            return;
        }

        try {
            // A missing results array or first element throws JSONException, which is caught below
            // and leaves the view as it was.
            JSONObject result = queueInfo.getJSONArray("results").getJSONObject(0);
            // Only the exact text "true" counts; an absent field defaults to "false".
            if (result.optString("staff_exist", "false").equals("true")) {

                String location = result.optString("queue_location");
                MyLogger.e("asos", location);
                int l_location;
                // A present queue_location must parse as an int, or NumberFormatException escapes
                // this method because only JSONException is caught. An empty location is treated
                // as -999: the agent is shown as busy, and the last shown position is kept.
                if (!TextUtils.isEmpty(location)) {
                    l_location = Integer.parseInt(location);
                    if (l_location == -1) {
                        queueStateNotice.setText(formatWithServiceTip("正在等待%s确认,请稍候..."));
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        return;
                    } else if (l_location == -999) {
                        queueStateNotice.setText(formatWithServiceTip("%s忙碌中，请稍候..."));
                        queueCountNotice.setVisibility(View.GONE);
                        tvLoadingCount.setVisibility(View.GONE);
                        loadingSeatsIcon.setVisibility(View.VISIBLE);
                        return;
                    }
                } else {
                    l_location = -999;
                    queueStateNotice.setText(formatWithServiceTip("%s忙碌中，请稍候..."));
                    queueCountNotice.setVisibility(View.GONE);
                    tvLoadingCount.setVisibility(View.GONE);
                    loadingSeatsIcon.setVisibility(View.VISIBLE);
                    return;
                }
                if (l_location == 0) {
                    // The "0" default splits into one part, so a missing room string ends in the
                    // room error below.
                    String vserver = result.optString("server_roomNo", "0");
                    String staffTips = result.optString("staff_tips");

                    // 地址可能带方括号，形如 [host]:port:room
                    String[] vserver_con;
                    // Bracketed example: "[::1]:8000:12" gives staffNo "[::1]". The remainder
                    // ":8000:12" splits into "", "8000" and "12", and the empty first part is
                    // replaced to give [::1], 8000 and 12. Plain "host:8000:12" splits directly
                    // into three parts.
                    if (vserver.contains("[") && vserver.contains("]")) {
                        int pre_pos = vserver.indexOf("[");
                        int last_pos = vserver.indexOf("]");
                        String staffNo = vserver.substring(pre_pos, last_pos + 1);
                        vserver_con = vserver.substring(last_pos + 1).split(":");
                        vserver_con[0] = staffNo;
                    } else {
                        vserver_con = vserver.split(":");
                    }
                    // Fewer than host, port and room shows an error and finishes through
                    // finishVideo(true, ...).
                    if (vserver_con.length < 3) {
                        toastErrorMsg("获取房间号异常,请重试!", true);
                        return;
                    }
                    // hasMatch is set before connecting so polls that arrive meanwhile return at
                    // the top of this method.
                    hasMatch = true;
                    queueStateNotice.setText("正在进入视频房间，请稍候...");
                    queueCountNotice.setVisibility(View.GONE);
                    tvLoadingCount.setVisibility(View.GONE);
                    loadingSeatsIcon.setVisibility(View.VISIBLE);

                    // The transformer's server IP and port override the parsed ones, but the room
                    // always comes from the third part. A non-numeric port or room throws
                    // NumberFormatException, which is not caught here.
                    String ip = transformer.getVideoServerIP() != null
                            ? transformer.getVideoServerIP() : vserver_con[0];
                    int port = Integer.valueOf(
                            transformer.getVideoServerPort() != null ? transformer.getVideoServerPort() : vserver_con[1]);
                    int roomName = Integer.valueOf(vserver_con[2]);
                    mStaffTips = staffTips;

                    // Queue polling stops before connecting. The room id is kept on the
                    // transformer because loginSuccess reads it back from there.
                    mPresenter.stopQueue();
                    transformer.setmRoomId(roomName);

                    connectServer(ip, port);
                    MyLogger.e("ip : " + ip + "port : " + port + "roomName : " + roomName);
                } else {
                    // Example without isShowTruePosition: last 4 and poll 6 keeps 4; poll 2
                    // replaces it with 2.
                    if (isShowTruePosition || mLastQueueLocation > l_location) {
                        mLastQueueLocation = l_location ;
                    }
                    queueStateNotice.setText("正在排队中...");
                    queueCountNotice.setVisibility(View.VISIBLE);
                    tvLoadingCount.setVisibility(View.VISIBLE);
                    loadingSeatsIcon.setVisibility(View.GONE);
                    queueCountNotice.setText(String.format(NOTICE_APPLY_POSITION, String.valueOf(mLastQueueLocation)));
                    tvLoadingCount.setText(mLastQueueLocation + "");
                }
            } else {
                queueStateNotice.setText(formatWithServiceTip("无%s在线"));
                queueCountNotice.setVisibility(View.GONE);
                tvLoadingCount.setVisibility(View.GONE);
                loadingSeatsIcon.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The service name fills the template's first %s; templates without %s come back unchanged.
     */
    private String formatWithServiceTip(String str) {
        return String.format(str, serviceTipName);
    }

    /**
     * Success arrives through connectSuccess, which goes on to log in.
     */
    private void connectServer(String ip, int port) {
        MyLogger.e("连接视频服务器 ip = "+ip + " port = "+port);
        mPresenter.connect(ip,port);
    }

    /**
     * A failed login shows the message and finishes through finishVideo(true, ...).
     */
    @Override
    public void loginFailure() {
        MyLogger.e("asos", "登录失败");
        toastErrorMsg("登录视频服务器失败,请重新发起视频见证", true);
    }
    /**
     * Enters the room id stored on the transformer by refreshQueueView, with an empty second
     * argument.
     */
    @Override
    public void loginSuccess() {
        MyLogger.e("asos", "登录成功,准备进入房间");
        mPresenter.enterRoom(transformer.getmRoomId(), "");
    }

    @Override
    public void enterRoomFailure() {
        toastErrorMsg("进入房间失败,请重新发起视频见证", true);
    }

    /**
     * Only the first success is acted on; repeated callbacks are ignored so gotoWitness runs once.
     */
    @Override
    public void enterRoomSuccess(UserBean customUser) {
        if (this.customUser == null) {
            this.customUser = customUser;
            gotoWitness();
        }
    }

    /**
     * Logs in with the transformer's user id; loginSuccess or loginFailure follows.
     */
    @Override
    public void connectSuccess() {
        MyLogger.e("asos", "连接视频服务成功,去登录 userId = " + transformer.getUserId());
        mPresenter.login(transformer.getUserId(), "123456");
    }
    /**
     * The witness screen opens 333 ms later on the framework handler, and this activity finishes
     * after it, unless the queue has been closed or destroyed by then. The success event is
     * recorded right away, not when the new screen starts.
     */
    private void gotoWitness() {
        JalvirexInitializer.getInstance()
                .getHandler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Intent intent = new Intent(TChatQueueWitnessActivityNew.this, TChatVideoWitnessActivityNew.class);
                        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                        // customUser is non-null here because enterRoomSuccess sets it before
                        // calling gotoWitness.
                        MyLogger.d(customUser.getUserId() + "sdsd");
                        intent.putExtra("customUser", customUser);
                        intent.putExtra("staffTips", mStaffTips);
                        // queueParams no longer holds requestHeaders; those go in their own extra
                        // on the next line.
                        intent.putExtra("intent_all_params", queueParams);
                        intent.putExtra("requestHeaders", mRequestHeaders);
                        startActivity(intent);
                        finish();
                    }
                }, 333);
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_SUCCEED, createEventParams(null));
    }

    /**
     * Changes only the hint text; the position views keep their current state.
     */
    @Override
    public void onWaitingSeat() {
        queueStateNotice.setText(formatWithServiceTip("等待%s进入视频,请稍后..."));
    }
    /**
     * A waiting timeout shows the busy message and finishes through finishVideo(true, ...).
     */
    @Override
    public void onWaitingTimeout() {
        toastErrorMsg(formatWithServiceTip("%s忙碌中,请稍后再试"), true);
    }


    /**
     * If the plugin manager does not handle the login timeout, a confirmation dialog is shown.
     * Otherwise -999 is posted to H5 and the screen finishes at once.
     */
    @Override
    public void showLogoutDialog() {
        if (!TKOpenPluginManager._notifyLoginTimeout(this, transformer.getUrl())) {
            showLogoutNoticeDialog(-999, "你还未登录！");
        } else {
            postResultToH5(-999, "你还未登录！");
            finishVideo(true, "因为客户端长时间没有操作，您需要重新登陆!");
        }
    }

    /**
     * The listener is registered on CommonAlertDialog before the dialog is shown. Only button code
     * 24 posts the result and finishes, and every click returns true.
     */
    @Override
    public void showLogoutNoticeDialog(final int errorNo, final String msg) {
        CommonAlertDialog.OnUserClickListener onUserClickListener = new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                if (which == 24) {
                    postResultToH5(errorNo, msg);
                    finishVideo(true, "因为客户端长时间没有操作，您需要重新登陆!");
                }
                return true;
            }
        };

        CommonAlertDialog.setOnClickListener(onUserClickListener);
        CommonAlertDialog.showDialog(TChatQueueWitnessActivityNew.this, "因为客户端长时间没有操作，您需要重新登陆!", "确定", null);
    }


    /**
     * The message is always shown; the screen only closes, with the error event, when finish is
     * true.
     */
    @Override
    public void toastErrorMsg(String errorMsg, boolean finish) {
        Common.tips(TChatQueueWitnessActivityNew.this, errorMsg);
        if (finish) {
            finishVideo(true, errorMsg);
        }
    }

    /**
     * Replaces the presenter built in initData; every later call in this activity goes to the new
     * one.
     */
    @Override
    public void setPresenter(QueueContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
