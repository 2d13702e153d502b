/*
 * Static helpers that read system properties, device names, display data and a system content
 * provider to describe the device the app runs on. Whether the ro.miui.ui.version.code property is
 * non-empty is read once at class load, and most readers check it first, returning "", 0 or false
 * when it is unset. setContext must run before getDeviceIdsJoined or getDeviceToken, because both
 * use the stored application context. getFodOffset turns the fingerprint properties from
 * getFodLocationAndSize into a pixel offset using the default display's modes and metrics, and
 * isFreeformWindow combines intent flags, an extra and the screen size bucket.
 */
package com.norlatix.common.util;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.norlatix.common.data.BuildTypeUtils;
import com.xiaomi.jr.common.os.SystemProperties2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.PadUtils;

import compat.os.SystemProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import com.xiaomi.jr.common.utils.ReflectUtils;

public class MiuiUtils {

    private static final String TAG = "MiuiUtils";
    /**
     * Joins the per-slot values in getDeviceIdsJoined, so two non-empty values A and B give "A;B".
     */
    private static final String SEPARATOR = ";";

    private static final String ANALYTICS_URI = "content://com.miui.analytics.server.AnalyticsProvider";
    private static final String DEVICE_TOKEN_METHOD = "getDeviceValidationToken";
    private static final String DEVICE_TOKEN_BUNDLE_KEY = "device_token_json";
    private static final String TOKEN_KEY = "token";

    /**
     * FLAG_4 and FLAG_16 are the bits isFreeformWindow tests in the flags PadUtils.getMiuiFlags
     * returns, and FLAG_16 is also the value addMiuiFlags passes.
     */
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final String EXTRA_SPLIT_MODE = "miui.extra.splitmode";

    /**
     * Tested against the flags IntentFlagUtils.getFlags reads, inside isSplitMode.
     */
    public static final int FLAG_SPLIT_8 = 8;
    public static final String EXTRA_FILEMANAGER_DIR = "filemanager.dir";

    public static final int FLAG_16 = 16;

    /**
     * These three are computed once when the class loads, from Build.DEVICE and
     * ro.build.characteristics, and never change afterwards.
     */
    public static final boolean IS_ZIZHAN = isZizhanDevice();
    public static final boolean IS_CETUS = isCetusDevice();

    public static final boolean IS_TABLET = isTablet();

    /**
     * Holds the application context rather than the caller's context, so keeping it in a static
     * field does not hold an Activity; it stays null until setContext runs.
     */
    private static Context sContext;

    /**
     * Read once at class load; any non-empty value counts as enabled, and isMiui only returns this
     * cached flag.
     */
    private static boolean sMiuiEnabled = !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.code", ""));

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getVersionName() {
        if (!isMiui()) {
            return "";
        }

        // Returns "" both when the check above fails and when the property is empty, so callers
        // cannot tell the two cases apart.
        String version = SystemProperties.get("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        return "";
    }

    public static int getVersionCode() {
        if (isMiui()) {
            // Falls back to 0 when the property is missing or cannot be parsed as an int.
            return SystemProperties.getInt("ro.miui.ui.version.code", 0);
        }
        return 0;
    }

    public static String getBuildType() {
        if (!isMiui()) {
            return "";
        }
        // Checked in this order and the first match wins, so a build reported as both alpha and
        // stable yields "alpha"; no match yields "".
        if (BuildTypeUtils.isAlphaBuild()) {
            return "alpha";
        } else if (BuildTypeUtils.isDevelopmentBuild()) {
            return "development";
        } else if (BuildTypeUtils.isStableBuild()) {
            return "stable";
        }
        return "";
    }

    public static String getDeviceIdsJoined() {
        if (!isMiui()) {
            return "";
        }

        // A count below 1 means there are no slots to read, so the result is "" rather than an
        // empty join.
        int count = TelephonyUtils.getPhoneCount();
        if (count < 1) {
            return "";
        }

        ArrayList<String> deviceIds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String deviceId = TelephonyUtils.getLineNumber(getContext(), i);
            // Empty values are skipped, so with slot 0 giving "A" and slot 1 giving "" the result
            // is "A" with no trailing separator.
            if (!TextUtils.isEmpty(deviceId)) {
                deviceIds.add(deviceId);
            }
        }
        return TextUtils.join(SEPARATOR, deviceIds);
    }

    /**
     * Reads the on-screen fingerprint sensor location and size properties.
     */
    public static String[] getFodLocationAndSize() {
        String[] lcoationAndSize = new String[2];
        // From P onward the properties carry the persist.vendor prefix; older levels use
        // persist.sys. Each element holds the raw string, "" when the property is unset, and
        // getFodOffset parses it as "x,y" and "width,height".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lcoationAndSize[0] = SystemProperties.get("persist.vendor.sys.fp.fod.location.X_Y", "");
            lcoationAndSize[1] = SystemProperties.get("persist.vendor.sys.fp.fod.size.width_height", "");
        } else {
            lcoationAndSize[0] = SystemProperties.get("persist.sys.fp.fod.location.X_Y", "");
            lcoationAndSize[1] = SystemProperties.get("persist.sys.fp.fod.size.width_height", "");
        }

