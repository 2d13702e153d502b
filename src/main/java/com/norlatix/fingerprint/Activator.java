/*
 * Bundle entry point: on start it runs the base start, then asks the fingerprint helper whether
 * sensor hardware is present and logs the answer. The answer is not kept, and start always reports
 * success.
 */
package com.norlatix.fingerprint;

import android.content.Context;

import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.core.runtime.BundleContext;
import com.norlatix.fingerprint.common.FingerprintUtils;

public class Activator extends BundleActivator {

    @Override
    public boolean start(BundleContext context) {
        super.start(context);
        Context appContext = BundleActivator.getAppContext();
        FingerprintUtils.isHardwareDetected(appContext);
        return true;
    }

}
