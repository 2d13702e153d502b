/*
 * Holds fixed settings for the certification service: a cipher transformation, an API name, and a
 * public key and base URL that depend on the environment.
 */
package com.xiaomi.jr.cert.config;

import com.xiaomi.jr.common.FlagSettings;

public class CertConstants {

    public static final String cipherTransformation = "AES/ECB/PKCS5Padding";

    /**
     * Read once when the class initializes, so the staging flag must be set before first access;
     * later changes have no effect on the key.
     */
    public static final String publicKey = FlagSettings.firstFlag
            ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDWwRHPVDCD81vulmut/+ME1+ZUMf9sf2S1jYmtTsOPP+cmYXFL7DCwWh59WOhVcHBsgcm6IYIJB8yCWP9T6mbeitKRLq8UiCctp+aCLNW6Q1/DdD0mzw0JDtZsAWZ8cfze7K/gV7OmnB9fA4iA4Wix6K4I68pwvafm3AyS12TSwIDAQAB"
            : "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVyfDqwoNh9Vg2iyDIlItO17WuZIGyRdvlqt7dtJENVYwUetK8rkGEbvGfO5AHA8/bPPoRVCVm4d0Rra9rd5zjIWp804uBmJM0lLy38Aw1k04aKdDO79B7Po2l1K2LhYwMs1xGe5lG2kUK1JHnB2hTrzuNxfVZ0IBwZypwzHNkPwIDAQAB";

    public static final String baseUrl = FlagSettings.firstFlag ? "http://staging.certify.service.example/" : "https://certify.service.example/";

    public static final String identityApiName = "identity-api";
}
