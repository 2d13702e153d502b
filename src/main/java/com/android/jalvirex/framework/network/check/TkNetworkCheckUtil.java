/*
 * Runs a network diagnostic and builds a plain-text report from a header of device, app and
 * network details, per-host DNS lookups, and socket and HTTP probes. sendCheckReq gives a fresh
 * StringBuilder to the callback's onStart on a background thread. CheckDNS, CheckSocket and
 * CheckHttp each append to the same builder and push the whole text so far to showUi on the UI
 * thread after every entry. Each then reports onComplete with its type constant. onStart and
 * onComplete both receive the callback itself, so an implementation can start the next check from
 * them; this class fixes no order between checks.
 */
package com.android.jalvirex.framework.network.check;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.NetWorkAgent;
import com.android.jalvirex.framework.speed.SocketSpeedThread;
import com.android.jalvirex.framework.util.AppUtil;
import com.android.jalvirex.framework.util.DeviceUtil;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.jalvirex.framework.util.TkAsynZipHelper;
import com.android.jalvirex.framework.util.TkAsynZipStateMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

public class TkNetworkCheckUtil {

    /**
     * Type codes passed to onComplete so the callback can tell which check just finished.
     */
    public static final int CHECK_COMPLE_TYPE_DNS = 1;
    public static final int CHECK_COMPLE_TYPE_SOCKET = 2;
    public static final int CHECK_COMPLE_TYPE_HTTP = 3;

