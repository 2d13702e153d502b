/*
 * Lazily creates a single TradeRecordApi from the shared ApiClient, using a double-checked lock.
 */
package com.norlatix.traderecord.api;

import com.norlatix.common.http.ApiClient;

public class TradeRecordServiceHolder {

    private static TradeRecordApi instance;

    private TradeRecordServiceHolder() {
    }

    public static TradeRecordApi getInstance() {
        if (instance == null) {
            synchronized (TradeRecordServiceHolder.class) {
                // Checked again under the lock so two threads that both passed the first check
                // create only one service.
                if (instance == null) {
                    instance = ApiClient.getClient().create(TradeRecordApi.class);
                }
            }
        }
        return instance;
    }
}
