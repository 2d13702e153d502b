/*
 * Turns a finished network request into an analytics error record when it failed or ran past the
 * configured reqErrorTimeOut. The request's start time, parameters and address feed the record.
 * The record is passed to NetworkExceptionEventCollector only when a funcno or funcNo parameter is
 * present and the error code maps to a non-empty error state. Every exception is swallowed, so
 * reporting never affects the caller.
 */
package com.android.jalvirex.framework.util;

import com.android.thinkive.framework.util.NetWorkUtil;

import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.RequestBean;
import com.android.jalvirex.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.jalvirex.analytics.config.local.AnalyticConfigManager;
import com.jalvirex.analytics.entity.NetWorkErrorInfo;
import com.jalvirex.analytics.utils.NetworkExceptionEventCollector;

import java.util.HashMap;

public class AnalyticsUtil {

    /**
     * 网络请求出错，需要处理的异常情况
     */
    public static void collectNetworkException(RequestBean requestBean, String timeServer, String errorCode, String errorInfo) {
        try {
            if (requestBean == null) {
                return;
            }
            long beginTime = requestBean.getStartTime();
            long endTime = System.currentTimeMillis();
            long costTime = endTime - beginTime;
            // A missing or non-numeric reqErrorTimeOut makes parseLong throw, and the outer catch
            // then drops the report; a null errorCode counts as an error, since only "0" passes
            // the check below.
            long requestTimeOut = Long.parseLong(AnalyticConfigManager.getInstance().getItemValue("reqErrorTimeOut"));
            // 出错或请求超过约定时间时才统计
            if (!"0".equals(errorCode) || costTime > requestTimeOut) {
                NetWorkErrorInfo netWorkErrorInfo = new NetWorkErrorInfo();
                HashMap<String, String> params = requestBean.getParam();
                if (params != null) {
                    String funcNo = params.get("funcno");
                    // Accepts either spelling of the function-number key, checking the lowercase
                    // one first; with neither present, nothing is reported.
                    if (TextUtils.isEmpty(funcNo)) {
                        funcNo = params.get("funcNo");
                    }
                    netWorkErrorInfo.setFuncNo(funcNo);
                    if (!TextUtils.isEmpty(funcNo)) {
                        String errorType;
                        // The error lists take precedence over the time check: a code of -990 that
                        // also ran past the timeout gets state "2", not "1".
                        if ("-993".equals(errorCode) || "-996".equals(errorCode) || "-100002".equals(errorCode)) {
                            errorType = "0";
                        } else if ("-990".equals(errorCode)
                                || "-991".equals(errorCode)
                                || "-992".equals(errorCode)
                                || "-994".equals(errorCode)
                                || "-995".equals(errorCode)
                                || "-999".equals(errorCode)
                                || "-100000".equals(errorCode)
                                || "-100001".equals(errorCode)
                                || "-100003".equals(errorCode)
                                || "-100004".equals(errorCode)
                                || "-100005".equals(errorCode)
                                || "-100007".equals(errorCode)
                                || "-100008".equals(errorCode)) {
                            // -999 只在错误信息含有这些关键词时统计
                            if ("-999".equals(errorCode)
                                    && !(errorInfo.contains("登录") && errorInfo.contains("系统异常") && errorInfo.contains("不匹配"))) {
                                // For -999, all three keywords must appear; a null errorInfo
                                // throws here, and the outer catch drops the report.
                                errorType = "";
                            } else {
                                errorType = "2";  // 网络请求错误
                            }
                        } else if (costTime > requestTimeOut) {
                            // Reached only for codes outside both lists. For example, code "0"
                            // taking 5000 ms against a 3000 ms limit gives "1", while an unlisted
                            // code that returned quickly gives "" and is skipped.
                            errorType = "1"; // 请求超过约定时间
                        } else {
                            errorType = "";
                        }
                        if (!TextUtils.isEmpty(errorType)) {//保证可以上报
                            String urlAddress;
                            // Socket and HTTP beans carry their own address; any other bean
                            // resolves its address from ConfigManager by url name.
                            if (requestBean instanceof SocketRequestBean) {
                                urlAddress = ((SocketRequestBean) requestBean).getUrlAddress();
                            } else if (requestBean instanceof HttpRequestBean) {
                                urlAddress = ((HttpRequestBean) requestBean).getUrlAddress();
                            } else {
                                urlAddress = ConfigManager.getInstance().getAddressConfigBean(requestBean.getUrlName()).getPriorityValue();
                            }
                            // Stores only the resolved host and the port, both derived from the
                            // same address string.
                            netWorkErrorInfo.setRequestUrl(NetWorkUtil.getInetAddress(urlAddress) + ":" + FormatUtil.formatUrlToPort(urlAddress));
                            netWorkErrorInfo.setBeginTime(beginTime);
                            netWorkErrorInfo.setEndTime(endTime);
                            netWorkErrorInfo.setErrorNo(errorCode);
                            netWorkErrorInfo.setErrorInfo(errorInfo);
                            netWorkErrorInfo.setErrorState(errorType);
                            try {
                                netWorkErrorInfo.setTimeServer(timeServer);
                            } catch (Throwable throwable) {
                            }
                            NetworkExceptionEventCollector.collectNetworkExceptionEvent(netWorkErrorInfo);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }
}
