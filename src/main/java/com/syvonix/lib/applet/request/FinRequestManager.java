package com.syvonix.lib.applet.request;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.FinCallback;

import kotlin.Lazy;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@kotlin.Metadata(bv = {1, 0, 3}, d1 = "\0P\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\u0010!\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\t\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\b\0\u0018\0 !*\u0004\b\0\u0010\u00012\u00020\u0002:\u0001!B\u0005\u00a2\u0006\u0002\u0010\u0003JM\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\u00062\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00028\u00000\b2'\u0010\u0014\u001a#\u0012\u0019\u0012\u0017\u0012\u0004\u0012\u00028\u00000\b\u00a2\u0006\f\b\u0016\u0012\b\b\u0017\u0012\u0004\b\b(\u0018\u0012\u0004\u0012\u00020\u000f0\u0015J+\u0010\u0019\u001a\u00020\u000f2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00028\u00000\b2\u0006\u0010\u001a\u001a\u00028\u00002\b\b\u0002\u0010\u001b\u001a\u00020\u001c\u00a2\u0006\u0002\u0010\u001dJ\"\u0010\u001e\u001a\u00020\u000f2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00028\u00000\b2\f\u0010\u001f\u001a\b\u0012\u0004\u0012\u00020\u000f0 RO\u0010\u0004\u001a6\u0012\u0004\u0012\u00020\u0006\u0012\u0010\u0012\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00028\u00000\b0\u00070\u0005j\u001a\u0012\u0004\u0012\u00020\u0006\u0012\u0010\u0012\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00028\u00000\b0\u0007`\t8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\f\u0010\r\u001a\u0004\b\n\u0010\u000b\u00a8\u0006\"", d2 = {"Lcom/syvonix/lib/applet/rest/request/FinRequestManager;",
        "T", "", "()V", "finRequestCache", "Ljava/util/HashMap;", "", "",
        "Lcom/syvonix/lib/applet/rest/request/FinRequest;", "Lkotlin/collections/HashMap;", "getFinRequestCache",
        "()Ljava/util/HashMap;", "finRequestCache$delegate", "Lkotlin/Lazy;", "onRequestWithoutDuplicateFailure", "",
        "code", "", "error", "finRequest", "action", "Lkotlin/Function1;", "Lkotlin/ParameterName;", "name",
        "nextFinRequest", "onRequestWithoutDuplicateSuccess", "result", "callbackIntervalDelay", "",
        "(Lcom/syvonix/lib/applet/rest/request/FinRequest;Ljava/lang/Object;J)V", "requestWithoutDuplicate",
        "request", "Lkotlin/Function0;", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class FinRequestManager<T> {
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinRequestManager.class), "finRequestCache", "getFinRequestCache()Ljava/util/HashMap;"))};
    private final Lazy requestCacheLazy = kotlin.LazyKt.lazy(RequestCacheFactory.INSTANCE);

    public static final class Companion {
        private Companion() { }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) { this(); }
    }

    public final void requestWithoutDuplicate(@org.jetbrains.annotations.NotNull FinRequest<T> finRequest, @org.jetbrains.annotations.NotNull kotlin.jvm.functions.Function0<Unit> request) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(finRequest, "finRequest");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(request, "request");
        String key = finRequest.getKey();
        boolean isHit = false;
        synchronized (this) {
            List<FinRequest<T>> finRequests = getFinRequestCache().get(key);
            if (finRequests == null) {
                finRequests = new ArrayList<>();
                getFinRequestCache().put(key, finRequests);
            }

            if (!finRequests.isEmpty()) {
                isHit = true;
            }

            finRequests.add(finRequest);
        }

        if (!isHit) {
            request.invoke();
        }

    }

    // Default-argument bridge: callbackIntervalDelay falls back to 0 when the mask has 4 set.
    public static void onRequestWithoutDuplicateSuccess$default(FinRequestManager manager, FinRequest finRequest, Object result, long callbackIntervalDelay, int mask, Object marker) {
        if ((mask & 4) != 0) {
            callbackIntervalDelay = 0L;
        }

        manager.onRequestWithoutDuplicateSuccess(finRequest, result, callbackIntervalDelay);
    }

    public final void onRequestWithoutDuplicateSuccess(@org.jetbrains.annotations.NotNull FinRequest<T> finRequest, T result, long callbackIntervalDelay) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(finRequest, "finRequest");
        FinAppTrace.d("FinRequestManager", "onRequestWithoutDuplicateSuccess finRequest : " + finRequest);
        String key = finRequest.getKey();
        List<FinRequest<T>> finRequests;
        synchronized (this) {
            finRequests = getFinRequestCache().get(key);
            FinAppTrace.d("FinRequestManager", "onRequestWithoutDuplicateSuccess finRequests : " + finRequests);
            boolean isEmpty = finRequests == null || finRequests.isEmpty();
            if (!isEmpty) {
                finRequests.remove(finRequest);
            }

            getFinRequestCache().remove(key);
            FinAppTrace.d("FinRequestManager", "onRequestWithoutDuplicateSuccess finRequestCache : " + getFinRequestCache());
            Unit unit = Unit.INSTANCE;
        }

        FinCallback<T> callback = finRequest.getCallback();
        if (callback != null) {
            callback.onSuccess(result);
        }

        if (finRequests != null) {
            Iterator<FinRequest<T>> iterator = finRequests.iterator();

            while(iterator.hasNext()) {
                FinRequest<T> pendingRequest = iterator.next();
                callback = pendingRequest.getCallback();
                if (callback != null) {
                    callback.onSuccess(result);
                }

                if (callbackIntervalDelay > 0L) {
                    try {
                        Thread.sleep(callbackIntervalDelay);
                   } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            finRequests.clear();
        }

    }

    public final void onRequestWithoutDuplicateFailure(int code, @org.jetbrains.annotations.NotNull String error, @org.jetbrains.annotations.NotNull FinRequest<T> finRequest, @org.jetbrains.annotations.NotNull Function1<? super FinRequest<T>, Unit> action) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(error, "error");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(finRequest, "finRequest");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(action, "action");
        FinAppTrace.d("FinRequestManager", "onRequestWithoutDuplicateFailure finRequest : " + finRequest);
        String key = finRequest.getKey();
        FinRequest<T> nextFinRequest = null;
        synchronized (this) {
            List<FinRequest<T>> finRequests = getFinRequestCache().get(key);
            FinAppTrace.d("FinRequestManager", "onRequestWithoutDuplicateFailure finRequests : " + finRequests);
            boolean isEmpty = finRequests == null || finRequests.isEmpty();
            if (!isEmpty) {
                finRequests.remove(finRequest);
            }

            isEmpty = finRequests == null || finRequests.isEmpty();
            if (isEmpty) {
                getFinRequestCache().remove(key);
            } else {
                nextFinRequest = finRequests.get(0);
                FinAppTrace.d("FinRequestManager", "onRequestWithoutDuplicateFailure nextFinRequest : " + nextFinRequest);
                Unit unit = Unit.INSTANCE;
            }
        }

        FinCallback<T> callback = finRequest.getCallback();
        if (callback != null) {
            callback.onError(code, error);
        }

        if (nextFinRequest != null) {
            Unit unit = (Unit)action.invoke(nextFinRequest);
        }

    }

    private final HashMap<String, List<FinRequest<T>>> getFinRequestCache() {
        Lazy lazy = this.requestCacheLazy;
        KProperty property = delegatedProperties[0];
        return (HashMap)lazy.getValue();
    }

    static {
        new FinRequestManager.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
    }
}
