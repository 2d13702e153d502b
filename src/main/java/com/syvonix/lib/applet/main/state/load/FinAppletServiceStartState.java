package com.syvonix.lib.applet.main.state.load;

import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.load.IFinAppletLoader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks the service as started, setting up the app config for the given app id and then notifying
 * the listener.
 */
public final class FinAppletServiceStartState extends FinAppletLoadState {

    public FinAppletServiceStartState(@NotNull FinAppHomeActivity activity, @NotNull OnEventListener eventListener,
                                      @Nullable String appId) {
        super(activity);
        this.eventListener = eventListener;
        this.appId = appId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyServiceStart();
    }

    private void notifyServiceStart() {
        // The event is recorded and the config initialised before the listener is called, so
        // listeners can rely on the config already being set up.
        IFinAppletLoader.DefaultImpls.recordEvent$default(getAppletLoader(), "on_service_start", null, 0L, false, 6, null);
        getAppConfig().initConfig(getActivity(), appId);
        eventListener.onServiceStart();
    }

    private final OnEventListener eventListener;
    private final String appId;
}
