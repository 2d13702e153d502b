/*
 * Gives callers two ways to start an activity and receive its outcome through a callback instead
 * of their own onActivityResult. startActivityForResult stores the callback in a static map keyed
 * by its hashCode and launches ActivityProxy with that key. The proxy's result comes back through
 * onActivityResult, which removes the entry and invokes it once. startActivityForCallback instead
 * registers a one-shot listener with TkCallbackManager under a fresh flow number, and passes that
 * number to the target as the "callbackId" extra.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.jalvirex.framework.util.FlowNoGenerater;
import com.android.jalvirex.framework.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityHelper {
    private static Map<Integer, ActivityCallback> callbackMap = new ConcurrentHashMap<>();
    private static String mActivityJumpTag;
    private static long mClickTime;

    /**
     * Returns false when the same target is launched again within 500 ms of uptime. The target is
     * identified by the component class name, or else the action; an intent with neither is always
     * allowed. The time is refreshed even on rejected calls. For example, launches at 1000, 1300
     * and 1700 ms pass, then reject, then reject again, because 1300 is not below 1700 - 500.
     */
    private static boolean checkDoubleClick(Intent intent) {
        ComponentName component = intent.getComponent();
        String tag = component != null ? intent.getComponent().getClassName() : (intent.getAction() != null ? intent.getAction() : null);
        if (null == tag) {
            return true;
        }
        boolean flag = !tag.equals(mActivityJumpTag) || mClickTime < (SystemClock.uptimeMillis() - 500);
        mActivityJumpTag = tag;
        mClickTime = SystemClock.uptimeMillis();
        return flag;
    }

    public static void onActivityResult(int callBackCode, int requestCode, int resultCode, Intent data) {
        // Removing the entry makes each callback fire at most once, and an unknown code does
        // nothing.
        ActivityCallback activityCallback = callbackMap.remove(callBackCode);
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void startActivityForResult(Context context, Intent intent, int requestCode, ActivityCallback activityCallback) {
        if (checkDoubleClick(intent)) {
            // The key is the callback's hashCode, so a second pending callback with the same hash
            // replaces the first in the map.
            int key = activityCallback.hashCode();
            callbackMap.put(key, activityCallback);
            ActivityProxy.start(context, key, intent, requestCode);
        } else {
            Log.e("ignore double Click");
        }
    }

    public interface ActivityCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static void startActivityForCallback(Context context, final Intent intent, final TkCallbackManager.OnCallbackListener callbackListener) {
        final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
        TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
            @Override
            public void onCallback(Object object, Map map) {
                // Unregistering before forwarding keeps the listener one-shot even if the same id
                // is signalled again.
                TkCallbackManager.getInstance().unRegister(callbackId);
                Log.d("onCallback >> " + object);
                if (callbackListener != null) {
                    callbackListener.onCallback(object, map);
                }
            }
        });
        intent.putExtra("callbackId", callbackId);
        context.startActivity(intent);
    }
}
