/*
 * OkHttp authenticator that, when a request is challenged, refreshes the account service token for
 * the failing URL and asks for a retry. authenticate does no work itself: it builds a join point
 * from the static part prepared at class load and hands AuthenticateTask to
 * UncheckedExceptionAspect's around advice, which leads to authenticateAroundBody0.
 */
package com.xiaomi.jr.cert.http;

import android.content.Context;

import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.opt.UncheckedExceptionAspect;

import java.io.IOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class ServiceTokenAuthenticator implements Authenticator {
    // join point of the authenticate execution
    private static JoinPoint.StaticPart authenticateStaticPart;
    private  Context appContext;

    static {
        initJoinPoints();
    }

    ServiceTokenAuthenticator(Context context) {
        // Keeps only the application context, since the authenticator lives as long as the client
        // that holds it.
        appContext = context.getApplicationContext();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ServiceTokenAuthenticator.java", ServiceTokenAuthenticator.class);
        authenticateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "authenticate", "com.xiaomi.jr.cert.http.ServiceTokenAuthenticator",
                        "okhttp3.Route:okhttp3.Response", "route:response", "java.io.IOException", "okhttp3.Request"), 33);
    }

    @Override
    @UncheckedException
    public Request authenticate(Route route, Response response) throws IOException {
        // The join point records this object as both this and target, plus both arguments,
        // matching the execution signature built in initJoinPoints.
        JoinPoint joinPoint = Factory.makeJP(authenticateStaticPart, this, this, route, response);
        UncheckedExceptionAspect aspect = UncheckedExceptionAspect.aspectOf();
        Object[] state = {this, route, response, joinPoint};
        return (Request) aspect.aroundExecUncheckedExceptionMethod(new AuthenticateTask(state).linkClosureAndJoinPoint(69648));
    }

    static final Request authenticateAroundBody0(ServiceTokenAuthenticator authenticator, Route route, Response response, JoinPoint joinPoint) {
        String url = response.request().url().toString();
        // A null result from the refresh means no new token; returning null tells OkHttp not to
        // retry, so the caller receives the challenged response.
        if (AccountManager2.get().refreshServiceToken(authenticator.appContext, url, "idcard_verifier_401") == null) {
            return null;
        }

        // Rebuilds the failed request with no changes and OkHttp sends it again; no header is
        // added here.
        return response.request().newBuilder().build();
    }
}
