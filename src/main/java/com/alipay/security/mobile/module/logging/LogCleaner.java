/*
 * Uploads one finished daily log and deletes older ones. cleanInBackground starts a thread whose
 * task calls cleanOldLogs, which sorts the directory's file names, picks the newest one that is
 * not today's yyyyMMdd.log, wraps its content in a JSON error record and uploads it. It then
 * deletes every name sorted before the picked one, plus the picked one if the upload succeeded.
 * Today's file is never deleted, and cleanOldLogs is synchronized so overlapping background runs
 * take turns.
 */
package com.alipay.security.mobile.module.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.alipay.security.mobile.module.common.LogContentReader;
import com.alipay.security.mobile.module.http.v2.LogUploader;

public final class LogCleaner {
    private File logDir = null;
    private LogUploader uploader = null;

    public LogCleaner(String dirPath, LogUploader uploader) {
        this.logDir = new File(dirPath);
        this.uploader = uploader;
    }

    /**
     * Returns an empty string if building the JSON fails.
     */
    private static String buildErrorJson(String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "id");
            json.put("error", content);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    final synchronized void cleanOldLogs() throws JSONException {
        if (this.logDir != null) {
            if (this.logDir.exists() && this.logDir.isDirectory() && this.logDir.list().length != 0) {
                List<String> dirList = new ArrayList();
                for (String name : this.logDir.list()) {
                    dirList.add(name);
                }
                // For names in the yyyyMMdd.log form, name order is date order, so the last entry
                // is the newest.
                Collections.sort(dirList);
                int count = dirList.size();
                String fileName = dirList.get(dirList.size() - 1);
                // Today's log is still in use, so upload the newest earlier one instead.
                if ((new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()) + ".log").equals(fileName)) {
                    // If today's file is the only one, nothing is uploaded or deleted.
                    if (dirList.size() >= 2) {
                        fileName = dirList.get(dirList.size() - 2);
                        count--;
                    } else {
                        return;
                    }
                }
                String content = LogContentReader.read(this.logDir.getAbsolutePath(), fileName);
                String request = buildErrorJson(content);
                // Keep the uploaded file when the upload fails.
                if (!this.uploader.upload(request)) {
                    count--;
                }
                // Deletes the first count names: with A, B and today's file sorted in that order,
                // B is picked and count is 2, so success deletes A and B, failure only A.
                for (int i = 0; i < count; i++) {
                    new File(this.logDir, dirList.get(i)).delete();
                }
            }
        }
    }

    public final void cleanInBackground() {
        new Thread(new CleanTask(this)).start();
    }
}
