package com.xiaomi.jr.http;

import android.content.Context;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers the server's authentication challenges of web requests. The login is the page's
 * own; no request is repeated, so the 401 reaches the page.
 */
public class LoginAuthenticator implements Authenticator {

    public LoginAuthenticator(Context context) {
    }

    /**
     * Returning null tells OkHttp not to retry the request. The challenge response, such as a 401,
     * goes back to the caller as it is.
     */
    @Override
    public Request authenticate(Route route, Response response) {
        return authenticateAroundBody(this, route, response, null);
    }

    /**
     * Logs the URL that was challenged, at warning level.
     */
    static final Request authenticateAroundBody(LoginAuthenticator authenticator, Route route, Response response, JoinPoint joinPoint) {
        logAroundBody(authenticator, "authentication required: " + response.request().url(), new String[0], null);
        return null;
    }

    static final void logAroundBody(LoginAuthenticator authenticator, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
