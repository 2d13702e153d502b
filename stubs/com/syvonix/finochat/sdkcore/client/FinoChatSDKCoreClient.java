// Stand-in for the maker's SDK core client (com.syvonix.finochat, not served): it hands out the
// licence service, which refuses every licence.
package com.syvonix.finochat.sdkcore.client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FinoChatSDKCoreClient {

    private static final FinoChatSDKCoreClient INSTANCE = new FinoChatSDKCoreClient();

    private final IFinoLicenseService licenseService = new RefusingLicenseService();

    private FinoChatSDKCoreClient() {
    }

    public static FinoChatSDKCoreClient getInstance() {
        return INSTANCE;
    }

    public IFinoLicenseService finoLicenseService() {
        return licenseService;
    }

    private static final class RefusingLicenseService implements IFinoLicenseService {

        @Override
        public boolean checkLicense(String sdkKey, String sdkSecret) {
            return false;
        }

        @Override
        public java.util.List<String> getLicensedApiUrls(String sdkKey, String sdkSecret) {
            return java.util.Collections.emptyList();
        }

        @Override
        public String messageDigest(String content) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(content).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }

        @Override
        public String decodeKey(String data, int length) {
            return null;
        }

        @Override
        public String decodeKeyBySMx(String data, int length) {
            return null;
        }
    }
}
