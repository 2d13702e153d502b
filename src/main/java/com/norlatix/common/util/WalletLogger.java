/*
 * Wraps android.util.Log so that each tag starts with PREFIX, either alone or followed by the
 * caller's label. logLong splits long debug text into numbered chunks whose tags share a short
 * hash of the whole message.
 */
package com.norlatix.common.util;

import android.util.Log;

import com.norlatix.common.data.CryptoUtils;
import com.norlatix.common.data.BaseConfig;

public final class WalletLogger {
    public static final String PREFIX = "WALLET_LOG-";

    /**
     * Characters per chunk in logLong; a message of exactly this length still fits in one chunk.
     */
    private static int maxChunkLength = 2000;

    private WalletLogger() {
    }

    public static void debug(String claz, String msg) {
        Log.d(prefixTag(claz), msg);
    }

    public static void log(String claz, String msg) {
        debug(claz, msg);
    }

    private static String prefixTag(String claz) {
        return PREFIX + claz;
    }

    public static void info(String claz, String msg) {
        Log.i(prefixTag(claz), msg);
    }

    public static void verbose(String claz, String msg) {
        Log.v(prefixTag(claz), msg);
    }

    public static void warn(String claz, String msg) {
        Log.w(prefixTag(claz), msg);
    }

    public static void debug(String claz, String msg, Throwable tr) {
        Log.d(prefixTag(claz), msg, tr);
    }

    public static void warn(String claz, String msg, Throwable tr) {
        Log.w(prefixTag(claz), msg, tr);
    }

    public static void info(String msg) {
        Log.i(PREFIX, msg);
    }

    public static void verbose(String msg) {
        Log.v(PREFIX, msg);
    }

    public static void warn(String msg) {
        Log.w(PREFIX, msg);
    }

    public static void debug(String msg) {
        Log.d(PREFIX, msg);
    }

    public static void error(String claz, String msg) {
        Log.e(prefixTag(claz), msg);
    }

    /**
     * Unlike the other Throwable overloads, this appends only tr.getMessage() after a newline, so
     * no stack trace is printed and a null tr throws.
     */
    public static void debug(String msg, Throwable tr) {
        Log.d(PREFIX, msg + "\n" + tr.getMessage());
    }

    public static void error(String claz, String msg, Throwable tr) {
        Log.e(prefixTag(claz), msg, tr);
    }

    public static void error(String msg) {
        Log.e(PREFIX, msg);
    }

    /**
     * 使用Log.d打印过长的日志，保证截断后的日志TAG有一定联系
     *
     * @param sign 日志的业务标志
     * @param log  日志
     * @return 打印日志返回值, 使用Log.d，没效果就置0
     */
    public static int logLong(String sign, String log) {
        int rsp = 0;
        // Returns 0 without logging for null or empty text, or whenever BaseConfig.DEBUG is false.
        if (log == null || log.isEmpty() || !BaseConfig.DEBUG) {
            return rsp;
        }
        // 日志签名，使用log哈希的前五位
        String signature = CryptoUtils.hash(log).substring(0, 5);
        int max = maxChunkLength;
        // Every chunk's tag holds sign, the hash signature and its chunk number, so pieces of one
        // message can be matched and put in order.
        String prefix = sign + "：" + signature + "：";
        int beg = 0, end = max;
        int size = log.length();
        int i = 1;
        // For 4500 characters chunkSize is 3: chunks [0,2000) and [2000,4000) are logged, then
        // size <= 6000 logs [4000,4500) as chunk 3 and breaks.
        int chunkSize = size / maxChunkLength + 1;
        while (i <= chunkSize) {
            if (size <= end) {
                rsp = Log.d(prefixTag(prefix + i), log.substring(beg, size));
                break;
            }

            rsp = Log.d(prefixTag(prefix + i), log.substring(beg, end));
            beg = end;
            end += maxChunkLength;
            i++;
        }
        // The value returned comes from the Log.d call for the last chunk written.
        return rsp;
    }
}
