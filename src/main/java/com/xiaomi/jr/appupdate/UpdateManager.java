package com.xiaomi.jr.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.jr.base.AppHost;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Asks the update service whether a newer version of the app exists, and offers it.
 * Mode 0 checks at start and shows the offer; mode 1 is a check the user asked for.
 */
public class UpdateManager {
    static final String CHECK_URL = UrlConstants.API_BASE_URL + "jr/api/appUpdate/check";

    public interface UpdateCheckListener {
        void onUpdateChecked(boolean hasUpdate, AppUpdateInfo updateInfo);
    }

    interface UpdateApi {
        @GET
        Call<ApiResponse<AppUpdateInfo>> check(@Url String url, @Query("versionCode") int versionCode);
    }

    public static void checkUpdate(Activity activity, AppHost host, int mode) {
        checkUpdate(activity, host, mode, null, mode == 0);
    }

    /**
     * Checks on a worker thread; the listener and the offer come on the main thread.
     */
    public static void checkUpdate(Activity activity, AppHost host, int mode,
                                   WeakReference<UpdateCheckListener> listener, boolean showDialog) {
        final Context context = activity.getApplicationContext();
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        ThreadUtils.execute(() -> {
            AppUpdateInfo info = null;
            try {
                ApiResponse<AppUpdateInfo> body = ClientHolder.getClient().create(UpdateApi.class)
                        .check(CHECK_URL, AppInfoUtils2.getVersionCode(context)).execute().body();
                if (body != null && body.getSuccess()) {
                    info = body.getValue();
                }
            } catch (Exception e) {
                info = null;
            }
            final AppUpdateInfo update = info != null && info.versionCode > AppInfoUtils2.getVersionCode(context)
                    && !TextUtils.isEmpty(info.url) ? info : null;
            ThreadUtils.post(() -> {
                UpdateCheckListener l = listener != null ? listener.get() : null;
                if (l != null) {
                    l.onUpdateChecked(update != null, update);
                }
                Activity a = activityRef.get();
                if (update != null && showDialog && a != null && !a.isFinishing()) {
                    showUpdateDialog(a, host, update, mode);
                }
            });
        });
    }

    /**
     * Offers the update; accepting opens its download page. A forced update can't be put off.
     */
    public static void showUpdateDialog(Activity activity, AppHost host, AppUpdateInfo info, int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_update_title, info.versionName))
                .setMessage(info.description)
                .setPositiveButton(R.string.app_update_download, (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url))))
                .setCancelable(!info.force);
        if (!info.force) {
            builder.setNegativeButton(R.string.app_update_later, null);
        }
        builder.show();
    }
}
