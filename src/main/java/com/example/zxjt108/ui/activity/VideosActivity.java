/*
 * Runs a two-way video session through the AnyChat SDK: it parses the JSON "videoInfos" intent
 * extra for connection, staff and on-screen text data, builds the page, and once camera and audio
 * permissions are granted it connects, logs in and places a call to the user id in toid. SDK
 * callbacks then drive the session, opening dialogs, entering the room, or finishing with a result
 * code sent through H5Utils. A 100 ms timer posts MSG_CHECKAV to the main-thread handler, which
 * attaches the local and remote streams to their surfaces once each camera is ready. An optional
 * 1.5 s timer reports the target user's network quality. onDestroy closes streams, timers, room,
 * login and the SDK.
 */
package com.example.zxjt108.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatUserInfoEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.bairuitech.bussinesscenter.BaseMethod;
import com.bairuitech.bussinesscenter.BussinessCenter;
import com.bairuitech.bussinesscenter.ConfigEntity;
import com.bairuitech.bussinesscenter.ConfigService;
import com.bairuitech.bussinesscenter.DialogFactory;
import com.bairuitech.bussinesscenter.SessionItem;
import com.example.zxjt108.base.widget.R;
import com.example.zxjt108.engine.customer.NetImg;
import com.example.zxjt108.ui.activity.urlInterface.ISelfEndVideo;
import com.example.zxjt108.ui.activity.urlInterface.ISelfEndVideoHelper;
import com.example.zxjt108.ui.dialog.DialogFactoryzxjt;
import com.example.zxjt108.ui.dialog.NewDialogFactoryZxjt;
import com.example.zxjt108.util.Base64ImageString;
import com.example.zxjt108.util.BroadCastUtil;
import com.example.zxjt108.util.ChangeStatusColorUtils;
import com.example.zxjt108.util.H5Utils;
import com.example.zxjt108.util.MyToast;
import com.example.zxjt108.util.TextureVideoViewOutlineProvider;
import com.example.zxjt108.util.VolumeChangeObserver;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * Receives SDK base, video-call and user-info events, volume changes and the self-end flag;
 * onCreate registers it as the ISelfEndVideo listener.
 */
