/*
 * Adds a Cookie header built from the AccountHint tag that ServiceTokenInterceptor attaches, for
 * requests that need login. Requests whose RequestOptions say no login is needed proceed without a
 * cookie being set here. So do requests whose hint fails validation.
 */
package com.norlatix.common.signature;

import android.text.TextUtils;

import com.norlatix.common.http.RequestOptions;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.account.AccountHint;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {
    private static final String LOG_TAG = "Norlatix_http_cookie";

    /**
     * Returns 0 when the hint is usable, or a negative code for the first problem found: -1 for no
     * hint, -2 for an empty serviceToken, -3 for an empty userId, -4 for an empty security.
     * intercept only checks the sign and logs the code.
     */
    private int checkAccountInfo(AccountHint hint) {
        if (hint == null) {
            return -1;
        }
        if (TextUtils.isEmpty(hint.serviceToken)) {
            return -2;
        }
        if (TextUtils.isEmpty(hint.userId)) {
            return -3;
        }
        if (TextUtils.isEmpty(hint.security)) {
            return -4;
        }
        return 0;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestOptions requestOptions = request.tag(RequestOptions.class);
        if (requestOptions != null && !requestOptions.getNeedLogin()) {
            return chain.proceed(request);
        }
        AccountHint hint = request.tag(AccountHint.class);
        int check = checkAccountInfo(hint);
        if (check < 0) {
            WalletLogger.debug(LOG_TAG, "account info in invalid: " + check);
            return chain.proceed(request);
        }
        String userId = hint.userId;
        String serviceToken = hint.serviceToken;
        WalletLogger.debug(LOG_TAG, "start build cookie");
        // The header replaces any existing Cookie header. serviceId, slh and ph are not checked,
        // so a null one appears as the text null, as in null_slh=null.
        String cookie = "cUserId=" + userId + "; serviceToken=" + serviceToken + "; " +
                hint.serviceId + "_slh=" + hint.slh + "; " + hint.serviceId + "_ph=" + hint.ph;
        Request newRequest = request.newBuilder()
                .header("Cookie", cookie)
                .build();
        return chain.proceed(newRequest);
    }
}
