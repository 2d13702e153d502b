/*
 * Decides whether a URL should be served by a registered hybrid feature instead of normal loading.
 * addRule registers rules, and interceptUrl walks them in registration order, asks the
 * HybridContext whether each matching feature is available, and has it build a response for the
 * first available one. Each log line goes through MifiLogAspect: a JoinPoint made from one of
 * three static parts is bundled with its arguments into a closure, and the aspect's proceed
 * reaches logIntercept, logResponse or logWarn.
 */
package com.xiaomi.jr.hybrid;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

public class UrlFeatureInterceptor {
    static {
        // Static initializers run in textual order, so this runs before the declarations below.
        // The three join-point fields have no initializer and keep what is set here; adding one,
        // even = null, would overwrite them.
        initJoinPoints();
    }

    private static JoinPoint.StaticPart interceptLogPoint;
    private static JoinPoint.StaticPart responseLogPoint;
    private static JoinPoint.StaticPart fallbackLogPoint;

    /**
     * Builds the static parts that every log call reuses, once per class load. Two describe a call
     * to MifiLog.i and one a call to MifiLog.w, each taking a String message and a String[] of
     * options.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("UrlFeatureInterceptor.java", UrlFeatureInterceptor.class);
        interceptLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 52);
        responseLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 62);
        fallbackLogPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 65);
    }

    public interface UrlMatcher {
        boolean match(String url);
    }

    public interface FeatureResponseProvider {
        String getResponseData(String url);

        String getResponseHeaders(String url);
    }

    private static class InterceptRule {
        public UrlMatcher matcher;
        public String featureName;
        public String featureVersion;
        public FeatureResponseProvider responseProvider;
    }

    /**
     * interceptUrl checks these in the order they were added. A URL matched by several rules
     * reaches a later rule only if each earlier matching feature is unavailable.
     */
    private static List<InterceptRule> rules = new ArrayList<>();

    public static void addRule(UrlMatcher matcher, String featureName, String featureVersion, FeatureResponseProvider responseProvider) {
        InterceptRule rule = new InterceptRule();
        rule.matcher = matcher;
        rule.featureName = featureName;
        rule.featureVersion = featureVersion;
        rule.responseProvider = responseProvider;
        rules.add(rule);
    }

    /**
     * Returns true as soon as one matching rule's feature is available and its response is built.
     * Otherwise each matching rule logs a fallback warning and the loop moves on. For example, if
     * rules A and B both match and A's checkAvailable returns nonzero, B is tried next. Returns
     * false when nothing matches or nothing is available.
     */
    public static boolean interceptUrl(HybridContext hybridContext, String url) {
        try {
            for (InterceptRule rule : rules) {
                if (rule.matcher.match(url)) {
                    String logmessage = "intercept url " + url + " and forward it to feature " + rule.featureName + "-" + rule.featureVersion;
                    String[] logOptions = new String[0];
                    // The join point has null this and target, and the message and options become
                    // its arguments. Linking the closure to it lets the aspect proceed into
                    // logIntercept.
                    JoinPoint logJoinPoint = Factory.makeJP(interceptLogPoint, null, null, logmessage, logOptions);
                    MifiLogAspect aspect = MifiLogAspect.aspectOf();
                    aspect.aroundCallAutoTaggedMifiLog(new InterceptLogClosure(new Object[]{logmessage, logOptions, logJoinPoint}).linkClosureAndJoinPoint(0));

                    // 0: feature is available
                    if (hybridContext.checkAvailable(rule.featureName, rule.featureVersion, url) == 0) {
                        String headers = null;
                        String data = null;
                        // Without a provider, headers and data stay null and buildResponse
                        // receives null for both.
                        if (rule.responseProvider != null) {
                            headers = rule.responseProvider.getResponseHeaders(url);
                            data = rule.responseProvider.getResponseData(url);
                        }
                        String responseMessage = "response: " + hybridContext.buildResponse(rule.featureName, rule.featureVersion, url, headers, data);
                        String[] responseOptions = new String[0];
                        JoinPoint responseJoinPoint = Factory.makeJP(responseLogPoint, null, null, responseMessage, responseOptions);
                        MifiLogAspect responseAspect = MifiLogAspect.aspectOf();
                        responseAspect.aroundCallAutoTaggedMifiLog(new ResponseLogClosure(new Object[]{responseMessage, responseOptions, responseJoinPoint}).linkClosureAndJoinPoint(0));
                        return true;
                    } else {
                        String fallbackMessage = "feature is not available, fallback to h5 loading";
                        String[] fallbackOptions = new String[0];
                        JoinPoint fallbackJoinPoint = Factory.makeJP(fallbackLogPoint, null, null, fallbackMessage, fallbackOptions);
                        MifiLogAspect fallbackAspect = MifiLogAspect.aspectOf();
                        fallbackAspect.aroundCallAutoTaggedMifiLog(new FallbackLogClosure(new Object[]{fallbackMessage, fallbackOptions, fallbackJoinPoint}).linkClosureAndJoinPoint(0));
                    }
                }
            }

            return false;
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, including checked ones the signature does
            // not declare.
            throw sneakyThrow(throwable);
        }
    }

    static final void logIntercept(String logmessage, String[] options, JoinPoint joinPoint) {
        MifiLog.i(logmessage, options);
    }

    static final void logResponse(String responseMessage, String[] options, JoinPoint joinPoint) {
        MifiLog.i(responseMessage, options);
    }

    static final void logWarn(String fallbackMessage, String[] options, JoinPoint joinPoint) {
        MifiLog.w(fallbackMessage, options);
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens and the original object is thrown. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
