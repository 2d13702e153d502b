/*
 * Checks a remote catalog for a newer hot-fix dex package, downloads it and installs its
 * classes2.dex into the hot-fix dex directory. openHotfixService gates on debug mode and the
 * "isOpen" catalog flag, then queries the "hotfix" catalog service with the last stored version
 * from preferences. A reply naming a different version and a non-empty file URL triggers
 * downLoadHotfixDex. Its finish callback stores that version and queues HotFixUnZipRunnable on the
 * shared thread pool. Network, parse and file errors are swallowed, so failures are silent.
 */
package com.android.thinkive.framework.hotfix;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.jalvirex.framework.config.CatalogBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.download.DownloadItemBean;
import com.android.thinkive.framework.download.DownloadListener;
import com.android.thinkive.framework.download.DownloadManager;
import com.android.jalvirex.framework.network.CatalogReqService;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.util.FileUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.PreferencesUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotFixService {

    public static void openHotfixService() {
        // Debug builds never check for or apply hot fixes.
        if (Log.isDebug) {
            return;
        }

        final CatalogBean catalogBean = ConfigManager.getInstance().getCatalogConfig("hotfix", "isOpen");
        // A missing catalog entry counts as closed because the flag defaults to "0". Only exactly
        // "0" disables the service, and any other value turns it on.
        String hotFixIsOpen = "0";
        if (null != catalogBean) {
            hotFixIsOpen = catalogBean.getValue();
        }
        if (hotFixIsOpen.equals("0")) {
            return;
        }
        // Version of the last downloaded package; an empty or absent value is sent to the server
        // as "0".
        String temp = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), "HOT_FIX_UPDATE_VERSION");
        String hotFixUpdateVersion = "0";
        if (!TextUtils.isEmpty(temp)) {
            hotFixUpdateVersion = temp;
        }
        // Keeps the raw stored value, not the "0" default. When nothing is stored, the version
        // check in onResponse is skipped and any offered package is downloaded.
        final String currVersion = temp;
        CatalogReqService.with("hotfix")
                .addParam("hot_update_version", hotFixUpdateVersion)
                .request(new ResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != response && !TextUtils.isEmpty(response.toString())) {
                            try {
                                JSONArray jsonArray = response.optJSONArray("results");
                                if (null != jsonArray && jsonArray.length() != 0) {
                                    // Only the first result is used. For example, a stored "3" and
                                    // a reply version "3" return early, while a reply of "4" with
                                    // a file URL starts a download.
                                    JSONObject jsonObj = jsonArray.optJSONObject(0);
                                    final String hotUpdateFile = jsonObj.optString("hot_update_file");
                                    final String hotUpdateVersion = jsonObj.optString("hot_update_version");
                                    if (!TextUtils.isEmpty(currVersion) && currVersion.equals(hotUpdateVersion)) {
                                        return;
                                    }
                                    if (TextUtils.isEmpty(hotUpdateFile)) {
                                        return;
                                    }
                                    downLoadHotfixDex(hotUpdateFile, hotUpdateVersion);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Request failures are ignored; nothing is stored, so the next call asks
                    // again.
                    @Override
                    public void onErrorResponse(Exception e) {
                    }
                });
    }

    private static void downLoadHotfixDex(final String url, final String version) {
        // Each download uses a fresh manager with resume disabled, so every attempt fetches the
        // whole file.
        DownloadManager downloadManager = new DownloadManager(null);
        downloadManager.setIgnoreSsl(false);
        downloadManager.setSupportBreakpoint(false);
        downloadManager.startDownloadTask(url, new DownloadListener() {
            @Override
            public void onDownloadStarted(DownloadItemBean downloadItemBean) {
                //下载任务开始，清除下载文件
                DownloadManager.getInstance().deleteDownloadFile(url, downloadItemBean.getSavePath());
            }

            @Override
            public void onProgressUpdate(DownloadItemBean downloadItemBean) {

            }

            @Override
            public void onDownLoadFinished(DownloadItemBean downloadItemBean) {
                String saveFile = downloadItemBean.getSavePath();
                // The version is stored as soon as the unzip is queued, without waiting for it to
                // finish. From then on, a reply with that same version is skipped.
                ThreadManager.getInstance().submit(new HotFixUnZipRunnable(saveFile));
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), "HOT_FIX_UPDATE_VERSION", version);
            }

            @Override
            public void onDownloadCanceled(DownloadItemBean downloadItemBean) {

            }

            @Override
            public void onDownloadPaused(DownloadItemBean downloadItemBean) {

            }

            @Override
            public void onDownloadResumed(DownloadItemBean downloadItemBean) {

            }

            @Override
            public void onDownloadFailed(DownloadItemBean downloadItemBean, String msg) {

            }
        }, false);

    }

    /**
     * Moves classes2.dex out of a downloaded archive into the hot-fix dex directory, then deletes
     * the archive and the extracted copy.
     */
    private static class HotFixUnZipRunnable implements Runnable {

        private String hotFixZipPathFile;

        private HotFixUnZipRunnable(String filePath) {
            this.hotFixZipPathFile = filePath;
        }

        @Override
        public void run() {
            File hotFixDownloadFile = new File(hotFixZipPathFile);
            // If the download file is missing, the task does nothing.
            if (hotFixDownloadFile.exists()) {
                try {
                    String hotFixSupportDexDirPath = hotFixDownloadFile.getParent();

                    String hotFixDexZipFilePath = FileUtil.getTkHotFixDexDir(JalvirexInitializer.getInstance().getContext())
                            + File.separator + "classes2.dex";
                    File oldDexFile = new File(hotFixDexZipFilePath);

                    // The old dex is removed before the archive is unpacked beside itself, and its
                    // classes2.dex is then copied into the hot-fix directory.
                    FileUtil.deleteFile(oldDexFile);
                    FileUtil.unZip(hotFixDownloadFile, hotFixSupportDexDirPath, "");
                    File newDexFile = new File(hotFixSupportDexDirPath, "classes2.dex");
                    FileUtil.copyFile(newDexFile.getAbsolutePath(), hotFixDexZipFilePath);
                    FileUtil.deleteFile(newDexFile);
                    // Both temporary files are deleted only if every earlier step returned without
                    // throwing; any exception silently skips the rest.
                    FileUtil.deleteFile(hotFixDownloadFile);
                } catch (Exception e) {
                }
            }
        }
    }
}
