/*
 * Process-wide singleton that holds the transit card count, the default card type and an extra
 * info value. fetchFromProvider asks the TSM service for the current state. On a zero result code
 * it takes the values and saves the count and type to private SharedPreferences. A nonzero code or
 * any exception falls back to loadFromPrefs instead. If the service is unavailable, the fetch
 * returns without changing any field.
 */
package com.norlatix.tsm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.core.runtime.BundleActivator;

/**
 * Manage trans card data, from tsm or preference.
 *
 */
public class TransCardInfoManager {
    private static final String TAG = "TransCardInfoManager";
    private static final String PREF_NAME = "norlatix_trans_card";
    private static final TransCardInfoManager INSTANCE = new TransCardInfoManager();

    /**
     * Becomes true once values come from either the provider or the preferences, and stays false
     * only until one of those loads has run.
     */
    private boolean loaded;
    private int cardQuantity;
    private String defaultCardType;
    private int extraInfo;

    private TransCardInfoManager() {
        loaded = false;
        cardQuantity = 0;
        defaultCardType = null;
        extraInfo = 0;
    }

    private Context getContext() {
        return BundleActivator.getAppContext();
    }

    public static TransCardInfoManager getInstance() {
        return INSTANCE;
    }

    public int getCardQuantity() {
        return cardQuantity;
    }

    public int getExtraInfo() {
        return extraInfo;
    }

    public String getDefaultCardType() {
        return defaultCardType;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("transCardQuantity", cardQuantity);
        bundle.putString("transCardDefaultCardType", defaultCardType);
        bundle.putInt("transCardExtraInfo", extraInfo);
        return bundle;
    }

    public void loadFromPrefs() {
        // Marked loaded even when the preferences hold no entries; in that case the quantity is 0
        // and the type is null. extraInfo keeps its current value.
        loaded = true;
        SharedPreferences prefs = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        cardQuantity = prefs.getInt("transCardQuantity", 0);
        defaultCardType = prefs.getString("transCardDefaultCardType", null);
    }

    public void fetchFromProvider() {
        boolean isAvailable = TsmUtils.isTsmServiceAvailable(getContext());
        Log.d(TAG, "isTansCardAvailable:" + isAvailable);
        if (!isAvailable) {
            return;
        }
        try {
            Bundle bundle = TsmUtils.getTransCardState(getContext());
            int resultCode = bundle.getInt("key_result_code");
            Log.d(TAG, "getTransCardInfo code:" + resultCode);
            // Any nonzero code is treated as a failure, and the last saved values are used
            // instead.
            if (resultCode != 0) {
                loadFromPrefs();
            } else {
                loaded = true;
                cardQuantity = bundle.getInt("key_card_quantity");
                defaultCardType = bundle.getString(
                        "key_default_card_type");
                // The extra info falls back to 0 when absent; the other two keys take the Bundle
                // defaults, 0 and null.
                extraInfo = bundle.getInt("key_extra_info", 0);
                saveToPrefs();
            }
        } catch (Exception e) {
            loadFromPrefs();
        }
    }

    public void saveToPrefs() {
        // Written with apply, so the values are stored asynchronously; only the quantity and the
        // default type are persisted.
        SharedPreferences.Editor prefs = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        prefs.putInt("transCardQuantity", cardQuantity);
        prefs.putString("transCardDefaultCardType", defaultCardType);
        prefs.apply();
    }
}
