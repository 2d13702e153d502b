/*
 * Extracts a framework zip into a fixed framework directory under the app's files directory and
 * tells an OnResultListener whether that directory ended up non-empty. syncFramework starts an
 * UnzipTask on AsyncTask's thread pool, so several calls can run at the same time.
 * hasFrameworkFiles checks the same directory to see whether the files are already present.
 */
package com.syvonix.lib.applet.appinfo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.utils.UnzipCallback;
import com.syvonix.lib.applet.utils.ZipUtil;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class FrameworkSyncManager {

    public static void syncFramework(Context context, String filePath, OnResultListener callback) {
        UnzipTask task = new UnzipTask(context, filePath, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True only if the directory exists and lists at least one entry; listFiles returns null when
     * the path is not a readable directory. This path must stay identical to the one built in
     * UnzipTask.
     */
    public static boolean hasFrameworkFiles(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + File.separator
                + "finapplet/" + FinStoreConfig.Companion.getLOCAL_FIN_STORE_NAME_MD5()
                + "/js/environment-0.0.0/framework/";
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            return files != null && files.length > 0;
        } else {
            return false;
        }
    }

    private static class UnzipTask extends AsyncTask<String, Void, Boolean> {

        private String zipPath;
        private String frameworkDir;
        private OnResultListener callback;

        UnzipTask(Context context, String filePath, OnResultListener callback) {
            // The directory is built and created in the constructor, which runs on the calling
            // thread, so it exists before the background unzip starts.
            frameworkDir = context.getFilesDir().getAbsolutePath() + File.separator
                    + "finapplet/" + FinStoreConfig.Companion.getLOCAL_FIN_STORE_NAME_MD5()
                    + "/js/environment-0.0.0/framework/";
            File frameworkDirFile = new File(frameworkDir);
            if (!frameworkDirFile.exists()) {
                frameworkDirFile.mkdirs();
            }
            zipPath = filePath;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // The third and fourth arguments are null, so no secret is supplied for this
                // archive.
                ZipUtil.unzip(zipPath, frameworkDir, null, null, new UnzipCallback() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onFailure(@Nullable String message) {
                        if (UnzipTask.this.callback != null) {
                            UnzipTask.this.callback.onResult(false);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // A success from unzip is not enough on its own: the listener gets true
                        // only if the directory now holds at least one entry.
                        File file = new File(frameworkDir);
                        boolean noEmpty = false;
                        if (file.exists()) {
                            File[] files = file.listFiles();
                            noEmpty = files != null && files.length > 0;
                        }
                        Log.d("FrameworkSyncManager", "unzip task is done: true && " + noEmpty);
                        if (UnzipTask.this.callback != null) {
                            UnzipTask.this.callback.onResult(noEmpty);
                        }
                    }
                });
            } catch (Exception e) {
                // An exception thrown by unzip is only logged, and the listener is not called on
                // this path.
                FinAppTrace.e("FrameworkSyncManager", e.getMessage());
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {

        }
    }

    /**
     * Receives the final outcome, which comes from inside the unzip callbacks and not from
     * onPostExecute.
     */
    public interface OnResultListener {
        void onResult(boolean result);
    }
}
