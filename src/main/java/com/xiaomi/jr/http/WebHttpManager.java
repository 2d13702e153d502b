/*
 * Holds the OkHttpClient for web requests together with a URL Pattern, both derived from one
 * parameter map. The map's keys become the pattern, and the whole map is passed to
 * ClientConfigurer. Instances are made through Builder and published separately with setInstance;
 * getInstance returns null until that call. The client answers authentication challenges through
 * LoginAuthenticator and draws cookies from AccountCookieJar. It does not follow redirects and
 * logs full bodies through MifiLogAspect, with logDebug as the final step.
 */
package com.xiaomi.jr.http;

import android.content.Context;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class WebHttpManager {

    private OkHttpClient client;

    private Pattern urlPattern;

    /**
     * Volatile, so a value published by the synchronized setInstance is visible to the
     * unsynchronized getInstance.
     */
    private static volatile WebHttpManager instance;

    private static JoinPoint.StaticPart debugLogJoinPoint;

    static {
        // Runs at class load, so debugLogJoinPoint is set before any client can log.
        initJoinPoints();
    }

    // Static join point of the MifiLog call routed through MifiLogAspect
    private static void initJoinPoints() {
        Factory factory = new Factory("WebHttpManager.java", WebHttpManager.class);
        debugLogJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 57);
    }

    public static WebHttpManager getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Pattern getUrlPattern() {
        return urlPattern;
    }

    public static class Builder {
        private Context context;
        /**
         * A repeated key replaces the earlier value.
         */
        private Map<String, String[]> params = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addParam(String key, String[] value) {
            this.params.put(key, value);
            return this;
        }

        public WebHttpManager build() {
            // Each call creates a new client; the result is not published until setInstance is
            // called.
            return new WebHttpManager(context, params);
        }
    }

    public static synchronized void setInstance(WebHttpManager instance) {
        WebHttpManager.instance = instance;
    }


    private WebHttpManager(Context context, Map<String, String[]> params) {
        client = buildClient(context, params);
        urlPattern = buildUrlPattern(params);
    }

    private Pattern buildUrlPattern(Map<String, String[]> params) {
        String regex = null;
        if (params != null) {
            for(String key : params.keySet()) {
                // The dot is escaped before '*' becomes '.*', so the inserted dot stays a
                // wildcard; for example, *.mi.com becomes .*\.mi\.com. Other regex characters pass
                // through unescaped.
                String param = key.replace(".", "\\.").replace("*", ".*");
                if (regex == null) {
                    regex = param;
                } else {
                    // Alternatives are joined in HashMap iteration order; for example, keys a.b
                    // and *.c give a\.b|.*\.c in some order.
                    regex = regex + "|" + param;
                }
            }
        }

        // A null or empty map gives a null pattern, so getUrlPattern callers must handle null.
        return regex != null ? Pattern.compile(regex) : null;
    }

    static final void logDebug(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    private static OkHttpClient buildClient(Context context,  Map<String, String[]> params) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
            try {
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(debugLogJoinPoint, null, null, message, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {message, options, joinPoint};
                // The state order {message, options, joinPoint} must match
                // WebHttpDebugLogClosure's casts; aspect failures are rethrown unchecked.
                aspect.aroundCallAutoTaggedMifiLog(new WebHttpDebugLogClosure(state).linkClosureAndJoinPoint(0));
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OkHttp calls the authenticator on 401 responses; with redirects disabled, 3xx responses
        // reach the caller as they are.
        builder.authenticator(new LoginAuthenticator(context))
                .cookieJar(new AccountCookieJar(context))
                .addNetworkInterceptor(logging)
                .followRedirects(false);
        // Configuration from params is applied last, so it can change anything set above.
        ClientConfigurer.configure(builder, params);
        return builder.build();
    }

    /**
     * The erased cast lets any Throwable propagate out of the logging lambda undeclared; it never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
