package braneto.hybrid;

import android.app.Activity;

import com.braneto.internal.hybrid.HybridManager;

/**
 * What a feature may use of the page's host: its activity and lifecycle events.
 */
public class NativeInterface {
    private final HybridManager manager;

    public NativeInterface(HybridManager manager) {
        this.manager = manager;
    }

    public Activity getActivity() {
        return manager.getActivity();
    }

    /**
     * Register for host activity events; remove the listener when done so it stops receiving them.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        manager.addLifecycleListener(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        manager.removeLifecycleListener(listener);
    }
}
