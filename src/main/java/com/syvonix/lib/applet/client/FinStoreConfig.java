package com.syvonix.lib.applet.client;

import java.io.Serializable;

/**
 * One mini-program store: the SDK key and secret issued for it, its API server (also the store's
 * name), the APM server, the API path prefix, the server certificate fingerprint, the sign
 * algorithm ("MD5" or "SM") and whether the server's answers come encrypted.
 */
public class FinStoreConfig implements Serializable {

    /** The store of the applets the app ships in its assets (apiServer "local"). */
    public static final String LOCAL_FIN_STORE_NAME = "local";

    /**
     * Lets callers write FinStoreConfig.Companion.getLOCAL_FIN_STORE_NAME_MD5(), as they would
     * from Kotlin.
     */
    public static final Companion Companion = new Companion();

    /**
     * All fields are final, so a config is fixed once made. No value, cryptType included, is
     * checked here.
     */
    private final String sdkKey;
    private final String sdkSecret;
    private final String apiServer;
    private final String apmServer;
    private final String apiPrefix;
    private final String fingerprint;
    private final String cryptType;
    private final boolean encryptServerData;

    public FinStoreConfig(String sdkKey, String sdkSecret, String apiServer, String apmServer, String apiPrefix,
                          String fingerprint, String cryptType, boolean encryptServerData) {
        this.sdkKey = sdkKey;
        this.sdkSecret = sdkSecret;
        this.apiServer = apiServer;
        this.apmServer = apmServer;
        this.apiPrefix = apiPrefix;
        this.fingerprint = fingerprint;
        this.cryptType = cryptType;
        this.encryptServerData = encryptServerData;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSdkSecret() {
        return sdkSecret;
    }

    public String getApiServer() {
        return apiServer;
    }

    public String getApmServer() {
        return apmServer;
    }

    public String getApiPrefix() {
        return apiPrefix;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getCryptType() {
        return cryptType;
    }

    public boolean getEncryptServerData() {
        return encryptServerData;
    }

    /** A store is named after its API server; starts pick their store by it. */
    public String getStoreName() {
        return apiServer;
    }

    public static final class Companion {

        private Companion() {
        }

        /** The md5 of the local store's name, the name of its folder. */
        public String getLOCAL_FIN_STORE_NAME_MD5() {
            // Hashed on every call. The input is constant, so the result is the same each time.
            return com.syvonix.lib.applet.utils.HashUtils.md5(LOCAL_FIN_STORE_NAME);
        }
    }
}
