package com.xiaomi.jr.scaffold.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.miui.supportlite.app.sidebar.SideBarRegistry;
import com.xiaomi.jr.common.lifecycle.ActivityLifecycleListener;
import com.xiaomi.jr.common.lifecycle.ActivityLifecycleListener.LifecycleEvent;
import com.xiaomi.jr.common.lifecycle.ForegroundMonitor;
import com.xiaomi.jr.common.lifecycle.LifecycleDispatcher;
import com.xiaomi.jr.common.utils.DeviceInfoProvider;
import com.xiaomi.jr.common.utils.HeaderProviderHolder;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.http.ClientConfigurer;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.HttpReportInterceptor;
import com.xiaomi.jr.http.ParamsInterceptor;
import com.xiaomi.jr.http.PersistentAppCookieJar;
import com.xiaomi.jr.http.SimpleHttpRequest;
import com.xiaomi.jr.http.WebHttpManager;
import com.xiaomi.jr.permission.PermissionManager;
import com.xiaomi.jr.permission.PermissionUtils;
import com.xiaomi.jr.scaffold.PermissionDialogHelper;
import com.xiaomi.jr.scaffold.R;
import com.xiaomi.jr.scaffold.SidebarConfig;
import com.xiaomi.jr.scaffold.ActivityStack;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.scaffold.pinning.PinConfig;
import com.xiaomi.jr.scaffold.sidebar.SidebarBuilder;
import com.xiaomi.jr.stats.MiStatSdk;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main-process lifecycle base: tracks activities, hands their lifecycle events to the
 * LifecycleDispatcher listeners and runs doPostCTA once, after the privacy consent (CTA).
 */
public class MiFiAppLifecycleImpl {
    private static final String TAG = "MiFiAppLifecycle";

    protected Application mApplication;
    private boolean mPostCtaDone;
    private Application.ActivityLifecycleCallbacks mCallbacks;

