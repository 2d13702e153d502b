/*
 * Reads a feature code once from a content provider and maps it to a client type. getFeatureCode
 * parses lazily on the calling thread. preparseFeatureCode can fetch the value early, moving the
 * provider call to an io scheduler when called on the main thread. parseComplete is set in a
 * finally block, so a failed call still counts as done, and featureCode keeps 0, which maps to
 * CLIENT_TYPE_DEFAULT.
 */
package com.norlatix.tsm;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.norlatix.common.util.WalletLogger;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * TSM feature manager.
 *
 */
public class TsmFeatureManager {
    private static final String TAG = "TSM_FeatureManager";
    private static final String FEATURE_URI = "content://com.miui.dalmedor.provider.feature";
    private static final String FEATURE_METHOD = "feature";
    private static final String FEATURE_VALUE_KEY = "feature_value";
    private static final int FLAG_BIT_1 = 1;
    private static final int FLAG_BIT_2 = 1 << 1;
    public static final int CLIENT_TYPE_DEFAULT = 101;
    public static final int CLIENT_TYPE_DUAL = 102;
    public static final int CLIENT_TYPE_SINGLE = 103;

    private static TsmFeatureManager INSTANCE = new TsmFeatureManager();

    /**
     * Bit field from the provider; toClientType reads bit 0 and bit 1.
     */
    private int featureCode;
    private boolean parseComplete;

    private TsmFeatureManager() {
        featureCode = 0;
        parseComplete = false;
    }

    public static TsmFeatureManager getInstance() {
        return INSTANCE;
    }

    private void parseFeatureCode(final Context context) {
        final long startTime = System.currentTimeMillis();
        try {
            Uri uri = Uri.parse(FEATURE_URI);
            // A null Bundle from call throws here and is caught like any other failure, which
            // leaves the code unchanged.
            featureCode = context.getContentResolver().call(uri, FEATURE_METHOD, null, null).getInt(FEATURE_VALUE_KEY);
        } catch (Exception e) {
            WalletLogger.error(TAG, "check tsm client type error" + e.getMessage());
        } finally {
            parseComplete = true;
            WalletLogger.debug(TAG, "parse feature code duration : " + (System.currentTimeMillis() - startTime));
        }
    }

    public int getFeatureCode(Context context) {
        if (isParseComplete()) {
            return featureCode;
        }
        // Parses synchronously, so a caller on the main thread waits for the provider.
        parseFeatureCode(context);
        return featureCode;
    }

    /**
     * Parses the feature code ahead of time. On the main thread the parsing is handed to a scheduler.
     */
    public void preparseFeatureCode(final Context context) {
        if (isParseComplete()) {
            return;
        }

        // On the main thread the provider call goes through an Observable on Schedulers.io(), so the UI
        // thread does not wait on the provider.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Observable.create((Observable.OnSubscribe<Object>) emitter -> {
                        WalletLogger.debug(TAG, "parse on main thread");
                        parseFeatureCode(context);
                    }
            ).subscribeOn(Schedulers.io())
                    .subscribe();
        } else {
            // in background thread, no need to create another thread
            WalletLogger.debug(TAG, "parse on thread");
            parseFeatureCode(context);
        }
    }

    public int getClientType(Context context) {
        return toClientType(getFeatureCode(context));
    }

    public boolean isParseComplete() {
        WalletLogger.debug(TAG, "parse tsm client type complete : " + parseComplete);
        return parseComplete;
    }

    public int toClientType(int featureCode) {
        // When bit 0 is clear the result is DEFAULT whatever bit 1 holds. For example, code 3
        // (binary 11) gives DUAL, 1 gives SINGLE, and 2 gives DEFAULT.
        if (FLAG_BIT_1 == (featureCode & FLAG_BIT_1)) {
            if (FLAG_BIT_2 == (featureCode & FLAG_BIT_2)) {
                return CLIENT_TYPE_DUAL;
            } else {
                return CLIENT_TYPE_SINGLE;
            }
        }
        return CLIENT_TYPE_DEFAULT;
    }
}
