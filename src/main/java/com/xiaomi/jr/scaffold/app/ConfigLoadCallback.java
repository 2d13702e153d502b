/*
 * Config-load listener tied to one MiFiAppLifecycleImpl. A successful load calls that instance's
 * onConfigLoaded, while the complete and fail events go to ConfigCallbacks with this listener as
 * the argument.
 */
package com.xiaomi.jr.scaffold.app;

import com.xiaomi.jr.scaffold.configuration.ConfigCallbacks;
import com.xiaomi.jr.scaffold.configuration.ConfigLoader;

public final class ConfigLoadCallback implements ConfigLoader.ConfigLoadListener {

    private final MiFiAppLifecycleImpl lifecycleImpl;

    public ConfigLoadCallback(MiFiAppLifecycleImpl lifecycleImpl) {
        this.lifecycleImpl = lifecycleImpl;
    }

    @Override
    public void onComplete() {
        ConfigCallbacks.onFinish(this);
    }

    @Override
    public void onFail() {
        ConfigCallbacks.onStart(this);
    }

    @Override
    public final void onSuccess() {
        lifecycleImpl.onConfigLoaded();
    }

}
