package com.xiaomi.jr.app.apkdist;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.common.utils.MifiLog;

import org.json.JSONObject;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * The distribution information that a distributed APK carries as JSON in its zip comment:
 * "channel", the "url" to open on the first start and the home "tab", plus any other keys.
 */
public class ApkDistHelper {
    private static JSONObject sInfo;

    /**
     * Read once per process and cached; synchronized so concurrent first calls open the APK only
     * once.
     */
    private static synchronized JSONObject info(Context context) {
        if (sInfo == null) {
            // Set empty before reading, so a missing, unreadable or non-JSON comment leaves an
            // empty object that is never read again.
            sInfo = new JSONObject();
            String apk = context.getApplicationInfo().sourceDir;
            if (apk != null && new File(apk).isFile()) {
                try (ZipFile zip = new ZipFile(apk)) {
                    String comment = zip.getComment();
                    if (!TextUtils.isEmpty(comment)) {
                        sInfo = new JSONObject(comment);
                    }
                } catch (Exception e) {
                    MifiLog.w("ApkDistHelper", "no distribution info: " + e.getMessage());
                }
            }
        }
        return sInfo;
    }

    public static String getDistValue(Context context, String key) {
        // Null for a null or absent key; a present value comes back as a string.
        return key != null && info(context).has(key) ? info(context).optString(key) : null;
    }

    public static String getChannel(Context context) {
        // Empty string, never null, when the key is absent.
        return info(context).optString("channel", "");
    }

    public static String getUrl(Context context) {
        return info(context).optString("url", "");
    }

    public static String getTab(Context context) {
        return info(context).optString("tab", "");
    }
}
