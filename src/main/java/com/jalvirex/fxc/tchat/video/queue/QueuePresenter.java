/*
 * Runs the video witness queue and the first steps of the video session for one screen. startQueue
 * makes a daemon Timer post a message every 4 seconds to a Handler, which sends an apply request
 * built from the user's data and the extra queue parameters and passes the reply to the view.
 * connect, login and enterRoom forward to the chat SDK, and onEventMainThread turns its
 * notifications into view callbacks, arming a timeout when the client reaches the room alone.
 * start must come before stop: start begins polling and subscribes to EventBus, and stop ends both
 * and drops any pending timeout.
 */
package com.jalvirex.fxc.tchat.video.queue;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.tchat.data.UserBean;
import com.jalvirex.fxc.anychat.requests.ApplyVideoRequest;
import com.jalvirex.fxc.anychat.requests.CancelQueueRequest;
import com.jalvirex.fxc.tchat.video.utils.TKVideoUtils;
import com.jalvirex.tchat.TChatSdk;
import com.jalvirex.tchat.event.NotifyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class QueuePresenter implements QueueContract.Presenter {

    public static final long Pooling_Period = 4000;
    /**
     * Equals the delay in milliseconds used when the seat-wait timeout is armed.
     */
    public static final int WAIT_SEAT_TIMEOUT = 21000;
    public static final int MSG_POLLING = 0x33;

    private static final int MSG_WAIT_SEAT_TIMEOUT = 0x34;
    /**
     * Daemon timer, so its thread does not keep the process alive; a cancelled Timer cannot
     * schedule again, so stopQueue needs a new one too.
     */
    private Timer mTimer = new Timer(true);
    /**
     * Built with no Looper argument, so it binds to the thread that constructs the presenter; the
     * presenter must be created on a thread with a Looper, and every polling tick and timeout runs
     * on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POLLING:
                    sendQueueRequest();
                    break;

                case MSG_WAIT_SEAT_TIMEOUT:
                    if (queueView != null) {
                        queueView.onWaitingTimeout();
                    }
                    break;
            }
        }
    };
    private TimerTask mPoolingTask;
    private QueueContract.View queueView;
    private IntentTransformer transformer;
    /**
     * Extra request parameters, merged after the defaults so they override them; may be null.
     */
    private Map<String, String> queueParams;
    private HashMap<String, String> mRequestHeaders;
    private TChatSdk mTChatSdk;

    public QueuePresenter(QueueContract.View view,
                          IntentTransformer transformer,
                          Map<String, String> queueParams,
                          HashMap<String, String> requestHeaders,
                          TChatSdk tChatSdk) {
        this.queueView = view;
        this.transformer = transformer;
        this.queueParams = queueParams;
        this.mTChatSdk = tChatSdk;
        this.mRequestHeaders = requestHeaders;

        // Gives the view its presenter before the polling task is created.
        queueView.setPresenter(this);
        // A TimerTask can be scheduled only once, so stopQueue replaces the timer and task with
        // fresh ones.
        mPoolingTask = createPoolingTask();
    }

    /**
     * Runs on the timer's thread and only posts MSG_POLLING, so building the request and touching
     * the view happen on the Handler's thread.
     */
    private TimerTask createPoolingTask() {
        return new TimerTask() {
            @Override
            public void run() {
                MyLogger.d("申请见证501531");
                mHandler.sendEmptyMessage(MSG_POLLING);
            }
        };
    }

    private String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Each tick sends a fresh request whether or not earlier ones have answered. user_id,
     * user_name and branch_id are sent only when non-empty, biz_type falls back to 1, and level
     * and origin get fixed values; queueParams is applied last, so a queueParams entry level=2
     * goes out as level 2.
     */
    private void sendQueueRequest() {
        MyLogger.e("asos", "发送见证请求");
        HashMap<String, String> params = transformer.createParameterMap();
        boolean hasUserId = !TextUtils.isEmpty(transformer.getUserId());
        if (hasUserId) {
            params.put("user_id", transformer.getUserId());
        }

        boolean hasUserName = !TextUtils.isEmpty(transformer.getUserName());
        if (hasUserName) {
            params.put("user_name", transformer.getUserName());
        }

        boolean hasOrgId = !TextUtils.isEmpty(transformer.getOrgId());
        if (hasOrgId) {
            params.put("branch_id", transformer.getOrgId());
        }


        if (!TextUtils.isEmpty(transformer.getBizType())) {
            params.put("biz_type", transformer.getBizType());
        } else {
            params.put("biz_type", "1");
        }

        params.put("level", "0");
        params.put("origin", "1");
        if (queueParams != null) {
            params.putAll(queueParams);
        }
        ApplyVideoRequest queueRequest = new ApplyVideoRequest(params, mRequestHeaders, new ResponseListener<JSONObject>() {

            @Override
            public void onErrorResponse(Exception error) {
                Log.e("排队异常", error);
                //请求异常
                queueView.toastErrorMsg("网络异常了，请检查网络后重试！", true);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A reply without error_no reads as -1 and lands in the error branch with the
                // default message; 0 passes the whole reply to the view and -999 shows the logout
                // dialog.
                int errCode = response.optInt("error_no", -1);
                String errorInfo = response.optString("error_info", "funcNo_501301:服务器异常了，请稍后重试！");

                if (errCode == 0) {
                    queueView.refreshQueueView(response);
                } else if (errCode == -999) {
                    queueView.showLogoutDialog();
                } else {
                    queueView.toastErrorMsg(errorInfo, true);
                }
            }
        });
        JalvirexInitializer.getInstance().getScheduler().start(queueRequest);
    }

    @Override
    public void cancelRequest()
    {
        MyLogger.e("取消排队");
        HashMap<String, String> params = transformer.createParameterMap();
        params.put("user_id", transformer.getUserId());
        params.put("branch_id", transformer.getOrgId());
        if (!TextUtils.isEmpty(transformer.getBizType())) {
            params.put("biz_type", transformer.getBizType());
        } else {
            params.put("biz_type", "1");
        }
        if (queueParams != null) {
            params.putAll(queueParams);
        }
        CancelQueueRequest cancelRequest = new CancelQueueRequest(params, mRequestHeaders, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception error)
            {
                error.printStackTrace();
            }

            @Override
            public void onResponse(JSONObject response)
            {
                int errCode = response.optInt("error_no", -1);
                String errorInfo = response.optString("error_info", "funcNo_501302:服务器异常了！");
                if (errCode != 0)
                {
                    MyLogger.e(errorInfo);
                }
            }
        });
        JalvirexInitializer.getInstance().getScheduler().start(cancelRequest);
    }

    /**
     * Each of these three methods forwards straight to the SDK; this class tells the view about
     * connection, login and room outcomes only from onEventMainThread.
     */
    @Override
    public void connect(String videoIp, int videoPort) {
        mTChatSdk.Connect(videoIp, videoPort);
    }

    @Override
    public void enterRoom(int roomId, String pass) {
        mTChatSdk.EnterRoom(roomId, pass);
    }

    @Override
    public void login(String account, String pwd) {
        mTChatSdk.Login(account, pwd);
    }

    /**
     * Delivered on the main thread, and only between the register in start and the unregister in
     * stop. 1225 counts as success only when wparam is 1, 1226 only when lparam is 0, and 1227
     * with lparam 0 just logs, leaving enterRoomSuccess to 1228 and 1229.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotifyEvent notifyEvent) {
        MyLogger.e("asos", "login " + notifyEvent.toString());
        switch (notifyEvent.getNotifyMsg()) {
            case 1225:
                if (1 == notifyEvent.getWparam()) {
                    queueView.connectSuccess();
                } else {
                    queueView.loginFailure();
                }
                break;
            case 1226:
                if (0 == notifyEvent.getLparam()) {
                    queueView.loginSuccess();
                } else {
                    queueView.loginFailure();
                }
                break;
            case 1227:
                if (0 == notifyEvent.getLparam()) {
                    MyLogger.e("asos", "BASE_ENTERROOM 成功================");
                    writerLog("BASE_ENTERROOM 成功================" + formatDate(new Date(System.currentTimeMillis())));
                } else {
                    // Only codes other than 0 and 106 report a room entry failure to the view.
                    if (106 == notifyEvent.getLparam()) {
                        // 网络切换
                        MyLogger.e("asos", "网络切换");
                    } else {
                        queueView.enterRoomFailure();
                    }
                }
                break;
            case 1228: //获取房间内除自己外 的其他在线用户，一般用于获取当前坐席用户id
                writerLog("客户进入房间,BASE_ROOMONLINEUSER================" + formatDate(new Date(System.currentTimeMillis())));
                MyLogger.e("asos","客户进入房间,BASE_ROOMONLINEUSER================");
                int[] userIDArr = TChatSdk.getInstance().GetRoomOnlineUser();

                // With fewer than 2 users online, only this client is present. A timeout of
                // WAIT_SEAT_TIMEOUT milliseconds is armed, and the 1229 branch cancels it.
                if (userIDArr.length < 2) {
                    MyLogger.e("asos","客户比坐席先进入房间==========");
                    writerLog("客户比坐席先进入房间=========="  + formatDate(new Date(System.currentTimeMillis())) );
                    // If this case runs twice before another user arrives, two timeout messages
                    // queue; removeMessages in the 1229 case or in stop clears all of them.
                    mHandler.sendEmptyMessageDelayed(MSG_WAIT_SEAT_TIMEOUT, 21000);
                    queueView.onWaitingSeat();
                } else {
                    MyLogger.e("asos","客户进入房间时坐席已在房间内");
                    writerLog("客户进入房间时坐席已在房间内==========" + formatDate(new Date(System.currentTimeMillis())));
                    // Every id other than the client's own gives one enterRoomSuccess call: ids 7
                    // and 42 with own id 7 yield a single call carrying 42, while three users in
                    // the room yield two calls.
                    for (int i = 0; i < userIDArr.length; i++) {
                        writerLog("userId================" + formatDate(new Date(System.currentTimeMillis())));
                        MyLogger.e("asos","userId================" + userIDArr[i]);
                        if (userIDArr[i] != TKVideoUtils.getUserId()) {
                            MyLogger.e("asos","坐席id为" + userIDArr[i]);
                            writerLog("坐席id为" + userIDArr[i] + "=========" + formatDate(new Date(System.currentTimeMillis())));
                            UserBean bean = new UserBean();
                            bean.setUserId(userIDArr[i]);
                            bean.setName(TChatSdk.getInstance().GetUserStateString(bean.getUserId(), 4));
                            queueView.enterRoomSuccess(bean);
                        }
                    }
                }
                break;
            case 1229: //用户进入房间通知
                writerLog("坐席后进入房间==========" + formatDate(new Date(System.currentTimeMillis())));
                MyLogger.e("asos","坐席后进入房间");
                UserBean bean = new UserBean();
                // A 1229 with lparam 0 does nothing and leaves any armed timeout in place;
                // otherwise wparam is taken as the arriving user's id.
                if (0 != notifyEvent.getLparam()) {
                    mHandler.removeMessages(MSG_WAIT_SEAT_TIMEOUT);
                    writerLog("坐席id为" + notifyEvent.getWparam() + "=========" + formatDate(new Date(System.currentTimeMillis())));
                    MyLogger.e("asos","坐席id为" + notifyEvent.getWparam());
                    bean.setUserId(notifyEvent.getWparam());
                    bean.setName(TChatSdk.getInstance().GetUserStateString(notifyEvent.getWparam(), 4));
                    queueView.enterRoomSuccess(bean);
                }
                break;
        }

    }

    /**
     * 开始
     */
    @Override
    public void start() {
        // Polling starts first, with the first tick 100 ms later, then the subscription; calling
        // start again without stop makes Timer.schedule throw IllegalStateException because the
        // task is already scheduled.
        startQueue();
        EventBus.getDefault().register(this);
    }

    @Override
    public void startQueue() {
        mTimer.schedule(mPoolingTask, 100, Pooling_Period);

        // Reports the queue start with a copy of the extension parameters, or with null when there
        // are none.
        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.VIDEO_WITNESS_QUEUE_START,
                transformer.getExtParams() != null ? new HashMap<>(transformer.getExtParams()) : null);
    }

    @Override
    public void stop() {
        // stopQueue failures are swallowed so the timeout removal and the EventBus unregister
        // still run.
        try {
            stopQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.removeMessages(MSG_WAIT_SEAT_TIMEOUT);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void stopQueue() {
        if (mTimer != null) {
            try {
                // The old task and timer are cancelled first, then a fresh unscheduled pair takes
                // their place, so a later startQueue or start begins a new polling cycle.
                mPoolingTask.cancel();
                mTimer.cancel();
                mTimer = new Timer(true);
                mPoolingTask = createPoolingTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void writerLog(String landType){
    }
}
