/*
 * Process-wide uncaught exception hook: loading the class captures the previous default handler,
 * then installs the single instance in its place. When a thread dies, a stack trace with any frame
 * from a class whose name contains the SDK package is logged in full and recorded as a sandbox
 * crash event. The exception then always goes on to the previous handler, or is logged as an error
 * when there was none.
 */
package com.syvonix.lib.applet.exception;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.modules.common.CommonKt;

import kotlin.text.StringsKt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * 当程序发生Uncaught异常时，若堆栈中含有小程序SDK的调用，
 * 将异常记录上报，再交给默认的异常处理器来处理
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final ExceptionHandler INSTANCE = new ExceptionHandler();
    private static final String TAG = "ExceptionHandler";
    //系统默认的UncaughtException处理类
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    static {
        //设置该ExceptionHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
        FinAppTrace.d(TAG, "init");
    }

    private ExceptionHandler() {
    }

    /**
     * 将异常堆栈转化为String
     */
    private String stackTraceToString(Throwable e) {
        Writer info = new StringWriter();
        PrintWriter writer = new PrintWriter(info);
        e.printStackTrace(writer);
        writer.close();
        return info.toString();
    }

    private void handleException(Throwable e) {
        FinAppTrace.d(TAG, "handleException");
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        // A trace with no frames is not recorded, but uncaughtException still forwards the
        // exception afterwards.
        if (stackTraceElements.length == 0) {
            FinAppTrace.d(TAG, "handleException stackTraceElements is empty");
            return;
        }
        StackTraceElement firstAppletElement = null;
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            // The match is a case-sensitive substring test, and the first matching frame is enough
            // to record the crash.
            if (Boolean.valueOf(true).equals(stackTraceElement.getClassName() != null && StringsKt.contains(stackTraceElement.getClassName(), "com.syvonix.lib.applet", false))) {
                firstAppletElement = stackTraceElement;
                break;
            }
        }
        if (firstAppletElement == null) {
            FinAppTrace.d(TAG, "handleException firstAppletElement is null");
            return;
        }
        String stackTraceText = stackTraceToString(e);
        FinAppTrace.d(TAG, "handleException " + stackTraceText);
        CommonKt.getEventRecorder()
                .recordSandboxCrashEvent("", "", 0, false,
                        "", "",
                        "", stackTraceText, System.currentTimeMillis());
    }


    /**
     * Does nothing itself; calling it forces class loading, which runs the static block that
     * installs the handler.
     */
    public final void init() {
    }

    @Override
    public void uncaughtException(@NotNull Thread t, @NotNull Throwable e) {
        handleException(e);
        if (defaultHandler == null) {
            FinAppTrace.e(TAG, stackTraceToString(e));
        } else {
            // 系统提供了默认的异常处理器，交给它继续处理
            defaultHandler.uncaughtException(t, e);
        }
    }
}
