/*
 * Wraps the static TkStatisticAgent analytics API so callers work whether or not that class is on
 * the classpath. init probes for the class by name, stores the result in a static flag, and only
 * then initializes the agent. Every other method checks that flag first and does nothing or
 * returns null when it is false. Because the flag starts false, calls made before init, or after a
 * failed probe, never reach TkStatisticAgent. getMessageHandler maps a message number to a new
 * handler object from the same library.
 */
package com.jalvirex.account.v4.android.common;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.message.IMessageHandler;
import com.jalvirex.analytics.TkStatisticAgent;
import com.jalvirex.analytics.message.Message50400;
import com.jalvirex.analytics.message.Message50401;
import com.jalvirex.analytics.message.Message50402;
import com.jalvirex.analytics.message.Message50403;
import com.jalvirex.analytics.message.Message50404;
import com.jalvirex.analytics.message.Message50405;
import com.jalvirex.analytics.message.Message50407;
import com.jalvirex.analytics.message.Message50408;

import java.util.HashMap;

public class TkStatisticAgentHelper {
    private static final String TAG = "TkStatisticAgentHelper";
    /**
     * Written only by init and false until then, so init must run before the other methods have
     * any effect.
     */
    private static boolean available;

    public static void init(@NonNull Application application) {
        // The probe runs on each call to init, and the agent is initialized only when it succeeds;
        // a failed probe logs an error and leaves every wrapper inert.
        available = checkTkStatisticAgentAvailable();
        if (!available) {
            Log.e(TAG, "TkStatisticAgent is not available");
            return;
        }
        TkStatisticAgent.init(application);
    }

    public static boolean isAvailable() {
        return available;
    }

    /**
     * Returns null both when the agent is unavailable and whenever TkStatisticAgent.getActivity
     * itself returns null, so callers can't tell the two apart.
     */
    public static Activity getActivity() {
        if (!isAvailable()) {
            return null;
        }
        return TkStatisticAgent.getActivity();
    }

    public static void onAppExit() {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.onAppExit();
    }

    public static void visitPage(String pageName) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.visitPage(pageName);
    }

    public static void visitPageFinish() {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.visitPageFinish();
    }

    public static void setLoginName() {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setLoginName();
    }

    public static void setSuid(@NonNull String suid) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setSuid(suid);
    }

    /**
     * A null result may mean the agent is unavailable rather than that the agent returned null.
     */
    public static String getSuid() {
        if (!isAvailable()) {
            return null;
        }
        return TkStatisticAgent.getSuid();
    }

    public static void setStampId(@NonNull String stampId) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setStampId(stampId);
    }

    public static String getStampId() {
        if (!isAvailable()) {
            return null;
        }
        return TkStatisticAgent.getStampId();
    }

    public static void setClientId(@NonNull String clientId) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setClientId(clientId);
    }

    public static void setBackCode(@NonNull String backCode) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setBackCode(backCode);
    }

    public static void setUserType(@NonNull String userType) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setUserType(userType);
    }

    public static void changeUserType(@NonNull String srcUserType, @NonNull String dstUserType) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.changeUserType(srcUserType, dstUserType);
    }

    public static void setQQOpenId(@NonNull String qqOpenId) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setQQOpenId(qqOpenId);
    }

    public static void setWXOPenId(@NonNull String wxOpenId) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setWXOPenId(wxOpenId);
    }

    public static void setH5Version(String version) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setH5Version(version);
    }

    @Deprecated
    public static void setUserInfo(@NonNull HashMap<String, String> userInfo) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setUserInfo(userInfo);
    }

    public static void setUserLogin() {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setUserLogin();
    }

    public static void setUserLogout() {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.setUserLogout();
    }

    /**
     * Arguments, including null ones, are forwarded unchanged; this wrapper checks only
     * availability.
     */
    public static void onEvent(String eventType, String eventId, String eventLabel, HashMap<String, String> keyValueMap) {
        if (!isAvailable()) {
            return;
        }
        TkStatisticAgent.onEvent(eventType, eventId, eventLabel, keyValueMap);
    }

    /**
     * Returns a fresh handler for 50400 to 50405, 50407 and 50408. 50406, any other number, or an
     * unavailable agent yields null, so callers must null-check. For example,
     * getMessageHandler(50403) builds a new Message50403 on each call.
     */
    public static IMessageHandler getMessageHandler(int msgNo) {
        if (!isAvailable()) {
            return null;
        }
        IMessageHandler handler = null;
        switch (msgNo) {
            case 50400: {
                handler = new Message50400();
                break;
            }
            case 50401: {
                handler = new Message50401();
                break;
            }
            case 50402: {
                handler = new Message50402();
                break;
            }
            case 50403: {
                handler = new Message50403();
                break;
            }
            case 50404: {
                handler = new Message50404();
                break;
            }
            case 50405: {
                handler = new Message50405();
                break;
            }
            case 50407: {
                handler = new Message50407();
                break;
            }
            case 50408: {
                handler = new Message50408();
                break;
            }
            default:
                break;
        }
        return handler;
    }

    /**
     * Class.forName both loads and initializes the named class. Only ClassNotFoundException is
     * mapped to false, so a missing class gives false and a present one gives true. The method is
     * public and can be called before init without touching the flag.
     */
    public static boolean checkTkStatisticAgentAvailable() {
        try {
            Class.forName("com.jalvirex.analytics.TkStatisticAgent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
