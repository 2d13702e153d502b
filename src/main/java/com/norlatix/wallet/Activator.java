/*
 * After the base bundle start, initializes DeviceInfo with the application context and always
 * reports a successful start.
 */
package com.norlatix.wallet;

import com.norlatix.common.data.DeviceInfo;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.core.runtime.BundleContext;

public class Activator extends BundleActivator {

    @Override
    public boolean start(BundleContext bundleContext) {
        super.start(bundleContext);

        DeviceInfo.init(getAppContext());

        return true;
    }

}
