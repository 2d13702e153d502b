/*
 * Builds the default identity verification result, with both verifyResult and privacyAuth set to
 * -1, as a Gson-serializable object whose fields map to same-named JSON keys.
 */
package com.xiaomi.jr.feature.identity;

import com.google.gson.annotations.SerializedName;

public class IdentityResultFactory {
    private IdentityResultFactory() {
    }
    public static IdentityVerifyResult createDefault(){
        IdentityVerifyResult result = new IdentityVerifyResult();
        result.verifyResult = -1;
        result.privacyAuth = -1;
        return result;
    }

    public static class IdentityVerifyResult {
        @SerializedName("verifyResult")
        int verifyResult;

        @SerializedName("privacyAuth")
        int privacyAuth;
    }
}
