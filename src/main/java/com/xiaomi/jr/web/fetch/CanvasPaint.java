package com.xiaomi.jr.web.fetch;

import android.content.Context;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * {@link WebpFetcher}'s image cache: the bytes and ETag of each URL in files under the app's cache
 * directory.
 */
public class CanvasPaint {
    private static JoinPoint.StaticPart logPoint;
    private static JoinPoint.StaticPart tracePoint;

    static {
        Factory factory = new Factory("CanvasPaint.java", CanvasPaint.class);
        logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "w",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 40);
        tracePoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 50);
    }

    /**
     * Each URL owns two files here: key(url) holds the bytes and key(url) + ".etag" holds the
     * ETag.
     */
    private final File dir;

    /**
     * The result of mkdirs is not checked; if the directory is missing later, put logs the write
     * failure.
     */
    public CanvasPaint(Context context) {
        dir = new File(context.getCacheDir(), "webp_cache");
        dir.mkdirs();
    }

    /**
     * Never returns null: gives an empty string when no ETag file exists.
     */
    public String getEtag(String url) {
        byte[] etag = read(new File(dir, key(url) + ".etag"));
        return etag != null ? new String(etag) : "";
    }

    /**
     * Returns null on a miss. A hit is read fully into memory before the stream is returned.
     */
    public InputStream getStream(String url) {
        byte[] bytes = read(new File(dir, key(url)));
        log(tracePoint, "cache " + (bytes != null ? "hit " : "miss ") + url, false);
        return bytes != null ? new ByteArrayInputStream(bytes) : null;
    }

    /**
     * The bytes are written before the ETag, and a null ETag is stored as empty. If the second
     * write fails, the new bytes sit beside the old ETag file, or beside none.
     */
    public void put(String url, byte[] bytes, String etag) {
        String key = key(url);
        try {
            write(new File(dir, key), bytes);
            write(new File(dir, key + ".etag"), (etag != null ? etag : "").getBytes());
        } catch (IOException e) {
            log(logPoint, "cache write failed " + url + ": " + e, true);
        }
    }

    /**
     * The key is the lowercase hex MD5 of the URL, 32 characters long. "%02x" keeps leading zeros
     * and prints a byte of -1 as "ff".
     */
    private static String key(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Used only if MD5 is unavailable. The key is then the decimal hashCode, which may
            // start with "-".
            return String.valueOf(url.hashCode());
        }
    }

    /**
     * Returns null if the file is missing or unreadable. The loop runs until the array is full
     * because a single read may return fewer bytes than asked.
     */
    private static byte[] read(File file) {
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * When warn is true this goes through the w closure, otherwise through the d closure. Aspect
     * failures are swallowed.
     */
    private void log(JoinPoint.StaticPart point, String message, boolean warn) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(point, this, null, message, options);
        Object[] state = {this, message, options, joinPoint};
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog((warn ? new CacheLogAdvice(state)
                    : new CacheTraceAdvice(state)).linkClosureAndJoinPoint(4096));
        } catch (Throwable ignored) {
            // logging never fails the cache
        }
    }

    static final void logAroundBody(CanvasPaint cache, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void traceAroundBody(CanvasPaint cache, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
