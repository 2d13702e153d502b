/*
 * Ties the code-pay account observer to the bundle lifecycle: it registers after the base start,
 * unregisters before the base stop and returns the base result.
 */
package com.norlatix.codepay;

import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.core.runtime.BundleContext;

public class Activator extends BundleActivator {
    @Override
    public boolean start(BundleContext bundleContext) {
        boolean res = super.start(bundleContext);

        CodePayAccountObserver.getInstance().register();

        return res;
    }

    @Override
    public boolean stop(BundleContext bundleContext) {
        CodePayAccountObserver.getInstance().unregister();

        return super.stop(bundleContext);
    }
}
