package com.syvonix.lib.applet.sign;

import com.syvonix.lib.applet.display.OkHttpExtensionsKt;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.sign.api.ApiCallFactories;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit builders of the store API with the applet's cookies: the plain API (/api/v1/mop/)
 * and the one that answers encrypted (/api/v2/mop/). RequestInterceptor puts the store named by a
 * call's store config header in the placeholder host's place.
 */
public final class RetrofitUtil {

    public static final RetrofitUtil INSTANCE = new RetrofitUtil();

    private RetrofitUtil() {
    }

    /**
     * Static and taking the instance, so callers pass INSTANCE.
     */
    public static Retrofit retrofitOf(RetrofitUtil util) {
        return util.build(ApiCallFactories.BASE + "/api/v1/mop/");
    }

    public static Retrofit retrofitV2Of(RetrofitUtil util) {
        return util.build(ApiCallFactories.BASE + "/api/v2/mop/");
    }

    /**
     * Every call builds a new client and Retrofit, with nothing cached. No timeouts are set here,
     * so OkHttp's defaults apply, unlike the 30 s of ApiCallFactories.
     */
    private Retrofit build(String baseUrl) {
        OkHttpClient client = OkHttpExtensionsKt.setCookieJar(new OkHttpClient.Builder())
                .addInterceptor(new RequestInterceptor()).build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create(CommonKt.getGSon())).build();
    }
}
