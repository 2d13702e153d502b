package com.norlatix.wallet;

import com.norlatix.common.data.DeviceInfo2;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.core.runtime.BundleContext;

public class Activator extends BundleActivator {

    @Override
    public boolean start(BundleContext bundleContext) {
        super.start(bundleContext);

        // Runs after the base start so the app context returned by getAppContext is already
        // available to the device info setup.
        DeviceInfo2.init(getAppContext());

        return true;
    }

}