@RuntimePermissions
public class VideosActivity extends KH_BaseActivity implements
        AnyChatBaseEvent, View.OnClickListener, View.OnTouchListener,
        AnyChatVideoCallEvent,AnyChatUserInfoEvent, VolumeChangeObserver.VolumeChangeListener, ISelfEndVideo{

    private static final String TAG = "VideosActivity";
    private AnyChatCoreSDK anychat;
    private SurfaceView mSurfaceSelf;
    private SurfaceView mSurfaceRemote;
    private Button mBtnEndSession;
    /**
     * Slot returned by mVideoHelper.bindVideo when SDK option 83 is 5; CheckVideoStatus and
     * onRestart pass it back to SetVideoUser.
     */
    int videoIndex = 0;
    /**
     * The two flags are false until CheckVideoStatus attaches that stream's surface; room and user
     * events reset them to false so the next tick attaches again.
     */
    boolean bSelfVideoOpened = false;
    boolean bOtherVideoOpened = false;
    /**
     * Set to true on the first global layout pass of the local video area.
     */
    boolean bVideoViewLoaded = false;
    private Timer mTimerCheckAv;
    private TimerTask mTimerTask;
    private Timer mTimerShowVideoTime;
    private TextView mTxtTime;
    int videocallSeconds = 0;
    /**
     * Extra pixels that adjustLocalVideo adds to the local area's height.
     */
    public static final int PROGRESSBAR_HEIGHT = 5;
    private ProgressBar mProgressSelf;
    private ProgressBar mProgressRemote;
    public static final int MSG_CHECKAV = 1;
    /**
     * Built with no Looper argument during field initialisation, so it runs on the main thread;
     * both timer threads post here so surface and view work stays on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECKAV:
                    // Runs every 100 ms, driven by mTimerCheckAv.
                    CheckVideoStatus();
                    updateVolume();
                    break;
                case NET_DESCRIBE:
                    // The Bundle filled by the creatTimer task; the same instance is reused for
                    // every message.
                    Bundle bundle = (Bundle) msg.obj;
                    String account_video_net_statue = bundle.getString("account_video_net_statue");
                    Float account_video_net_bitrate = bundle.getFloat("account_video_net_bitrate");
                    // The status string comes from getNetworkStatusByUserId, so it is an integer,
                    // -1 when the SDK instance is null.
                    netinfo.setNet(Integer.parseInt(account_video_net_statue), account_video_net_bitrate);
                    DecimalFormat decimalFormat = new DecimalFormat("##0.0");
                    String bitrate = decimalFormat.format(account_video_net_bitrate);
                    // A bitrate that rounds to "0.0" (for example 0.04) forces the worst label
                    // whatever the status says.
                    if ("0.0".equals(bitrate)) {
                        statue_describe = "非常差";
                    } else {
                        // Statuses 0 to 5 map to five labels from best to worst, with 4 and 5
                        // sharing the worst; any other value, such as -1, keeps the previous
                        // label, which is null before the first match.
                        switch (account_video_net_statue) {
                            case "0":
                                statue_describe = "优良";
                                break;
                            case "1":
                                statue_describe = "很好";
                                break;
                            case "2":
                                statue_describe = "一般";
                                break;
                            case "3":
                                statue_describe = "较差";
                                break;
                            case "4":
                            case "5":
                                statue_describe = "非常差";
                                break;
                        }
                    }
                    // Shows the label and the one-decimal bitrate, for example the label followed
                    // by "  12.3kbps".
                    netinfo_statue.setText("网络状态: " + statue_describe + "  " + bitrate + "kbps");
                    break;
            }

        }
    };

    private void updateVolume() {
    }

    /**
     * Parsed with Integer.parseInt when the call is placed and when the link closes, so it must
     * hold a decimal integer.
     */
    String toid;
    String orgName;
    String pageTittle;
    String staffSerialNo;
    String staffCode;
    String staffName;
    private String staffInfo;
    String ip;
    String port;
    String loginName;
    String loginPwd;
    private boolean isHideNetSignal;
    private boolean isHideNetSignalPopView;
    private Dialog dialog;
    /**
     * Starts at 0 and is overwritten with the event's user id on every video-call event; it
     * selects whose remote camera and audio are controlled.
     */
    int dwTargetUserId;
    private String statue_describe;
    /**
     * Handler message carrying network status and bitrate from creatTimer.
     */
    public static final int NET_DESCRIBE = 1111;
    private Timer netTimer;
    private TimerTask netTask;
    private NetImg netinfo;
    private TextView netinfo_statue;
    private PopupWindow popupWindow;
    private String videoQuestion;
    private LinearLayout question_one;
    private LinearLayout ll_container_child;
    private LayoutInflater mInflater;
    private LinearLayout ll_child;
    private TextView itemId;
    private TextView itemValue;
    private LinearLayout view_on;
    private ConfigEntity configEntity;
    /**
     * Set through endVideoByself; when the call-end event arrives it chooses result code 10001
     * over 10002.
     */
    private boolean isSelfClose = false;
    private Dialog permissionDialog;
    private VolumeChangeObserver volumeChangeObserver;
    private int volumePercent;
    private String format;

    @Override
    @RequiresApi(api = 21)
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the window and inflated
        // layout use it.
        setTheme(R.style.zxjt_video_theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        // Keeps the screen on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ChangeStatusColorUtils.setStatusBar(this, getResources().getColor(R.color.bg_title));
        // The SDK instance must exist before initView, because initConfig, which initView calls,
        // already uses anychat.
        AnychatInit anychatInit = new AnychatInit(this);
        anychat = anychatInit.getAnychat();
        anychatInit.initAnychat(this);
        // Read before initData, which parses this string into the fields initView relies on.
        videoQuestion = getIntent().getStringExtra("videoInfos");
        // initData must run first: it sets pageTittle, the staff fields and isHideNetSignal, which
        // initView reads.
        initData();
        initView();
        initTimerCheckAv();
        // Creates volumeChangeObserver, which onResume registers, so this has to run in onCreate.
        showVolumeAttention();
        ISelfEndVideoHelper.setiSelfEndVideoListener(this);
        // The permission check runs off the main thread; a grant reaches checkCameraPermission and
        // then startVideos, which posts its dialog with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideosActivityPermissionsDispatcher.checkCameraPermissionWithPermissionCheck(VideosActivity.this);
            }
        }).start();
    }

    /**
     * Polls the given user every 1500 ms after a 100 ms delay; state 9 divided by 1024 becomes the
     * shown bitrate, so 20480 becomes 20.0.
     */
    private void creatTimer(final int id) {
        netTimer = new Timer();
        netTask = new TimerTask() {
            @Override
            public void run() {
                int networkStatusByUserId = getNetworkStatusByUserId(id);
                int system_bitrate2a = anychat.QueryUserStateInt(id, 9);
                float system_bitrate2 = system_bitrate2a / 1024.0F;
                // mHandler is nulled in onDestroy, so ticks that fire after that are dropped.
                if (mHandler != null) {
                    Log.e(TAG, "run:码率:  " + system_bitrate2);
                    netBundle.putString("account_video_net_statue", "" + networkStatusByUserId);
                    netBundle.putFloat("account_video_net_bitrate", system_bitrate2);
                    mHandler.obtainMessage(NET_DESCRIBE, netBundle).sendToTarget();
                }
            }
        };
        netTimer.schedule(netTask, 100, 1500);
    }

    /**
     * Returns -1 without an SDK instance, which the handler's switch leaves unlabelled.
     */
    private int getNetworkStatusByUserId(int dwUserId) {
        if (anychat == null) {
            return -1;
        }
        return anychat.QueryUserStateInt(dwUserId, 12);
    }

    /**
     * Called at the end of initView, after both SurfaceViews have been looked up.
     */
    private void initConfig(){
        configEntity = ConfigService.LoadConfig(this);
        // A non-zero videoOverlay setting switches the local surface to push-buffer mode.
        if(configEntity.videoOverlay != 0)
            mSurfaceSelf.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // With SDK option 95 equal to 3, the SDK camera helper receives the local surface's
        // lifecycle callbacks.
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            mSurfaceSelf.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
            Log.i("VideosActivity", "VIDEOCAPTRUE---JAVA");
        }
        // With option 83 equal to 5, the remote surface is bound through the video helper, and the
        // returned index is kept for later SetVideoUser calls.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            videoIndex = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
            anychat.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
            anychat.UserCameraControl(dwTargetUserId, 1);
            anychat.UserSpeakControl(dwTargetUserId, 1);
        }
        View localArea = findViewById(R.id.frame_local_area);
        ViewTreeObserver vto = localArea.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!bVideoViewLoaded) {
                    bVideoViewLoaded = true;
                }

            }
        });
        // Chooses the front camera: through the helper when there is more than one camera,
        // otherwise by picking the first capture device name containing "Front"; with one camera
        // the default is kept.
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                // 1 selects the front camera
                AnyChatCoreSDK.mCameraHelper
                        .SelectVideoCapture(1);
            }
        } else {
            String[] camearsList = anychat.EnumVideoCapture();
            if (camearsList != null && camearsList.length > 1) {
                for (int i = 0; i < camearsList.length; i++) {
                    String temp = camearsList[i];
                    if (temp.indexOf("Front") >= 0) {
                        anychat.SelectVideoCapture(temp);
                        break;
                    }
                }
            }
        }
        // Sizes the local area for portrait at start-up; landscape is handled later through
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
           adjustLocalVideo(false);
        }
    }

    /**
     * Checked by selectVideoStaff before a call is placed.
     */
    private boolean checkCameraHardware() {
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    /**
     * Only called when the network indicator is shown, so popupWindow stays null when
     * isHideNetSignal is true.
     */
    private void initPopu() {
        View view = LayoutInflater.from(this).inflate(R.layout.popu_netinfo, null);
        netinfo_statue = view.findViewById(R.id.netinfo_statue);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A touch on the popup content dismisses it; returning false lets the touch carry on as
        // normal.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                return false;
            }
        });
    }

    /**
     * Written by the network timer thread and read by the handler on the main thread.
     */
    private final Bundle netBundle = new Bundle();
    /**
     * Reuses any existing Timer; the first tick comes after 1 s and then one every 100 ms until
     * onDestroy cancels it.
     */
    private void initTimerCheckAv() {
        if (mTimerCheckAv == null) {
            mTimerCheckAv = new Timer();
        }

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_CHECKAV);
                }
            }
        };
        mTimerCheckAv.schedule(mTimerTask, 1000, 100);
    }

    /**
     * Fills the session fields from the "param" object; with an empty extra or no "param", every
     * field keeps its default and initView falls back to the default title.
     */
    @Override
    public void initData() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll_question = findViewById(R.id.question_one);
        if (!TextUtils.isEmpty(videoQuestion)) {
            try {
                JSONObject jsonObject = new JSONObject(videoQuestion);
                JSONObject param = jsonObject.optJSONObject("param");
                if (param == null) {
                    return;
                }
                toid = param.optString("toid");
                orgName = param.optString("orgName");
                pageTittle = param.optString("videoPageTitle");
                staffSerialNo = param.optString("staffSerialNo");
                staffCode = param.optString("staffCode");
                staffName = param.optString("staffName");
                staffInfo = param.optString("staffInfo");
                ip = param.optString("anychatIp");
                port = param.optString("anychatPort");
                loginName = param.optString("loginName");
                loginPwd = param.optString("loginPwd");
                isHideNetSignal = param.optBoolean("isHideNetSignal");
                isHideNetSignalPopView = param.optBoolean("isHideNetSignalPopView");
                JSONObject logoInfo = param.optJSONObject("logoInfo");
                // The logo is set only when isShowLogo is true and imageData is non-empty.
                if (logoInfo != null && logoInfo.optBoolean("isShowLogo")) {
                    String imageData = logoInfo.optString("imageData");
                    if (!TextUtils.isEmpty(imageData)){
                        Bitmap bitmap = Base64ImageString.base64ToBitmap(imageData);
                        ImageView iv_logo = findViewById(R.id.iv_video_logo);
                        iv_logo.setImageBitmap(bitmap);
                    }
                }
                JSONObject showInfoRegulationParam = param.optJSONObject("showInfoRegulationParam");
                // With no showInfoRegulationParam, or with isShowRegulationText false, the plain
                // showInfo list is used instead.
                if (showInfoRegulationParam == null) {
                    parseShowInfoData(param, ll_question);
                } else {
                    boolean isShowRegulationText = showInfoRegulationParam.optBoolean("isShowRegulationText");
                    if (isShowRegulationText) {
                        String backgroundColor = showInfoRegulationParam.optString("backgroundColor");
                        // A bad colour string throws IllegalArgumentException, which the catch
                        // below handles by stopping the parse.
                        int bgColor = Color.parseColor(backgroundColor);
                        String alphaText = showInfoRegulationParam.optString("alpha");
                        // alpha is expected in 0..1 and scaled to 0..255 for the background, so
                        // "0.5" gives 127.
                        float alpha = Float.parseFloat(alphaText);
                        JSONArray texts = showInfoRegulationParam.optJSONArray("texts");
                        // Each non-blank text gets its own inflated row, styled with the shared
                        // background and alpha and its own colour and size.
                        for (int i = 0; i < texts.length(); i++) {
                            ll_child = (LinearLayout) mInflater.inflate(R.layout.ll_child, null);
                            ll_child.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                            itemValue = ll_child.findViewById(R.id.question_value);
                            JSONObject valuesObj = texts.optJSONObject(i);
                            String str = valuesObj.optString("text");
                            // Blank or whitespace-only texts are skipped without adding a row.
                            if (TextUtils.isEmpty(str) || str.trim().isEmpty()){
                                continue;
                            }
                            itemValue.setBackgroundColor(bgColor);
                            itemValue.getBackground().setAlpha((int) (alpha * 255));
                            itemValue.setText(str);
                            String color = valuesObj.optString("color");
                            itemValue.setTextColor(Color.parseColor(color));
                            String fontSize = valuesObj.optString("fontSize");
                            // fontSize must be an integer string and is applied in sp.
                            int font = Integer.parseInt(fontSize);
                            itemValue.setTextSize(font);
                            SpannableString spannableString = new SpannableString(str);
                            JSONArray textRegulation = valuesObj.optJSONArray("textRegulation");
                            if (textRegulation != null) {
                                for (int j = 0; j < textRegulation.length(); j++) {
                                    JSONObject textRegulationObj = textRegulation.optJSONObject(j);
                                    int textColor = Color.parseColor(textRegulationObj.optString("color"));
                                    int textZise = Integer.parseInt(textRegulationObj.optString("fontSize"));
                                    String range = textRegulationObj.optString("range");
                                    if (!TextUtils.isEmpty(range)){
                                        // range is "start-length"
                                        String[] split = range.split("-");
                                        if (split.length >= 2){
                                            // A span is applied only when start plus length fits
                                            // in the text: "2-3" on a 10-character text covers
                                            // characters 2 to 4, while "8-5" falls back to plain
                                            // text.
                                            if (Integer.parseInt(split[0]) + Integer.parseInt(split[1]) <= str.length()){
                                                // Spans build up on one SpannableString, so each
                                                // in-range rule resets the text with every span
                                                // added so far.
                                                spannableString.setSpan(new AbsoluteSizeSpan(textZise,true),Integer.parseInt(split[0]),Integer.parseInt(split[0])+Integer.parseInt(split[1]),0);
                                                spannableString.setSpan(new ForegroundColorSpan(textColor),Integer.parseInt(split[0]),Integer.parseInt(split[0])+Integer.parseInt(split[1]),0);
                                                itemValue.setText(spannableString);
                                            }else {
                                                // A later in-range rule sets the spannable again,
                                                // bringing back earlier spans.
                                                itemValue.setText(str);
                                            }
                                        }
                                    }
                                }
                            }
                            // The row is added whether or not any rule applied.
                            ll_question.addView(ll_child);
                        }
                    }else {
                        parseShowInfoData(param, ll_question);
                    }
                }
            } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads showInfo.entry.value, whose elements are strings that each hold a JSON object; id
     * "question" gets 15 sp text with 25 px top padding, any other id gets 16 sp with 20 px left
     * and 10 px bottom padding. A missing key ends the loop through the catch and keeps the rows
     * added so far.
     */
    private void parseShowInfoData(JSONObject param, LinearLayout ll_question){
        try {
            JSONObject showInfo = param.getJSONObject("showInfo");
            JSONObject entry = showInfo.getJSONObject("entry");
            JSONArray value = entry.getJSONArray("value");
            for (int i = 0; i < value.length(); i++) {
                ll_child = (LinearLayout) mInflater.inflate(R.layout.ll_child, null);
                itemValue = ll_child.findViewById(R.id.question_value);
                String valuesObj = value.getString(i);
                JSONObject itemObj = new JSONObject(valuesObj);
                String id = itemObj.optString("id");
                String itemText = itemObj.optString("value");
                if("question".equals(id)) {
                    itemValue.setTextSize(15);
                    itemValue.setPadding(0, 25, 0, 0);
                    itemValue.setTextColor(getResources().getColor(R.color.black));
                }else {
                    itemValue.setTextSize(16);
                    itemValue.setPadding(0 + 20, 0, 0, 10);
                    itemValue.setTextColor(getResources().getColor(R.color.black));
                }
                itemValue.setText(itemText);
                ll_question.addView(ll_child);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The generated dispatcher calls this once both camera and audio are granted.
     */
    @NeedsPermission({Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO})
    public void checkCameraPermission() {
        startVideos();
    }

    /**
     * Refusal and "never ask again" both show the same tip dialog.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO})
    public void refuseCameraPermission() {
        Log.i("VideosActivity", "refuseCameraPermission: 拒绝权限");
        showPermissionDialog(R.string.zxjt_tips_camera_audio_permission);
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO})
    public void neverAskCamera() {
        showPermissionDialog(R.string.zxjt_tips_camera_audio_permission);
    }

    /**
     * Keeps the dialog reference so onDestroy can drop it.
     */
    private void showPermissionDialog(int resId) {
        permissionDialog = NewDialogFactoryZxjt.getDialogFactory().creatTipPerssionDialog(
                VideosActivity.this, resId, getResources().getString(R.string.zxjt_tips_sure),
                getResources().getString(R.string.zxjt_tips_bye), getResources().getString(R.string.zxjt_tips_title), true);
    }

    /**
     * Runs after initData and depends on the fields it set.
     */
    @Override
    @RequiresApi(api = 21)
    public void initView() {
        view_on = findViewById(R.id.activity_videos);
        name_type = "双向视频";
        TextView change_title = findViewById(R.id.tv_change_title);
        if (!TextUtils.isEmpty(pageTittle)) {
            change_title.setText(pageTittle);
        } else {
            change_title.setText(getResources().getString(R.string.scan_idcard_title));
        }
        mSurfaceSelf = findViewById(R.id.surface_local);
        mSurfaceRemote = findViewById(R.id.surface_remote);
        // Clips the remote video to a rounded outline of radius 20, which needs API 21.
        mSurfaceRemote.setOutlineProvider(new TextureVideoViewOutlineProvider(20.0F));
        mSurfaceRemote.setClipToOutline(true);
        TextView wkNumber = findViewById(R.id.kh_tv_wkNumber);
        TextView orgName_tv = findViewById(R.id.kh_tv_orgName);
        TextView serialNo = findViewById(R.id.kh_tv_serialNo);
        TextView staffName_tv = findViewById(R.id.kh_tv_staffName);
        TextView staffInfo_tv = findViewById(R.id.kh_tv_staffInfo);
        netinfo = findViewById(R.id.netinfo);
        // When shown, the indicator opens the popup and OnAnyChatEnterRoomMessage starts the
        // network timer; when hidden, neither happens.
        if (!isHideNetSignal) {
            initPopu();
            netinfo.setVisibility(View.VISIBLE);
            netinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // With isHideNetSignalPopView true the indicator stays visible, but a tap only
                    // records the analytics click.
                    if (!isHideNetSignalPopView) {
                        showPopu();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            netinfo.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(orgName)) {
            orgName_tv.setText("开户营业部:" + orgName);
        } else {
            orgName_tv.setVisibility(View.INVISIBLE);
        }
        staffName_tv.setText("姓名:" + staffName);
        if (!TextUtils.isEmpty(staffCode)) {
            wkNumber.setText("工号:" + staffCode);
        }
        if (staffSerialNo != null)
            serialNo.setText("执业资格编号:" + staffSerialNo);
        if (!TextUtils.isEmpty(staffInfo)) {
            staffInfo_tv.setText(staffInfo);
        }

        mBtnEndSession = findViewById(R.id.btn_endvideo);
        mBtnEndSession.setOnClickListener(this);
        // The tag holds dwTargetUserId as it is now, 0, because no call event has arrived yet.
        mSurfaceRemote.setTag(dwTargetUserId);
        // Runs last because it uses both surfaces and anychat.
        initConfig();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    @RequiresApi(api = 21)
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Opens DialogFactory dialog 5 for the target user; what ending the session does is
        // decided inside that dialog.
        if (v.getId() == R.id.btn_endvideo) {
            dialog = DialogFactory.getDialogFactory().getDialog(5, dwTargetUserId,
                    this, false);
            dialog.show();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The local area is as wide as the screen. In landscape its height is width × option 39 /
     * option 38 + 5 (1080 × 480 / 640 + 5 = 815). In portrait the height equals the width when
     * option 39 is non-zero, or width + 5 otherwise. Each call in this class passes false.
     */
    public void adjustLocalVideo(boolean isLand) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float widthpx = dm.widthPixels;
        float h = 0;
        if (isLand) {
            if (AnyChatCoreSDK.GetSDKOptionInt(38) != 0) {
                h = ((widthpx * AnyChatCoreSDK
                        .GetSDKOptionInt(39))
                        / AnyChatCoreSDK
                        .GetSDKOptionInt(38) + PROGRESSBAR_HEIGHT);
            } else {
                h = widthpx + PROGRESSBAR_HEIGHT;
            }
        } else {
            if (AnyChatCoreSDK.GetSDKOptionInt(39) != 0) {
                h = (widthpx);
            } else {
                h = widthpx + PROGRESSBAR_HEIGHT;
            }
        }
        ViewGroup fl_view = findViewById(R.id.frame_local_area);
        // The cast requires frame_local_area to sit inside a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fl_view
                .getLayoutParams();
        layoutParams.width = (int) widthpx;
        layoutParams.height = (int) h;
        fl_view.setLayoutParams(layoutParams);
    }

    @Override
    protected void backhome() {

    }

    /**
     * After the activity returns from stopped, this rebinds the remote surface when option 83 is 5
     * and reopens camera and audio for both the target and the local user (-1).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            videoIndex = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
            anychat.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
        }
        anychat.UserCameraControl(dwTargetUserId, 1);
        anychat.UserSpeakControl(dwTargetUserId, 1);
        anychat.UserCameraControl(-1, 1);
        anychat.UserSpeakControl(-1, 1);
    }

    /**
     * Points BussinessCenter at this activity and registers the volume receiver, which onPause
     * unregisters.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BussinessCenter.setContext(this);
        volumeChangeObserver.registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is cleared and nulled first, so the timer tasks' null checks stop any
        // further posting.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        // After the streams are closed, the timer is cancelled and the session leaves the room,
        // logs out and releases the SDK.
        anychat.mVideoHelper.UnBindVideo(0);
        AnyChatCoreSDK.mCameraHelper.CloseCamera();
        anychat.UserCameraControl(-1, 0);
        anychat.UserSpeakControl(-1, 0);
        anychat.UserSpeakControl(dwTargetUserId, 0);
        anychat.UserCameraControl(dwTargetUserId, 0);
        mTimerCheckAv.cancel();
        anychat.LeaveRoom(-1);
        anychat.Logout();
        anychat.Release();
        // The dialog is dismissed and cleared only if it is still showing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        permissionDialog = null;
        if (netTimer != null) {
            netTimer.cancel();
        }
        netTask = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which calls the grant or denial method.
        VideosActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                if (DialogFactory.getCurrentDialogId() == 3) {
                    dialog.dismiss();
                }
            }
        }
        if (!bSuccess) {
            dialog = DialogFactoryzxjt.getDialogFactory().creatVideoTipsDialog(
                    getString(R.string.fail_connect), getString(R.string.fail_connect),
                    "10003", "video", this, dialog);
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        if (dwErrorCode == 0) {
            BussinessCenter.selfUserId = dwUserId;
            BussinessCenter.selfUserName = anychat.GetUserName(dwUserId);
            selectVideoStaff();
        } else {
            BaseMethod.showToast(getString(R.string.fail_call_video), this);
            H5Utils.setJson("10003", this,getResources().getString(R.string.fail_call_video), "video");
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        if (dwErrorCode == 0) {
            anychat.UserCameraControl(-1, 1);
            anychat.UserSpeakControl(-1, 1);
            bSelfVideoOpened = false;
            if (!isHideNetSignal) {
                // Monitors the target user, which by now holds the id from the last video-call
                // event.
                creatTimer(dwTargetUserId);
            }
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserCount, int dwRoomId) {
        // If the target is already in the room, its streams are opened and its surface is marked
        // for reattachment.
        int[] userArray = anychat.GetRoomOnlineUsers(dwRoomId);
        for (int i = 0; i < userArray.length; i++) {
            if (userArray[i] == dwTargetUserId) {
                anychat.UserCameraControl(dwTargetUserId, 1);
                anychat.UserSpeakControl(dwTargetUserId, 1);
                bOtherVideoOpened = false;
                break;
            }
        }
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        // Treats a target user who joins later the same way.
        if (bEnter) {
            if (dwUserId == dwTargetUserId) {
                anychat.UserCameraControl(dwTargetUserId, 1);
                anychat.UserSpeakControl(dwTargetUserId, 1);
                bOtherVideoOpened = false;
            }
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // Closes every stream, reports to the business centre with call-control type 2 and code
        // 100101, then shows the session-end dialog with code 10003.
        anychat.UserCameraControl(-1, 0);
        anychat.UserSpeakControl(-1, 0);
        anychat.UserSpeakControl(dwTargetUserId, 0);
        anychat.UserCameraControl(dwTargetUserId, 0);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        BussinessCenter.VideoCallControl(2,
                Integer.parseInt(toid), 100101, 0, 0, "");
        dialog = DialogFactoryzxjt.getDialogFactory()
                .creatVideoTipsDialog(getString(R.string.session_end),
                        getString(R.string.session_end), "10003", "video",
                        VideosActivity.this, dialog);
        dialog.show();
    }

    /**
     * Attaches each stream once its camera state is 2 and its video width is non-zero. Outside
     * option 83 mode 5 the holder is set to RGB_565 at the video's size, for example 640×480. The
     * flags stop repeated attachment on later ticks.
     */
    private void CheckVideoStatus() {
        if (!bOtherVideoOpened) {
            if (anychat.GetCameraState(dwTargetUserId) == 2 &&
                    anychat.GetUserVideoWidth(dwTargetUserId) != 0) {
                SurfaceHolder holder = mSurfaceRemote.getHolder();
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                    holder.setFormat(PixelFormat.RGB_565);
                    holder.setFixedSize(anychat.GetUserVideoWidth(dwTargetUserId),
                            anychat.GetUserVideoHeight(dwTargetUserId));
                }
                Surface surface = holder.getSurface();
                // In option 83 mode 5 the remote stream goes through the bound helper slot; in
                // other modes it is drawn at a zero rectangle with SetVideoPos.
                if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                    anychat.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
                    anychat.UserCameraControl(dwTargetUserId, 1);
                    anychat.UserSpeakControl(dwTargetUserId, 1);
                } else {
                    anychat.SetVideoPos(dwTargetUserId, surface, 0, 0, 0, 0);
                }
                bOtherVideoOpened = true;
            }
        }
        if (!bSelfVideoOpened) {
            if (anychat.GetCameraState(-1) == 2 &&
                    anychat.GetUserVideoWidth(-1) != 0) {
                SurfaceHolder holder = mSurfaceSelf.getHolder();
                if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                    holder.setFormat(PixelFormat.RGB_565);
                    holder.setFixedSize(anychat.GetUserVideoWidth(-1),
                            anychat.GetUserVideoHeight(-1));
                }
                Surface surface = holder.getSurface();
                anychat.SetVideoPos(-1, surface, 0, 0, 0, 0);
                bSelfVideoOpened = true;
            }
        }

    }

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode,
                                        int dwFlags, int dwParam, String userStr) {
        // Runs for every event type, so any event can change which user the remote controls
        // target.
        dwTargetUserId = dwUserId;
        switch (dwEventType) {
            case 1:
                BussinessCenter.getBussinessCenter().onVideoCallRequest(
                        VideosActivity.this, dwUserId, dwFlags, dwParam, userStr);
                Log.i(TAG, "OnAnyChatVideoCallEvent: 请求");
                break;
            case 2:
                BussinessCenter.getBussinessCenter().onVideoCallReply(this, dwUserId,
                        dwErrorCode, dwFlags, dwParam, userStr, "video", dialog);
                if (dwErrorCode != 0) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                break;
            case 3:
                dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view_on.setVisibility(View.VISIBLE);
                    }
                });
                anychat.EnterRoom(dwParam, "");
                break;
            case 4:
                BussinessCenter.getBussinessCenter().onVideoCallEnd(dwUserId,
                        dwFlags, dwParam, userStr);
                // A session ended through the self-end flag reports 10001; otherwise 10002 is
                // reported and a refresh broadcast is sent.
                if (isSelfClose) {
                    H5Utils.setJson("10001", VideosActivity.this,getResources().getString(R.string.zxjt_close_self), "video");
                }else {
                    H5Utils.setJson("10002", VideosActivity.this, getResources().getString(R.string.zxjt_close_service), "video");
                    BroadCastUtil.closeOldVersionRefresh(this);
                }
                finish();
                break;
        }
    }

    @Override
    public void OnAnyChatFriendStatus(int dwUserId, int dwStatus) {
        BussinessCenter.getBussinessCenter().onUserOnlineStatusNotify(dwUserId,
                dwStatus);
    }

    @Override
    public void OnAnyChatUserInfoUpdate(int dwUserId, int dwType) {
        // Only user id 0 with type 0 reloads the online friend data.
        if (dwUserId == 0) {
            if (dwType == 0) {
                BussinessCenter.getBussinessCenter().getOnlineFriendDatas();
            }
        }
    }

    /**
     * Without a camera feature it shows a toast and places no call; otherwise it records a
     * SessionItem for toid and sends call-control type 1 to that user.
     */
    private void selectVideoStaff() {
        if (!checkCameraHardware()) {
            MyToast.show(VideosActivity.this, getResources().getString(R.string.cameras_unavailable));
            return;
        }
        BussinessCenter.sessionItem = new SessionItem(0,
                Integer.parseInt(toid), BussinessCenter.selfUserId);
        BussinessCenter.VideoCallControl(
                1,
                Integer.parseInt(toid), 0, 0, 0, "");
    }

    /**
     * May run on the background thread started in onCreate, so the dialog is posted to the UI
     * thread. Logging out first clears any earlier session, and the connect and login results
     * arrive later through OnAnyChatConnectMessage and OnAnyChatLoginMessage.
     */
    private void startVideos() {
        runOnUiThread(new Runnable() {
            @Override
            @RequiresApi(api = 21)
            public void run() {
                dialog = DialogFactory.getDialogFactory().getDialog(1, toid,
                        VideosActivity.this, false);
                dialog.show();
            }
        });
        anychat.Logout();
        // port must be a decimal integer string, or parseInt throws.
        anychat.Connect(ip, Integer.parseInt(port));
        anychat.Login(loginName, loginPwd);
    }

    /**
     * Shows the popup 15 px right of the indicator; removing the pending dismiss first means each
     * tap restarts the 5 s timeout.
     */
    private void showPopu() {
        popupWindow.showAsDropDown(netinfo, 15, 0);
        mHandler.removeCallbacks(popuRunnable);
        mHandler.postDelayed(popuRunnable, 5000);
    }

    private final Runnable popuRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };

    /**
     * Landscape only re-orients the camera, while portrait also resizes the local area.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
        } else {
            adjustLocalVideo(false);
            AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
        }
    }

    @Override
    public void clickClose(Button button) {
        // Hides the button it is given.
        button.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the observer exists, the volume keys change media volume and are consumed; every
        // other key takes the default path.
        if (volumeChangeObserver != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeChangeObserver.raiseMediaVolume();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volumeChangeObserver.lowerMediaVolume();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, matching the registration in onResume.
        volumeChangeObserver.unregisterReceiver();
        super.onPause();
    }

    private void showVolumeAttention(){
        volumeChangeObserver = new VolumeChangeObserver(this);
        if (volumeChangeObserver != null) {
            volumeChangeObserver.setVolumeChangeListener(this);
        }
        if (volumeChangeObserver != null) {
            int currentMediaVolume = volumeChangeObserver.getCurrentMediaVolume();
            int maxMediaVolume = volumeChangeObserver.getMaxMediaVolume();
            // For 4 of 15 the percent is 26.666…, formatted to "26.7" and truncated to 26, so the
            // volume is raised to (int)(15 × 0.8) = 12. A failed parse leaves volumePercent at its
            // prior value, which is 0 the first time.
            float percent = (float) currentMediaVolume / maxMediaVolume * 100;
            NumberFormat instance = NumberFormat.getInstance();
            instance.setMaximumFractionDigits(1);
            format = instance.format(percent);
            try {
                double v = Double.parseDouble(format);
                volumePercent = (int) v;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // raise a low media volume to 80% of the maximum
            if (volumePercent <= 30 ){
                volumeChangeObserver.setMediaVolume((int) (maxMediaVolume*0.8));
            }
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        Log.d("hgy1224","媒体音量发生改变："+ volume);
    }

    @Override
    public void endVideoByself(boolean isClose) {
        isSelfClose = isClose;
    }
}
