/*
 * Routes the MiPush SDK's log output into MifiLog through MifiLogAspect. Each log overload builds
 * a join point from a static part prepared once in the static initializer. It wraps the matching
 * static logDebug body and its arguments in a closure and hands that closure to the aspect's
 * around advice. MifiLog.d runs only when the advice proceeds into the closure. Anything thrown on
 * this path is rethrown unchanged through sneakyThrow.
 */
package com.xiaomi.jr.app.mipush;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MiPushLogger implements LoggerInterface {

    /**
     * Static parts for the MifiLog.d calls with and without a Throwable; the static initializer
     * assigns them before any log call can use them.
     */
    private static JoinPoint.StaticPart DEBUG_THROWABLE_LOG_POINT;
    private static JoinPoint.StaticPart DEBUG_LOG_POINT;

    static {
        initLogPoints();
    }

    private static void initLogPoints() {
        Factory factory = new Factory("MiPushManager.java", MiPushLogger.class);
        // The signature lists message, throwable and options in that order, the same order
        // log(String, Throwable) passes to makeJP.
        DEBUG_THROWABLE_LOG_POINT = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:java.lang.Throwable:[Ljava.lang.String;", "message:t:options", "", "void"), 102);
        DEBUG_LOG_POINT = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 107);
    }

    @Override
    public void log(String content) {
        try {
            // The SDK supplies no options, so an empty array is both recorded in the join point
            // and forwarded to MifiLog.d through the closure.
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(DEBUG_LOG_POINT, this, null, content, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            aspect.aroundCallAutoTaggedMifiLog(new MiPushLoggerClosure(new Object[]{this, content, options, joinPoint}).linkClosureAndJoinPoint(4096));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    static final void logDebug(MiPushLogger logger, String content, String[] options, JoinPoint joinPoint) {
        MifiLog.d(content, options);
    }

    @Override
    public void log(String content, Throwable t) {
        try {
            String[] options = new String[0];
            // The three arguments go in an explicit Object[], the makeJP form used beyond two
            // arguments.
            JoinPoint joinPoint = Factory.makeJP(DEBUG_THROWABLE_LOG_POINT, this, null, new Object[]{content, t, options});
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            aspect.aroundCallAutoTaggedMifiLog(new MiPushLoggerThrowableClosure(new Object[]{this, content, t, options, joinPoint}).linkClosureAndJoinPoint(4096));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    static final void logDebug(MiPushLogger logger, String content, Throwable t, String[] options, JoinPoint joinPoint) {
        MifiLog.d(content, t, options);
    }

    /**
     * Tag changes from the SDK are ignored.
     */
    @Override
    public void setTag(String tag) {

    }

    // 将异常原样抛出，不需声明受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    // Bodies of the log calls that the log aspect wraps.
    static final void logInfo(MiPushLogger logger, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        com.xiaomi.jr.common.utils.MifiLog.i(message, options);
    }

    static final void logError(MiPushLogger logger, String message, Throwable t, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        com.xiaomi.jr.common.utils.MifiLog.e(message, t, options);
    }
}
