/*
 * Static helpers for reading raw resources by name and probing camera, device and screen traits.
 * Logging on a missing resource goes through an aspect: a static initializer builds the join-point
 * description once, and logMessage wraps the real MifiLog.e call in a MessageCall closure handed
 * to MifiLogAspect's around advice.
 */
package com.xiaomi.jr.facepp.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;

import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import java.io.IOException;
import java.io.InputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ResourceUtils {
    public static byte[] readRawResource(Context context, String resName) {
        InputStream stream = null;

        try {
            // getIdentifier returns Resources.ID_NULL (zero) when no raw resource has this name,
            // which is logged and turned into null.
            int resId = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
            if (resId == Resources.ID_NULL) {
                logMessage("can't find raw resource " + resName);
                return null;
            }
            stream = context.getResources().openRawResource(resId);
            return FileUtils.readBytes(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean hasCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    public static boolean hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns true on the first front-facing camera, and false when none faces front,
        // including when there are no cameras.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSpecialDevice() {
        return "cetus".equals(Build.DEVICE) || "zizhan".equals(Build.DEVICE);
    }

    public static boolean isNormalScreen() {
        // Masks out the size bits of screenLayout, so only the size class, not other layout flags,
        // is compared.
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    static {
        initLogPoint();
    }

    // Routes the MifiLog.e call through MifiLogAspect
    private static void logMessage(String message) {
        String[] options = new String[0];
        // logJoinPoint must already be set by the static initializer; the message and options are
        // the call's arguments.
        JoinPoint joinPoint = Factory.makeJP(logJoinPoint, null, null, message, options);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(new MessageCall(new Object[]{message, options, joinPoint}).linkClosureAndJoinPoint(0));
        } catch (Throwable thrown) {
            // Rethrows whatever the advice throws, checked or not, unchanged.
            throw rethrow(thrown);
        }
    }

    static final void logMessageBody(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Declared without an initializer, so the value initLogPoint assigns during the earlier static
     * block is not overwritten when this declaration's turn comes.
     */
    private static JoinPoint.StaticPart logJoinPoint;

    private static void initLogPoint() {
        Factory factory = new Factory("Util.java", ResourceUtils.class);
        logJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89","e","com.xiaomi.jr.common.utils.MifiLog","java.lang.String:[Ljava.lang.String;","message:options","","void"), 25);
    }
}