    public MiFiAppLifecycleImpl(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void onAttachBaseContext(Context base) {
        CtaPrefs.loadPassed(base);
    }

    public void onCreate() {
        MifiLog.init(mApplication);
        PermissionManager.initialize(mApplication);
        PermissionManager.setDialogProvider(new PermissionDialogHelper());
        // The permission groups the app explains (settings list, rationale): label and description.
        SidebarConfig.itemResources.put("android.permission-group.PHONE", new int[]{R.string.permission_group_phone, R.string.permission_group_phone_desc});
        SidebarConfig.itemResources.put("android.permission-group.LOCATION", new int[]{R.string.permission_group_location, R.string.permission_group_location_desc});
        SidebarConfig.itemResources.put("android.permission-group.CAMERA", new int[]{R.string.permission_group_camera, R.string.permission_group_camera_desc});
        SidebarConfig.itemResources.put("android.permission-group.STORAGE", new int[]{R.string.permission_group_storage, R.string.permission_group_storage_desc});
        SidebarConfig.itemResources.put("android.permission-group.CALENDAR", new int[]{R.string.permission_group_calendar, R.string.permission_group_calendar_desc});
        Map<String, String[]> groupMessages = new HashMap<>();
        for (Map.Entry<String, int[]> group : SidebarConfig.itemResources.entrySet()) {
            groupMessages.put(group.getKey(), new String[]{mApplication.getString(group.getValue()[0]), mApplication.getString(group.getValue()[1])});
        }
        PermissionUtils.setGroupMessages(groupMessages);
        if (HeaderProviderHolder.getProvider() == null) {
            HeaderProviderHolder.setProvider(new DeviceInfoProvider());
        }
        ForegroundMonitor.register(mApplication);
        if (ClientHolder.getClient() == null) {
            ClientHolder.setClient(new ClientConfigurer.Builder(mApplication)
                    .baseUrl(UrlConstants.API_BASE_URL)
                    .addInterceptor(new ParamsInterceptor())
                    .addInterceptor(new HttpReportInterceptor("code"))
                    .cookieJar(new PersistentAppCookieJar(mApplication))
                    .build());
        }
        // The clients without login state, for plain and web requests, pin the app's hosts.
        if (SimpleHttpRequest.getInstance() == null) {
            SimpleHttpRequest.init(Collections.singletonMap(PinConfig.hostPattern, PinConfig.primaryPins));
        }
        if (WebHttpManager.getInstance() == null) {
            WebHttpManager.setInstance(new WebHttpManager.Builder(mApplication)
                    .addParam(PinConfig.hostPattern, PinConfig.primaryPins).build());
        }
        // The wide-screen side bar of the screens that SidebarConfig.visibleItems lists.
        SideBarRegistry.setProvider(new SideBarRegistry.SideBarProvider() {
            @Override
            public View createSideBarView(Activity activity) {
                return SidebarBuilder.buildSidebar(activity);
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public List<String> getWhitelist() {
                return SidebarConfig.visibleItems;
            }
        });
        SideBarRegistry.setActivityStack(ActivityStack.getInstance().getActivities());
        mCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().push(activity);
                dispatch(LifecycleEvent.CREATE, activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                dispatch(LifecycleEvent.START, activity, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                dispatch(LifecycleEvent.RESUME, activity, null);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                dispatch(LifecycleEvent.PAUSE, activity, null);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                dispatch(LifecycleEvent.STOP, activity, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                dispatch(LifecycleEvent.SAVE, activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
                dispatch(LifecycleEvent.DESTROY, activity, null);
            }
        };
        mApplication.registerActivityLifecycleCallbacks(mCallbacks);
    }

    /**
     * Hands the event to the listeners in their order; a listener that returns true ends it.
     */
    private void dispatch(LifecycleEvent event, Activity activity, Bundle params) {
        ArrayList<WeakReference<ActivityLifecycleListener>> listeners =
                LifecycleDispatcher.getInstance().getListeners(event);
        if (listeners == null) {
            return;
        }
        for (WeakReference<ActivityLifecycleListener> ref : new ArrayList<>(listeners)) {
            ActivityLifecycleListener listener = ref.get();
            if (listener != null && listener.handle(activity, params)) {
                break;
            }
        }
    }

    /**
     * Called once the user has accepted the CTA; runs doPostCTA the first time only.
     */
    public void onPostCTA() {
        if (mPostCtaDone) {
            return;
        }
        mPostCtaDone = true;
        try {
            doPostCTA();
        } catch (Exception e) {
            logWarn("doPostCTA failed: " + e);
        }
    }

    /**
     * Work that needs the user's consent; statistics start here.
     */
    protected void doPostCTA() {
        MiStatSdk.init(mApplication, mApplication.getPackageName(), "");
    }

    /**
     * Called when the scaffold configuration has been loaded.
     */
    public void onConfigLoaded() {
    }

    public String getTopActivityName() {
        Activity top = ActivityStack.getInstance().getTopActivity();
        return top != null ? top.getClass().getName() : null;
    }

    public void unInit() {
        if (mCallbacks != null) {
            mApplication.unregisterActivityLifecycleCallbacks(mCallbacks);
            mCallbacks = null;
        }
        ActivityStack.getInstance().finishAll();
    }

    private void logWarn(String message) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(warnJoinPoint, this, null, message, options);
        Object[] state = {this, message, options, joinPoint};
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                    new LifecycleLogCall2(state).linkClosureAndJoinPoint(4096));
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    private static JoinPoint.StaticPart warnJoinPoint;

    static {
        Factory factory = new Factory("MiFiAppLifecycleImpl.java", MiFiAppLifecycleImpl.class);
        warnJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "w",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                "message:options", "", "void"), 120);
    }

    static final void e_aroundBody0(MiFiAppLifecycleImpl impl, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    static final void w_aroundBody2(MiFiAppLifecycleImpl impl, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void w_aroundBody4(MiFiAppLifecycleImpl impl, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }
}
