package com.xiaomi.jr.web.archive;

import android.webkit.WebResourceResponse;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Helpers of the offline packages: the page lookup entry and file md5.
 */
public class ArchiveUtils {
    private static JoinPoint.StaticPart lookupPoint;
    private static JoinPoint.StaticPart debugPoint;

    static {
        Factory factory = new Factory("ArchiveUtils.java", ArchiveUtils.class);
        lookupPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "lookup",
                "com.xiaomi.jr.web.archive.ArchiveUtils", "java.lang.String", "url", "",
                "android.webkit.WebResourceResponse"), 30);
        debugPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 60);
    }

    /**
     * The offline copy of a page resource, or null when the package has none.
     */
    public static WebResourceResponse lookup(String url) {
        // lookupAdvice runs through the closure. Any Throwable becomes null, so the request moves
        // on to the next source.
        JoinPoint joinPoint = Factory.makeJP(lookupPoint, null, null, url);
        try {
            return (WebResourceResponse) new LogLookupCall(new Object[]{url, joinPoint}).linkClosureAndJoinPoint(0).proceed();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Only hits are logged; misses stay silent.
     */
    static final WebResourceResponse lookupAdvice(String url, JoinPoint joinPoint) {
        WebResourceResponse response = ArchiveOperations.lookup(url);
        if (response != null) {
            String message = "archive hit " + url;
            String[] options = new String[0];
            JoinPoint logJoinPoint = Factory.makeJP(debugPoint, null, null, message, options);
            try {
                MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                        new LogDebugCall(new Object[]{message, options, logJoinPoint}).linkClosureAndJoinPoint(0));
            } catch (Throwable ignored) {
                // logging never fails a lookup
            }
        }
        return response;
    }

    static final void logDebugAdvice(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * Gives lowercase hex with two digits per byte, 32 characters in all. %02x formats a byte as
     * unsigned, so -1 becomes "ff" and 10 becomes "0a".
     */
    static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Wrapped so callers deal only with IOException.
            throw new IOException(e);
        }
    }
}
