/*
 * Runs a socket speed test for a gateway address configuration and feeds the results into the
 * router's station-switch steps. route() wraps the caller's listener so that each result batch
 * reaches the caller first, then is either only logged (speed-only options) or used to switch
 * station, and both branches end with stationSwitchEnd. Configurations with route strategy "1" go
 * through stationSpeedStartForQH, which retests only the remembered preferred site and falls back
 * to testing every site when that site times out or the saved choice predates today's 20:00
 * cutoff.
 */
package com.android.thinkive.framework.speed;

import com.android.jalvirex.framework.speed.SpeedResponseListener;

import com.android.jalvirex.framework.speed.BaseRouter;
import com.android.jalvirex.framework.speed.SocketSpeedThread;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.ThreadManager;
import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用的路由方案
 */
public class StandardPattern extends BaseRouter {

    /**
     * 输出测速结果日志
     */
    private void outputLog(AddressConfigBean addressConfigBean, boolean isOnlySpeed
            , boolean isAutoReConnectSpeed
            , List<SocketSpeedThread.SocketSpeedResponse> speedResult) {
        // A null config yields no log, and the debug check below makes the whole method a no-op in
        // release builds.
        if (addressConfigBean == null)
            return;
        if (!Log.isDebug)
            return;
        String desc = "Socket测速结果:";
        String urlName = "urlName='" + addressConfigBean.getName() + "',";
        String lbMode = addressConfigBean.getLbMode();
        // Attaches a readable label to the raw mode code; any code other than -1, 0, 1 and 2 (for
        // example 4) gets the optimal-intelligent label. Example: mode "2" with route strategy "1"
        // is logged as lbMode='2-主备模式（期货负载测速）',.
        if ("-1".equals(lbMode)) {
            lbMode = lbMode + "-" + "不进行测速的模式";
        } else if ("0".equals(lbMode)) {
            lbMode = lbMode + "-" + "随机轮询模式";
        } else if ("2".equals(lbMode)) {
            lbMode = lbMode + "-" + "主备模式";
        } else if ("1".equals(lbMode)) {
            lbMode = lbMode + "-" + "顺序轮询缺省实为最优智能模式";
        } else {
            lbMode = lbMode + "-" + "最优智能模式";
        }
        if ("1".equals(addressConfigBean.getRouteStrategy())) {
            lbMode = lbMode + "（期货负载测速）";
        }
        lbMode = "lbMode='" + lbMode + "',";
        String isOnlySpeedStr = "isOnlySpeed='" + isOnlySpeed + "',";
        String isAutoReConnectSpeedStr = "isAutoReConnectSpeed='" + isAutoReConnectSpeed + "',";
        String priorityValueStr = "priorityValue='" + addressConfigBean.getPriorityValue() + "',";
        String prioritySpentMillisStr = "prioritySpentMillis='" + addressConfigBean.getPrioritySpentMillis()
                + "',";
        String priorityLevelStr = "priorityLevel='" + addressConfigBean.getPriorityLevel() + "',";
        String speedResultStr = "speedResult=" + speedResult;
        String info = urlName + lbMode + isOnlySpeedStr + isAutoReConnectSpeedStr + priorityValueStr
                + prioritySpentMillisStr + priorityLevelStr + speedResultStr;
        Log.d(desc + info);
    }

