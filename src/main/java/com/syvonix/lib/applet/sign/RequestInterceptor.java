/*
 * OkHttp interceptor that reads store settings from a JSON request header and strips that header.
 * It then adds the shared headers and, when a server is configured, moves the request onto it.
 * Finally it forwards the request with a language header.
 */
package com.syvonix.lib.applet.sign;

import com.syvonix.lib.applet.client.FinStoreConfig;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.display.OkHttpExtensionsKt;

import java.io.IOException;
import java.util.Locale;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class RequestInterceptor implements Interceptor {

    @NotNull
    @Override
    public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder request2 = request.newBuilder();

        String configJson = request.header("fin-applet-store-config-json");
        FinStoreConfig config = null;
        try {
            // A missing or malformed header leaves config null, which selects the branch without
            // store settings.
            config = CommonKt.getGSon().fromJson(configJson, FinStoreConfig.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removed whether or not parsing worked, so the settings never leave with the request.
        request2.removeHeader("fin-applet-store-config-json");

        if (config == null) {
            request2 = OkHttpExtensionsKt.addCommonHeaders$default(request2, null, null, null, 7, null);
        } else {
            // 处理地址
            String oldPath = request.url().encodedPath();
            String server;
            // Paths containing the APM report segment go to the APM server, all others to the API
            // server.
            if (StringsKt.contains(/* str = */ oldPath,
                   /* substring = */ "runtime/data-report/apm/private",
                   /* ignoreCase = */ false)) {
                server = config.getApmServer();
            } else {
                server = config.getApiServer();
            }

            if (server == null || server.length() == 0) {
                request2 = OkHttpExtensionsKt.addCommonHeaders(request2, config.getSdkKey(), config.getFingerprint(), config.getCryptType());
            } else {
                String oldUrl = request.url().toString();
                // The prefix is what precedes "/api/v1/mop/", else "/api/v2/mop/", else the whole
                // URL; with server "host-b", "host-a/base/api/v1/mop/x" becomes
                // "host-b/api/v1/mop/x".
                String preStr = StringsKt.substringBefore(oldUrl, "/api/v1/mop/", StringsKt.substringBefore(oldUrl, "/api/v2/mop/", oldUrl));
                String newUrl = StringsKt.replace(oldUrl, preStr, server, false);
                HttpUrl url = HttpUrl.parse(newUrl);
                request2 = OkHttpExtensionsKt.addCommonHeaders(request2, config.getSdkKey(), config.getFingerprint(), config.getCryptType()).url(url);

            }
        }

        Locale locate = Locale.getDefault();

        // Replaces any existing lang value with the default locale's language code, such as "en".
        Request request3 = request2.header("lang", locate.getLanguage()).build();

        Response response = chain.proceed(request3);
        return response;
    }
}
