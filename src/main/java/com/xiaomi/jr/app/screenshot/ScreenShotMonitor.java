/*
 * Watches for new screenshots through ScreenshotManager and opens ScreenShotActivity from the top
 * activity while the app is in the foreground. start sets up the listener only once per process. A
 * later call returns early, even after stopListening, because screenShotManager stays set. Each
 * event is logged through MifiLogAspect's around advice. On MIUI, the file name must also match
 * the system screenshot pattern with this app's package name.
 */
package com.xiaomi.jr.app.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.scaffold.ActivityStack;
import com.xiaomi.jr.screenshot.ScreenshotManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ScreenShotMonitor {
    /**
     * Becomes non-null in start and is never cleared; it is the guard that makes start run once.
     */
    private static ScreenshotManager screenShotManager;
    private static Pattern screenShotNamePattern;
    private static JoinPoint.StaticPart logJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ScreenShotMonitor.java", ScreenShotMonitor.class);
        logJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 33);
    }

    public static void stopListening() {
        if (screenShotManager != null) {
            screenShotManager.stopListening();
        }
    }

    public static void start(final Context context) {
        if (screenShotManager != null) {
            return;
        }
        // Matches Screenshot_<yyyy-MM-dd-HH-mm-ss-SSS>_<package name>.jpg/png
        screenShotNamePattern = Pattern.compile("^Screenshot_\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{3}_"
                + (context.getPackageName()).replace(".", "\\.") + "\\.(jpg|png)$");

        screenShotManager = ScreenshotManager.getInstance(context);
        screenShotManager.setListener(imagePath -> {
            try {
                String message = "screenshot listen: " + imagePath;
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(logJoinPoint, null, null, message, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                // The order must match the casts in ScreenShotMonitorClosure.run; the listener has
                // no instance, so the join point's this and target are null.
                Object[] state = {message, options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new ScreenShotMonitorClosure(state).linkClosureAndJoinPoint(0));
                // Logging happens before this check, so a null path is still recorded.
                if (imagePath == null) {
                    return;
                }

                // Only MIUI paths are checked by name; on other systems any path passes, and on
                // MIUI a screenshot named for another package is ignored.
                if (DeviceUtils2.isMiui()) {
                    File file = new File(imagePath);
                    Matcher matcher = screenShotNamePattern.matcher(file.getName());
                    if (!matcher.matches()) {
                        return;
                    }
                }

                // Screenshots taken while the app is in the background are dropped.
                if (!AppInfoUtils2.isForeground()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, ScreenShotActivity.class);
                intent.putExtra(ScreenShotActivity.EXTRA_SCREEN_SHOT_PATH, imagePath);
                // The intent is started from the top activity; when the stack has none, nothing is
                // shown.
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        });
        // Listening starts only after the listener is set, so every event has a handler.
        screenShotManager.startListening();
    }

    /**
     * Called from ScreenShotMonitorClosure.run; joinPoint is not used.
     */
    static final void logMessage(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    // Rethrows whatever the logging advice throws without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged.
        throw (T) thrown;
    }
}
