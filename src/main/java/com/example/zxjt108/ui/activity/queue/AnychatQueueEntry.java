/*
 * Drives a video-call waiting queue over the AnyChat SDK and serves as its base, object and
 * video-call event handler. startAnychat parses the command's param object, initializes the SDK
 * with this object as listener and applies stored video options. It then connects, logs in and
 * sends an object control. Later callbacks register the client with its priority, push queue
 * counts to the page through SDK.setData, and answer or hand off incoming calls. Failures reach
 * the page as H5Utils JSON codes; quitQueue leaves the queue and logs out.
 */
package com.example.zxjt108.ui.activity.queue;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatObjectEvent;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.bairuitech.bussinesscenter.BussinessCenter;
import com.bairuitech.bussinesscenter.ConfigEntity;
import com.bairuitech.bussinesscenter.ConfigService;
import com.example.zxjt108.base.widget.R;
import com.example.zxjt108.engine.SDK;
import com.example.zxjt108.engine.customer.CustomerInformation;
import com.example.zxjt108.util.H5Utils;
import com.example.zxjt108.util.JTAppUtils;
import com.example.zxjt108.util.SensorsdataManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class AnychatQueueEntry implements AnyChatBaseEvent, AnyChatObjectEvent, AnyChatVideoCallEvent {

    private static final String TAG = "AnychatQueueEntry";
    private static final int REFRESH_NUM = 111;
    /**
     * Parsed from businessID and queueID; each stays 0 until set and keeps its old value when a
     * later command omits the key.
     */
    private int mYYBId;
    private int mqueueId;
    /**
     * User name of the caller, taken when a call request is answered and later passed to
     * onVideoCallStart.
     */
    String accountName;


    /**
     * 0 when queuePriority is empty; written onto the client object after login.
     */
    private int queuePriority;
    /**
     * Full command JSON, kept for onVideoCallStart.
     */
    private String showJson;
    /**
     * Cast to Activity in several callbacks, so error reporting needs an Activity here.
     */
    private Context mContext;

    private AnyChatCoreSDK anychat;

    /**
     * 数据同步完成后处理营业厅对象
     */
    private void DataFinshed(int dwObjectType) {
        // Only object type 4 triggers the follow-up control, and it uses mYYBId, so businessID
        // must already be parsed.
        if (dwObjectType == 4) {
            AnyChatCoreSDK.ObjectControl(4,
                    mYYBId, 401, 0, 0, 0, 0,
                    "");
        }
    }

    /**
     * 相关注册
     */
    private void InitClientObjectInfo(int userId) {
        // Runs after a successful login with the user id the server assigned; the parsed priority
        // is written onto that user's object before the control call.
        AnyChatCoreSDK.SetSDKOptionInt(200,
                0);
        AnyChatCoreSDK.ObjectSetIntValue(
                8, userId,
                9, queuePriority);
        AnyChatCoreSDK.ObjectSetIntValue(
                8, userId,
                10, -1);
        AnyChatCoreSDK.ObjectControl(
                4,
                -1, 3, userId, 0, 0,
                0, "");
    }

    private boolean getIsPause(String className) {
        Class mClass = null;
        try {
            // Loads the class by name, creates a fresh instance through its no-argument
            // constructor and calls its public getIsPause; any reflection failure prints a trace
            // and yields false.
            mClass = Class.forName(className);
            Method mPausedMethod = mClass.getMethod("getIsPause");
            mPausedMethod.setAccessible(true);
            //执行获取的方法
            Object o =mClass.newInstance();
            boolean result = (Boolean) mPausedMethod.invoke(o);

            return  result;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            //反射类名错误
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            //反射方法错误
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }


        return false;
    }

    private void initEntry() {
        initSDK();
        initVideoConfig();
    }

    private void initSDK() {
        // getInstance runs only when no instance is held, so repeated starts reuse it; listeners
        // are set before InitSDK.
        if (anychat == null)
            anychat = AnyChatCoreSDK.getInstance(mContext);
        anychat.SetBaseEvent(this);
        anychat.SetVideoCallEvent(this);
        anychat.SetObjectEvent(this);
        anychat.InitSDK(Build.VERSION.SDK_INT, 0);
        // 开启视频自动旋转
        AnyChatCoreSDK.SetSDKOptionInt(98, 1);
    }


    private void initVideoConfig() {
        ConfigEntity configEntity = ConfigService.LoadConfig(mContext);
        // Unlike AnychatInit, the bitrate and capture size here come from the config.
        if (configEntity.configMode == 1)
        {
            // 自定义视频参数配置
            AnyChatCoreSDK.SetSDKOptionInt(
                    30,
                    configEntity.videoBitrate);
            if (configEntity.videoBitrate == 0)
            {
                AnyChatCoreSDK.SetSDKOptionInt(
                        31,
                        configEntity.videoQuality);
            }
            AnyChatCoreSDK.SetSDKOptionInt(
                    33,
                    configEntity.videoFps);
            // The key-frame interval is four times the frame rate, e.g. 20 fps gives 80.
            AnyChatCoreSDK.SetSDKOptionInt(
                    32,
                    configEntity.videoFps * 4);
            AnyChatCoreSDK.SetSDKOptionInt(
                    38,
                    configEntity.resolution_width);
            AnyChatCoreSDK.SetSDKOptionInt(
                    39,
                    configEntity.resolution_height);
            AnyChatCoreSDK.SetSDKOptionInt(
                    34,
                    configEntity.videoPreset);
        }
        AnyChatCoreSDK.SetSDKOptionInt(
                35,
                configEntity.configMode);

        AnyChatCoreSDK.SetSDKOptionInt(
                40,
                configEntity.disenableP2P); // p2p
        AnyChatCoreSDK.SetSDKOptionInt(
                92,
                configEntity.videoOverlay);
        AnyChatCoreSDK.SetSDKOptionInt(
                3, configEntity.enableAEC);
        AnyChatCoreSDK.SetSDKOptionInt(
                18,
                configEntity.useHWCodec);
        AnyChatCoreSDK.SetSDKOptionInt(
                94,
                configEntity.videorotatemode);
        AnyChatCoreSDK.SetSDKOptionInt(
                96,
                configEntity.fixcolordeviation);
       AnyChatCoreSDK.SetSDKOptionInt(
                84,
                configEntity.videoShowGPURender);
        AnyChatCoreSDK.SetSDKOptionInt(
                98,
                configEntity.videoAutoRotation);
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        //网络连接失败
        if (!bSuccess) {
            // Assumes mContext is an Activity; the failure reaches the page as code 10003 with the
            // videoQueue action.
            H5Utils.setJson("10003", (Activity) mContext, mContext.getResources().getString(R.string.fail_connect), QueueConfig.ACTION_Queue);
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        // Only 0 means success and registers the client object; 103 gets its own code, and every
        // other code maps to 10003.
        if (dwErrorCode == 0) {
            InitClientObjectInfo(dwUserId);
        } else if (103 == dwErrorCode) {
            H5Utils.setJson("103", (Activity) mContext, mContext.getResources().getString(R.string.zxjt_overrun), QueueConfig.ACTION_Queue);
        } else {
            H5Utils.setJson("10003", (Activity) mContext, mContext.getResources().getString(R.string.fail_call_video), QueueConfig.ACTION_Queue);
        }
    }

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
        switch (dwEventType) {
            case 1: {//呼叫---请求
                Log.i(TAG, "OnAnyChatVideoCallEvent: 呼叫---请求");
                // The call is answered only while the app is in the foreground; the tracking call
                // below runs either way.
                if (JTAppUtils.isAppForeground(mContext)) {
                    accountName = anychat.GetUserName(dwUserId);
                    BussinessCenter.getBussinessCenter().VideoCallControl(2, dwUserId, 0, 0, 0, "");
                }
                SensorsdataManager.trackOpenAccountResponse(true,
                        "");
            }
            break;
            case 3:
                // accountName is still null here if event 1 arrived while the app was in the
                // background.
                BussinessCenter.getBussinessCenter().onVideoCallStart(mContext, dwUserId, dwFlags, dwParam, userStr, showJson, accountName);
                break;
            case 2:
                Log.i(TAG, "OnAnyChatVideoCallEvent: 我想退出");
                // The reply goes out only for an Activity context, but the logout always happens.
                if (mContext instanceof Activity) {
                    BussinessCenter.getBussinessCenter().onVideoCallReply(
                            (Activity) mContext, dwUserId,
                            dwErrorCode, dwFlags, dwParam, userStr, QueueConfig.ACTION_Queue, null);
                }
                anychat.Logout();

         break;
            default:
                break;
        }
    }

    @Override
    public void OnAnyChatObjectEvent(int dwObjectType, int dwObjectId, int dwEventType, int dwParam1, int dwParam2, int dwParam3, int dwParam4, String strParam) {
        switch (dwEventType) {
            case 2:
                DataFinshed(dwObjectType);

                break;
            case 501:
                // 刷新排队人数
                int zxjt_queue_total_num = AnyChatCoreSDK.ObjectGetIntValue(
                        5, mqueueId,
                        504);
                int zxjt_queue_current_num = AnyChatCoreSDK.ObjectGetIntValue(
                        5, mqueueId,
                        502);
                try {
                    JSONObject jsonOBJ= new JSONObject();
                    jsonOBJ.put("action", QueueConfig.ACTION_Queue);
                    JSONObject data = new JSONObject();
                    data.put("queueTotalNum",""+zxjt_queue_total_num);
                    data.put("queueCurrentNum",""+(zxjt_queue_current_num+1));
                    data.put("queueIsShowNum",true);
                    jsonOBJ.put("param", data);
                    // Both counts are sent as strings inside a param object tagged with the
                    // videoQueue action.
                    SDK.setData(jsonOBJ.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 502:
                Log.i(TAG, "OnAnyChatObjectEvent: 进入队列页面");
                break;
            case 402:
                Log.i(TAG, "OnAnyChatObjectEvent: 营业厅");

                // The queue id is saved in CustomerInformation before the control call on that
                // queue object.
                CustomerInformation.getCarInfoInstance().setQueueId(mqueueId);
                AnyChatCoreSDK.ObjectControl(5,
                        mqueueId, 501, 0, 0, 0, 0, "");
                break;
            default:

                break;
        }
    }


    /**
     * 退出队列
     */
    public void quitQueue() {
        // Does nothing unless startAnychat has set up the SDK; otherwise it sends the leave
        // control for mqueueId and logs out.
        if (anychat != null) {
            AnyChatCoreSDK.ObjectControl(5,mqueueId,
                    502, 0, 0, 0, 0, "");
            anychat.Logout();
        }
    }

    /**
     * 开始工作
     */
    public void startAnychat(Context applicationContext, String showJson) {
        // mContext is replaced on every start, and all later callbacks use it.
        mContext = applicationContext;
        parseData(showJson);
    }

    /**
     * 获取相关参数
     */
    private void parseData(String showJson) {
        try {
            JSONObject showJs = new JSONObject(showJson);
            JSONObject params = showJs.getJSONObject("param");
            String anychatIp = params.optString("anychatIp");
            String anychatPort = params.optString("anychatPort");
            String loginName = params.optString("loginName");
            String loginPwd = params.optString("loginPwd");
            String businessID = params.optString("businessID");
            String queuePriorityStr = params.optString("queuePriority");
            // An empty or absent priority gives 0; a non-numeric one throws NumberFormatException,
            // which is caught at the end so nothing after it runs.
            if (TextUtils.isEmpty(queuePriorityStr)) {
                queuePriority = 0;
            } else {
                queuePriority = Integer.parseInt(queuePriorityStr);
            }

            if (!TextUtils.isEmpty(businessID)) {
                mYYBId = Integer.parseInt(businessID);
            }
            String queueID = params.optString("queueID");
            if (!TextUtils.isEmpty(queueID)) {
                mqueueId = Integer.parseInt(queueID);
            }
            // Saved before the SDK starts, so callbacks fired during connect already have it.
            this.showJson = showJson;
            initEntry();

            // An absent port gives an empty string and parseInt throws after initEntry has already
            // run; the catch only logs it.
            anychat.Connect(anychatIp,Integer.parseInt(anychatPort));
            anychat.Login(loginName, loginPwd);
            // Connect, Login and this control are issued in a row; the login result arrives later
            // in OnAnyChatLoginMessage.
            AnyChatCoreSDK.ObjectControl(
                    4, 0,
                    401, 0, 0, 0, 0,
                    "");

        } catch (Exception e) {
            Log.e(TAG, "parseData: "+e.getMessage());
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {


    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {

    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        //网络连接异常
        Log.i(TAG, "OnAnyChatLinkCloseMessage: ---"+dwErrorCode);
        // Every link close is reported as code 10003 with the session-end text before logging out;
        // mContext must be an Activity.
        H5Utils.setJson("10003", (Activity) mContext, mContext.getString(R.string.session_end), QueueConfig.ACTION_Queue);
        anychat.Logout();
    }
}
