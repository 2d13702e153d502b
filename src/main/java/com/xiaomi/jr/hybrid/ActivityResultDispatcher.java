package com.xiaomi.jr.hybrid;

import android.content.Intent;
import android.util.SparseArray;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * Routes activity results to the {@link HybridInvoker.HybridCallback} that started the activity:
 * the callback's id is the request code.
 */
public class ActivityResultDispatcher {
    /**
     * Ids run from 0x1000 up to 0xFFFF and then wrap. They stay within the 16 bits that
     * FragmentActivity allows for request codes.
     */
    private static final int FIRST_ID = 0x1000;
    private static final SparseArray<HybridInvoker.HybridCallback> callbacks = new SparseArray<>();
    private static int nextId = FIRST_ID;

    private static JoinPoint.StaticPart addLogPoint;
    private static JoinPoint.StaticPart removeLogPoint;
    private static JoinPoint.StaticPart resetLogPoint;

    static {
        Factory factory = new Factory("ActivityResultDispatcher.java", ActivityResultDispatcher.class);
        addLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 40);
        removeLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 60);
        resetLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "w",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 80);
    }

    /**
     * Gives the callback its id (the request code to start the activity with) and keeps it until
     * it has responded.
     */
    public static synchronized void register(HybridInvoker.HybridCallback callback) {
        // SparseArray.indexOfValue is a linear search by identity (==). A callback registered
        // twice keeps its first id.
        if (callbacks.indexOfValue(callback) >= 0) {
            return;
        }
        int id = nextId++;
        // nextId is advanced before this check, so 0xFFFF itself is handed out before the wrap.
        if (nextId > 0xFFFF) {
            nextId = FIRST_ID;
        }
        callbacks.put(id, callback);
        log(addLogPoint, "register hybrid callback " + id, 0);
    }

    public static synchronized int getCallbackId(HybridInvoker.HybridCallback callback) {
        int index = callbacks.indexOfValue(callback);
        return index >= 0 ? callbacks.keyAt(index) : -1;
    }

    /**
     * Frees the callback's id, so dispatch stops finding it. A callback that isn't registered is
     * ignored.
     */
    public static synchronized void notifyResponded(HybridInvoker.HybridCallback callback) {
        int index = callbacks.indexOfValue(callback);
        if (index >= 0) {
            log(removeLogPoint, "hybrid callback " + callbacks.keyAt(index) + " responded", 1);
            callbacks.removeAt(index);
        }
    }

    /**
     * Hands an activity result to the callback registered under requestCode, as (resultCode, data).
     * False when none is waiting for it.
     */
    public static boolean dispatch(int requestCode, int resultCode, Intent data) {
        // Only the lookup holds the lock, so respond runs without blocking other threads. Dispatch
        // leaves the callback registered; only notifyResponded or reset removes it.
        HybridInvoker.HybridCallback callback;
        synchronized (ActivityResultDispatcher.class) {
            callback = callbacks.get(requestCode);
        }
        if (callback == null) {
            return false;
        }
        callback.respond(resultCode, data);
        return true;
    }

    /**
     * Drops every callback without telling it. Later results for those ids make dispatch return
     * false, and nextId keeps counting.
     */
    public static synchronized void reset() {
        log(resetLogPoint, "drop " + callbacks.size() + " hybrid callbacks", 2);
        callbacks.clear();
    }

    /**
     * which picks the closure: 0 for register, 1 for responded, 2 for reset.
     */
    private static void log(JoinPoint.StaticPart point, String message, int which) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(point, null, null, message, options);
        Object[] state = {message, options, joinPoint};
        AroundClosure closure = which == 0 ? new HybridAddTask(state)
                : which == 1 ? new HybridRemoveTask(state) : new HybridResetTask(state);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(closure.linkClosureAndJoinPoint(0));
        } catch (Throwable ignored) {
            // logging never fails a result
        }
    }

    static final void addAroundBody(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void removeAroundBody(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void resetAroundBody(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
