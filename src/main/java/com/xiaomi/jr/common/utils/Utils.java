package com.xiaomi.jr.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.aspectj.lang.JoinPoint;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * General helpers of the app: toasts, screen sizes, thread checks, JSON maps.
 */
public class Utils {

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        // A null context shows nothing. The application context is used so the toast holds no
        // activity.
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void showDialog(DialogFragment dialog, FragmentManager manager, String tag) {
        // Showing after the state is saved would commit a fragment transaction after
        // onSaveInstanceState, which throws. Such a dialog is dropped silently.
        if (dialog != null && manager != null && !manager.isStateSaved()) {
            dialog.show(manager, tag);
        }
    }

    /**
     * Null is ignored and close failures are swallowed, so this can run in a finally block without
     * replacing the earlier outcome.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    public static void ensureOnMainThread() {
        // A thread without a looper has a null myLooper, so it counts as not main.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }

    public static void ensureNotOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The real size includes the system decorations. Without a window manager it falls back to the
     * resource metrics.
     */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier gives 0 when the platform has no such dimen, so the height is 0 then.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Total memory in kB, read from /proc/meminfo; 0 when it can't be read.
     */
    public static long getTotalMem() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = reader.readLine();
            if (line != null) {
                // The first line holds the total, e.g. "MemTotal:  3809420 kB". Dropping every
                // non-digit gives 3809420. A line without digits fails to parse and yields 0.
                return Long.parseLong(line.replaceAll("\\D+", ""));
            }
        } catch (Exception e) {
            // unknown
        } finally {
            closeSafely(reader);
        }
        return 0;
    }

    /**
     * A window is small when the activity runs in multi-window mode in less than the screen.
     */
    public static boolean isSmallWindow(Activity activity) {
        // Compares the window width in dp with the screen width converted to dp. For example, 1080
        // px at density 2.75 is about 392 dp, so a 196 dp window is small.
        return activity.isInMultiWindowMode()
                && activity.getResources().getConfiguration().screenWidthDp
                < getScreenWidth(activity) / activity.getResources().getDisplayMetrics().density;
    }

    public static boolean hasFoldableScreen() {
        // Only the exact value "2" counts. Any other value, or none, means no foldable screen.
        return "2".equals(com.xiaomi.jr.common.os.SystemProperties2.get("persist.sys.muiltdisplay_type"));
    }

    public static boolean isNightMode(Context context) {
        // The mask is needed because uiMode also holds the device type bits.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Values are kept as strings through optString, so 1 becomes "1" and a nested object becomes
     * its JSON text. Any failure returns null, not an empty map.
     */
    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            return null;
        }
        return map;
    }

    /**
     * Every value must be an array. One non-array value makes the whole result null, and so does
     * null input.
     */
    public static Map<String, ArrayList<String>> jsonToMapArrayList(String json) {
        if (json == null) {
            return null;
        }
        Map<String, ArrayList<String>> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray array = object.getJSONArray(key);
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                map.put(key, list);
            }
        } catch (JSONException e) {
            return null;
        }
        return map;
    }

    /**
     * The reverse of jsonToMapArrayList: each list becomes a JSON array under its key.
     */
    public static JSONObject mapArrayListToJson(Map<String, ArrayList<String>> map) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
                object.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
        } catch (JSONException e) {
            // keys are strings, so this does not happen
        }
        return object;
    }

    // Bodies of the location calls that LocationProxyAspect wraps.
    static final Location getLastKnownLocation_aroundBody0(LocationManager manager, String provider, JoinPoint joinPoint) {
        return manager.getLastKnownLocation(provider);
    }

    static final Location getLastKnownLocation_aroundBody2(LocationManager manager, String provider, JoinPoint joinPoint) {
        return manager.getLastKnownLocation(provider);
    }

    /**
     * Tries the network fix first, then GPS. Returns null when there is no location manager or
     * neither provider has a last fix.
     */
    static final Location getLocation_aroundBody4(Context context, JoinPoint joinPoint) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
