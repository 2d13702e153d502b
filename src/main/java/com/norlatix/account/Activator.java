/*
 * Bundle entry point: after the base activator starts, it installs ActivateInfoProvider as the
 * AccountHolder provider and reports success.
 */
package com.norlatix.account;

import com.norlatix.common.account.AccountHolder;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.core.runtime.BundleContext;

/**
 * Entrance of the wallet account bundle
 */
public class Activator extends BundleActivator {
    @Override
    public boolean start(BundleContext bundleContext) {
        super.start(bundleContext);

        AccountHolder.setProvider(new ActivateInfoProvider());
        return true;
    }
}
