/*
 * Builds a comma-separated string from an event name and its details, then returns the digest the
 * license service computes for it. Each sign method assembles that content differently, using
 * parameter key names, a callback id, an object hash code or view ids. All of them pass the string
 * to digest, which fetches the service lazily on first use through LicenseServiceFactory. One
 * shared instance is exposed, and the class holds no other state.
 */
package com.syvonix.lib.applet.event.sign;

import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class EventSigner {

    /**
     * Created on the first getService call and reused afterwards.
     */
    private static final Lazy serviceDelegate;
    public static final EventSigner instance;

    static {
        instance = new EventSigner();
        serviceDelegate = LazyKt.lazy(LicenseServiceFactory.INSTANCE);
    }


    private EventSigner() {
    }

    /**
     * Only parameter key names are included, never their values. Example: event "tap", params
     * {"a":1} and callbackId "7" give "tap,a,7". Params that are not a JSON object throw
     * JSONException.
     */
    @NotNull
    public final String signInvokeEvent(@NotNull String event, @Nullable String params, @Nullable String callbackId) throws JSONException {
        Intrinsics.checkParameterIsNotNull(event, "event");
        StringBuilder sb = new StringBuilder();
        sb.append(event);
        // 小程序回调和订阅事件拼接规则: 事件名字 + , + 参数name(如果参数不为空) + , + callbackId(如果参数不为空)
        if (params != null) {
            Iterator<String> iterator = new JSONObject(params).keys();
            while (iterator.hasNext()) {
                sb.append(",");
                sb.append(iterator.next());
            }
        }
        if (callbackId != null) {
            sb.append(",");
            sb.append(callbackId);
        }
        String content = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) content, "sb.toString()");
        return digest(content);
    }

    /**
     * Appends the object's hashCode, so equal objects produce the same signature. Example: event
     * "x" with the string "a" gives "x,97".
     */
    @NotNull
    public final String signCustomEvent(@NotNull String event, @Nullable Object any) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        StringBuilder sb = new StringBuilder();
        sb.append(event);
        if (any != null) {
            sb.append(",");
            sb.append(any.hashCode());
        }
        String content = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) content, "sb.toString()");
        return digest(content);
    }

    /**
     * Delegates with an empty view id array, so the result depends only on event and params.
     */
    @NotNull
    @SuppressWarnings("unused")
    public final String signServiceSubscribe(@NotNull String event, @Nullable String params, int viewId) throws JSONException {
        Intrinsics.checkParameterIsNotNull(event, "event");
        return signPageSubscribe(event, params, new int[] {});
    }

    /**
     * Each view id is cast to short before it is appended, so 65537 is written as 1 and ids wider
     * than 16 bits can collide.
     */
    @NotNull
    public final String signPageSubscribe(@NotNull String event, @Nullable String params, @Nullable int[] viewIds) throws JSONException {
        Intrinsics.checkParameterIsNotNull(event, "event");
        StringBuilder sb = new StringBuilder();
        sb.append(event);
        if (params != null) {
            Iterator<String> iterator = new JSONObject(params).keys();
            while (iterator.hasNext()) {
                sb.append(",");
                sb.append(iterator.next());
            }
        }
        if (viewIds != null) {
            for (int viewId : viewIds) {
                sb.append(",");
                sb.append((short) viewId);
            }
        }
        String content = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) content, "sb.toString()");
        return digest(content);
    }

    /**
     * Every sign method ends here, so all digests come from the same license service.
     */
    private final String digest(String content) {
        String digest = getService().messageDigest(content);
        Intrinsics.checkExpressionValueIsNotNull((Object) digest, "service.messageDigest(content)");
        return digest;
    }

    private final IFinoLicenseService getService() {
        Lazy lazy = serviceDelegate;
        KProperty property = delegatedProperties[0];
        return (IFinoLicenseService) lazy.getValue();
    }

    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EventSigner.class), "service", "getService()Lcom/syvonix/finochat/sdkcore/client/IFinoLicenseService;"))};
}
