package com.android.thinkive.framework.util.logger;

import android.content.Context;

import com.android.jalvirex.framework.util.Log;

/**
 * 未捕获异常处理：记录崩溃日志后交给原处理器
 */
public class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashLogHandler INSTANCE = new CrashLogHandler();
    private Thread.UncaughtExceptionHandler mDefault;

    public static CrashLogHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // A repeated init is ignored; otherwise mDefault would point to this handler and recurse
        // forever.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        mDefault = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("crash in " + t.getName(), e);
        // Passing the exception on lets the previous handler end the process. With none, the crash
        // is only logged.
        if (mDefault != null) mDefault.uncaughtException(t, e);
    }
}
