/*
 * Runs a two-party video session screen built on the AnyChat SDK. onCreate reads a JSON payload
 * from the intent, and initData parses it into title, staff, logo and text rows. initSdk then
 * registers this activity for the SDK events, initView binds the views and reads the peer id from
 * BussinessCenter, and initConfig prepares the surfaces and camera before the room is entered. A
 * 100 ms timer drives CheckVideoStatus through mHandler until both video surfaces are bound. After
 * room entry, a 1.5 s timer feeds network readings to the signal icon. Session-end callbacks
 * report a code through H5Utils.setJson and finish; onDestroy stops the timers and closes the
 * camera, audio, room and SDK.
 */
package com.example.zxjt108.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatObjectEvent;
import com.bairuitech.anychat.AnyChatTransDataEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.bairuitech.bussinesscenter.BussinessCenter;
import com.bairuitech.bussinesscenter.ConfigEntity;
import com.bairuitech.bussinesscenter.ConfigService;
import com.bairuitech.bussinesscenter.DialogFactory;
import com.example.zxjt108.base.widget.R;
import com.example.zxjt108.engine.customer.CustomerInformation;
import com.example.zxjt108.engine.customer.LocalCameraPreview;
import com.example.zxjt108.engine.customer.NetImg;
import com.example.zxjt108.ui.activity.urlInterface.ISelfEndVideo;
import com.example.zxjt108.ui.activity.urlInterface.ISelfEndVideoHelper;
import com.example.zxjt108.util.Base64ImageString;
import com.example.zxjt108.util.BroadCastUtil;
import com.example.zxjt108.util.ChangeStatusColorUtils;
import com.example.zxjt108.util.H5Utils;
import com.example.zxjt108.util.TextureVideoViewOutlineProvider;
import com.example.zxjt108.util.VolumeChangeObserver;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives base, video-call, object and transparent-data events from the SDK, plus
 * volume callbacks. Its fields are shared between the main-thread handler and two Timer threads,
 * which reach the UI only by posting messages.
 */
