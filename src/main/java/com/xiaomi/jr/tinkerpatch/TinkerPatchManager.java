/*
 * Fetches patch metadata from a given URL, downloads the patch file on a new thread and checks its
 * MD5 before reporting. checkPatch stores the callback and context in static fields that every
 * later step reads, so it must run before any download starts. clearCallback nulls the callback so
 * that later results are dropped. Every outcome (request failure, unusable response, failed
 * download or MD5 mismatch) ends in one onPatchResult call, and only success carries a file path.
 */
package com.xiaomi.jr.tinkerpatch;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.HashUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.download.FileDownloader;
import com.xiaomi.jr.http.response.ApiResponse;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TinkerPatchManager {

    private static final String TAG = "TinkerPatchManager";
    /**
     * Set by checkPatch and cleared by clearCallback; each result path checks it for null because
     * clearing may happen while a request or download is still pending.
     */
    private static PatchCallback callback;
    private static Context context;
    /**
     * Overwritten from each usable response before the download starts, so it holds the new values
     * even if the download or MD5 check later fails.
     */
    public static String notifyMessage;
    public static int patchId;

    private TinkerPatchManager() {
    }

    static void downloadPatch(String md5, String url) {
        downloadAndVerify(md5, url);
    }

    private static void downloadAndVerify(final String md5, final String url) {
        new Thread(() -> {
            // The file name comes from a hash of the URL, so the same URL always maps to the same
            // path; any leftover file there is deleted so only freshly downloaded bytes are
            // checked.
            String path = FileUtils.getFilePath(context, HashUtils.hash(url) + ".apk");
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            // Blocks this background thread until the transfer ends; false is reported as a failed
            // result.
            boolean downloaded = FileDownloader.download(url, path);

            //download failed
            if (!downloaded) {
                if (callback != null) {
                    callback.onPatchResult(context, false, null);
                }
                return;
            }

            //The apk is downloaded. Compare the md5 here; a patch served without one is refused.
            if (TextUtils.isEmpty(md5) || !TextUtils.equals(md5, FileUtils.getFileMd5(path))) {
                MifiLog.log(TAG, "MD5 check fail.");
                if (callback != null) {
                    callback.onPatchResult(context, false, null);
                }
                return;
            }
            //Download successfully.
            if (callback != null) {
                callback.onPatchResult(context, true, path);
            }
        }).start();
    }

    /**
     * Replaces any earlier callback and context, so two overlapping checks both report to the
     * latest callback.
     */
    public static void checkPatch(Context aContext, String url, @NonNull PatchCallback aCallback) {
        callback = aCallback;
        context = aContext;
        ClientHolder.getClient()
                .create(PatchApi.class).fetchPatchInfo(url)
                .enqueue(new Callback<ApiResponse<PatchInfo>>() {
                    @Override
                    public void onFailure(Call<ApiResponse<PatchInfo>> call, Throwable e) {
                        //Won't retry
                        if (callback != null) {
                            callback.onPatchResult(context, false, null);
                        }
                    }

                    @Override
                    public void onResponse(Call<ApiResponse<PatchInfo>> call,
                                           Response<ApiResponse<PatchInfo>> response) {
                        // Only a successful HTTP response with a body and a non-null value
                        // continues to the download; every other case falls through to the single
                        // failure report below.
                        if (response.isSuccessful()) {
                            ApiResponse<PatchInfo> result = response.body();
                            if (result != null) {
                                PatchInfo patchInfo = result.getValue();
                                if (patchInfo != null) {
                                    notifyMessage = patchInfo.getNotifyMsg();
                                    patchId = patchInfo.getPatchId();
                                    downloadPatch(patchInfo.getMd5(), patchInfo.getPatchUrl());
                                    return;
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onPatchResult(context, false, null);
                        }
                    }
                });
    }

    /**
     * The stored context is kept; only the callback is dropped, so pending work finishes silently.
     */
    public static void clearCallback() {
        callback = null;
    }

    public interface PatchCallback {
        /**
         * isSucceeded is true only together with the path of a downloaded, MD5-verified file;
         * every failure passes null.
         */
        void onPatchResult(Context context, boolean isSucceeded, String patchFilePath);
    }
}
