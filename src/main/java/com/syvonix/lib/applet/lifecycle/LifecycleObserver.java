package com.syvonix.lib.applet.lifecycle;

/**
 * Receives the lifecycle callbacks dispatched by {@link LifecycleRegistry}.
 */
public interface LifecycleObserver {
    /**
     * Each callback fires once per state change; repeating an event that leaves the state
     * unchanged calls nothing.
     */
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
