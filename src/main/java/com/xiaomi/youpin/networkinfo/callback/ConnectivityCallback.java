/*
 * Turns ConnectivityManager network callbacks into two small integer states, transport type and
 * address family, and forwards each to the given manager only when it changes. A capability update
 * on a usable network it is not yet tracking re-derives both states. A link-property update
 * re-derives only the address type. Losing the tracked network resets both to 0. Networks are told
 * apart by Network.hashCode, and Integer.MIN_VALUE means none is tracked.
 */
package com.xiaomi.youpin.networkinfo.callback;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import com.xiaomi.youpin.networkinfo.NetworkInfoManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;

/**
 * 网络状态回调
 */
public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Sentinel for "no network tracked". onLost restores it, so the next usable capabilities event
     * always counts as a new network.
     */
    private final int initialMarker = Integer.MIN_VALUE;
    private int lastNetworkHash = initialMarker;
    // 传输类型: 0 未知
    private int lastTransportType = 0;
    // 地址类型: 0 无IP
    private int lastAddressType = 0;

    private final NetworkInfoManager manager;

    public ConnectivityCallback(NetworkInfoManager networkInfoManager){
        manager = networkInfoManager;
    }

    /**
     * Only matters below API 24, where registration is not limited to the default network. There
     * it compares state, type and subtype with the active network, and returns false when no
     * network is active. It does not compare identity, so two networks of the same kind match.
     */
    private boolean isActiveNetwork(Network network){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            NetworkInfo activeNetworkInfo = NetworkInfoManager.getInstance().getConnectivityManager().getActiveNetworkInfo();
            NetworkInfo expectedNetworkInfo = NetworkInfoManager.getInstance().getConnectivityManager().getNetworkInfo(network);
            return activeNetworkInfo != null
                    ? expectedNetworkInfo != null
                    && activeNetworkInfo.getState() == expectedNetworkInfo.getState()
                    && activeNetworkInfo.getType() == expectedNetworkInfo.getType()
                    && activeNetworkInfo.getSubtype() == expectedNetworkInfo.getSubtype()
                    : false;
        }
        return true;
    }

    //验证网络是否有效
    private boolean hasValidCapabilities(NetworkCapabilities networkCapabilities) {
        //可以访问互联网
        boolean usable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        //已通过系统的连通性验证
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // INTERNET alone is checked before API 23. VALIDATED is also needed from API 23 on,
            // and FOREGROUND from API 28 on.
            usable = usable && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        //网络处于前台可用状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            usable = usable && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
        }
        return usable;
    }
    @Override
    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);

        // An unusable network is ignored here rather than treated as lost; the previous states
        // stay in place.
        if (!hasValidCapabilities(networkCapabilities)){
            return;
        }

        int networkHash = network.hashCode();

        // Repeated capability updates for the same Network do nothing, even if its transport
        // changes. Moving from Wi-Fi with hash A to cellular with hash B re-resolves both states.
        if (networkHash != lastNetworkHash) {
            lastNetworkHash = networkHash;

            setTransportType(resolveTransportType(networkCapabilities));
            ConnectivityManager connectivityManager = NetworkInfoManager.getInstance().getConnectivityManager();
            // The transport type has already been forwarded by this point, so only the address
            // update is skipped.
            if (connectivityManager == null) return;
            setAddressType(resolveAddressType(connectivityManager.getLinkProperties(network)));
        }
    }

    @Override
    public void onLinkPropertiesChanged(@NonNull Network network,
                                        @NonNull LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);

        NetworkCapabilities networkCapabilities = null;
        ConnectivityManager connectivityManager = NetworkInfoManager.getInstance().getConnectivityManager();
        if (connectivityManager != null) {
            networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        }

        // When capabilities cannot be read (null), the update still goes ahead; only a network
        // known to be unusable is skipped.
        if (networkCapabilities != null && !hasValidCapabilities(networkCapabilities)){
            return;
        }

        setAddressType(resolveAddressType(linkProperties));
    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);

        // Resets only when the lost network is the tracked one or isActiveNetwork accepts it. From
        // API 24 on isActiveNetwork is always true, so every onLost resets.
        if (network.hashCode() != lastNetworkHash && !isActiveNetwork(network)) {
            return;
        }

        setTransportType(0);
        setAddressType(0);

        lastNetworkHash = initialMarker;
    }

    private void setTransportType(int transportType) {
        // Forwards only real changes. For example, moving between Wi-Fi and Wi-Fi Aware maps to 1
        // both times, so nothing is sent.
        if (transportType != lastTransportType) {
            lastTransportType = transportType;
            manager.onTransportChanged(lastTransportType);
        }
    }

    //解析当前网络传输类型: 0 未知, 1 Wi-Fi, 2 蜂窝, 3 蓝牙, 4 以太网, 5 LoWPAN
    private int resolveTransportType(NetworkCapabilities networkCapabilities) {
        // The order of checks decides mixed cases: Wi-Fi wins over every other type, and Ethernet
        // wins over cellular.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            return 1;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 4;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 2;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return 3;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
            return 5;
        }
        return  0;
    }

    //解析当前IP地址类型: 0 无IP, 1 仅IPv4, 2 仅IPv6, 3 IPv4和IPv6
    private int resolveAddressType(LinkProperties linkProperties) {
        if (linkProperties == null) {
            return 0;
        }

        List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();

        if (linkAddresses.size() == 0) {
            return 0;
        }

        boolean hasIpv4 = false;
        boolean hasIpv6 = false;

        for (LinkAddress linkAddress : linkAddresses) {
            InetAddress inetAddress = linkAddress.getAddress();
            if (inetAddress instanceof Inet4Address) {
                hasIpv4 = true;
            } else if (inetAddress instanceof Inet6Address && !inetAddress.isLinkLocalAddress()) {
                hasIpv6 = true;
            }

            // Stops scanning once both families are seen, since 3 is the highest result.
            if (hasIpv4 && hasIpv6) {
                return 3;
            }
        }

        // Reaching here with neither family set, for example only link-local IPv6, yields 0.
        if (hasIpv6) {
            return 2;
        } else if (hasIpv4) {
            return 1;
        } else {
            return 0;
        }
    }

    private void setAddressType(int addressType) {
        if (addressType != lastAddressType) {
            lastAddressType = addressType;
            manager.onAddressTypeChanged(lastAddressType);
        }
    }
}
