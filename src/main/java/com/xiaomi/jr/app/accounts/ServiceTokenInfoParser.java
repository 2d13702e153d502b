package com.xiaomi.jr.app.accounts;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.passport.servicetoken.ServiceTokenResult;

/**
 * Reads a service token bundle (the keys ServiceTokenFuture and AuthTokenFuture write) back into
 * a ServiceTokenResult.
 */
class ServiceTokenInfoParser {

    static ServiceTokenResult parse(Bundle token) {
        ServiceTokenResult.Builder builder = new ServiceTokenResult.Builder(token.getString("sid"))
                .serviceToken(token.getString("serviceToken"))
                .security(token.getString("security"))
                .slh(token.getString("slh"))
                .ph(token.getString("ph"))
                .cUserId(token.getString("cUserId"))
                .userId(token.getString("userId"));
        // The error code travels as the enum's ordinal. A missing key reads as 0; an ordinal out
        // of range, e.g. -1 or values().length, becomes ERROR_UNKNOWN.
        int errorCode = token.getInt("errorCode", 0);
        ServiceTokenResult.ErrorCode[] codes = ServiceTokenResult.ErrorCode.values();
        builder.errorCode(errorCode >= 0 && errorCode < codes.length ? codes[errorCode] : ServiceTokenResult.ErrorCode.ERROR_UNKNOWN);
        // Null when the bundle holds no intent.
        builder.intent((Intent) token.getParcelable(AccountManager.KEY_INTENT));
        return builder.build();
    }

    static Bundle toBundle(ServiceTokenResult result) {
        Bundle bundle = new Bundle();
        bundle.putString("sid", result.sid);
        bundle.putString("serviceToken", result.serviceToken);
        bundle.putString("security", result.security);
        bundle.putString("slh", result.slh);
        bundle.putString("ph", result.ph);
        bundle.putString("cUserId", result.cUserId);
        bundle.putString("userId", result.userId);
        // Stored as an ordinal, so reordering ErrorCode changes what bundles written earlier mean.
        bundle.putInt("errorCode", result.errorCode.ordinal());
        // The intent key is written only when there is one.
        if (result.intent != null) {
            bundle.putParcelable(AccountManager.KEY_INTENT, result.intent);
        }
        return bundle;
    }
}