@SuppressLint("StaticFieldLeak")
public class NewVideoActivity extends KH_BaseActivity implements OnClickListener, AnyChatBaseEvent, AnyChatVideoCallEvent,
        AnyChatObjectEvent, VolumeChangeObserver.VolumeChangeListener, ISelfEndVideo, AnyChatTransDataEvent {

    private static final String TAG = "NewVideoActivity";
    private AnyChatCoreSDK anychat;
    /**
     * Extra pixels added to the preview height in adjustLocalVideo. For example, a 1080-pixel-wide
     * screen with no option ratio gets a height of 1085.
     */
    public static final int PROGRESSBAR_HEIGHT = 5;

    /**
     * Message codes handled by mHandler; the two values must stay distinct. MSG_CHECKAV comes from
     * the check timer and NET_DESCRIBE from the network timer.
     */
    public static final int MSG_CHECKAV = 1;
    public static final int NET_DESCRIBE = 1111;

    /**
     * Slot index returned by mVideoHelper.bindVideo. It is only meaningful on the branches where
     * SDK option 83 equals 5.
     */
    private int videoIndex = 0;// 远程视频绑定序号
    /**
     * Set in initView from the session before initConfig runs. Every call that opens, closes or
     * queries the remote user's media reads this field.
     */
    private int dwTargetUserId;// 另外一个视频用户的ID
    private Timer mTimerCheckAv;// 计时器
    private TimerTask mTimerTask;
    boolean bVideoViewLoaded = false;
    /**
     * The room and user callbacks reset this to false, so the next timer tick binds the remote
     * surface again.
     */
    private boolean bOtherVideoOpened = false;// 是否打开远程视音频数据
    /**
     * OnAnyChatEnterRoomMessage resets this to false, so the local surface is bound again after
     * entering the room.
     */
    private boolean bSelfVideoOpened = false;// 是否打开本地视音频数据

    //视频背景问题
    private String videoQuestion_queue;
    String pageTittle;
    String orgName;
    private String staffInfo;
    String staffName;// 充当姓名
    String staffCode;// 充当工号
    String staffSerialNo;// 充当执业资格编号
    /**
     * Read with optBoolean, so a missing key means false and the icon is shown. This flag also
     * decides whether initPopu runs and whether the network timer is started.
     */
    private boolean isHideNetSignal;//是否隐藏信号图标
    private boolean isHideNetSignalPopView;//是否隐藏信号弹窗
    private NetImg netinfo_queue;
    private TextView netinfo_statue;
    /**
     * Last network text shown in the popup. NET_DESCRIBE keeps it when the status code is outside
     * 0 to 5.
     */
    private String statue_describe;
    private VolumeChangeObserver volumeChangeObserver;
    private LayoutInflater mInflater;
    private SurfaceView mSurfaceSelf;
    private SurfaceView mSurfaceRemote;
    private Button mBtnEndSession;
    private ConfigEntity configEntity;
    private LinearLayout view_on;
    private boolean isSelfClose = false;
    private Dialog dialog;
    private TextView itemValue;
    private LinearLayout ll_child;
    private PopupWindow popupWindow;
    private Timer netTimer;
    private TimerTask netTask;
    /**
     * A single Bundle that the network timer reuses on every tick. Each run overwrites its two
     * keys and sends the same object as msg.obj.
     */
    private final Bundle netBundle = new Bundle();
    /**
     * Media volume percentage as text, produced by NumberFormat in showVolumeAttention.
     */
    private String format;
    /**
     * Integer part of the parsed percentage. It keeps its previous value, 0 at start, when parsing
     * fails.
     */
    private int volumePercent;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape only the camera display orientation is refreshed. In portrait the local
        // preview is also resized to the non-fill size before the orientation is refreshed.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏：仅调整摄像头显示方向
            AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
        } else {
            // 竖屏：根据视频的原始长宽比设置视频显示宽度与高度
            adjustLocalVideo(false);
            AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
        }
    }

    /**
     * 调整本地摄像头视频的显示
     *
     * @param bFillWidth true:按父容器宽度进行满屏显示，false：按视频原始长宽比，进行视频长宽的设定
     */
    public void adjustLocalVideo(boolean bFillWidth) {
        // Width is the full screen width in pixels, and height is derived from it. Example with
        // bFillWidth true: width 1080 and options 39/38 of 480/640 give 1080*480/640 = 810, plus
        // 5, so 815.
        DisplayMetrics dm = new DisplayMetrics();
        float width, height;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // The preview must sit in a FrameLayout, because its layout params are cast to
        // FrameLayout.LayoutParams; any other parent throws ClassCastException.
        ViewGroup group = (LocalCameraPreview) this.findViewById(R.id.frame_local_area);
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) group.getLayoutParams();
        if (bFillWidth) {
            // When option 38 is zero the ratio is skipped to avoid dividing by zero, and the
            // height becomes width + 5.
            if (AnyChatCoreSDK.GetSDKOptionInt(38) != 0)
                height = width * AnyChatCoreSDK.GetSDKOptionInt(39) /
                        AnyChatCoreSDK.GetSDKOptionInt(38)
                        + PROGRESSBAR_HEIGHT;
            else
                height = width + PROGRESSBAR_HEIGHT;
        } else {
            // Without fill, a non-zero option 39 makes the preview square, for example 1080 x
            // 1080. A zero value gives 1080 x 1085.
            if (AnyChatCoreSDK.GetSDKOptionInt(39) != 0)
                height = width;
            else
                height = width + PROGRESSBAR_HEIGHT;
        }
        // The float results are truncated to int, so 815.9 would become 815.
        linearParams.width = (int) width;
        linearParams.height = (int) height;
        group.setLayoutParams(linearParams);
    }

    /**
     * 判断另一个视频用户是否开启摄像头，如果打开就显示其视频数据
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void CheckVideoStatus() {
        // Runs on every 100 ms tick posted by the check timer. The remote surface is bound only
        // once the peer's camera state is 2 and its video width is non-zero. The flag then stops
        // further binding until a callback clears it.
        if (!bOtherVideoOpened && anychat.GetCameraState(dwTargetUserId) == 2 && anychat.GetUserVideoWidth(dwTargetUserId) != 0) {
            SurfaceHolder holder = mSurfaceRemote.getHolder();
            // Outside the option-83-equals-5 mode, the surface gets its pixel format and fixed
            // buffer size before it is passed to SetVideoPos.
            if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);// 如果不设置，视频的默认颜色是ff00ff
                holder.setFixedSize(anychat.GetUserVideoWidth(-1), anychat.GetUserVideoHeight(-1));
            }
            Surface surface = holder.getSurface();
            // In option-83-equals-5 mode the peer is assigned to the slot bound in initConfig or
            // onRestart, and its camera and speaker are reopened instead of calling SetVideoPos.
            if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                anychat.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
                anychat.UserCameraControl(dwTargetUserId, 1);
                anychat.UserSpeakControl(dwTargetUserId, 1);
            } else
                anychat.SetVideoPos(dwTargetUserId, surface, 0, 0, 0, 0);
            bOtherVideoOpened = true;
        }
        // 判断本地用户是否打开视频，如果打开就显示本地视频
        if (!bSelfVideoOpened && anychat.GetCameraState(-1) == 2 && anychat.GetUserVideoWidth(-1) != 0) {
            SurfaceHolder holder = mSurfaceSelf.getHolder();
            if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);// 如果不设置，视频的默认颜色是ff00ff
                holder.setFixedSize(anychat.GetUserVideoWidth(-1), anychat.GetUserVideoHeight(-1));
            }
            Surface surface = holder.getSurface();
            anychat.SetVideoPos(-1, surface, 0, 0, 0, 0);
            bSelfVideoOpened = true;
        }
    }

    private void initSdk() {
        // An existing SDK instance is reused. The four event setters make this activity the
        // receiver of the SDK callbacks, so this must run before initView, whose initConfig calls
        // into anychat.
        if (anychat == null) {
            anychat = AnyChatCoreSDK.getInstance(this);
        }
        anychat.SetBaseEvent(this);
        anychat.SetVideoCallEvent(this);
        anychat.SetObjectEvent(this);
        anychat.SetTransDataEvent(this);

        // Sensor and camera helpers receive this activity as their context. This happens before
        // initConfig selects a camera or attaches the camera helper to the surface.
        anychat.mSensorHelper.InitSensor(this);// 控制感应器
        AnyChatCoreSDK.mCameraHelper.SetContext(this);// 设置屏幕方向改变的事件监听
    }

    private void initConfig() {
        // ConfigService.LoadConfig supplies the settings. A non-zero videoOverlay switches the
        // local surface to push buffers.
        configEntity = ConfigService.LoadConfig(this);
        // 视频叠加模式
        if (configEntity.videoOverlay != 0) {
            mSurfaceSelf.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        //打开SDK内部视频采集
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            // With option 95 equal to 3, the camera helper is registered as a callback on the
            // local SurfaceHolder and so receives its create, change and destroy events.
            mSurfaceSelf.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
            Log.i(TAG, "VIDEOCAPTRUE---JAVA");
        }

        //如果使用Java GPU模型
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            // bindVideo returns the slot index that SetVideoUser needs. dwTargetUserId is already
            // set, because initView assigns it just before calling initConfig.
            videoIndex = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
            anychat.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
            anychat.UserCameraControl(dwTargetUserId, 1);
            anychat.UserSpeakControl(dwTargetUserId, 1);
            Log.i(TAG, "VIDEOSHOW---JAVA");
        }

        // 布局完成后标记视频视图已加载
        View frame = NewVideoActivity.this.findViewById(R.id.frame_local_area);
        ViewTreeObserver observer = frame.getViewTreeObserver();
        // The listener stays registered, so it fires on every global layout. After the first call
        // it returns at once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (bVideoViewLoaded)
                    return;
                bVideoViewLoaded = true;
            }
        });

        // 默认选择前置摄像头
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            // With option 95 equal to 3, capture device 1 is chosen only when more than one camera
            // exists; otherwise the default is kept.
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        } else {
            String camera[];
            camera = anychat.EnumVideoCapture();
            // Otherwise the SDK's device names are scanned and the first one containing "Front" is
            // selected. With zero or one device, or no match, the current capture device is kept.
            if (camera != null && camera.length > 1) {
                for (int i = 0; i < camera.length; ++i) {
                    if (camera[i].indexOf("Front") >= 0) {
                        anychat.SelectVideoCapture(camera[i]);
                        break;
                    }
                }
            }
        }

        // 视频显示自适应
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏：根据视频的原始长宽比设置视频显示宽度与高度
            adjustLocalVideo(false);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initView() {
        // initData has already run, so pageTittle, orgName, the staff fields and the hide flags
        // are filled by the time these views are set.
        view_on = findViewById(R.id.activity_videos);
        view_on.setVisibility(View.VISIBLE);
        // name_type is an inherited field and is set here before the labels are filled.
        name_type = "视频排队";

        TextView tv_tittle = (TextView) findViewById(R.id.tv_change_title);
        // An empty or missing title falls back to the scan_idcard_title string resource.
        if (!TextUtils.isEmpty(pageTittle)) {
            tv_tittle.setText(pageTittle);
        } else {
            tv_tittle.setText(getResources().getString(R.string.scan_idcard_title));
        }

        mSurfaceSelf = (SurfaceView) findViewById(R.id.surface_local);
        mSurfaceRemote = (SurfaceView) findViewById(R.id.surface_remote);
        // 弧度圆角屏幕
        mSurfaceRemote.setOutlineProvider(new TextureVideoViewOutlineProvider(20));
        mSurfaceRemote.setClipToOutline(true);
        TextView wkNumber = (TextView) findViewById(R.id.kh_tv_wkNumber);
        TextView orgName_vido = (TextView) findViewById(R.id.kh_tv_orgName);
        TextView executeNum = (TextView) findViewById(R.id.kh_tv_serialNo);
        TextView staffName = (TextView) findViewById(R.id.kh_tv_staffName);
        TextView staffInfo = (TextView) findViewById(R.id.kh_tv_staffInfo);
        netinfo_queue = (NetImg) findViewById(R.id.netinfo);


        // initPopu must run before the click listener is set, because showPopu uses popupWindow
        // and NET_DESCRIBE writes to netinfo_statue. The network timer starts only under the same
        // flag, so it never runs without that popup.
        if (!isHideNetSignal){
            initPopu();
            netinfo_queue.setVisibility(View.VISIBLE);
            netinfo_queue.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // A tap shows the popup only when isHideNetSignalPopView is false. The tap is
                    // tracked for analytics either way.
                    if (!isHideNetSignalPopView){
                        showPopu();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }else{
            //隐藏图标
            netinfo_queue.setVisibility(View.INVISIBLE);
        }

        // Without an organisation name the label is made invisible but keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(orgName)) {
            orgName_vido.setText("开户营业部:" + orgName);
        } else {
            orgName_vido.setVisibility(View.INVISIBLE);
        }
        // Inside this method the local TextView shadows the field, so this.staffName is needed to
        // reach the name string. A null name prints as "null".
        staffName.setText("姓名:" + this.staffName);
        // An empty staff code leaves the label's layout text. A serial number is only checked for
        // null, so an empty one still gets its prefix.
        if (!TextUtils.isEmpty(staffCode)) {
            wkNumber.setText("工号:" + staffCode);
        }
        if (staffSerialNo != null) {
            executeNum.setText("执业资格编号:" + staffSerialNo);
        }

        //结束视频
        mBtnEndSession = findViewById(R.id.btn_endvideo);
        mBtnEndSession.setOnClickListener(this);

        // 获取会话对方的用户ID
        dwTargetUserId = BussinessCenter.sessionItem.getPeerUserItem(BussinessCenter.selfUserId);
        mSurfaceRemote.setTag(dwTargetUserId);// 绑定用户Id值


        initConfig();
    }

    @Override
    public void initData() {
        // mInflater must be set before any row is built, since parseShowInfoData and the styled
        // loop below both inflate ll_child.
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll_father = findViewById(R.id.question_one);
        // An empty payload skips the JSON parsing and the accountName split, so the staff fields
        // stay null.
        if (!TextUtils.isEmpty(videoQuestion_queue)) {
            try {
                JSONObject videoObject = new JSONObject(videoQuestion_queue);
                Log.i(TAG, "initData:--- " + videoObject.toString());
                // getJSONObject throws when "param" is missing. That jumps to the catch, so none
                // of the fields below are set, but the accountName split still runs.
                JSONObject jsonParam = videoObject.getJSONObject("param");
                orgName = jsonParam.optString("orgName");
                pageTittle = jsonParam.optString("videoPageTitle");
                staffInfo = jsonParam.optString("staffInfo");
                JSONObject logoInfo = jsonParam.optJSONObject("logoInfo");
                //H5 控制隐藏信号图标和弹窗隐藏
                isHideNetSignal = jsonParam.optBoolean("isHideNetSignal");
                //H5 控制隐藏信号弹窗隐藏
                isHideNetSignalPopView = jsonParam.optBoolean("isHideNetSignalPopView");
                // The logo is replaced only when logoInfo exists and isShowLogo is true; otherwise
                // the layout's image stays.
                if (logoInfo != null && logoInfo.optBoolean("isShowLogo")){
                    //不为null,需要展示logo并且设置base64图片
                    String imageData = logoInfo.optString("imageData");
                    Bitmap bitmap = Base64ImageString.base64ToBitmap(imageData);
                    ImageView ivLogo = findViewById(R.id.iv_video_logo);
                    ivLogo.setImageBitmap(bitmap);
                }

                //------------------增加样式的处理 开始----------------------
                JSONObject showInfoRegulationParam = jsonParam.optJSONObject("showInfoRegulationParam");
                // There are two layouts. Without showInfoRegulationParam, or with
                // isShowRegulationText false, the plain rows come from showInfo; only a true flag
                // builds the styled rows below.
                if (null == showInfoRegulationParam){
                    //不存在，按原来方式展示
                    parseShowInfoData(jsonParam, ll_father);
                }else{
                    //----存在需要对原先代码进行添加。
                    boolean isShowRegulationText = showInfoRegulationParam.optBoolean("isShowRegulationText");
                    if (isShowRegulationText){
                        String colorStr = showInfoRegulationParam.optString("backgroundColor");
                        // backgroundColor, alpha, color and fontSize are parsed with no fallback;
                        // a missing or invalid one stops the rows here, and the handler below catches it.
                        int backgroundColor = Color.parseColor(colorStr);
                        String alphaStr = showInfoRegulationParam.optString("alpha");
                        // Alpha is expected from 0 to 1 and is scaled to 0 to 255; for example
                        // "0.6" becomes (int)153.0 = 153.
                        float alpha = Float.parseFloat(alphaStr);
                        JSONArray texts = showInfoRegulationParam.optJSONArray("texts");
                        for (int i = 0; i < texts.length(); i++) {
                            ll_child = (LinearLayout) mInflater.inflate(R.layout.ll_child, null);
                            itemValue = ll_child.findViewById(R.id.question_value);
                            JSONObject textItem = texts.optJSONObject(i);
                            String text = textItem.optString("text");
                            // Blank or whitespace-only texts are skipped, so no row is added for
                            // them.
                            if(TextUtils.isEmpty(text) || text.trim().isEmpty()){
                                continue;
                            }
                            itemValue.setText(text);
                            itemValue.setBackgroundColor(backgroundColor);
                            itemValue.getBackground().setAlpha((int)(alpha*255));
                            //全体文字颜色
                            itemValue.setTextColor(Color.parseColor(textItem.optString("color")));
                            //全体文字尺寸,必须有
                            itemValue.setTextSize(Integer.parseInt(textItem.optString("fontSize")));

                            // Each regulation item styles a "start-length" slice. For a
                            // 10-character text, "2-3" covers characters 2 to 5 because 5 <= 10,
                            // while "8-5" fails because 13 > 10.
                            SpannableString spannableString = new SpannableString(text);
                            JSONArray textRegulation = textItem.optJSONArray("textRegulation");
                            //textRegulation 可能没有数据
                            if (null != textRegulation){
                                for (int j = 0; j < textRegulation.length(); j++) {
                                    JSONObject regulationItem = textRegulation.optJSONObject(j);
                                    String itemColorStr = regulationItem.optString("color");
                                    int itemColor = Color.parseColor(itemColorStr);
                                    String itemfontSizeStr = regulationItem.optString("fontSize");
                                    int itemfontSize = Integer.parseInt(itemfontSizeStr);
                                    String itemRange = regulationItem.optString("range");
                                    if (null == itemRange || TextUtils.isEmpty(itemRange)){
                                        continue;
                                    }
                                    // range 格式为 "起始位置-长度"
                                    String[] itemRangeSplit = itemRange.split("-");

                                    // Ranges without a dash, or with an empty part after it, split
                                    // into fewer than two parts and are skipped; "3-" splits to
                                    // ["3"].
                                    if (itemRangeSplit.length < 2){
                                        continue;
                                    }
                                    if (Integer.parseInt(itemRangeSplit[0]) + Integer.parseInt(itemRangeSplit[1]) <= text.length()){
                                        // AbsoluteSizeSpan with true reads the size in dip. The
                                        // spans build up on one SpannableString, but the last
                                        // regulation item decides what is shown: an out-of-range
                                        // last item leaves plain text, while an in-range one shows
                                        // every valid span so far.
                                        spannableString.setSpan(new AbsoluteSizeSpan(itemfontSize,true),
                                                Integer.parseInt(itemRangeSplit[0]),
                                                Integer.parseInt(itemRangeSplit[0]) + Integer.parseInt(itemRangeSplit[1]),0);
                                        spannableString.setSpan(new ForegroundColorSpan(itemColor),Integer.parseInt(itemRangeSplit[0]), Integer.parseInt(itemRangeSplit[0]) + Integer.parseInt(itemRangeSplit[1]),0);
                                        itemValue.setText(spannableString);
                                    }else{
                                        itemValue.setText(text);
                                    }
                                }
                            }
                            // Each styled row is added as soon as it is built. Rows added before
                            // an exception stay on screen.
                            ll_father.addView(ll_child);
                        }
                    }else{
                        //不需要处理新增内容，请按原来方式处理。
                        parseShowInfoData(jsonParam, ll_father);
                    }

                }

                //------------------- 增加样式的处理 结束------------------------


            } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
                // IllegalArgumentException also covers NumberFormatException from the int and
                // float parses, and bad colours from Color.parseColor. IndexOutOfBoundsException
                // comes from setSpan.
                e.printStackTrace();
            }
            //处理工号信息
            Intent intent = getIntent();
            // The extra is split on commas into name, code and serial number. With "A,B" the name
            // and code are set, and the out-of-range index is swallowed, leaving staffSerialNo
            // null.
            String accountName = intent.getStringExtra("accountName");
            String[] split = accountName.split(",");
            try {
                staffName = split[0];
                staffCode = split[1];
                staffSerialNo = split[2];
            } catch (Exception e) {
                //ignore
            }
        }
    }

    private void parseShowInfoData(JSONObject jsonParam, LinearLayout ll_father) {
        // The path is showInfo.entry.value. Each array element is a string that holds its own JSON
        // object, which is why it is read with getString and parsed again.
        try {
            JSONObject showInfo = jsonParam.getJSONObject("showInfo");
            JSONObject entry = showInfo.getJSONObject("entry");
            JSONArray array = entry.getJSONArray("value");
            for (int i = 0; i < array.length(); i++) {
                ll_child = (LinearLayout) mInflater.inflate(R.layout.ll_child, null);
                itemValue = ll_child.findViewById(R.id.question_value);
                String s = array.getString(i);
                JSONObject value = new JSONObject(s);
                String id = value.optString("id");
                String question_value = value.optString("value");
                // Rows with id "question" get size 15 and top padding 25. All other rows get size
                // 16 with left padding 20 and bottom padding 10.
                if ("question".equals(id)) {
                    itemValue.setTextSize(15);
                    itemValue.setPadding(0, 25, 0, 0);
                    itemValue.setTextColor(getResources().getColor(R.color.black));
                } else {
                    itemValue.setTextSize(16);
                    itemValue.setPadding(20, 0, 0, 10);
                    itemValue.setTextColor(getResources().getColor(R.color.black));
                }
                itemValue.setText(question_value);
                ll_father.addView(ll_child);
            }
        } catch (JSONException e) {
            // A malformed element ends the loop; rows already added remain.
            e.printStackTrace();
        }
    }

    private void initTimerCheckAv() {
        // The Timer is created only once, but every call schedules a new task. That task runs on
        // the Timer's thread, so it only posts to mHandler, and CheckVideoStatus runs on the
        // handler's thread.
        if (mTimerCheckAv == null)
            mTimerCheckAv = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                // onDestroy sets mHandler to null, so ticks that arrive after it stop posting.
                if (mHandler != null)
                    mHandler.sendEmptyMessage(MSG_CHECKAV);
            }
        };
        // 1秒钟后进行判断另一个视频用户是否打开视频，间隔0.1s进行判断
        mTimerCheckAv.schedule(mTimerTask, 1000, 100);
    }

    // 处理异步消息通知事件
    private Handler mHandler = new Handler() {
        // Handler() with no arguments binds to the looper of the thread that creates the field,
        // here the one constructing the activity. That lets handleMessage touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECKAV:
                    CheckVideoStatus();
                    break;
                case NET_DESCRIBE:
                    // 未知状态时保留上一次的描述
                    String status_string = statue_describe;
                    // msg.obj is the shared netBundle written by the network timer. The status is
                    // a decimal string, and the bitrate is a float in the units shown as kbps.
                    Bundle data = (Bundle) msg.obj;
                    String statue = data.getString("account_video_net_statue");
                    Float bitrate = data.getFloat("account_video_net_bitrate");
                    netinfo_queue.setNet(Integer.parseInt(statue), bitrate);
                    DecimalFormat df = new DecimalFormat("##0.0");
                    String format = df.format(bitrate);
                    // A bitrate that formats to "0.0", meaning below 0.05, always gives the worst
                    // description, whatever the status.
                    if ("0.0".equals(format)) {
                        status_string = "非常差";
                    } else {
                        int i = -1;
                        // Status strings "0" to "5" map to descriptions, and 4 and 5 share the
                        // worst one. Any other value, including "-1", leaves i at -1 and keeps the
                        // previous description. Example: "2" with 123.456 shows "一般" and
                        // "123.5kbps".
                        switch (statue) {
                            case "0":
                                i = 0;
                                break;
                            case "1":
                                i = 1;
                                break;
                            case "2":
                                i = 2;
                                break;
                            case "3":
                                i = 3;
                                break;
                            case "4":
                                i = 4;
                                break;
                            case "5":
                                i = 5;
                                break;
                        }
                        switch (i) {
                            case 0:
                                status_string = "优良";
                                break;
                            case 1:
                                status_string = "很好";
                                break;
                            case 2:
                                status_string = "一般";
                                break;
                            case 3:
                                status_string = "较差";
                                break;
                            case 4: {
                                status_string = "非常差";
                                break;
                            }
                            case 5: {
                                status_string = "非常差";
                                break;
                            }

                        }
                    }
                    statue_describe = status_string;
                    // netinfo_statue exists only when initPopu ran, which is the same condition
                    // that starts this timer.
                    netinfo_statue.setText("网络状态: " + statue_describe + "  " + format + "kbps");
                    break;
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.btn_endvideo) {
            // The dialog is built by the factory with the peer id and kept in a field, so
            // onDestroy can dismiss it if it is still showing.
            dialog = DialogFactory.getDialogFactory()
                    .getDialog(5, dwTargetUserId, this, true);
            dialog.show();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the layout to use it.
        // The window is kept awake for the whole call.
        setTheme(R.style.zxjt_video_theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ChangeStatusColorUtils.setStatusBar(this, getResources().getColor(R.color.bg_title));
        Intent intent = getIntent();
        videoQuestion_queue = intent.getStringExtra("videoInfos_queue");
        // The order matters. initData fills the fields initView reads, initSdk creates anychat
        // before initView's initConfig uses it, and initView sets dwTargetUserId before the room
        // and timers need it.
        initData();
        initSdk();
        initView();
        // Entering the room is asynchronous; its result arrives in OnAnyChatEnterRoomMessage.
        anychat.EnterRoom(BussinessCenter.sessionItem.roomId, "");
        initTimerCheckAv();
        // Registers this activity so endVideoByself can later set isSelfClose.
        ISelfEndVideoHelper.setiSelfEndVideoListener(this);
        showVolumeAttention();
    }

    private void showVolumeAttention() {
        volumeChangeObserver = new VolumeChangeObserver(this);
        if (null != volumeChangeObserver) {
            volumeChangeObserver.setVolumeChangeListener(this);
            int currentMediaVolume = volumeChangeObserver.getCurrentMediaVolume();
            int maxMediaVolume = volumeChangeObserver.getMaxMediaVolume();
            NumberFormat numberFormat = NumberFormat.getInstance();
            //设置保留几位小数
            numberFormat.setMaximumFractionDigits(1);
            // Example: volume 4 of 15 gives 26.666..., formatted as "26.7" and truncated to 26.
            // Since 26 <= 30, the volume is raised to (int)(15 * 0.8) = 12.
            float v = currentMediaVolume / (float) maxMediaVolume;
            float v1 = v * 100;
            double result = v1;
            format = numberFormat.format(result);
            try {
                // If the locale-formatted text cannot be parsed, volumePercent keeps its old
                // value, which is 0 on the first call, so the raise below runs.
                volumePercent = (int) Double.parseDouble(format);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (volumePercent <= 30) {
                volumeChangeObserver.setMediaVolume((int) (maxMediaVolume * 0.8));
            }
        }

    }

    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are routed through the observer and consumed by returning true. Other keys
        // go to the base activity.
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
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages and the popup dismiss runnable are removed first. mHandler is then set
        // to null, so the timer tasks' null checks stop further posts.
        if (mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;

        // Local and remote camera and audio are closed before the room is left, the user logged
        // out and the SDK released.
        anychat.mVideoHelper.UnBindVideo(0);
        AnyChatCoreSDK.mCameraHelper.CloseCamera();
        anychat.UserCameraControl(-1, 0);
        anychat.UserSpeakControl(-1, 0);
        anychat.UserSpeakControl(dwTargetUserId, 0);
        anychat.UserCameraControl(dwTargetUserId, 0);
        // Cancelling the Timer stops the check task. mTimerCheckAv is always created in onCreate.
        mTimerCheckAv.cancel();
        anychat.LeaveRoom(-1);
        anychat.Logout();
        anychat.Release();

        // 销毁弹出框
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        // netTimer exists only when the room was entered with the signal icon shown.
        if (netTimer != null) {
            netTimer.cancel();
        }
        netTask = null;

    }

    @Override
    public void clickClose(Button button) {
        // Hides whichever button the caller passes in.
        button.setVisibility(View.GONE);
    }

    @Override
    protected void backhome() {
    }

    @Override
    public void endVideoByself(boolean isselfclose) {
        // isSelfClose is read by the call-end event to choose between the two reported codes.
        isSelfClose = isselfclose;
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        // A failed connection only reports code "10003" with the fail_connect text; the activity
        // stays open.
        if (!bSuccess) {
            H5Utils.setJson("10003", this, getResources().getString(R.string.fail_connect), "videoQueue");
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        // On success, local camera and audio are opened, and the local flag is reset so the next
        // tick binds the local surface. Non-zero error codes are ignored.
        if (dwErrorCode == 0) {
            anychat.UserCameraControl(-1, 1);// 打开本地视频
            anychat.UserSpeakControl(-1, 1);// 打开本地音频
            bSelfVideoOpened = false;
            H5Utils.setJson("10004", this, getResources().getString(R.string.zxjt_enter_room), "videoQueue_enterRoom");
            // The network timer starts only when the signal icon is shown, since its messages
            // write into the popup text.
            if (!isHideNetSignal){
                creatTimer(dwTargetUserId);
            }

        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserCount, int dwRoomId) {
        // The room list is scanned for the peer. If found, the peer's media is opened and the
        // remote flag reset so CheckVideoStatus binds it again.
        int[] users = anychat.GetRoomOnlineUsers(dwRoomId);
        for (int i = 0; i < users.length; i++)
            if (users[i] == dwTargetUserId) {
                anychat.UserCameraControl(dwTargetUserId, 1);// 打开另一用户视频
                anychat.UserSpeakControl(dwTargetUserId, 1);// 打开另一用户音频
                bOtherVideoOpened = false;
                break;
            }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // On link loss, media for both users is closed and ObjectControl is sent with the current
        // queue id. Code "10003" with session_end is reported before finishing.
        anychat.UserCameraControl(-1, 0);// 关闭本地视频
        anychat.UserSpeakControl(-1, 0);// 关闭本地音频
        anychat.UserSpeakControl(dwTargetUserId, 0);
        anychat.UserCameraControl(dwTargetUserId, 0);
        AnyChatCoreSDK.ObjectControl(5, CustomerInformation.getCarInfoInstance().getQueueId(), 502, 0, 0, 0, 0, "");
        H5Utils.setJson("10003", this, getResources().getString(R.string.session_end), "videoQueue");
        finish();
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnterRoom) {
        // Only the peer's entering is handled; leave events and other users are ignored.
        if (bEnterRoom && dwUserId == dwTargetUserId) {
            anychat.UserCameraControl(dwTargetUserId, 1);// 打开另一用户视频
            anychat.UserSpeakControl(dwTargetUserId, 1);// 打开另一用户音频
            bOtherVideoOpened = false;
        }
    }

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam,
                                        String userStr) {
        switch (dwEventType) {
            // Only event type 4 is handled. isSelfClose chooses code "10001", or code "10002"
            // followed by the closeOldVersionRefresh broadcast, and both paths finish.
            case 4: // 结束通话
                BussinessCenter.getBussinessCenter().onVideoCallEnd(dwUserId, dwErrorCode, dwFlags, userStr);
                if (isSelfClose) {
                    H5Utils.setJson("10001", this, getResources().getString(R.string.zxjt_close_self), "videoQueue");
                } else {
                    H5Utils.setJson("10002", this, getResources().getString(R.string.zxjt_close_service), "videoQueue");
                    //刷新旧版本使用
                    BroadCastUtil.closeOldVersionRefresh(this);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnAnyChatObjectEvent(int dwObjectType, int dwObjectId, int dwEventType, int dwParam1, int dwParam2,
                                     int dwParam3, int dwParam4, String strParam) {

    }

    @Override
    public void OnAnyChatTransBuffer(int userid, byte[] buf, int len) {
        // The buffer is decoded as UTF-8 JSON. Only a "videoCall" command with isAutoMode 1 makes
        // a VideoCallControl call to targetUserId, and optInt gives 0 for a missing id. Any parse
        // error is printed and dropped.
        if (buf == null) {
            return;
        }
        try {
            String str = new String(buf, StandardCharsets.UTF_8);
            JSONObject jb = new JSONObject(str);
            String commandType = jb.optString("commandType");
            if ("videoCall".equals(commandType)) {//视频监控
                int isAutoMode = jb.optInt("isAutoMode");
                //自动模式
                if (isAutoMode == 1) {
                    int targetUserId = jb.optInt("targetUserId");
                    anychat.VideoCallControl(1, targetUserId, 0, 0, 0, "");
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the observer receives
        // broadcasts only while the activity is in the foreground.
        volumeChangeObserver.unregisterReceiver();
        super.onPause();
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] buf, int len) {

    }

    @Override
    public void OnAnyChatTransBufferEx(int userid, byte[] buf, int len, int arg2, int arg3, int arg4) {

    }

    @Override
    public void OnAnyChatTransFile(int userid, String filepath, String tempfilepath, int filesize, int length,
                                   int sucess, int taskid) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points BussinessCenter at this activity each time it returns to the foreground.
        BussinessCenter.setContext(this);
        volumeChangeObserver.registerReceiver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // In option-83-equals-5 mode the remote holder is bound again and the new index stored.
        // Both users' camera and audio are then reopened.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            videoIndex = anychat.mVideoHelper.bindVideo(mSurfaceRemote.getHolder());
            anychat.mVideoHelper.SetVideoUser(videoIndex, dwTargetUserId);
        }
        anychat.UserCameraControl(dwTargetUserId, 1);// 打开另一用户视频
        anychat.UserSpeakControl(dwTargetUserId, 1);// 打开另一用户音频
        anychat.UserCameraControl(-1, 1);// 打开本地视频
        anychat.UserSpeakControl(-1, 1);// 打开本地音频
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void creatTimer(final int userId) {
        // Each call creates a new Timer. Its first run is at 100 ms, then every 1500 ms, on the
        // Timer's own thread.
        netTimer = new Timer();
        netTask = new TimerTask() {
            @Override
            public void run() {
                int networkStatusByUserId = getNetworkStatusByUserId(userId);
                // State value 9 is divided by 1024 before being sent; for example 256000 becomes
                // 250.0.
                float netbitrate = (anychat.QueryUserStateInt(userId, 9)) / 1024.0f;
                if (mHandler != null) {
                    Log.e("NewVideoActivity", "run:码率:  " + netbitrate);
                    // The status is sent as a string, because the handler matches string cases.
                    netBundle.putString("account_video_net_statue", "" + networkStatusByUserId);
                    netBundle.putFloat("account_video_net_bitrate", netbitrate);
                    mHandler.obtainMessage(NET_DESCRIBE, netBundle).sendToTarget();
                }
            }
        };
        netTimer.schedule(netTask, 100, 1500);
    }

    private int getNetworkStatusByUserId(int userId) {
        // Returns -1 when the SDK is not set. NET_DESCRIBE treats -1 as unknown and keeps the last
        // description.
        if (anychat == null) {
            return -1;
        }
        int networkStatus = anychat.QueryUserStateInt(userId, 12);
        return networkStatus;
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initPopu() {
        // The popup wraps its content and is dismissed by outside touches. netinfo_statue is taken
        // from this layout for NET_DESCRIBE to fill.
        View view = LayoutInflater.from(this).inflate(R.layout.popu_netinfo, null);

        netinfo_statue = (TextView)view.findViewById(R.id.netinfo_statue);


        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the content dismisses the popup. Returning false leaves the event
                // unconsumed.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

    }

    private void showPopu() {

        //x轴偏移，y轴偏移
        popupWindow.showAsDropDown(netinfo_queue, 15, 0);
        mHandler.removeCallbacks(popuRunnable);
        //这里设定定时消失(五秒)
        mHandler.postDelayed(popuRunnable, 5000);
    }

    private final Runnable popuRunnable = new Runnable() {

        @Override
        public void run() {
            // popupWindow is null only when initPopu never ran, and the null check covers that
            // case.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };


}
