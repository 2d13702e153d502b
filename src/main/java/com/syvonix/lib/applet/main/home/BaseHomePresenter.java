package com.syvonix.lib.applet.main.home;

import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.load.IFinAppletLoader;
import com.syvonix.lib.applet.main.state.FinAppletBaseState;

import org.jetbrains.annotations.NotNull;

public abstract class BaseHomePresenter extends FinAppletBaseState {

    public BaseHomePresenter(@NotNull FinAppHomeActivity activity) { super(activity);}

    @Override
    public void onStart() {
        super.onStart();
        // Mask 2 leaves the second optional argument at its default, so only name, time and flag
        // are taken as given.
        IFinAppletLoader.DefaultImpls.recordEvent$default(getHost().getLoader(), "start", null, getLaunchInfo().getStartTime(), false, 2, null);
    }

    /**
     * Records the launch start at the launch time, then the done event.
     */
    public final void reportLaunchTiming() {
        IFinAppletLoader.DefaultImpls.recordEvent$default(getAppletLoader(), "launch_applet_start", null, getLaunchInfo().getLaunchTime(), false, 10, null);
        // Mask 14 leaves arguments two to four at their defaults, so the 0L time passed here is
        // not taken as given.
        IFinAppletLoader.DefaultImpls.recordEvent$default(getAppletLoader(), "launch_applet_done", null, 0L, false, 14, null);
    }
}
