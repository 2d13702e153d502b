/*
 * Wraps OkHttp's HttpLoggingInterceptor in one shared instance that logs through MifiLog,
 * splitting long lines, and in debug builds limits logging to URLs picked by include or exclude
 * lists. The level and both lists can be set one by one or all at once from an Intent's extras
 * through configureFromIntent; requests that are filtered out go straight to chain.proceed.
 */
package com.xiaomi.jr.http;

import android.content.Intent;

import com.xiaomi.jr.common.utils.MifiLog;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class MifiHttpLoggingInterceptor implements Interceptor {

    /**
     * Intent extra names read by configureFromIntent; the level extra takes basic, headers or
     * body.
     */
    private static final String LEVEL_EXTRA = "http_level";
    private static final String INCLUDE_EXTRA = "http_include";
    private static final String EXCLUDE_EXTRA = "http_exclude";

    /**
     * Created eagerly; every caller of getInstance shares this object, so settings apply to all
     * clients that use it.
     */
    private static MifiHttpLoggingInterceptor instance = new MifiHttpLoggingInterceptor();
    /**
     * Entries are matched with String.contains against the full URL, so they are plain substrings,
     * not patterns.
     */
    private List<String> includes;
    private List<String> excludes;
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
        int splitK = 3000;

        int chunkCount = message.length() / splitK;

        // Long messages are logged in chunks of splitK characters
        if (message.length() > splitK) {
            // A 7000-character message gives chunkCount 2 and logs ranges 0-3000, 3000-6000 and
            // 6000-7000; the last chunk is clipped to the message end.
            for (int i = 0; i <= chunkCount; i++) {
                int max = splitK * (i + 1);
                if (max >= message.length()) {
                    MifiLog.d(message.substring(splitK * i, message.length()));
                } else {
                    MifiLog.d(message.substring(splitK * i, max));
                }
            }

        } else {
            MifiLog.d(message);
        }
    });

    private MifiHttpLoggingInterceptor() {
        // BODY stays in effect until setLevel or configureFromIntent changes it.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Filtering happens only in debug; otherwise every request reaches the logger at its
        // current level.
        if (MifiLog.DEBUG) {
            Request request = chain.request();
            String url = request.url().toString();
            boolean requestHit = true;
            // A non-empty include list wins, and the exclude list is then ignored.
            if (includes != null && !includes.isEmpty()) {
                requestHit = false;
                for (String regex : includes) {
                    if (url.contains(regex)) {
                        requestHit = true;
                        break;
                    }
                }
            } else if (excludes != null && !excludes.isEmpty()) {
                for (String regex : excludes) {
                    if (url.contains(regex)) {
                        requestHit = false;
                        break;
                    }
                }
            }
            if (!requestHit) {
                // Requests filtered out skip the logger entirely.
                return chain.proceed(request);
            }
        }
        return loggingInterceptor.intercept(chain);
    }

    public static MifiHttpLoggingInterceptor getInstance() {
        return instance;
    }

    /**
     * @param includes Only log requests whose url contains one of these strings
     */
    public void setIncludes(List<String> includes) {
        this.includes = includes;
    }

    public void setLevel(HttpLoggingInterceptor.Level level) {
        loggingInterceptor.setLevel(level);
    }

    /**
     * @param excludes Opposite of includes
     */
    public void setExcludes(List<String> excludes) {
        this.excludes = excludes;
    }

    public void configureFromIntent(Intent intent) {
        // A missing or unknown level extra falls back to NONE, which switches logging off.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
        String levelString = intent.getStringExtra(LEVEL_EXTRA);
        if (levelString != null) {
            switch (levelString) {
                case "basic":
                    level = HttpLoggingInterceptor.Level.BASIC;
                    break;
                case "headers":
                    level = HttpLoggingInterceptor.Level.HEADERS;
                    break;
                case "body":
                    level = HttpLoggingInterceptor.Level.BODY;
                    break;
                default:
                    break;
            }
        }
        setLevel(level);
        // Absent list extras come back as null, which clears any earlier filters.
        setIncludes(intent.getStringArrayListExtra(INCLUDE_EXTRA));
        setExcludes(intent.getStringArrayListExtra(EXCLUDE_EXTRA));
    }

    // Bodies of the log calls that the log aspect wraps.
    static final void logMessage(String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    static final void logWarning(String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
