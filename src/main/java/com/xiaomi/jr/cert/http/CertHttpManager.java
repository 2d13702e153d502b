/*
 * Builds and holds one process-wide OkHttpClient, created once through double-checked locking. The
 * client adds the values from HeaderProviderHolder.getHeaders as query or form parameters, answers
 * authentication challenges through ServiceTokenAuthenticator, keeps cookies in SessionCookieJar
 * and logs request lines. Each log line is routed through MifiLogAspect's around advice: a join
 * point is built from the static part prepared in the class initializer, and ManagerLogTask
 * carries the arguments back to logAroundBody0, which calls MifiLog.d.
 */
package com.xiaomi.jr.cert.http;

import android.content.Context;

import com.xiaomi.jr.common.utils.HeaderProviderHolder;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.http.ClientConfigurer;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp 客户端管理
 */
public class CertHttpManager {

    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed manager from any
     * thread.
     */
    private static volatile CertHttpManager INSTANCE;
    /**
     * 超时常量
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 90;
    private static final int READ_TIMEOUT_SECONDS = 90;
    private static final int WRITE_TIMEOUT_SECONDS = 90;
    // join point of the MifiLog call made by the logging interceptor
    private static JoinPoint.StaticPart logStaticPart;
    private OkHttpClient client;

    static {
        // Runs before any instance exists, so logStaticPart is set before the first log message
        // reaches the interceptor.
        initJoinPoints();
    }

    private CertHttpManager(Context context) {
        client = createClient(context);
    }

    public static CertHttpManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CertHttpManager.class) {
                if (INSTANCE == null) {
                    // Only the first caller's context is used, reduced to the application context;
                    // later calls ignore their argument.
                    INSTANCE = new CertHttpManager(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CertHttpManager.java", CertHttpManager.class);
        logStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 44);
    }

    private OkHttpClient createClient(Context context) {

        // Called by OkHttp for each log line; instead of logging directly, it packs the message,
        // an empty options array and a fresh join point into ManagerLogTask and lets MifiLogAspect
        // run the logAroundBody0 call.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            try {
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(logStaticPart, null, null, message, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {message, options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new ManagerLogTask(state).linkClosureAndJoinPoint(0));
            } catch (Throwable throwable) {
                // The lambda cannot declare checked exceptions, so anything the advice throws is
                // passed on through sneakyThrow instead of being caught here.
                throw sneakyThrow(throwable);
            }
        });
        // bodies and headers carry cookies and identity data, so only request lines are logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Application interceptors run in order, parameters first and then HOST_SETTING, before
        // the logging network interceptor, so the logged request line already shows the added
        // query parameters; each timeout is 90 seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .authenticator(new ServiceTokenAuthenticator(context))
                .cookieJar(new SessionCookieJar(context))
                .addInterceptor(new ParamsInterceptor(HeaderProviderHolder.getHeaders(context)))
                .addInterceptor(ClientConfigurer.HOST_SETTING)
                .addNetworkInterceptor(loggingInterceptor)
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Body that the closure runs once MifiLogAspect proceeds; the join point argument is not used
     * here.
     */
    static final void logAroundBody0(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    // rethrows any throwable from the aspect without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
