package com.syvonix.lib.applet.utils

/** Told each change of the device's network: whether it is connected, and its type ("wifi"...). */
interface NetworkStateListener {

    fun onNetworkStateChanged(isConnected: Boolean, netType: String)
}
