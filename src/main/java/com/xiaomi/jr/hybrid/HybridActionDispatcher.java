package com.xiaomi.jr.hybrid;

import android.text.TextUtils;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a page's feature calls: feature name -> registered {@link HybridPlugin} (one instance per
 * context), action -> its {@link HybridMethod}, data -> the method's param class.
 */
public class HybridActionDispatcher {
    /**
     * Returned both in invoke's answer and by checkAvailable.
     */
    public static final int CODE_NO_FEATURE = HybridResponse.CODE_204;
    public static final int CODE_NO_ACTION = HybridResponse.CODE_205;

    private static JoinPoint.StaticPart invokeLogPoint;
    private static JoinPoint.StaticPart missLogPoint;
    private static JoinPoint.StaticPart errorLogPoint;
    private static JoinPoint.StaticPart responseLogPoint;

    static {
        Factory factory = new Factory("HybridActionDispatcher.java", HybridActionDispatcher.class);
        invokeLogPoint = makeLogPoint(factory, "i", 60);
        missLogPoint = makeLogPoint(factory, "w", 70);
        errorLogPoint = makeLogPoint(factory, "e", 80);
        responseLogPoint = makeLogPoint(factory, "d", 90);
    }

    private final HybridContext context;
    private final Map<String, HybridPlugin> plugins = new HashMap<>();

    public HybridActionDispatcher(HybridContext context) {
        this.context = context;
    }

    /**
     * Every point describes a MifiLog call taking (String, String[]). level names the method.
     */
    private static JoinPoint.StaticPart makeLogPoint(Factory factory, String level, int line) {
        return factory.makeSJP("method-call", factory.makeMethodSig("89", level,
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                "message:options", "", "void"), line);
    }

    /**
     * Runs one action; the answer is the response's JSON (code 100 while an ASYNC action runs, its
     * answer then goes to callback, unless it is null or EMPTY).
     */
    public String invoke(String feature, final String action, String data, final String callback) {
        // Logged before any lookup, so misses and bad data are logged here too.
        log(invokeLogPoint, "invoke " + feature + "." + action + " data=" + data + " callback=" + callback, 'A');
        HybridResponse response;
        try {
            final HybridPlugin plugin = getPlugin(feature);
            // No plugin gives 204 and a plugin without the action gives 205. Both return without
            // the response log.
            final Method method = plugin != null ? findMethod(plugin.getClass(), action) : null;
            if (method == null) {
                response = new HybridResponse(plugin == null ? CODE_NO_FEATURE : CODE_NO_ACTION,
                        "no such feature: " + feature + "." + action);
                log(missLogPoint, response.getError(), 'B');
                return response.toString();
            }
            HybridMethod annotation = method.getAnnotation(HybridMethod.class);
            final HybridRequest<Object> request = new HybridRequest<>(context);
            request.setAction(action);
            request.setValue(callback);
            try {
                // Bad data ends the call here with an invalid-param answer, before the plugin runs
                // and without reaching the outer catch.
                request.setDataAndParam(parseParam(data, annotation.paramClazz()), data);
            } catch (Exception e) {
                return new HybridResponse.InvalidParamResponse(request, e.toString()).toString();
            }
            // This early return skips the response log. SYNC and CALLBACK actions both run below
            // on the caller's thread.
            if (annotation.mode() == HybridMode.Mode.ASYNC) {
                HybridUtils.runAsync(() -> {
                    // null or EMPTY: the action answers later itself
                    HybridResponse answer = call(plugin, method, request);
                    if (answer != null && answer != HybridResponse.EMPTY) {
                        context.sendResponse(answer, callback);
                    }
                });
                return new HybridResponse(HybridResponse.CODE_PROCESSING, null).toString();
            }
            response = call(plugin, method, request);
        } catch (Exception e) {
            response = new HybridResponse(HybridResponse.CODE_ERROR, e.toString());
        }
        // A null answer is sent as EMPTY's JSON.
        String result = response != null ? response.toString() : HybridResponse.EMPTY.toString();
        log(responseLogPoint, "response " + feature + "." + action + ": " + result, 'D');
        return result;
    }

