/*
 * Finds the name of the running process and compares it with the package name to tell whether the
 * app is in its main process. On API 28 and up it uses Application.getProcessName; below that it
 * calls ActivityThread.currentProcessName through reflection.
 */
package com.xiaomi.jr.common.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class ProcessUtils {
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }

        try {
            return (String) ReflectUtils.callMethod(Class.forName("android.app.ActivityThread"), "currentProcessName", null, null, new Object[0]);
        } catch (Exception e) {
            // Any reflection failure yields null, which makes isMainProcess return false.
            return null;
        }
    }


    public static boolean isMainProcess(Context context) {

        String curProcess = getCurrentProcessName();
        Log.i("[mifi-login]", "curProcess: " + curProcess);

        // Calling equals on the package name copes with a null process name and returns false for
        // it.
        return context.getPackageName().equals(curProcess);
    }
}
