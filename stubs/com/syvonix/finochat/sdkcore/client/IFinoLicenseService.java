// Stand-in for the licence service of the maker's SDK core (com.syvonix.finochat, not served).
// It refuses every licence: no key is valid and no protected package key is decoded.
package com.syvonix.finochat.sdkcore.client;

public interface IFinoLicenseService {

    /** Whether the SDK key and secret hold a licence; the stand-in always answers false. */
    boolean checkLicense(String sdkKey, String sdkSecret);

    /** The API servers an SDK key is licensed for; the stand-in licenses none. */
    java.util.List<String> getLicensedApiUrls(String sdkKey, String sdkSecret);

    /** Hex digest of a request's sign string. */
    String messageDigest(String content);

    /** Decodes a licence-protected key; null when refused. */
    String decodeKey(String data, int length);

    /** Decodes a licence-protected key (SM ciphers); null when refused. */
    String decodeKeyBySMx(String data, int length);
}