        return lcoationAndSize;
    }

    public static String getDeviceToken() {
        if (isMiui()) {
            // getContext returns whatever setContext stored, so setContext must have run before
            // this line.
            ContentResolver providerResolver = getContext().getContentResolver();
            ContentProviderClient client = null;
            try {
                client = providerResolver.acquireContentProviderClient(Uri.parse(ANALYTICS_URI));
                // Any exception from acquiring the client, the provider call or the JSON parsing
                // is caught below, and the method then returns "".
                return queryDeviceToken(client);
            } catch (Exception e) {
                Log.e(TAG, "Error when get device token", e);
            } finally {
                // Runs on both the success and failure paths, so the client acquired above is
                // always released once acquired.
                if (client != null) {
                    client.release();
                }
            }
        }
        return "";
    }

    private static boolean isCetusDevice() {
        return "cetus".equals(Build.DEVICE);
    }

    public static boolean isLargeScreen() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        // Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bucket bits of screenLayout
        // before the comparison.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    private static boolean isZizhanDevice() {
        return "zizhan".equals(Build.DEVICE);
    }

    public static boolean isMiui() {
        return sMiuiEnabled;
    }

    public static final boolean isSpecialDevice() {
        // Combines the class-load flags for tablets and the cetus device with a fresh check of
        // Build.DEVICE for zizhan.
        return IS_TABLET || IS_CETUS || isZizhanDevice();
    }

    public static boolean isScreenFingerprintSupported() {
        if (!isMiui()) {
            return false;
        }
        boolean isScreenFpSupported = false;
        try {
            // Reaches android.os.SystemProperties.getBoolean through reflection and invokes it
            // with a null receiver because it is static; any failure leaves the result false.
            Class systemProperties = ReflectUtils.forName("android.os.SystemProperties");
            Method method = ReflectUtils.getMethod(systemProperties, "getBoolean", new Class<?>[]{String.class, boolean.class});
            isScreenFpSupported = (boolean) method.invoke(null, "ro.hardware.fp.fod", false);
        } catch (Exception e) {
            Log.e(TAG, "isScreenFingerprintSupported exception");
        }
        Log.d(TAG, "isScreenFingerprintSupported:" + isScreenFpSupported);
        return isScreenFpSupported;
    }

    private static boolean isTablet() {
        String value = SystemProperties2.get("ro.build.characteristics");
        if (value != null && value.contains("tablet")) {
            return true;
        }
        return false;
    }

    public static void addMiuiFlags(Intent intent) {
        try {
            // Looked up at runtime because Intent may not declare addMiuiFlags; when it is missing
            // the exception is caught, a warning is logged and the intent is left unchanged.
            Method method = intent.getClass().getMethod("addMiuiFlags", int.class);
            method.invoke(intent, FLAG_16);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MifiLog.w("reflect addMiuiFlag error: " + e);
        }
    }

    private static Context getContext() {
        return sContext;
    }

    public static boolean isFreeformWindow(Intent intent) {
        if (intent == null) {
            return false;
        }

        // Holds true when isSplitMode is false; when isSplitMode is true, it is true only if the
        // EXTRA_SPLIT_MODE extra has FLAG_8 set. The result then needs this and either FLAG_16 or
        // FLAG_4 in the flags PadUtils.getMiuiFlags returns.
        boolean splitMode = !isSplitMode(intent);
        if (!splitMode) {
            int spliMode = intent.getIntExtra(EXTRA_SPLIT_MODE, 0);
            splitMode = (spliMode & FLAG_8) != 0;
        }
        return ((PadUtils.getMiuiFlags(intent) & FLAG_16) != 0
                || (PadUtils.getMiuiFlags(intent) & FLAG_4) != 0) && splitMode;
    }

    private static boolean isSplitMode(Intent intent) {
        if (intent == null) {
            return false;
        }

        // True if any of three holds: FLAG_SPLIT_8 in the IntentFlagUtils flags,
        // FLAG_ACTIVITY_NEW_TASK on the intent, or isLargeScreen.
        return (IntentFlagUtils.getFlags(intent) & FLAG_SPLIT_8) != 0 ||
                (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 || isLargeScreen();
    }

    /**
     * Get the offset of the fingerprint distance from the bottom of the screen
     *
     * @param context The context
     * @return Fingerprint bottom offset value
     */
    public static int getFodOffset(Context context) {
        String[] locationAndSize = getFodLocationAndSize();
        Log.d(TAG, "location: " + locationAndSize[0] + " & " + locationAndSize[1]);

        final String fpLocation = locationAndSize[0];
        final String fpSize = locationAndSize[1];
        // Both stay 0 when a property is empty or has fewer than two comma-separated parts, which
        // the fallback checks at the end rely on.
        int yAxis = 0;
        int fpSizeHeight = 0;

        String yLocation;
        if (!TextUtils.isEmpty(fpLocation)) {
            try {
                // Parse to coordinate value
                String[] fingerLocation = TextUtils.split(fpLocation, ",");
                if (fingerLocation != null && fingerLocation.length > 1) {
                    yLocation = fingerLocation[1];
                    // Only the second part, the y coordinate, is used; a non-numeric value throws
                    // NumberFormatException and the catch below returns -1.
                    yAxis = Integer.parseInt(yLocation);
                }

                String[] fingerSize = TextUtils.split(fpSize, ",");
                if (fingerSize != null && fingerSize.length > 1) {
                    String fHeight = fingerSize[1];
                    fpSizeHeight = Integer.parseInt(fHeight);
                }
                // From M onward the result comes from the display path and returns inside this
                // block. Below M the parsed values fall through to the plain display metrics
                // further down.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DisplayManager displayManager =
                            context.getSystemService(DisplayManager.class);
                    Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                    Display.Mode[] modes = display.getSupportedModes();
                    for (Display.Mode model : modes) {
                        WalletLogger.debug(TAG, model.toString());
                    }
                    // Sorts by pixel area, largest first, so modes[0] is the highest-resolution
                    // mode the default display supports.
                    Arrays.sort(modes, (o1, o2) ->
                            o2.getPhysicalWidth() * o2.getPhysicalHeight() -
                                    o1.getPhysicalWidth() * o1.getPhysicalHeight());
                    Display.Mode maxMode = modes[0];
                    // Get real size
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getRealMetrics(metrics);
                    WalletLogger.debug(TAG, "maxMode: " + maxMode.toString());
                    WalletLogger.debug(TAG, "realSize: " + metrics.toString());
                    int realHeight;
                    // Matches the real size against the largest mode in either orientation, with
                    // width and height swapped, so a rotated screen still counts as unscaled.
                    if ((metrics.widthPixels == maxMode.getPhysicalWidth()
                        && metrics.heightPixels == maxMode.getPhysicalHeight())
                        || (metrics.widthPixels == maxMode.getPhysicalHeight()
                            && metrics.heightPixels == maxMode.getPhysicalWidth())) {
                        realHeight = metrics.heightPixels;
                    } else {
                        // scaling when dpi scaling is on
                        float scaling = (float) metrics.heightPixels * 1.0f /
                                maxMode.getPhysicalHeight();
                        yAxis = (int) (scaling * yAxis);
                        fpSizeHeight = (int) (scaling * fpSizeHeight);
                        realHeight = metrics.heightPixels;
                        WalletLogger.debug(TAG, "scaled real size Y: " + yAxis +
                                ", H:" + fpSizeHeight);
                    }
                    // Distance from the fingerprint's y coordinate to the bottom edge plus the
                    // sensor height. With an unscaled height of 2340, y 1640 and height 173, this
                    // gives 2340 - 1640 + 173 = 873.
                    return realHeight - yAxis + fpSizeHeight;
                }
            } catch (Exception e) {
                Log.d(TAG, "parse screen location failed", e);
                return -1;
            }
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // A zero height gives -1, the same result as any parse failure or missing location.
        if (displayMetrics.heightPixels == 0) {
            return -1;
        }
        if (yAxis > 0 && fpSizeHeight > 0) {
            return displayMetrics.heightPixels - yAxis + fpSizeHeight;
        }
        // When the sensor height is unknown, a fixed 130 is used in its place; with no y
        // coordinate at all, the method returns -1.
        if (yAxis > 0) {
            return displayMetrics.heightPixels - yAxis + 130;
        }
        return -1;
    }

    private static String queryDeviceToken(ContentProviderClient client)
            throws RemoteException, JSONException {
        if (client == null) {
            return "";
        }

        // Calls the provider method with an empty argument and an empty Bundle. A null client, a
        // null reply or an empty JSON string each give "".
        Bundle bundle = client.call(DEVICE_TOKEN_METHOD, "", new Bundle());
        if (bundle == null) {
            return "";
        }

        String jsonStr = bundle.getString(DEVICE_TOKEN_BUNDLE_KEY);
        if (TextUtils.isEmpty(jsonStr)) {
            return "";
        }

        JSONObject jsonObject = new JSONObject(jsonStr);
        // JSONObject.getString throws JSONException when the token key is absent; getDeviceToken
        // catches it and returns "".
        return jsonObject.getString(TOKEN_KEY);
    }

    /** The log call that the woven logging advice of this class runs (see its closure class). */
    static void logMifi(String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
