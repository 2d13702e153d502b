/* Stand-in for the maker's statistics SDK TkStatisticAgent (not served by Maven Central): an
 * analytics service, not rebuilt. It keeps the user fields it is given in memory, remembers the
 * page being visited and writes events to the log; nothing is sent anywhere. */
package com.jalvirex.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TkStatisticAgent {
    private static final String TAG = "TkStatisticAgent";
    private static final Map<String, String> user = new HashMap<>();
    private static Activity current;
    private static String page;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { current = a; }
            @Override public void onActivityPaused(Activity a) { if (current == a) current = null; }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    public static Activity getActivity() { return current; }
    public static void onAppExit() { page = null; }
    public static void visitPage(String pageName) { page = pageName; }
    public static void visitPageFinish() { page = null; }
    public static void setLoginName() { }
    public static void setSuid(String suid) { user.put("suid", suid); }
    public static String getSuid() { return user.get("suid"); }
    public static void setStampId(String stampId) { user.put("stampId", stampId); }
    public static String getStampId() { return user.get("stampId"); }
    public static void setClientId(String clientId) { user.put("clientId", clientId); }
    public static void setBackCode(String backCode) { user.put("backCode", backCode); }
    public static void setUserType(String userType) { user.put("userType", userType); }
    public static void changeUserType(String srcUserType, String dstUserType) { user.put("userType", dstUserType); }
    public static void setQQOpenId(String qqOpenId) { user.put("qqOpenId", qqOpenId); }
    public static void setWXOPenId(String wxOpenId) { user.put("wxOpenId", wxOpenId); }
    public static void setH5Version(String version) { user.put("h5Version", version); }
    public static void setUserInfo(HashMap<String, String> userInfo) { user.putAll(userInfo); }
    public static void setUserLogin() { user.put("login", "1"); }
    public static void setUserLogout() { user.remove("login"); }

    public static void onEvent(String eventType, String eventId, String eventLabel, HashMap<String, String> keyValueMap) {
        Log.d(TAG, "event " + eventType + "/" + eventId + "/" + eventLabel + " on " + page + " " + keyValueMap);
    }
}