    /**
     * Returns at once: onStart runs on a new background thread with an empty builder, so the
     * blocking lookups and probes it starts stay off the caller's thread.
     */
    public static void sendCheckReq(@NonNull final OnCheckResultCallback resultCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 结果
                final StringBuilder strBuilder = new StringBuilder();
                if (resultCallback != null) {
                    resultCallback.onStart(strBuilder, resultCallback);
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread and resolves the hosts one after another, so it blocks for the
     * sum of all lookups. onComplete is still called for a null or empty list, so a chain of
     * checks started from it does not stall.
     */
    public static void CheckDNS(@NonNull ArrayList<String> urls,
                                 @NonNull StringBuilder strBuilder, @NonNull OnCheckResultCallback resultCallback) {
        if (urls != null && urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                String un = urls.get(i);
                String dnsInfo = buildDNSCheckInfo(un);
                strBuilder.append(dnsInfo);
                // The report is copied into a String here because the builder keeps growing; the
                // UI update then shows this fixed snapshot, not a delta.
                showUi(resultCallback, strBuilder.toString());
            }
        }
        if (resultCallback != null) {
            resultCallback.onComplete(CHECK_COMPLE_TYPE_DNS, strBuilder, resultCallback);
        }
    }

    /**
     * Starts one HttpConnectCheckThread per address as a TkAsynZipHelper child. Each child calls
     * zipStateManager.onSuccess after writing its entry, and onComplete with
     * CHECK_COMPLE_TYPE_HTTP is issued from the helper's combined callback.
     */
    public static void CheckHttp(@NonNull ArrayList<String> urls,
                                  @NonNull StringBuilder strBuilder, @NonNull OnCheckResultCallback resultCallback) {
        if (urls != null && urls.size() > 0) {
            final TkAsynZipHelper asynZipHelper = TkAsynZipHelper.creatZip();
            for (int i = 0; i < urls.size(); i++) {
                // 循环处理
                String un = urls.get(i);
                // A final copy is needed so the anonymous Runnable can capture the address.
                final String checkAddress = un;
                TkAsynZipHelper.Runnable asynChild = new TkAsynZipHelper.Runnable() {
                    @Override
                    public void run(@NonNull final TkAsynZipStateMgr zipStateManager) {
                        HttpConnectCheckThread connectThread = new HttpConnectCheckThread(checkAddress,
                                new HttpConnectCheckThread.OnResultResponse() {
                                    @Override
                                    public void response(@NonNull CheckResultBean result) {
                                        // Probes finish on their own threads in any order, so the
                                        // lock keeps each address's lines together. Entries appear
                                        // in completion order, not list order.
                                        synchronized (strBuilder) {
                                        strBuilder.append("诊断地址:   " + result.urlAddress);
                                        strBuilder.append("\n");
                                        // A positive connectMillis counts as a connection.
                                        // resultMillis > 0 then decides whether a data size and
                                        // time are printed or the result is shown as abnormal.
                                        if (result.connectMillis > 0) {
                                            strBuilder.append("诊断过程:   服务器已连接(耗时:" + result.connectMillis + "毫秒)");
                                            strBuilder.append("\n");
                                            if (result.resultMillis > 0) {
                                                // Float division keeps the fraction: for example,
                                                // 1536 bytes gives 1.5 K.
                                                float size = result.resultBytesLen / 1024f;
                                                strBuilder.append("诊断结果:   测试数据已返回(大小:" + size + "K,耗时:" +
                                                        result.resultMillis + "毫秒)");
                                            } else {
                                                strBuilder.append("诊断结果:   异常");
                                            }
                                        } else {
                                            // Without a connection, the time shown runs from
                                            // startConnectMillis to the moment this callback runs.
                                            long currentTimeMillis = System.currentTimeMillis();
                                            long spentMillis = currentTimeMillis - result.startConnectMillis;
                                            strBuilder.append("诊断结果:   网络连接异常(耗时:" + spentMillis + "毫秒)");
                                        }
                                        strBuilder.append("\n");
                                        showUi(resultCallback, strBuilder.toString());
                                        }
                                        // onSuccess is signalled for failed probes too and outside
                                        // the lock, so the helper is told about every address
                                        // whatever its outcome.
                                        if (zipStateManager != null) {
                                            zipStateManager.onSuccess();
                                        }
                                    }
                                });
                        connectThread.start();
                    }
                };
                asynZipHelper.addRunnables(asynChild);
            }
            asynZipHelper.call(new TkAsynZipHelper.OnCallback() {
                @Override
                public void onCallback(@NonNull Map<String, Object> results) {
                    if (resultCallback != null) {
                        resultCallback.onComplete(CHECK_COMPLE_TYPE_HTTP, strBuilder, resultCallback);
                    }
                }
            });
        } else {
            // An empty or null list completes immediately with no entries.
            if (resultCallback != null) {
                resultCallback.onComplete(CHECK_COMPLE_TYPE_HTTP, strBuilder, resultCallback);
            }
        }
    }

    /**
     * Follows the same pattern as CheckHttp with SocketSpeedThread. It differs in the rule for a
     * usable result and in the blank line added when all addresses are done.
     */
    public static void CheckSocket(@NonNull ArrayList<String> urls,
                                    @NonNull StringBuilder strBuilder, @NonNull OnCheckResultCallback resultCallback) {
        if (urls != null && urls.size() > 0) {
            final TkAsynZipHelper asynZipHelper = TkAsynZipHelper.creatZip();
            for (int i = 0; i < urls.size(); i++) {
                // 循环处理
                String un = urls.get(i);
                final String checkAddress = un;
                TkAsynZipHelper.Runnable asynChild = new TkAsynZipHelper.Runnable() {
                    @Override
                    public void run(@NonNull final TkAsynZipStateMgr zipStateManager) {
                        SocketSpeedThread speedThread = new SocketSpeedThread(checkAddress,
                                new SocketSpeedThread.SocketSpeedListener() {

                                    @Override
                                    public void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse socketSpeedResponse) {
                                        synchronized (strBuilder) {
                                        strBuilder.append("诊断地址:   " + socketSpeedResponse.urlAddress);
                                        strBuilder.append("\n");
                                        if (socketSpeedResponse.connectMillis > 0) {
                                            strBuilder.append("诊断过程:   服务器已连接(耗时:" + socketSpeedResponse.connectMillis + "毫秒)");
                                            strBuilder.append("\n");
                                            // After a connection, a spentMillis of exactly 10000
                                            // or 9999 is printed as abnormal. Any other value
                                            // prints the data size and the time.
                                            if (socketSpeedResponse.spentMillis != 10 * 1000 &&
                                                    socketSpeedResponse.spentMillis != 9999) {
                                                float size = socketSpeedResponse.spentDataLength / 1024f;
                                                strBuilder.append("诊断结果:   测试数据已返回(大小:" + size + "K,耗时:" +
                                                        socketSpeedResponse.spentMillis + "毫秒)");
                                            } else {
                                                strBuilder.append("诊断结果:   异常");
                                            }
                                        } else {
                                            long currentTimeMillis = System.currentTimeMillis();
                                            long spentMillis = currentTimeMillis - socketSpeedResponse.startConnectTimeMillis;
                                            strBuilder.append("诊断结果:   网络连接异常(耗时:" + spentMillis + "毫秒)");
                                        }
                                        strBuilder.append("\n");
                                        showUi(resultCallback, strBuilder.toString());
                                        }
                                        if (zipStateManager != null) {
                                            zipStateManager.onSuccess();
                                        }
                                    }
                                });
                        speedThread.setLbMode("3");
                        speedThread.start();
                    }
                };
                asynZipHelper.addRunnables(asynChild);
            }
            asynZipHelper.call(new TkAsynZipHelper.OnCallback() {
                @Override
                public void onCallback(@NonNull Map<String, Object> results) {
                    // A blank line separates the socket section from whatever the callback appends
                    // next.
                    strBuilder.append("\n");
                    if (resultCallback != null) {
                        resultCallback.onComplete(CHECK_COMPLE_TYPE_SOCKET, strBuilder, resultCallback);
                    }
                }
            });
        } else {
            if (resultCallback != null) {
                resultCallback.onComplete(CHECK_COMPLE_TYPE_SOCKET, strBuilder, resultCallback);
            }
        }
    }

