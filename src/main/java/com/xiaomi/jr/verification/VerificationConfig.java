package com.xiaomi.jr.verification;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.stats.EventTracker;
import com.xiaomi.jr.verification.model.VerifyRequest;
import com.xiaomi.jr.verification.params.VerifyParams;
import com.xiaomi.jr.verification.token.VerifyToken;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The verification set-up of the app: the provider (server side), the verifiers by data-source
 * type and which types are enabled. A verification asks the provider for a route, runs the
 * route's verifier, and commits the verifier's material (onVerified) through the provider; the
 * caller's callback gets the provider's answer.
 */
public class VerificationConfig {
    public static boolean DEBUG = false;

    private static volatile boolean enabled = true;
    private static volatile VerificationProvider provider;
    private static final Map<Integer, Verifier> verifiers = new LinkedHashMap<>();
    private static final Set<Integer> enabledTypes = new LinkedHashSet<>();
    private static volatile int dataSource;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface TokenBuilder {
        VerifyToken build(String key, Object... args);
    }

    public interface RequestParser {
        VerifyRequest parse(Object... args);
    }

    /** What a running verification needs to finish: it is the verifier's callbackData. */
    static class Session {
        final VerificationProvider provider;
        final VerificationCallback callback;
        final Object callerInfo;
        final boolean auto;

        Session(VerificationProvider provider, VerificationCallback callback, Object callerInfo, boolean auto) {
            this.provider = provider;
            this.callback = callback;
            this.callerInfo = callerInfo;
            this.auto = auto;
        }
    }

    public static void register(VerificationProvider verificationProvider) {
        provider = verificationProvider;
    }

    public static void setProvider(VerificationProvider verificationProvider) {
        provider = verificationProvider;
    }

    public static VerificationProvider getProvider() {
        return provider;
    }

    public static synchronized void register(int type, Verifier verifier) {
        verifiers.put(type, verifier);
    }

    public static synchronized void enable(int type) {
        enabledTypes.add(type);
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** The enabled types that have a verifier, e.g. "1,9". */
    public static synchronized String getDataSourceList() {
        StringBuilder list = new StringBuilder();
        for (Integer type : enabledTypes) {
            if (verifiers.containsKey(type)) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(type);
            }
        }
        return list.toString();
    }

    public static String getSupportedProviders() {
        return getDataSourceList();
    }

    /** The type of the verifier of the running verification. */
    public static int getDataSource() {
        return dataSource;
    }

    static synchronized Verifier getVerifier(int type) {
        return enabledTypes.contains(type) ? verifiers.get(type) : null;
    }

    public static TokenBuilder getTokenBuilder() {
        return (key, args) -> {
            Verifier verifier = getVerifier(dataSource);
            if (verifier == null) {
                throw new IllegalStateException("no verifier for data source " + dataSource);
            }
            return verifier.buildToken(key, args);
        };
    }

    public static RequestParser getRequestParser() {
        return args -> {
            VerifyRequest request = new VerifyRequest();
            Verifier verifier = getVerifier(dataSource);
            if (verifier != null) {
                com.xiaomi.jr.verification.api.VerifyRequest material = verifier.buildRequest(args);
                request.sdkVersion = material.type;
                request.bestImage = material.imagePart;
                request.delta = material.delta;
            }
            request.provider = dataSource;
            return request;
        };
    }

    public static void trackEvent(Context context, int eventId, Map<String, String> params) {
        EventTracker.track(context, "verification", context.getString(eventId), params);
    }

    public static void recordEvent(Context context, int eventId, Map<String, String> params) {
        trackEvent(context, eventId, params);
    }

    /**
     * Asks the provider for a route and starts its verifier; runs network calls, so call it off
     * the main thread. False when verification is off, unauthorised or the route has no enabled
     * verifier.
     */
    public static boolean startVerification(final Activity activity, String scene, Object callerInfo,
                                            final boolean auto, String sign, VerificationCallback callback) {
        VerificationProvider current = provider;
        if (!enabled || current == null || !current.isEnabled()) {
            return false;
        }
        RouteResult route = current.detectLiveness(auto);
        final Verifier verifier = route != null ? getVerifier(route.dataSource) : null;
        if (verifier == null) {
            MifiLog.d("no verifier for route " + (route != null ? route.dataSource : -1) + ", scene " + scene);
            return false;
        }
        dataSource = route.dataSource;
        verifier.setOptions(route.params);
        final Session session = new Session(current, callback, callerInfo, auto);
        activity.runOnUiThread(() -> verifier.startVerification(activity, session, auto));
        return true;
    }

    /**
     * Face verification of the app itself: the first enabled verifier runs with the provider's biz
     * token for extra (which the provider may ask its server for) as its options, its material is
     * committed through the provider with extra as caller info.
     */
    public static boolean startFaceVerification(Activity activity, String appId, String extra,
                                                boolean isLiveDetection, String businessId,
                                                VerificationCallback callback) {
        VerificationProvider current = provider;
        Verifier verifier = null;
        synchronized (VerificationConfig.class) {
            for (Integer type : enabledTypes) {
                verifier = verifiers.get(type);
                if (verifier != null) {
                    dataSource = type;
                    break;
                }
            }
        }
        if (current == null || verifier == null) {
            return false;
        }
        MifiLog.d("face verification of " + appId + " for " + businessId);
        VerifyParams params = current.fetchBizToken(extra, isLiveDetection);
        verifier.setOptions(params != null && params.bizToken != null
                ? Collections.<String, Object>singletonMap("biz_token", params.bizToken) : null);
        verifier.startVerification(activity, new Session(current, callback, extra, isLiveDetection), isLiveDetection);
        return true;
    }

    /** A verifier finished with its material (args): commit it and answer the caller. */
    public static void onVerified(final Context context, Object callbackData, final Object... args) {
        if (!(callbackData instanceof Session)) {
            return;
        }
        final Session session = (Session) callbackData;
        new Thread(() -> {
            VerifyBaseModel result;
            try {
                result = session.provider.startVerification(session.auto, session.callerInfo, args);
            } catch (RuntimeException e) {
                MifiLog.d("commit verification failed: " + e);
                result = null;
            }
            final VerifyBaseModel answer = result;
            mainHandler.post(() -> session.callback.onResult(context, answer, answer == null ? "verify failed" : null));
        }, "verification-commit").start();
    }

    /** A verifier gave up (cancelled, no camera, no licence...). */
    public static void onVerifyFailed(Context context, Object callbackData, String error) {
        if (callbackData instanceof Session) {
            ((Session) callbackData).callback.onResult(context, null, error);
        }
    }
}
