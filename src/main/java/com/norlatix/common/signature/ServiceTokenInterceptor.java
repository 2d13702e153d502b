/*
 * Attaches the signed-in account's AccountHint as a request tag that other interceptors read. If
 * the response shows an expired token, it refreshes the hint and retries once. Requests whose
 * RequestOptions say login is not needed skip all of this. A missing hint, at first or after
 * refresh, throws NorlatixException wrapping AccountException. A second expiry throws
 * NorlatixException wrapping TokenExpiredError.
 */
package com.norlatix.common.signature;

import android.content.Context;

import com.norlatix.common.error.AccountException;
import com.norlatix.common.error.TokenExpiredError;
import com.norlatix.common.http.NorlatixException;
import com.norlatix.common.http.RequestOptions;
import com.norlatix.common.request.RequestUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.sdk.common.data.CommonConstants;
import com.xiaomi.jr.account.AccountHint;
import com.xiaomi.jr.account.AccountManager2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * service token 类拦截器
 */
public class ServiceTokenInterceptor implements Interceptor {
    private static final String LOG_TAG = "Norlatix_http";

    /**
     * Used only for the refresh call; the first lookup uses BundleActivator's app context instead.
     */
    private final Context context;

    public ServiceTokenInterceptor(Context context) {
        this.context = context;
    }

    /**
     * 检测请求是否是因为token expired
     *
     * @param response 返回结果
     * @return true表示token expired
     */
    private boolean isTokenExpired(Response response) {
        // Expiry means either HTTP 401 or a successful response whose JSON errcode equals
        // USER_SERVICE_TOKEN_EXPIRED. A body that cannot be parsed is logged and counted as not
        // expired, and optInt gives 0 when errcode is absent.
        if (response.code() == 401) {
            WalletLogger.debug(LOG_TAG, "[authenticate] token expired with 401, retry again");
            return true;
        }

        // 返回200时对errcode进行特殊处理
        if (response.isSuccessful() && response.body() != null) {
            String responseBody = RequestUtils.readResponseBody(response);
            try {
                int errcode = new JSONObject(responseBody).optInt("errcode");
                if (errcode == CommonConstants.Mgc.USER_SERVICE_TOKEN_EXPIRED) {
                    WalletLogger.debug(LOG_TAG, "service token expired with , retry again");
                    return true;
                }
            } catch (Exception e) {
                WalletLogger.debug(LOG_TAG, "get error code failed in service token interceptor", e);
            }
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        WalletLogger.debug(LOG_TAG, "start service token interceptor");
        Request request = chain.request();
        RequestOptions options = request.tag(RequestOptions.class);
        if (options != null && !options.getNeedLogin()) {
            return chain.proceed(request);
        }
        String url = request.url().toString();
        AccountHint hint = AccountManager2.getInstance().getAccountHint(BundleActivator.getAppContext(), url, "norlatix_http_account");
        if (hint == null) {
            throw new NorlatixException(new AccountException("account info is null"));
        }
        request = request.newBuilder()
                .tag(AccountHint.class, hint)
                .build();
        Response response = chain.proceed(request);
        if (isTokenExpired(response)) {
            // The first response is closed before retrying so its resources are released. The
            // retry uses a freshly refreshed hint rather than the cached one.
            response.close();
            hint = AccountManager2.getInstance().refreshAccountHint(context, url, "norlatix_token_expired");
            if (hint == null) {
                throw new NorlatixException(new AccountException("account info is null"));
            }
            request = request.newBuilder()
                    .tag(AccountHint.class, hint)
                    .build();
            response = chain.proceed(request);
            // There is only one retry: a second expiry is thrown as an error instead of starting
            // another refresh.
            if (isTokenExpired(response)) {
                response.close();
                throw new NorlatixException(new TokenExpiredError());
            }
        }
        WalletLogger.debug(LOG_TAG, "end service token interceptor");
        return response;
    }
}