    /**
     * A JSON array of {feature, action, data, callback} objects; the answer is the array of their
     * answers.
     */
    public String invokeBatch(String batch) {
        JSONArray results = new JSONArray();
        try {
            JSONArray calls = new JSONArray(batch);
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                // Elements run through invoke in order, and a missing data or callback is passed
                // as null rather than "". An element that isn't an object, or an answer that
                // doesn't parse as a JSON object, fails the whole batch with 206. The answers
                // gathered so far are then dropped.
                results.put(new JSONObject(invoke(call.optString("feature"), call.optString("action"),
                        call.has("data") ? call.optString("data") : null,
                        call.has("callback") ? call.optString("callback") : null)));
            }
        } catch (Exception e) {
            return new HybridResponse(HybridResponse.CODE_206, "invalid batch: " + e).toString();
        }
        return results.toString();
    }

    /**
     * Also creates and caches the plugin, as invoke would. Failing to create it gives CODE_ERROR.
     */
    public int checkAvailable(String feature, String action) {
        try {
            HybridPlugin plugin = getPlugin(feature);
            if (plugin == null) {
                return CODE_NO_FEATURE;
            }
            return findMethod(plugin.getClass(), action) != null ? 0 : CODE_NO_ACTION;
        } catch (Exception e) {
            return HybridResponse.CODE_ERROR;
        }
    }

    /**
     * Every plugin made for this context gets cleanup. A later call makes fresh instances.
     */
    public synchronized void release() {
        for (HybridPlugin plugin : plugins.values()) {
            plugin.cleanup();
        }
        plugins.clear();
    }

    /**
     * One instance per feature per dispatcher, made through the no-argument constructor. Creation
     * failures go to the caller's catch.
     */
    private synchronized HybridPlugin getPlugin(String feature) throws Exception {
        HybridPlugin plugin = plugins.get(feature);
        if (plugin == null) {
            Class<? extends HybridPlugin> cls = HybridRegistry.getFeature(feature);
            if (cls == null) {
                return null;
            }
            plugin = cls.newInstance();
            plugin.setHybridContext(context);
            plugins.put(feature, plugin);
        }
        return plugin;
    }

    /**
     * getMethods covers public methods, inherited ones included. A match needs the action's name,
     * the annotation and exactly one HybridRequest parameter. With overloads, the first match in
     * getMethods order wins.
     */
    private static Method findMethod(Class<?> cls, String action) {
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(action) && method.isAnnotationPresent(HybridMethod.class)
                    && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0] == HybridRequest.class) {
                return method;
            }
        }
        return null;
    }

    /**
     * The raw string is passed on when the method takes Object or data is null or empty. Otherwise
     * ParamConverter is tried first, then Gson when it gives null.
     */
    private static Object parseParam(String data, Class<?> paramClazz) throws Exception {
        if (paramClazz == Object.class || TextUtils.isEmpty(data)) {
            return data;
        }
        Object value = ParamConverter.parseValue(data, paramClazz);
        if (value == null) {
            value = HybridUtils.getGson().fromJson(data, paramClazz);
        }
        return value;
    }

    /**
     * A HybridException from the action carries its own answer. Anything else is logged and
     * wrapped, with an Error becoming a RuntimeException.
     */
    private HybridResponse call(HybridPlugin plugin, Method method, HybridRequest<Object> request) {
        try {
            return (HybridResponse) method.invoke(plugin, request);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof HybridException) {
                return ((HybridException) cause).getResponse();
            }
            log(errorLogPoint, "exception in " + request.getAction() + ": " + cause, 'C');
            return new HybridResponse.ExceptionResponse(request, cause instanceof Exception
                    ? (Exception) cause : new RuntimeException(cause));
        } catch (IllegalAccessException e) {
            return new HybridResponse.ExceptionResponse(request, e);
        }
    }

    /**
     * In debug mode the message also goes to the page's log. which: A invoke, B miss, C error, D
     * response.
     */
    private void log(JoinPoint.StaticPart point, String message, char which) {
        if (HybridUtils.debugMode && context != null) {
            context.log(message);
        }
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(point, this, null, message, options);
        Object[] state = {this, message, options, joinPoint};
        AroundClosure closure = which == 'A' ? new HybridCallTaskA(state) : which == 'B'
                ? new HybridCallTaskB(state) : which == 'C' ? new HybridCallTaskC(state) : new HybridCallTaskD(state);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(closure.linkClosureAndJoinPoint(4096));
        } catch (Throwable ignored) {
            // logging never fails a call
        }
    }

    static final void runCallTaskA(HybridActionDispatcher dispatcher, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    static final void runCallTaskB(HybridActionDispatcher dispatcher, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void runCallTaskC(HybridActionDispatcher dispatcher, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    static final void runCallTaskD(HybridActionDispatcher dispatcher, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
