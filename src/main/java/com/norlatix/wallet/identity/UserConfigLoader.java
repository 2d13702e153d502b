/*
 * Loads the user's configuration through the platform API for a session and reports only success
 * or the error details to a UserConfigCallback. The result object itself is not passed on. clear()
 * detaches the callback and session, so responses that arrive later reach no one.
 */
package com.norlatix.wallet.identity;

import android.content.Context;

import com.norlatix.common.data.Session;
import com.norlatix.common.data.SessionManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.UserStatusResult;
import com.norlatix.wallet.service.PlatformApiUtil;

public class UserConfigLoader {
    private static final String TAG = "wallet_userConfig";
    private UserConfigCallback mCallback;
    private Session mSession;

    public UserConfigLoader(Session session) {
        mSession = session;
    }

    /**
     * Resolves the session from the context once, at construction.
     */
    public UserConfigLoader(Context context) {
        mSession = SessionManager.getSession(context);
    }

    /**
     * Requires a session: after clear() mSession is null and this call would fail when it reads
     * the context.
     */
    public void loadUserConfig(UserConfigCallback callback) {
        mCallback = callback;
        PlatformApiUtil.loadUserConfig(mSession, new ApiCallback<UserStatusResult>(mSession.getContext()) {
            @Override
            protected void handleSuccess(UserStatusResult result) {
                super.handleSuccess(result);
                WalletLogger.debug(TAG, "user config success");
                if (mCallback != null) {
                    mCallback.onSuccess();
                }
            }

            @Override
            protected void handleError(int code, String errorDesc, Throwable throwable) {
                super.handleError(code, errorDesc, throwable);
                WalletLogger.debug(TAG, "user config failed, code: " + code + ", desc:" + errorDesc);
                // A response arriving after clear() finds a null callback and is dropped.
                if (mCallback != null){
                    mCallback.onError(code, errorDesc, throwable);
                }
            }
        });
    }

    /**
     * Dropping the callback stops late reports from reaching a discarded receiver; the request
     * already sent is not cancelled.
     */
    public void clear() {
        mCallback = null;
        mSession = null;
    }

    public interface UserConfigCallback {
        void onSuccess();

        void onError(int code, String errorDesc, Throwable throwable);
    }
}