    /**
     * 期货负载模式的测速开始
     */
    private void stationSpeedStartForQH(@NonNull final AddressConfigBean addressConfigBean
            , final boolean isOnlySpeed
            , final SpeedResponseListener speedResultListener) {
        if (TextUtils.isEmpty(addressConfigBean.getLbMode())
                || "3".equals(addressConfigBean.getLbMode())) {
            // The mode is rewritten on the config object itself, so later getLbMode calls,
            // including the one handed to the single-site thread below, see 4.
            addressConfigBean.setLbMode("4");// 空或 3 的负载模式按 4 处理
        }
        if (isOnlySpeed) {// 仅仅是测试出结果
            stationSpeedStart(addressConfigBean, isOnlySpeed, speedResultListener);
        } else {
            // 当天 20:00 为重新测速的时间分界点
            Date borderlineDate = TimeUtils.getDate(TimeUtils.getNowString(
                    new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)) + " 00:00:00", 20L, 3600000);
            Date nowDate = TimeUtils.getNowDate();
            // An empty timeFlagValue means there is no saved time, so the cutoff check is skipped
            // and any remembered priorityValue is reused.
            Date saveDate = TextUtils.isEmpty(timeFlagValue) ? null
                    : TimeUtils.string2Date(timeFlagValue);
            if (saveDate != null) {
                if (nowDate.getTime() > borderlineDate.getTime()) {
                    Log.d("2-负载模式-Socket测速:nowDate:" + true);
                    if (saveDate.getTime() < borderlineDate.getTime()) {// 需要重新全部测速了
                        Log.w("达到了时间阈值，需要重新测速选择网关 !!!");
                        Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",达到了时间阈值,重新全部测速！");
                        // Clearing the shared priorityValue sends this call to the full-test
                        // branch below, and later calls too until a new value is set.
                        priorityValue = null;
                    } else {
                        Log.w("未达到了时间阈值，不需要重新测速选择网关 !!!");
                    }
                    Log.w(String.format("nowDate = %s borderlineDate = %s  saveDate = %s priorityValue = %s"
                            , nowDate.toString(), borderlineDate.toString(), saveDate.toString(), priorityValue));
                }
            }
            if (!TextUtils.isEmpty(priorityValue)) {// 之前有过测速则只测速该站点
                SocketSpeedThread socketSpeedTest = new SocketSpeedThread(priorityValue
                        , new SocketSpeedThread.SocketSpeedListener() {
                    @Override
                    public void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse response) {
                        // A spentMillis of exactly 10000 marks a timeout; any other value is
                        // wrapped in a one-element list so the listener gets the same list shape
                        // as a full test.
                        if (response.spentMillis != 10000) {
                            Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",期货负载测速模式，之前站点是通的则只需要测速当前一个站点！");
                            List<SocketSpeedThread.SocketSpeedResponse> speedResponses = new ArrayList<>();
                            speedResponses.add(response);
                            speedResultListener.onResponseSpeedTime(speedResponses);
                        } else {// 超时则需要重新测速
                            Log.w("priorityValue is enabled doSpeed()");
                            Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",因之前站点测速不通，所以重新全部测速！");
                            // This path is reached only when isOnlySpeed was already false.
                            stationSpeedStart(addressConfigBean, false, speedResultListener);
                        }
                    }
                });
                socketSpeedTest.setLbMode(addressConfigBean.getLbMode());
                // Either way the result arrives through the callback above, not as a return value.
                if (isSpeedThreadPoolMode) {
                    ThreadManager.getInstance().submit(socketSpeedTest);
                } else {
                    socketSpeedTest.start();
                }
            } else {// 没有优先站点则全部测速
                stationSpeedStart(addressConfigBean, false, speedResultListener);
            }
        }
    }

    @Override
    public void route(@NonNull final AddressConfigBean addressConfigBean,
                      SpeedResponseListener externalListener) {
        if (addressConfigBean == null) {
            Log.w("go to route but addressConfigBean is null !!! may be something wrong !!!");
            stationSwitchEnd(addressConfigBean);
            return;
        }
        // Base setup runs without a listener; the wrapped listener built below goes to the speed
        // test instead.
        super.route(addressConfigBean, null);
        final SpeedResponseListener internalListener = externalListener;
        externalListener = new SpeedResponseListener() {
            @Override
            public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> speedResult) {
                if (internalListener != null) {
                    internalListener.onResponseSpeedTime(speedResult);
                }
                // Results are copied only in debug; otherwise an empty list is passed on, which
                // outputLog ignores anyway.
                List<SocketSpeedThread.SocketSpeedResponse> speedResults = new ArrayList<>();
                if (Log.isDebug) {
                    speedResults.addAll(speedResult);
                }
                if (mSpeedOptions.isOnlySpeed) {
                    Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",外部测速，仅是显示，不会真正的站点切换！！");
                    outputLog(addressConfigBean, mSpeedOptions.isOnlySpeed
                            , mSpeedOptions.isAutoRoute, speedResults);
                    stationSwitchEnd(addressConfigBean);
                } else {
                    // Switching runs before logging, so the priority fields printed by outputLog
                    // are read after the switch step.
                    stationSwitchStart(addressConfigBean, speedResult);
                    outputLog(addressConfigBean, mSpeedOptions.isOnlySpeed
                            , mSpeedOptions.isAutoRoute, speedResults);
                    stationSwitchEnd(addressConfigBean);
                }
            }
        };
        if ("1".equals(addressConfigBean.getRouteStrategy())) {
            // The test's isOnlySpeed flag is true exactly when the caller supplied its own
            // listener; whether the wrapper switches or only logs is decided separately by
            // mSpeedOptions.isOnlySpeed.
            stationSpeedStartForQH(addressConfigBean, internalListener == null ? false : true, externalListener);
        } else {
            stationSpeedStart(addressConfigBean, internalListener == null ? false : true, externalListener);
        }
    }
}
