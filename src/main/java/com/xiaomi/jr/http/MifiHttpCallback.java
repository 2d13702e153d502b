/*
 * Abstract HTTP callback for ApiResponse results. onResponse sends successful responses to
 * onSuccess and failed ones to onFailure. onFailure builds an error message and runs the MifiLog.e
 * call through MifiLogAspect's around advice. It packs its arguments into a
 * MifiHttpFailureLogClosure, which calls logMessage back. The static join point part is set in the
 * static initializer and must exist before any onFailure call.
 */
package com.xiaomi.jr.http;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.http.response.ApiResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import retrofit2.Call;

/**
 * Http callback for {@link ApiResponse} results: successful results go to onSuccess,
 * unsuccessful ones to onFailure, which logs them.
 */

public abstract class MifiHttpCallback<T extends ApiResponse> extends HttpLogger<T> {

    public MifiHttpCallback(Fragment fragment) {
        super(fragment);
    }

    public MifiHttpCallback(Activity activity) {
        super(activity);
    }

    @Override
    protected void onResponse(Call<T> call, T response) {
        // The response must be non-null here.
        if (response.getSuccess()) {
            onSuccess(response);
        } else {
            // A fresh Throwable is passed because a server-reported failure has no exception of
            // its own.
            onFailure(response.getCode(), response.getError(), response, new Throwable());
        }
    }

    /**
     * Entry point for MifiHttpFailureLogClosure; logs the message at error level through
     * MifiLog.e.
     */
    static final void logMessage(MifiHttpCallback callback, String message, String[] options,
                                 JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    @Override
    public void onFailure(int code, String s, T t, Throwable throwable) {
        try {
            String message = "request failure: code=" + code + ", " + "error=" + s + ", result=" + t;
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(logCallStaticPart, this, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            // The order must match the casts in MifiHttpFailureLogClosure.run: callback, message,
            // options, join point.
            Object[] state = {this, message, options, joinPoint};
            aspect.aroundCallAutoTaggedMifiLog(
                    new MifiHttpFailureLogClosure(state).linkClosureAndJoinPoint(4096));
        } catch (Throwable thrown) {
            // Any Throwable from the advice, checked ones included, is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any Throwable from the around advice without wrapping it
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    private static JoinPoint.StaticPart logCallStaticPart;

    static {
        // Runs once when the class loads, so logCallStaticPart is set before onFailure calls
        // makeJP.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MifiHttpCallback.java", MifiHttpCallback.class);
        logCallStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog",
                        "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 33);
    }
}
