/*
 * A zero-argument function that EventSigner uses as its lazy initializer: each invoke fetches the
 * license service from the FinoChatSDKCoreClient singleton. One shared INSTANCE exists, and
 * super(0) declares arity zero.
 */
package com.syvonix.lib.applet.event.sign;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LicenseServiceFactory extends Lambda<IFinoLicenseService> implements Function0<IFinoLicenseService> {

    public static final LicenseServiceFactory INSTANCE;

    static {
        INSTANCE = new LicenseServiceFactory();
    }

    LicenseServiceFactory() {
        super(0);
    }

    @Override
    public final IFinoLicenseService invoke() {

        return FinoChatSDKCoreClient.getInstance().finoLicenseService();
    }
}
