package com.syvonix.lib.applet.main.state.load;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.load.IFinAppletLoader;
import com.syvonix.lib.applet.utils.TimerUtils;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the applet service, retrying it on a timer until it reports ready or a timeout fires.
 */
public final class FinAppletServiceLoadState extends FinAppletLoadState {

    public FinAppletServiceLoadState(@NotNull FinAppHomeActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor exists only if a load was scheduled, so it is shut down on destroy to stop
        // retries after the state ends.
        if (loadServiceExecutor != null) {
            loadServiceExecutor.shutdown();
        }
    }

    private void loadService() {
        if (getAppService().isServiceReady()) {
            FinAppTrace.d("ServiceLoadingState", "loadService() isServiceReady");
            return;
        }
        // Debug mode starts the service once, with no service.html check and no retry timer.
        if (AppletRuntime.Companion.getRuntimeState().isDebugMode()) {
            IFinAppletLoader.DefaultImpls.recordEvent$default(getAppletLoader(), "load_service_start", null, 0L, false, 6, null);
            getAppService().prepareService();
            getAppService().startService(getStartInfo().getStartParams());
            return;
        }
        String servicePath = getAppConfig().getMiniAppSourcePath(getActivity());
        File file = new File(servicePath, "service.html");
        // A missing service.html is reported as an error, with no retry, because the code package
        // has not been built.
        if (!file.exists()) {
            FinAppTrace.d("ServiceLoadingState", "loadService() service.html not found");
            String errMsg = "service.html not found, 请检查代码包是否已编译";
            getErrorHandler().onError(new com.syvonix.lib.applet.model.Error("", errMsg), false);
            return;
        }

        // This guard stops a second call from scheduling another timer while one is still running.
        if (serviceLoading) {
            FinAppTrace.d("ServiceLoadingState", "loadService() service is loading");
            return;
        }
        serviceLoading = true;

        // Any earlier executor is shut down before a new one is scheduled, so only one timer is
        // ever retrying.
        if (loadServiceExecutor != null) {
            loadServiceExecutor.shutdown();
        }

        Function2<Long, ScheduledExecutorService, Unit> periodicTask = new Function2<Long, ScheduledExecutorService, Unit>() {
            @Override
            public Unit invoke(Long count, ScheduledExecutorService executor) {
                FinAppTrace.d("ServiceLoadingState", "loadService() period count : " + count + ", isServiceReady : " + getAppService().isServiceReady());
                // Once the service is ready the flag is cleared and the timer stops, otherwise the
                // service is reloaded and started again.
                if (getAppService().isServiceReady()) {
                    serviceLoading = false;
                    executor.shutdown();
                } else {
                    IFinAppletLoader.DefaultImpls.recordEvent$default(getAppletLoader(), "load_service_start", null, 0L, false, 6, null);
                    getAppService().reloadService();
                    getAppService().startService(getStartInfo().getStartParams());
                }
                return Unit.INSTANCE;
            }
        };
        Function0<Unit> timeoutTask = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // The timeout reports an error only if the service is still not ready, and it
                // always clears the flag so a later call can retry.
                if (!getAppService().isServiceReady()) {
                    getErrorHandler().onError(new com.syvonix.lib.applet.model.Error("", "加载Service超时"), false);
                }
                serviceLoading = false;
                return Unit.INSTANCE;
            }
        };
        // The 10 is presumably the period and 5 * 1000L the timeout of 5000 ms, though the other
        // argument slots of TimerUtils.schedule are not shown.
        loadServiceExecutor = TimerUtils.schedule$default(TimerUtils.INSTANCE, periodicTask, timeoutTask, 10L, 0L, 5 * 1000L, null, true, null, 160, null);
    }

    private boolean serviceLoading;
    private ScheduledExecutorService loadServiceExecutor;

    public static final class Companion {
        private Companion() {
        }
    }
}
