/*
 * Lets ConnectivityCallback pass transport and address-type codes to NetworkInfoManager.
 */
package com.xiaomi.youpin.networkinfo.callback;

/**
 * ConnectivityCallback层传递给NetworkInfoManager的回调
 */
public interface ConnectivityListener {
    void onTransportChanged(int transportType);
    void onAddressTypeChanged(int addressType);
}
