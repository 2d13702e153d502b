/*
 * Wraps the platform FingerprintManager in a process-wide singleton that starts and cancels
 * fingerprint authentication and logs each step through MifiLog via MifiLogAspect join points.
 * Callers get the instance from getInstance and may check shouldUseFingerprintCheck or
 * hasEnrolledFingerprint first. They then call authenticate with their own callback. authenticate
 * wraps that callback in an AuthenticationForwarder, which logs every platform event before
 * passing it on and clears the shared cancellationSignal once an attempt ends in success or error.
 * startAuthenticate creates a fresh CancellationSignal for each attempt, cancelSignal cancels it
 * only while it is still live, and CancelListener logs when the cancel arrives.
 */
package com.xiaomi.jr.guard.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.RequiresApi;

import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FingerprintAuthenticator {

    /**
     * Created lazily by getInstance and kept for the rest of the process; nothing here resets it.
     */
    private static FingerprintAuthenticator instance;

    /**
     * Always an application context, because getInstance passes context.getApplicationContext(),
     * so the singleton never holds on to a caller's Activity.
     */
    private Context context;

    /**
     * Stays null below API 23 because the constructor fetches the service only when isApiSupported
     * is true; hasEnrolledFingerprint checks for that null.
     */
    private FingerprintManager fingerprintManager;

    /**
     * Package-private so AuthenticationForwarder can clear it. It is non-null from
     * startAuthenticate until a success or error callback, which is how cancelSignal tells whether
     * an attempt is still running.
     */
    CancellationSignal cancellationSignal;

    private FingerprintAuthenticator(Context context) {
        this.context = context;

        if (isApiSupported()) {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        }
    }

    /**
     * is device supported
     */
    public static boolean isSupportedDevice() {
        // Exempt devices skip the brand check below and are always treated as supported.
        if (DeviceUtils2.isExemptDevice()) {
            return true;
        }

        // Samsung devices on Android 10 and later
        if (TextUtils.equals(Build.BRAND, "samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }

        return true;
    }

    /**
     * Whether the app shows its own fingerprint prompt: the API is there and the device is one
     * whose fingerprint check the app supports.
     */
    public static boolean shouldUseFingerprintCheck() {
        // Both checks read only static build and device data, so no instance or context is needed.
        return isApiSupported() && isSupportedDevice();
    }

    /**
     * Device owns fingerprint API.
     */
    public static boolean isApiSupported() {
        // Build.VERSION_CODES.M is API 23, the level at which FingerprintManager became available.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isBlocked() {
        // When AppInfoUtils2.isAllowed returns false, authenticateIfAllowed drops the request
        // without calling back.
        return !AppInfoUtils2.isAllowed();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasEnrolledFingerprint() {
        // The null check short-circuits on devices below API 23, and without hardware the result
        // is false without asking about enrolment.
        boolean isHardwareDetected = fingerprintManager != null && fingerprintManager.isHardwareDetected();
        return isHardwareDetected && fingerprintManager.hasEnrolledFingerprints();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size parseSize(String raw) {
        // Expects exactly two comma-separated integers: "1080,2400" gives Size(1080, 2400), while
        // empty, null, one-field, three-field or non-numeric input gives Size(0, 0).
        int width = 0, height = 0;

        if (!TextUtils.isEmpty(raw)) {
            // split drops trailing empty strings, so "5," yields one element and falls through to
            // Size(0, 0).
            String[] sizeArray = raw.split(",");
            try {
                if (sizeArray.length == 2) {
                    int parsedWidth = Integer.parseInt(sizeArray[0]);
                    height = Integer.parseInt(sizeArray[1]);
                    // Width is assigned only after both parses succeed, so "12,x" leaves both
                    // values at 0 instead of giving Size(12, 0).
                    width = parsedWidth;
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        return new Size(width, height);
    }

    public static FingerprintAuthenticator getInstance(Context context) {
        // Only the first caller's context is used; later calls ignore their argument.
        if (instance == null) {
            instance = new FingerprintAuthenticator(context.getApplicationContext());
        }
        return instance;
    }

    private static JoinPoint.StaticPart startJoinPoint;
    private static JoinPoint.StaticPart exceptionJoinPoint;
    private static JoinPoint.StaticPart cancelJoinPoint;

    static {
        // Runs once at class load, so the static parts exist before startAuthenticate or
        // cancelSignal builds a join point from them.
        initJoinPoints();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void authenticateIfAllowed(FingerprintManager.AuthenticationCallback callback) {
        // A blocked request returns silently, and the callback gets no error, success or failure.
        if(this.isBlocked()) {
            return;
        }

        startAuthenticate(callback);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void authenticate(FingerprintManager.AuthenticationCallback callback) {
        // Each attempt gets a new forwarder, so its results are logged and the shared signal is
        // cleared when the attempt ends.
        AuthenticationForwarder authCallback = new AuthenticationForwarder(this, callback);
        authenticateIfAllowed(authCallback);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startAuthenticate(FingerprintManager.AuthenticationCallback callback) {
        try {
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            // Logging goes through MifiLogAspect.aroundCallAutoTaggedMifiLog, which receives a
            // closure over the target, message, options and the join point built from
            // startJoinPoint, instead of calling MifiLog directly.
            Object[] state = {this, "start authenticate...", new String[]{}, Factory.makeJP(startJoinPoint, this, null, "start authenticate...", new String[]{})};
            aspect.aroundCallAutoTaggedMifiLog(new AuthenticationStartClosure(state).linkClosureAndJoinPoint(4096));

            // A new signal for each attempt; its listener logs when cancel() is called on it.
            cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancelListener(this));
            try {
                // With no crypto object, no flags and no handler, the outcome is only whether an
                // enrolled finger matched, with no key operation tied to it.
                fingerprintManager.authenticate(null, cancellationSignal, 0, callback, null);
            } catch (Exception e) {
                // Any exception from the platform call is logged as a warning and not rethrown,
                // including the NullPointerException when fingerprintManager is null below API 23,
                // and the callback is never told.
                JoinPoint joinPoint = Factory.makeJP(exceptionJoinPoint, this, null, "authenticate exception: " + e.getMessage(), new String[0]);
                MifiLogAspect aspect2 = MifiLogAspect.aspectOf();
                Object[] state2 = {this, "authenticate exception: " + e.getMessage(), new String[]{}, joinPoint};
                aspect2.aroundCallAutoTaggedMifiLog(new AuthenticationExceptionClosure(state2).linkClosureAndJoinPoint(4096));
            }
        } catch (Throwable thrown) {
            // Anything thrown by the logging aspect is rethrown unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("FingerprintManager.java", FingerprintAuthenticator.class);
        // Each static part describes a MifiLog call by method name and parameter types and names.
        // startJoinPoint and cancelJoinPoint name d and exceptionJoinPoint names w, matching the
        // levels used in logAuthenticate, logCancel and logAuthenticateError.
        startJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 97);
        exceptionJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 108);
        cancelJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 124);
    }

    static final void logAuthenticate(FingerprintAuthenticator authenticator, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logCancel(FingerprintAuthenticator authenticator, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void logAuthenticateError(FingerprintAuthenticator authenticator, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    public void cancelSignal() {
        try {
            // The null check makes a cancel a no-op before any attempt or after success or error,
            // and the isCanceled check keeps a repeated call from logging and cancelling twice.
            if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {this, "cancel authenticate...", new String[]{}, Factory.makeJP(cancelJoinPoint, this, null, "cancel authenticate...", new String[]{})};
                aspect.aroundCallAutoTaggedMifiLog(new CancelAuthenticationClosure(state).linkClosureAndJoinPoint(4096));
                // Cancelling fires CancelListener.onCancel and stops the platform authentication.
                // The field is not cleared here, so isCanceled is what stops a second call.
                cancellationSignal.cancel();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void cancelAuthentication() {
        // Another public entry point with exactly the same effect as cancelSignal.
        cancelSignal();
    }

    // Rethrows a checked throwable from the logging aspect without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not,
        // propagates as it is. The RuntimeException return type lets callers write throw
        // sneakyThrow(t), so the compiler sees the catch block end.
        throw (T) thrown;
    }

    /**
     * Sits between the platform and the caller's callback, logging each event and then forwarding
     * it. A null delegate is tolerated, and in that case events are only logged.
     */
    static class AuthenticationForwarder extends FingerprintManager.AuthenticationCallback {

        final FingerprintManager.AuthenticationCallback delegate;

        final FingerprintAuthenticator authenticator;

        AuthenticationForwarder(FingerprintAuthenticator authenticator, FingerprintManager.AuthenticationCallback delegate) {
            this.authenticator = authenticator;
            this.delegate = delegate;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            try {
                JoinPoint joinPoint = Factory.makeJP(errorLogPoint, this, null, "onAuthenticationError - errorCode: " + errorCode + ", errString: " + errString + ", obj: " + this, new String[]{});
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state3 = new Object[] { this, "onAuthenticationError - errorCode: " + errorCode + ", errString: " + errString + ", obj: " + this, new String[]{}, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new AuthenticationErrorClosure(state3).linkClosureAndJoinPoint(4096));
                // Only FINGERPRINT_ERROR_LOCKOUT reaches the delegate; every other error code is
                // only logged.
                if (delegate != null && errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    delegate.onAuthenticationError(errorCode, errString);
                }
                // Any error ends the attempt, so the signal is dropped and a later cancelSignal
                // does nothing.
                authenticator.cancellationSignal = null;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            try {
                JoinPoint joinPoint = Factory.makeJP(failedLogPoint, this, null, "onAuthenticationFailed", new String[]{});
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state12 = new Object[] { this, "onAuthenticationFailed", new String[]{}, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new AuthenticationFailedClosure(state12).linkClosureAndJoinPoint(4096));
                // A failed match does not end the attempt, so unlike success and error this path
                // keeps the signal.
                if (delegate != null) {
                    delegate.onAuthenticationFailed();
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            try {
                JoinPoint joinPoint = Factory.makeJP(helpLogPoint, this, null, "onAuthenticationHelp - helpCode=" + helpMsgId + ", helpString=" + helpString, new String[0]);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state2 = {this, "onAuthenticationHelp - helpCode=" + helpMsgId + ", helpString=" + helpString, new String[]{}, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new AuthenticationHelpClosure(state2).linkClosureAndJoinPoint(4096));
                if (delegate != null) {
                    delegate.onAuthenticationHelp(helpMsgId, helpString);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            try {
                JoinPoint joinPoint = Factory.makeJP(succeededLogPoint, this, null, "onAuthenticationSucceeded", new String[] {});
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state1 = new Object[] { this, "onAuthenticationSucceeded", new String[]{}, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new AuthenticationSucceededClosure(state1).linkClosureAndJoinPoint(4096));
                if (delegate != null) {
                    delegate.onAuthenticationSucceeded(result);
                }
                // Cleared after the delegate has run, the same as on the error path.
                authenticator.cancellationSignal = null;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        static final void logAuthenticationFailed(AuthenticationForwarder forwarder, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void logAuthenticationError(AuthenticationForwarder forwarder, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void logAuthenticationSucceeded(AuthenticationForwarder forwarder, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        static final void logAuthenticationHelp(AuthenticationForwarder forwarder, String message, String[] options, JoinPoint joinPoint) {
            MifiLog.d(message, options);
        }

        private static JoinPoint.StaticPart failedLogPoint;
        private static JoinPoint.StaticPart errorLogPoint;
        private static JoinPoint.StaticPart succeededLogPoint;
        private static JoinPoint.StaticPart helpLogPoint;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("FingerprintManager.java", AuthenticationForwarder.class);
            // All four forwarder events are described as calls to MifiLog.d, matching the
            // debug-level log helpers above.
            failedLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 136);
            errorLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 145);
            succeededLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 157);
            helpLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 167);
        }
    }

    /**
     * Attached to each new CancellationSignal in startAuthenticate. It only logs and leaves state
     * changes to cancelSignal and the forwarder.
     */
    static class CancelListener implements CancellationSignal.OnCancelListener {

        final FingerprintAuthenticator authenticator;

        CancelListener(FingerprintAuthenticator authenticator) {
            this.authenticator = authenticator;
        }

        @Override
        public void onCancel() {
            try {
                JoinPoint joinPoint = Factory.makeJP(cancelLogPoint, this, null, "received cancel signal", new String[0]);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {this, "received cancel signal", new String[]{}, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new CancelReceivedClosure(state).linkClosureAndJoinPoint(4096));
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        static final void logCancelReceived(CancelListener listener, String message, String[] options, JoinPoint joinPoint) {
            // Cancel receipt is logged at info level, unlike the debug-level cancel request
            // written by logCancel.
            MifiLog.i(message, options);
        }

        private static JoinPoint.StaticPart cancelLogPoint;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("FingerprintManager.java", CancelListener.class);
            // Names MifiLog.i, matching the level used by logCancelReceived.
            cancelLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 102);
        }
    }

}
