package com.xiaomi.jr.web.archive;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.web.WebManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Response;

/**
 * Checks for a newer offline package and installs it: download, md5 check, unzip beside the
 * current one, then swap and record its timestamp and md5.
 */
public class ArchiveTask implements Runnable {
    private static JoinPoint.StaticPart logPoint;

    static {
        Factory factory = new Factory("ArchiveTask.java", ArchiveTask.class);
        logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 30);
    }

    @Override
    public void run() {
        try {
            Response<ApiResponse<UpdateInfo>> response = WebManager.getWebService()
                    .getUpdateInfo(ArchiveOperations.getTimestamp(), ArchiveOperations.getMd5()).execute();
            ApiResponse<UpdateInfo> body = response.body();
            UpdateInfo info = body != null && body.getSuccess() ? body.getValue() : null;
            if (info == null || info.url == null || info.md5 == null) {
                log("archive is up to date");
                return;
            }
            install(info);
        } catch (Exception e) {
            CanvasPaint.warn("archive update failed: " + e);
        }
    }

    boolean install(UpdateInfo info) throws IOException {
        File root = ArchiveOperations.getRootDir();
        root.mkdirs();
        File zip = new File(root, "download.zip");
        download(info.url, zip);
        if (!info.md5.equalsIgnoreCase(ArchiveUtils.md5(zip))) {
            CanvasPaint.error("archive md5 mismatch, dropped " + info.url);
            zip.delete();
            return false;
        }
        File next = new File(root, "next");
        deleteTree(next);
        if (!ZipUtils.unzip(zip, next)) {
            CanvasPaint.error("archive unzip failed " + info.url);
            deleteTree(next);
            zip.delete();
            return false;
        }
        zip.delete();
        File current = ArchiveOperations.getCurrentDir();
        deleteTree(current);
        if (!next.renameTo(current)) {
            CanvasPaint.error("archive swap failed");
            return false;
        }
        ArchiveOperations.saveRecord(info.timestamp, info.md5);
        log("archive installed, timestamp " + info.timestamp);
        return true;
    }

    private static void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private void log(String message) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(logPoint, this, null, message, options);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                    new ArchiveTaskA(new Object[]{this, message, options, joinPoint}).linkClosureAndJoinPoint(4096));
        } catch (Throwable ignored) {
            // logging never fails an update
        }
    }

    static final void aroundBody0(ArchiveTask task, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody2(ArchiveTask task, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    static final void aroundBody4(ArchiveTask task, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody6(ArchiveTask task, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    static final void aroundBody8(ArchiveTask task, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
