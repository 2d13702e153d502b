/*
 * Exposes the OAID as an AppInfoHolder provider: init starts MsaHelper's certificate and SDK
 * setup, and getInfo returns its cached or stored OAID.
 */
package com.xiaomi.jr.app;

import android.content.Context;

import com.xiaomi.jr.common.AppInfoHolder;

public class OaidProvider implements AppInfoHolder.Provider {
    @Override
    public void init(Context context) {
        MsaHelper.getInstance().initCertAndSdk(context);
    }

    @Override
    public String getInfo(Context context) {
        return MsaHelper.getInstance().getOaid(context);
    }
}
