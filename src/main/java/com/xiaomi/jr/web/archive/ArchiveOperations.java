package com.xiaomi.jr.web.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.hybrid.HybridUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Offline H5 packages: the unpacked package lives in files/h5archive/current as host/path files;
 * a page request whose host and path are there is answered from the file. {@link #init} checks for
 * a newer package ({@link ArchiveTask}).
 */
public class ArchiveOperations {
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_MD5 = "md5";

    private static JoinPoint.StaticPart debugPoint;
    private static JoinPoint.StaticPart warnPoint;

    static {
        Factory factory = new Factory("ArchiveOperations.java", ArchiveOperations.class);
        debugPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 40);
        warnPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "w",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 50);
    }

    private static File rootDir;
    private static SharedPreferences record;

    public static void init(Context context) {
        // Until init runs, rootDir and record are null: lookups return null, and the timestamp and
        // md5 read as 0 and "".
        rootDir = new File(context.getFilesDir(), "h5archive");
        record = context.getSharedPreferences(StaticResourceRecord.staticResourceRecordName, Context.MODE_PRIVATE);
        log("archive init, timestamp " + getTimestamp(), false);
        // Every init starts a background update check.
        HybridUtils.runAsync(new ArchiveTask());
    }

    static File getRootDir() {
        return rootDir;
    }

    static File getCurrentDir() {
        return rootDir != null ? new File(rootDir, "current") : null;
    }

    static long getTimestamp() {
        // 0 and "" mean no package has been installed yet, and they are sent to the server as the
        // current version.
        return record != null ? record.getLong(KEY_TIMESTAMP, 0) : 0;
    }

    static String getMd5() {
        return record != null ? record.getString(KEY_MD5, "") : "";
    }

    static void saveRecord(long timestamp, String md5) {
        // Needs init first, because record is used without a null check.
        record.edit().putLong(KEY_TIMESTAMP, timestamp).putString(KEY_MD5, md5).apply();
    }

    /**
     * The local copy of an http(s) URL from the current package, or null.
     */
    public static File findLocalFile(String url) {
        File current = getCurrentDir();
        if (current == null || TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Parsed as (neither http nor https) || no host.
        if (!"http".equals(scheme) && !"https".equals(scheme) || uri.getHost() == null) {
            return null;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || path.endsWith("/")) {
            path = (path == null ? "/" : path) + "index.html";
        }
        // Any "..", even inside a name such as "a..b.js", is refused, so a URL cannot reach
        // outside its host directory.
        if (path.contains("..")) {
            return null;
        }
        File file = new File(new File(current, uri.getHost()), path);
        return file.isFile() ? file : null;
    }

    /**
     * A response served from the current package for a web page request, or null.
     */
    public static WebResourceResponse lookup(String url) {
        File file = findLocalFile(url);
        if (file == null) {
            return null;
        }
        // An unknown extension is served as application/octet-stream. The encoding is always
        // declared as UTF-8, even for binary files.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            log("serve " + url + " from archive", false);
            // The stream goes out with the response and is not closed here.
            return new WebResourceResponse(mime != null ? mime : "application/octet-stream", "UTF-8",
                    new FileInputStream(file));
        } catch (IOException e) {
            log("cannot read " + file + ": " + e, true);
            return null;
        }
    }

    private static void log(String message, boolean warn) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(warn ? warnPoint : debugPoint, null, null, message, options);
        Object[] state = {message, options, joinPoint};
        // warn picks both the join point and the closure, so the MifiLog level always matches the
        // flag.
        AroundClosure closure = warn ? new FileTaskB(state) : new FileTaskA(state);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(closure.linkClosureAndJoinPoint(0));
        } catch (Throwable ignored) {
            // logging never fails a lookup
        }
    }

    static final void aroundBody0(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody2(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody4(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody6(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody8(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody10(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody12(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody14(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody16(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody18(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody20(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody22(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody24(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody26(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody28(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }
}
