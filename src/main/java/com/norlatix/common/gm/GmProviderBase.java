/*
 * Registers a fresh BouncyCastleProvider with the JCA when the class is initialized, for
 * subclasses to use. The static block first removes any provider under the BC name, then adds a
 * new instance. getProvider returns that registered provider.
 */
package com.norlatix.common.gm;

import com.norlatix.common.util.WalletLogger;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Bouncy Castle加密基础类
 */
public class GmProviderBase {
    private static final String TAG = "GM_base";

    static {
        //移除已注册的BC Provider，改为注册当前的BouncyCastleProvider
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            WalletLogger.logLong(TAG, "set runtime BouncyCastleProvider");
            Provider provider = new BouncyCastleProvider();
            Security.addProvider(provider);
        }
    }

    protected static Provider getProvider() {
        Provider provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        // If the provider was removed after class initialization, an unregistered instance is
        // returned instead.
        if (provider == null) {
            provider = new BouncyCastleProvider();
        }
        return provider;
    }
}
