/*
 * Sends app analytics through one OneTrack instance. init creates it unless debug mode is on.
 * Every tracking path does nothing while debug mode is set or the instance is null, so calls made
 * before init are dropped. setUserId, trackEvent and trackNetAvailable each build an AspectJ join
 * point from a static part prepared when the class loads, pack their arguments into an invoker
 * closure and hand it to UncheckedExceptionAspect's around advice; the closure's run calls the
 * matching Internal method, which does the work. track bypasses that wrapping and calls OneTrack
 * directly.
 */
package com.xiaomi.jr.stats;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.opt.UncheckedExceptionAspect;
import com.xiaomi.jr.common.utils.HeaderProviderHolder;
import com.xiaomi.jr.common.utils.UrlParams;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.ServiceQualityEvent;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class MiStatSdk {
    /**
     * One join point description per wrapped method. initJoinPoints fills them all in the static
     * block, before any method can use them.
     */
    private static JoinPoint.StaticPart setUserIdStaticPart;
    private static JoinPoint.StaticPart trackEventStaticPart;
    private static JoinPoint.StaticPart trackNetAvailableStaticPart;

    /**
     * Null until init runs outside debug mode; every tracking method checks it before use.
     */
    private static OneTrack oneTrack;
    /**
     * Property key under which a non-empty event group is added to each tracked event.
     */
    public static final String EVENT_GROUP = "eventGroup";

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MiStatSdk.java", MiStatSdk.class);
        // Each signature gives parameter types and names as colon-separated strings. These must
        // list the wrapped method's parameters in their real order, because the join point reports
        // its arguments against them.
        JoinPoint.StaticPart staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("8", "setUserId", "com.xiaomi.jr.stats.MiStatSdk", "java.lang.String", "userId", "", "void"), 57);
        setUserIdStaticPart = staticPart;
        trackEventStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("8", "trackEvent", "com.xiaomi.jr.stats.MiStatSdk", "java.lang.String:java.lang.String:java.util.Map", "category:eventName:params", "", "void"), 93);
        trackNetAvailableStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "trackNetAvailable", "com.xiaomi.jr.stats.MiStatSdk", "java.lang.String:int:int:int:int:java.lang.String:long", "fullUrlStr:resultType:respCode:statusCode:retryCount:exception:duration", "", "void"), 112);
    }

    @UncheckedException
    static void setUserId(String userId) {
        // The join point carries the argument for the aspect. The closure state holds the same
        // argument followed by the join point, which is the order LoginInvoker.run casts them in.
        JoinPoint factory = Factory.makeJP(setUserIdStaticPart, null, null, userId);
        UncheckedExceptionAspect.aspectOf().aroundExecUncheckedExceptionMethod(new LoginInvoker(new Object[]{userId, factory}).linkClosureAndJoinPoint(65536));
    }

    /**
     * In debug mode this does nothing and oneTrack stays null, which turns all tracking off.
     * Otherwise it builds the instance in app mode for the given app id and channel, copies
     * HeaderProviderHolder's headers in as common properties, enables network access and marks the
     * custom privacy policy as accepted.
     */
    public static void init(Context context, String appId, String channel) {
        if (!UrlParams.sDebugMode) {
            oneTrack = OneTrack.createInstance(context, new Configuration.Builder().setAppId(appId).setChannel(channel).setMode(OneTrack.Mode.APP).setExceptionCatcherEnable(true).setUseCustomPrivacyPolicy(true).build());
            Map<String, Object> properties = new HashMap<>();
            properties.putAll(HeaderProviderHolder.getHeaders(context));
            oneTrack.setCommonProperty(properties);
            OneTrack.setAccessNetworkEnable(context, true);
            oneTrack.setCustomPrivacyPolicyAccepted(true);
        }
    }

    @UncheckedException
    static void trackEvent(String category, String eventName, Map<String, Object> params) {
        // The state order is category, eventName, params and then the join point, and it must
        // match the casts in TrackInvoker.run.
        JoinPoint factory = Factory.makeJP(trackEventStaticPart, null, null, new Object[]{category, eventName, params});
        UncheckedExceptionAspect.aspectOf().aroundExecUncheckedExceptionMethod(new TrackInvoker(new Object[]{category, eventName, params, factory}).linkClosureAndJoinPoint(65536));
    }

    public static OneTrack getOneTrack() {
        return oneTrack;
    }

    /**
     * The id is logged in as a XIAOMI-type user id; nothing happens in debug mode or before init.
     */
    static final void setUserIdInternal(String userId, JoinPoint joinPoint) {
        if (!UrlParams.sDebugMode && oneTrack != null) {
            oneTrack.login(userId, OneTrack.UserIdType.XIAOMI, null);
        }
    }

    /**
     * The map must be non-null here because containsKey is called on it, and the caller's map
     * loses its dispatch_algorithm entry. For example, group "home", name "$open" and map {a=1,
     * dispatch_algorithm=x} send event "open" with {a=1, eventGroup=home}.
     */
    public static void track(String eventGroup, String eventName, Map<String, String> map) {
        if (!UrlParams.sDebugMode && oneTrack != null && eventName != null) {
            eventName = trimEventName(eventName);
            if (map.containsKey("dispatch_algorithm")) {
                map.remove("dispatch_algorithm");
            }
            Map<String, Object> properties = new HashMap<>();
            properties.putAll(map);
            if (!TextUtils.isEmpty(eventGroup)) {
                properties.put(EVENT_GROUP, eventGroup);
            }
            oneTrack.track(eventName, properties);
        }
    }

    // Drops a leading "$" from event names longer than one character.
    private static String trimEventName(String eventName) {
        // For example "$pay" becomes "pay", while "$" and "pay" come back unchanged.
        return eventName.length() > 1 && eventName.startsWith("$") ? eventName.substring(1) : eventName;
    }

    /**
     * A null map is replaced by a new one. A non-null map is changed in place, so the caller's map
     * gains the eventGroup entry when a group is given.
     */
    static final void trackEventInternal(String eventGroup, String eventName, Map map, JoinPoint joinPoint) {
        if (!UrlParams.sDebugMode && oneTrack != null && eventName != null) {
            eventName = trimEventName(eventName);
            if (map == null) {
                map = new HashMap();
            }
            if (!TextUtils.isEmpty(eventGroup)) {
                map.put(EVENT_GROUP, eventGroup);
            }
            oneTrack.track(eventName, map);
        }
    }

    @UncheckedException
    public static void trackNetAvailable(String fullUrlStr, int resultType, int respCode, int statusCode, int retryCount, String exception, long duration) {
        // The int and long arguments are boxed with Conversions because the join point and the
        // closure state are Object arrays. NetAvailableInvoker unboxes them from the same
        // positions.
        JoinPoint factory = Factory.makeJP(trackNetAvailableStaticPart, null, null, new Object[]{fullUrlStr, Conversions.intObject(resultType), Conversions.intObject(respCode), Conversions.intObject(statusCode), Conversions.intObject(retryCount), exception, Conversions.longObject(duration)});
        UncheckedExceptionAspect.aspectOf().aroundExecUncheckedExceptionMethod(new NetAvailableInvoker(new Object[]{fullUrlStr, Conversions.intObject(resultType), Conversions.intObject(respCode), Conversions.intObject(statusCode), Conversions.intObject(retryCount), exception, Conversions.longObject(duration), factory}).linkClosureAndJoinPoint(65536));
    }

    static final void trackNetAvailableInternal(String fullUrlStr, int resultType, int respCode, int statusCode, int retryCount, String exception, long duration, JoinPoint joinPoint) {
        if (!UrlParams.sDebugMode && oneTrack != null) {
            ServiceQualityEvent.ResultType qualityResultType;
            try {
                // A malformed URL throws URISyntaxException, which is caught below, so no event is
                // sent for it. getPort yields -1 when the URL names no port.
                URI uri = new URI(fullUrlStr);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                int port = uri.getPort();
                // resultType 0 maps to SUCCESS and 2 maps to TIMEOUT; 1 and every other value map
                // to FAILED, so 5 gives FAILED.
                if (resultType == 0) {
                    qualityResultType = ServiceQualityEvent.ResultType.SUCCESS;
                } else if (resultType != 1) {
                    qualityResultType = ServiceQualityEvent.ResultType.FAILED;
                    if (resultType == 2) {
                        qualityResultType = ServiceQualityEvent.ResultType.TIMEOUT;
                    }
                } else {
                    qualityResultType = ServiceQualityEvent.ResultType.FAILED;
                }
                OneTrack tracker = oneTrack;
                ServiceQualityEvent event = new ServiceQualityEvent.Builder()
                        .setScheme(scheme)
                        .setHost(host)
                        .setPort(port)
                        .setPath(path)
                        .setResultType(qualityResultType)
                        .setResponseCode(respCode)
                        .setStatusCode(statusCode)
                        .setRetryCount(retryCount)
                        .setExceptionTag(exception)
                        .setDuration(duration)
                        .build();
                tracker.trackServiceQualityEvent(event);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }
}
