package com.norlatix.common.base;

import android.content.Intent;
import android.os.IBinder;

import com.norlatix.core.runtime.BundleService;

/**
 * Service based on {@link TaskManager}.
 *
 * The delegate follows the service's {@link #onCreate()} and {@link #onDestroy()}.
 */
public class BaseService extends BundleService {

    private final TaskManager delegate = new TaskManager();

    public TaskRegistry getDelegate() {
        return delegate;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started after super.onCreate so the service itself is ready before the delegate.
        delegate.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start this service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopped after the service's own teardown.
        delegate.onDestroy();
    }

}