    /**
     * Results arrive on worker threads; posting each update through
     * JalvirexInitializer.runOnUiThread keeps calls to the callback's showUi on the UI thread.
     */
    private static void showUi(final OnCheckResultCallback result, final String resultStr) {
        if (result != null) {
            JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null){
                        result.showUi(resultStr);
                    }
                }
            });
        }
    }

    /**
     * Times NetWorkUtil.getDNSIPAddress with the wall clock and reads index 0 as IPv4 and index 1
     * as IPv6. The IPv4 line is always written, with a failure label when empty; the IPv6 line is
     * written only when present. For example, a 42 ms lookup with IPv4 only yields three lines.
     */
    private static String buildDNSCheckInfo(@NonNull String url) {
        long startTimeMillis = System.currentTimeMillis();
        String[] dnsipAddress = NetWorkUtil.getDNSIPAddress(url);
        long endTimeMillis = System.currentTimeMillis();
        long spingMillis = endTimeMillis - startTimeMillis;

        StringBuilder builder = new StringBuilder();
        builder.append("诊断域名:   " + url);
        builder.append("\n");
        builder.append("DNS解析耗时:   " + spingMillis + " 毫秒");
        builder.append("\n");
        builder.append("IPV4解析结果:   " + (TextUtils.isEmpty(dnsipAddress[0]) ? "失败" : dnsipAddress[0]));
        builder.append("\n");
        if (!TextUtils.isEmpty(dnsipAddress[1])) {
            builder.append("IPV6解析结果:   " + dnsipAddress[1]);
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Package-private, so implementations must live in this package.
     */
    interface OnCheckResultCallback {
        void onComplete(int checkType, @NonNull StringBuilder strBuilder, @NonNull OnCheckResultCallback resultCallback);

        void onStart(@NonNull final StringBuilder strBuilder, @NonNull final OnCheckResultCallback resultCallback);

        void showUi(String resultStr);
    }

    /**
     * Builds the fixed-order header: device, OS name with the HarmonyOS version when detected
     * (otherwise the release), app name and version, network type, connection state, and operator.
     * The operator falls back to a label when there is no agent. Then come a start notice and the
     * addresses. The external IP is whatever DeviceUtil.NETWORK_IP holds at call time. The local
     * DNS line runs a shell command and waits for it, so this method blocks.
     */
    public static String getCheckHeaderInfo(@NonNull Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("设备类型:   " + DeviceUtil.getDeviceBrandModel()).append("\n");
        String DeviceVersion = DeviceUtil.isHarmonyOS() ? DeviceUtil.getHarmonyVersion() : DeviceUtil.getRelease();
        stringBuilder.append("系统版本:   " + DeviceUtil.getOSName() + " " + DeviceVersion).append("\n");
        stringBuilder.append("应用名称:   " + AppUtil.getAppName(context)).append("\n");
        stringBuilder.append("应用版本:   " + AppUtil.getVersionName(context)).append("\n");
        stringBuilder.append("网络类型:   " + NetWorkUtil.getNetWorkStatusTypeText(context)).append("\n");
        boolean networkConnected = NetWorkUtil.isNetworkConnected(context);
        stringBuilder.append("连接状态:   " + (networkConnected ? "已连接" : "未连接")).append("\n");
        NetWorkAgent agent = NetWorkUtil.getNetWorkAgent(context);
        String noAgent = agent == null ? "未定义的" : agent.getDescription();
        stringBuilder.append("运营商:   " + noAgent).append("\n");
        stringBuilder.append("\n").append("开始网络诊断，预计耗时几十秒...").append("\n");
        stringBuilder.append("外网IP:   " + DeviceUtil.NETWORK_IP).append("\n");
        stringBuilder.append("本地IP:   " + DeviceUtil.getIpAddress(context)).append("\n");
        stringBuilder.append("本地DNS:   " + getLocalDNS()).append("\n");
        stringBuilder.append("WIFI网络本地IP:   " + DeviceUtil.getIpAddress(context)).append("\n");
        return stringBuilder.toString();
    }

    /**
     * 获取本地DNS
     *
     * @return null if any error occurs
     */
    private static String getLocalDNS() {
        // Reads only the first line printed by getprop net.dns1. Any IOException is swallowed and
        // null is returned, which string concatenation in the header prints as "null".
        BufferedReader bufferedReader = null;
        Process process = null;
        String dns1 = null;
        try {
            String command = "getprop net.dns1";
            process = Runtime.getRuntime().exec(command);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            dns1 = bufferedReader.readLine();
        } catch (IOException e) {
        } finally {
            // Runs on success and failure alike, closing the reader and destroying the child
            // process so it does not linger.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return dns1;
    }

    public static void startNetworkTestActivity(@NonNull Context context) {
        Intent intent = new Intent(context, TkNetworkCheckActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a non-Activity context such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
