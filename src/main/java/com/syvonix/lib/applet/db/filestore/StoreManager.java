/*
 * Gives one process-wide access point to the applet file stores. A single StoreManager is created
 * on the first Companion.getInstance call, using double-checked locking over a volatile field, and
 * it keeps that first Application for every store it builds. Three stores are built lazily on the
 * first call to their getter and are then reused. DomainCrtStore and ReportEventStore instances
 * are cached per key in maps, so repeated lookups with the same key return the same object.
 */
package com.syvonix.lib.applet.db.filestore;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class StoreManager {

    /**
     * The field is volatile so that a thread skipping the lock in getInstance sees a fully built
     * manager.
     */
    private static volatile StoreManager instance;
    private final Application application;
    /**
     * Holds one DomainCrtStore per organId; entries are added on first lookup and never removed
     * here.
     */
    private final Map<String, DomainCrtStore> domainCrtStores;
    /**
     * Holds one ReportEventStore per scheme-stripped API URL, filled by getReportEventStore.
     */
    private final Map<String, ReportEventStore> reportEventStores;
    private final Lazy appletStore$delegate;
    private final Lazy usedAppletStore$delegate;
    private final Lazy renderingCacheStore$delegate;
    /**
     * Property metadata that the three lazy getters index as 0, 1 and 2, in the order appletStore,
     * usedAppletStore, renderingCacheStore.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StoreManager.class), "appletStore", "getAppletStore()Lcom/syvonix/lib/applet/db/filestore/AppletStore;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StoreManager.class), "usedAppletStore", "getUsedAppletStore()Lcom/syvonix/lib/applet/db/filestore/UsedAppletStore;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StoreManager.class), "renderingCacheStore", "getRenderingCacheStore()Lcom/syvonix/lib/applet/db/filestore/RenderingCacheStore;"))};
    public static final Companion Companion = new Companion(null);

    private StoreManager(Application application) {
        this.application = application;
        domainCrtStores = new LinkedHashMap<String, DomainCrtStore>();
        reportEventStores = new LinkedHashMap<String, ReportEventStore>();
        // Kotlin's lazy defaults to synchronized mode, so each store is created at most once, even
        // when several threads call its getter first.
        appletStore$delegate = LazyKt.lazy(new Function0<AppletStore>() {
            @NotNull
            @Override
            public final AppletStore invoke() {
                return new AppletStore(application);
            }
        });
        usedAppletStore$delegate = LazyKt.lazy(new Function0<UsedAppletStore>() {
            @NotNull
            @Override
            public final UsedAppletStore invoke() {
                return new UsedAppletStore(application);
            }
        });
        renderingCacheStore$delegate = LazyKt.lazy(new Function0<RenderingCacheStore>() {
            @NotNull
            @Override
            public final RenderingCacheStore invoke() {
                return new RenderingCacheStore(application);
            }
        });
    }

    /**
     * The marker argument is unused; this constructor only forwards to the private one, and
     * Companion calls it.
     */
    public StoreManager(Application application, DefaultConstructorMarker marker) {
        this(application);
    }

    @NotNull
    public final AppletStore getAppletStore() {
        Lazy lazy = appletStore$delegate;
        KProperty property = $$delegatedProperties[0];
        // The first call runs the initializer; every later call returns the same AppletStore.
        return (AppletStore) lazy.getValue();
    }

    @NotNull
    public final UsedAppletStore getUsedAppletStore() {
        Lazy lazy = usedAppletStore$delegate;
        KProperty property = $$delegatedProperties[1];
        return (UsedAppletStore) lazy.getValue();
    }

    @NotNull
    public final RenderingCacheStore getRenderingCacheStore() {
        Lazy lazy = renderingCacheStore$delegate;
        KProperty property = $$delegatedProperties[2];
        return (RenderingCacheStore) lazy.getValue();
    }

    @NotNull
    public final DomainCrtStore getDomainCrtStore(@NotNull final String organId) {
        Intrinsics.checkParameterIsNotNull(organId, "organId");
        // The first call with an organId builds the store; later calls with the same organId
        // return that instance.
        DomainCrtStore store = domainCrtStores.get(organId);
        if (store == null) {
            store = new DomainCrtStore(application, organId);
            domainCrtStores.put(organId, store);
        }
        return store;
    }

    @NotNull
    public final ReportEventStore getReportEventStore(@NotNull final String apiUrl) {
        Intrinsics.checkParameterIsNotNull(apiUrl, "apiUrl");
        // Stores are keyed by the API URL without its scheme
        final String host = StringsKt.removePrefix(StringsKt.removePrefix(apiUrl, "https://"), "http://");
        ReportEventStore store = reportEventStores.get(host);
        if (store == null) {
            store = new ReportEventStore(application, host);
            reportEventStores.put(host, store);
        }
        return store;
    }

    /**
     * Replaces the singleton directly, without the lock in Companion.getInstance; passing null
     * lets the next getInstance build a new manager.
     */
    public static final void setInstance(StoreManager instance) {
        StoreManager.instance = instance;
    }

    public static final StoreManager getInstanceOrNull() {
        return instance;
    }

    /** The one StoreManager, for Kotlin callers (Companion.getInstance). */
    @NotNull
    public static StoreManager getInstance(@NotNull final Application application) {
        return Companion.getInstance(application);
    }

    public final static class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final StoreManager getInstance(@NotNull final Application application) {
            Intrinsics.checkParameterIsNotNull(application, "application");
            // Fast path without locking once the instance exists; in that case the application
            // argument is ignored.
            StoreManager storeManager = getInstanceOrNull();
            if (storeManager == null) {
                synchronized (Companion) {
                    // Checked again inside the lock, so two threads racing past the first check
                    // create only one manager.
                    storeManager = getInstanceOrNull();
                    if (storeManager == null) {
                        storeManager = new StoreManager(application, null);
                        setInstance(storeManager);
                    }
                }
            }
            return storeManager;
        }
    }
}
