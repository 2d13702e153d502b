/*
 * Sends Tinker's log calls to Android's Log when MifiLog.DEBUG was true at class load, and to
 * MifiLog otherwise. Each level method first formats the message with String.format when varargs
 * are given, then picks the sink by that same flag. printErrStackTrace also appends the
 * throwable's stack trace to the message.
 */
package com.xiaomi.jr.app.patch;

import com.tencent.tinker.lib.util.TinkerLog;
import com.xiaomi.jr.common.utils.MifiLog;

public class TinkerLogAdapter implements TinkerLog.TinkerLogImp {
    /**
     * Read once at class initialisation, so later changes to MifiLog.DEBUG do not switch the sink.
     */
    private static boolean debugEnabled = MifiLog.DEBUG;

    @Override
    public void d(String tag, String msg, Object... objects) {
        // Only a null varargs array skips formatting; an empty array still passes msg through
        // String.format, so a literal percent sign must be written as %%.
        if (objects != null) {
            msg = String.format(msg, objects);
        }

        if (debugEnabled) {
            android.util.Log.d(tag, msg);
        } else {
            MifiLog.d(tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Object... objects) {
        if (objects != null) {
            msg = String.format(msg, objects);
        }

        if (debugEnabled) {
            android.util.Log.e(tag, msg);
        } else {
            MifiLog.e(tag, msg);
        }
    }

    @Override
    public void i(String tag, String msg, Object... objects) {
        if (objects != null) {
            msg = String.format(msg, objects);
        }

        if (debugEnabled) {
            android.util.Log.i(tag, msg);
        } else {
            MifiLog.i(tag, msg);
        }
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... objects) {
        if (objects != null) {
            format = String.format(format, objects);
        }

        // An empty prefix keeps the concatenation below from writing the text "null".
        if (format == null) {
            format = "";
        }
        // Two spaces separate the message from the trace, for example "load failed
        // java.io.IOException: ...".
        format += "  " + android.util.Log.getStackTraceString(tr);

        if (debugEnabled) {
            android.util.Log.e(tag, format);
        } else {
            MifiLog.e(tag, format);
        }
    }

    @Override
    public void v(String tag, String msg, Object... objects) {
        if (objects != null) {
            msg = String.format(msg, objects);
        }

        if (debugEnabled) {
            android.util.Log.v(tag, msg);
        } else {
            MifiLog.v(tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg, Object... objects) {
        if (objects != null) {
            msg = String.format(msg, objects);
        }

        if (debugEnabled) {
            android.util.Log.w(tag, msg);
        } else {
            MifiLog.w(tag, msg);
        }
    }
}
