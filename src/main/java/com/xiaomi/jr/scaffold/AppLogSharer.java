/*
 * Collects the app log on a background task, copies it into the export area under one fixed file
 * name, and then starts an activity that either sends or views that file through a content Uri.
 * shareAppLog and viewAppLog both go through launchLogIntent, which feeds collectAppLog's result
 * into startLogActivity and reports the final boolean to the caller. openAppLogFile passes the
 * same log Uri to FileUris' revoke call.
 */
package com.xiaomi.jr.scaffold;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.scaffold.helpers.ExportFiles;
import com.xiaomi.jr.scaffold.helpers.FileUris;

public class AppLogSharer {

    /**
     * Used both when saving the export copy and in getLogUri, so the Uri that is sent or viewed
     * points at the file just saved.
     */
    private static final String LOG_FILE_NAME = "app_log.txt";

    public static void shareAppLog(Context context, ResultCallback<Boolean> callback) {
        launchLogIntent(context, Intent.ACTION_SEND, true, callback);
    }

    public static void viewAppLog(Context context, ResultCallback<Boolean> callback) {
        launchLogIntent(context, Intent.ACTION_VIEW, false, callback);
    }

    private static void collectAppLog(final Context context, final ResultCallback<Boolean>
            callback) {
        ThreadUtils.execute(() -> {
            // The callback is invoked from inside the ThreadUtils task in both branches. A failed
            // collect shows a toast and reports false.
            if (MifiLog.collectLog(context, 1048576)) {
                ExportFiles.saveToExport(context, FileUtils.getFilePath(context, "app_log/app_log"), LOG_FILE_NAME);
                callback.onResult(true);
            } else {
                Utils.showToast(context, "collect fail");
                callback.onResult(false);
            }
        });
    }

    private static void launchLogIntent(final Context context, final String action,
                                  boolean sendType, final ResultCallback<Boolean> callback) {
        // The callback may be null. A false collect result skips the activity launch and is passed
        // through unchanged.
        collectAppLog(context, result -> {
            if (result) {
                result = startLogActivity(context, action, sendType);
            }
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }

    private static Uri getLogUri(Context context) {
        return FileUris.getFileUri(context, ExportFiles.getExportPath(context, LOG_FILE_NAME));
    }

    private static boolean startLogActivity(Context context, String action, boolean sendType) {
        boolean result = true;
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");
        Uri uri = getLogUri(context);

        FileUris.grantWeChatPermission(uri, context, intent);
        // If sendType is true, the Uri goes in EXTRA_STREAM, which ACTION_SEND expects. Otherwise
        // it becomes the intent data, as ACTION_VIEW expects.
        if (sendType) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setData(uri);
        }
        // Any exception from startActivity, such as no activity matching the intent, is caught and
        // turned into a false result.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public static void openAppLogFile(Context context) {
        Uri uri = getLogUri(context);
        FileUris.revokeWeChatPermission(context, uri);
    }

}
