/*
 * Forwards camera auto-focus results to a Handler as delayed messages, one per setHandler call.
 * setHandler must run before the camera reports focus. onAutoFocus then posts a message carrying
 * the success flag and clears the handler, so a second callback logs a warning instead. That
 * warning goes through MifiLogAspect: its arguments are packed into a FocusLogTask, which calls
 * back into logFocusWarning.
 */
package com.xiaomi.jr.qrcodescanner.decode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    /**
     * Every posted focus message waits this long, so a callback at time t reaches the handler no
     * earlier than t + 1500 ms.
     */
    private static final long FOCUS_DELAY_MS = 1500L;
    /**
     * Built once by the static initializer and reused for every logged callback.
     */
    private static JoinPoint.StaticPart logCallSite;

    /**
     * Null until setHandler runs and again after each delivered callback; null selects the logging
     * branch.
     */
    private Handler handler;
    private int what;

    static {
        initJoinPoints();
    }

    // Registers the static join point of the woven MifiLog.d call.
    private static void initJoinPoints() {
        Factory factory = new Factory("AutoFocusCallback.java", AutoFocusListener.class);
        logCallSite = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 43);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        try {
            Handler handler = this.handler;
            if (handler != null) {
                // The boolean is boxed into the message's obj field, and the what code comes from
                // setHandler.
                Message message = handler.obtainMessage(what, success);
                handler.sendMessageDelayed(message, FOCUS_DELAY_MS);
                // Clearing here allows one delivery per registration; later callbacks are only
                // logged.
                this.handler = null;
            } else {
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(logCallSite, this, null, "Got auto-focus callback, but no handler for it", options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                // The order here (listener, message, options, join point) must match the casts in
                // FocusLogTask.run.
                Object[] state = {this, "Got auto-focus callback, but no handler for it", options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new FocusLogTask(state).linkClosureAndJoinPoint(4096));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Set the handler to notify when the auto focus completes.
     *
     * @param handler The handler to notify.
     * @param what The what field of the message to be sent.
     */
    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    /**
     * Reached from FocusLogTask.run with the unpacked state array; it makes the actual MifiLog.d
     * call.
     */
    static final void logFocusWarning(AutoFocusListener listener, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so checked throwables pass through unwrapped; the return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
