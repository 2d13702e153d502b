/*
 * Receives the transport and address-type codes that NetworkInfoManager passes on from its handler
 * thread.
 */
package com.xiaomi.youpin.networkinfo;

/**
 * NetworkInfoManager层传递出去的回调
 */
public interface NetworkInfoListener {
    void onTransportChanged(int transportType);
    void onAddressTypeChanged(int addressType);
}
