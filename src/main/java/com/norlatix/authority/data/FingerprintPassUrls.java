/*
 * Holds the relative path of the fingerprint pass validation endpoint; the private constructor
 * prevents instances.
 */
package com.norlatix.authority.data;

import com.norlatix.wallet.api.WalletApiKeys;

public class FingerprintPassUrls extends WalletApiKeys {

    public static final String VALIDATE_PATH = "api/fingerprint/pass/validate";

    private FingerprintPassUrls() {

    }
}
