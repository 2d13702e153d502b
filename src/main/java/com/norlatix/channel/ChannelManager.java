/*
 * Discovers IChannel implementations with ServiceLoader when the singleton is created, and caches
 * them by their CHANNEL value. Callers look channels up by enum or by enum name, or release all of
 * them together. They can also get a comma-separated list of registered channel names, with the
 * NFC channel last or left out.
 */
package com.norlatix.channel;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.norlatix.sdk.common.utils.CommonLog;

import java.util.ArrayList;
import java.util.ServiceLoader;

public class ChannelManager {

    /**
     * Result codes shared by the channels: 0 success, 1 failure, 2 user cancel.
     */
    public static final int ERROR_CODE_OK = 0;
    public static final int ERROR_CODE_EXCEPTION = 1;
    public static final int ERROR_CODE_CANCELED = 2;
    public static final int ERROR_CODE_UNKNOWN = 3;
    public static final ChannelManager sInstance = new ChannelManager();
    public static final String TAG = "UPaySdk_ChannelManager";
    /**
     * One channel per CHANNEL key; a later provider with the same key replaces the earlier one.
     */
    public final ArrayMap<CHANNEL, IChannel> mChannelCache = new ArrayMap<>();

    public ChannelManager() {
        initChannel();
    }

    public static ChannelManager get() {
        return sInstance;
    }

    private void initChannel() {
        ServiceLoader<IChannel> channels = ServiceLoader.load(IChannel.class);
        StringBuilder channelList = new StringBuilder();
        if(channels != null) {
            for (IChannel channel : channels) {
                // Providers that return no channel are skipped.
                if(channel.getChannel() == null) {
                    continue;
                }
                mChannelCache.put(channel.getChannel(), channel);
                channelList.append(channel.getChannel().getDesc()).append(";");
            }
        }
        CommonLog.d(TAG,"init channel: "  + channelList);
    }

    public IChannel getChannel(String name) {
        // valueOf throws for a name that is not an enum constant; null is returned only for a
        // valid but unregistered channel.
        return mChannelCache.get(CHANNEL.valueOf(name));
    }

    public IChannel getChannel(CHANNEL name) {
        return mChannelCache.get(name);
    }

    public String getSupportChannel() {
        return getSupportChannel(true);
    }

    public void release() {
        for (IChannel channel : mChannelCache.values()) {
            channel.release();
        }
        CommonLog.d(TAG,"release called");
    }

    public String getSupportChannel(boolean includeNfc) {
        StringBuilder channelList = new StringBuilder();
        ArrayList<String> support = new ArrayList<>();
        boolean isNfcSupported = false;
        // The list follows the map's key order, not enum declaration order.
        for (CHANNEL channel : mChannelCache.keySet()) {
            if(channel == CHANNEL.NORLATIX_NFC) {
                isNfcSupported = true;
                continue;
            }
            support.add(channel.toString());
            channelList.append(channel.getDesc()).append(";");
        }

        // NFC goes last. For example, with ALIPAY and NORLATIX_NFC registered the result is
        // "ALIPAY,NORLATIX_NFC", or just "ALIPAY" when includeNfc is false.
        if(isNfcSupported && includeNfc) {
            support.add(CHANNEL.NORLATIX_NFC.toString());
            channelList.append(CHANNEL.NORLATIX_NFC.getDesc());
        }
        CommonLog.d(TAG,"support channel: " + channelList);
        return TextUtils.join(",", support);
    }
}
