/*
 * Contract each payment channel implements so ChannelManager can discover, run and release it.
 */
package com.norlatix.channel;

import android.os.Bundle;

public interface IChannel {
    /**
     * Shared prefix for the channels' log tags.
     */
    String TAG_PREFIX = "UPaySdk_";
    CHANNEL getChannel();
    void pay(String orderInfo, IPayAction payAction, Bundle extras);
    void release();
    void setPayAction(IPayAction action);
    String getResultCacheKey(String orderInfo);
}
