/*
 * Intercepts Activity.onCreate and onConfigurationChanged in code within
 * com.miui.supportlite.app.Activity and forwards both events to a static list of listeners chosen
 * once from the device type. After onCreate, a LayoutChangeWatcher is built on the decor view and
 * stored as a view tag, and a pending task is set on it that reports creation to every listener.
 * Before onConfigurationChanged, that same watcher is fetched from the tag and given a pending
 * task that reports a window-size change. When the decor view detaches, the watcher's listener is
 * detached as well.
 */
package com.miui.supportlite.window;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.miui.supportlite.R;
import com.miui.supportlite.app.sidebar.SideBarInstaller;
import com.miui.supportlite.guide.OuterScreenTipHandler;
import com.miui.supportlite.guide.ScreenTipHandler;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.common.utils.LayoutChangeWatcher;
import com.xiaomi.jr.common.utils.MiuiSplitScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * 侧边栏初始化依赖布局变化
 */
@Aspect
public class WindowChangeAspect {
    /**
     * Filled once by the static block below. A tablet gets SideBarInstaller and
     * OuterScreenTipHandler, a multi-display device gets SideBarInstaller and ScreenTipHandler,
     * and a device that is both gets all three. On any other device the list stays empty, so the
     * tasks notify no one.
     */
    private static List<GuideTipListener> sWindowChangeListeners = new ArrayList<>();
    private static final boolean DEBUG = true;
    public static void debug(String msg) {
        if (DEBUG) {
            Log.i("WindowChangeAspect", msg);
        }
    }

    static {
        if (DeviceUtils2.isTablet || MiuiSplitScreenUtils.isMultiDisplay()) {
            sWindowChangeListeners.add(new SideBarInstaller());
        }
        if (MiuiSplitScreenUtils.isMultiDisplay()) {
            sWindowChangeListeners.add(new ScreenTipHandler());
        }
        if (DeviceUtils2.isTablet) {
            sWindowChangeListeners.add(new OuterScreenTipHandler());
        }
    }

    /**
     * 响应{@link Activity#onCreate(Bundle)}，为activity创建对应的sidebarExecutor
     */
    @org.aspectj.lang.annotation.After("execution(* android.app.Activity.onCreate(..)) && within(com.miui.supportlite.app.Activity)")
    public void afterActivityOnCreate(JoinPoint joinPoint) {
        debug("onCreate. target: " + joinPoint.getTarget() + ", this: " + joinPoint.getThis() + ", src: " + joinPoint.getSourceLocation());
        // getThis is the activity running onCreate; the cast relies on the pointcut matching only
        // Activity code.
        initUpdateSideBarExecutor((Activity) joinPoint.getThis());
    }

    private void initUpdateSideBarExecutor(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        final LayoutChangeWatcher watcher = new LayoutChangeWatcher(activity.getWindow().getDecorView(), "decorView");
        watcher.setPendingTask(() -> {
            for (GuideTipListener listener : sWindowChangeListeners) {
                listener.onActivityCreated(activity);
            }
        });
        // This tag is how updateOnWindowSizeChanged finds the watcher later. An activity whose
        // onCreate was not intercepted has no tag, so its configuration changes are ignored.
        decorView.setTag(R.id.window_size_change_executor, watcher);
        decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                // Releases the watcher and then removes this listener, so the cleanup runs once
                // per decor view.
                watcher.detachListener();
                decorView.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewAttachedToWindow(View v) {

            }
        });
    }

    /**
     * 响应{@link Activity#onConfigurationChanged(Configuration)}，通知各监听者窗口尺寸已变化
     */
    @Before("execution(* android.app.Activity.onConfigurationChanged(..)) && within(com.miui.supportlite.app.Activity)")
    public void beforeActivityOnConfigurationChanged(JoinPoint joinPoint) {
        debug("onConfigurationChanged. target: " + joinPoint.getTarget() + ", this: " + joinPoint.getThis() + ", src: " + joinPoint.getSourceLocation());
        updateOnWindowSizeChanged((Activity) joinPoint.getThis());
    }

    private void updateOnWindowSizeChanged(Activity activity) {
        // The result is null when afterActivityOnCreate never ran for this decor view, and then
        // the size change is dropped.
        LayoutChangeWatcher executor = (LayoutChangeWatcher) activity.getWindow().getDecorView().getTag(R.id.window_size_change_executor);
        if (executor != null) {
            executor.setPendingTask(() -> {
                for (GuideTipListener listener : sWindowChangeListeners) {
                    listener.onWindowSizeChanged(activity);
                }
            });
        }
    }

    private static Throwable initFailureCause;

    /**
     * Returns the single instance created during class initialization. If that construction threw,
     * it throws NoAspectBoundException carrying the recorded cause.
     */
    public static WindowChangeAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.miui.supportlite.window.WindowChangeAspect", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    public static WindowChangeAspect ajc$perSingletonInstance;
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new WindowChangeAspect();
    }

    static {
        // Static blocks run in textual order, so the listener list is already built before the
        // singleton is created. A failure here is stored for aspectOf instead of failing class
        // initialization.
        try {
            ajc$postClinit();
        } catch (Throwable throwable1) {
            initFailureCause = throwable1;
        }
    }
}
