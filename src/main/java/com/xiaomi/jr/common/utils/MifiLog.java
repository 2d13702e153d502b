package com.xiaomi.jr.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's log. Messages go to logcat under the tag "MiFinance" (or the given tag); the
 * options of the auto-tagged calls hold the caller's name that MifiLogAspect fills in.
 */
public class MifiLog {
    private static final String TAG = "MiFinance";
    /**
     * Read once when the class loads, so changing the tag's log level later has no effect until
     * the process restarts.
     */
    public static boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    /**
     * Both ENABLED and enabled must be true for anything to print. Either one set to false
     * silences every level.
     */
    public static boolean ENABLED = true;
    public static boolean enabled = true;
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held.
        sContext = context.getApplicationContext();
    }

    private static String tagOf(String[] options) {
        // Only the first option is used as the tag. A missing, null or empty first option falls
        // back to "MiFinance".
        return options != null && options.length > 0 && !TextUtils.isEmpty(options[0]) ? options[0] : TAG;
    }

    private static void print(int priority, String tag, String msg, Throwable t) {
        if (!enabled || !ENABLED) {
            return;
        }
        if (t != null) {
            // The stack trace is joined to the message, so both go out in one println under the
            // same priority and tag.
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        // String.valueOf makes a null message print as "null".
        Log.println(priority, tag, String.valueOf(msg));
    }

    @MifiLogAutoTag
    public static void v(String msg, String... options) {
        print(Log.VERBOSE, tagOf(options), msg, null);
    }

    /**
     * A call with exactly two strings binds here, not to the varargs overload, so v("MyTag",
     * "text") uses "MyTag" as the tag. The same holds for d, i, w and e.
     */
    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String msg, Throwable t, String... options) {
        print(Log.VERBOSE, tagOf(options), msg, t);
    }

    @MifiLogAutoTag
    public static void d(String msg, String... options) {
        print(Log.DEBUG, tagOf(options), msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String msg, Throwable t, String... options) {
        print(Log.DEBUG, tagOf(options), msg, t);
    }

    public static void d(String tag, String msg, Throwable t) {
        print(Log.DEBUG, tag, msg, t);
    }

    @MifiLogAutoTag
    public static void i(String msg, String... options) {
        print(Log.INFO, tagOf(options), msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void i(String msg, Throwable t, String... options) {
        print(Log.INFO, tagOf(options), msg, t);
    }

    @MifiLogAutoTag
    public static void w(String msg, String... options) {
        print(Log.WARN, tagOf(options), msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t) {
        print(Log.WARN, tag, msg, t);
    }

    public static void w(String msg, Throwable t, String... options) {
        print(Log.WARN, tagOf(options), msg, t);
    }

    @MifiLogAutoTag
    public static void e(String msg, String... options) {
        print(Log.ERROR, tagOf(options), msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }

    public static void e(String msg, Throwable t, String... options) {
        print(Log.ERROR, tagOf(options), msg, t);
    }

    /**
     * Passes the options on as an array, so this reaches the varargs d and the first option stays
     * the tag.
     */
    public static void debug(String msg, String... options) {
        d(msg, options);
    }

    /**
     * With two strings this reaches d(tag, msg), so the first string is the tag.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String msg, String... options) {
        i(msg, options);
    }

    public static void warn(String msg, String... options) {
        w(msg, options);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        w(tag, msg, t);
    }

    public static void error(String msg, String... options) {
        e(msg, options);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Copies the app's logcat output, at most maxBytes, into the cache file "mifi_log.txt".
     * Returns whether anything was written.
     */
    public static boolean collectLog(Context context, int maxBytes) {
        // Every call overwrites the same cache file.
        File out = new File(context.getCacheDir(), "mifi_log.txt");
        Process process = null;
        try (OutputStream os = new FileOutputStream(out)) {
            // "-d" makes logcat dump what is buffered and then exit, so the read loop ends. "-v
            // time" prefixes each line with its time.
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[8192];
            int total = 0;
            int n;
            // The read length is capped by what is left, so the file never exceeds maxBytes. A
            // maxBytes of 0 or less writes nothing and returns false.
            while (total < maxBytes && (n = is.read(buffer, 0, Math.min(buffer.length, maxBytes - total))) > 0) {
                os.write(buffer, 0, n);
                total += n;
            }
            return total > 0;
        } catch (Exception e) {
            // Failing to start logcat or to write gives false. The file may then hold a partial
            // dump.
            return false;
        } finally {
            if (process != null) {
                // Runs in finally, so logcat is ended even when the byte limit stops reading early
                // or writing fails.
                process.destroy();
            }
        }
    }
}
