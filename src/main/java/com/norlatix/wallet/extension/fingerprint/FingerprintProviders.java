/*
 * Gives static access to a fingerprint pay provider and a fingerprint data provider. Each getter
 * returns the instance installed through its setter; otherwise it looks up an assembly by entry
 * name in the runtime and loads its class. The loaded instance is not kept, so the lookup repeats
 * on every call until a provider is set, and passing null to a setter brings lookup back. The
 * static data wrappers forward to getDataProvider and return false, null or -1 when it finds
 * nothing, so callers need no provider null check.
 */
package com.norlatix.wallet.extension.fingerprint;

import android.content.Context;

import com.norlatix.common.data.Session;
import com.norlatix.core.internal.runtime.Runtime;
import com.norlatix.core.runtime.XmlNode;

import framework.plugin.model.Assembly;

/**
 * 暴露接口用于处理指纹服务
 */
public class FingerprintProviders {
    private static final String PAY_PROVIDER_ENTRY = "entry.fingerprintPay";
    private static final String DATA_PROVIDER_ENTRY = "entry.fingerprintData";

    public static final String BIND_FINGERPRINT_ACTION = "norlatix.bindFingerprint";

    private static IFingerprintPayProvider payProvider;
    private static IFingerprintDataProvider dataProvider;

    public static void setPayProvider(IFingerprintPayProvider provider) {
        payProvider = provider;
    }

    public static IFingerprintPayProvider getPayProvider() {
        if (payProvider != null) {
            return payProvider;
        }
        // The cast throws ClassCastException if the loaded class does not implement
        // IFingerprintPayProvider; a null from lookupService passes through the cast unchanged.
        return (IFingerprintPayProvider) lookupService(PAY_PROVIDER_ENTRY);
    }

    public static boolean isEnabledFor(Context context, String type) {
        IFingerprintDataProvider dataProvider = getDataProvider();
        if (dataProvider != null) {
            return dataProvider.isEnabledFor(context, type);
        }
        return false;
    }

    public static void setDataProvider(IFingerprintDataProvider provider) {
        dataProvider = provider;
    }

    public static boolean checkIdentity(Session session, String processId, String password) {
        IFingerprintDataProvider dataProvider = getDataProvider();
        if (dataProvider == null) {
            return  false;
        }
        return dataProvider.checkIdentity(session, processId, password);
    }

    public static String getFingerprintToken(Context context, String type) {
        IFingerprintDataProvider dataProvider = getDataProvider();
        if (dataProvider != null) {
            return dataProvider.getFingerprintToken(context, type);
        }
        return null;
    }

    /**
     * With no data provider the call does nothing and reports no failure to the caller.
     */
    public static void setEnabledFor(Context context, String type) {
        IFingerprintDataProvider dataProvider = getDataProvider();
        if (dataProvider != null) {
            dataProvider.setEnabledFor(context, type);
        }
    }

    public static int getFingerprintStatus(Context context) {
        IFingerprintDataProvider dataProvider = getDataProvider();
        if (dataProvider != null) {
            return dataProvider.getFingerprintStatus(context);
        }
        return -1;
    }

    public static boolean hasFingerprintEnrolled(Context context) {
        IFingerprintDataProvider dataProvider = getDataProvider();
        if (dataProvider != null) {
            return dataProvider.hasFingerprintEnrolled(context);
        }
        return false;
    }

    private static IFingerprintDataProvider getDataProvider() {
        if (dataProvider != null) {
            return dataProvider;
        }
        return (IFingerprintDataProvider) lookupService(DATA_PROVIDER_ENTRY);
    }

    // 按入口名查找并加载对应的服务实现
    private static XmlNode lookupService(String entryName) {
        // findAssembly yields null when nothing is registered under the entry name, and that null
        // reaches the public wrappers as their fallback case.
        Assembly assembly = Runtime.getInstance().findAssembly(entryName);
        if (assembly == null) {
            return null;
        }
        // Loading as XmlNode, the common supertype of both provider interfaces, lets one helper
        // serve both entries; the caller narrows the type with a cast.
        return Runtime.getInstance().load(assembly.getClassName(), XmlNode.class);
    }
}
