package com.syvonix.lib.applet.rest.api;

import com.syvonix.lib.applet.sign.api.ApiCallFactories;

/**
 * The framework calls of the plain API (/api/v1/mop/) and of the one that answers encrypted
 * (/api/v2/mop/); RequestInterceptor puts the named store's API server in the placeholder's place.
 */
public final class SignerProvider {

    private static volatile RequestSigner signer;
    private static volatile RequestSigner encryptedSigner;

    private SignerProvider() {
    }

    /**
     * Built once, on first use. synchronized keeps two threads from each building one; volatile
     * makes the set field visible to every thread.
     */
    public static synchronized RequestSigner getSigner() {
        if (signer == null) {
            // The trailing slash is needed. Retrofit resolves "runtime/latest-basic-pack" against
            // this, giving .../api/v1/mop/runtime/latest-basic-pack.
            signer = create(ApiCallFactories.BASE + "/api/v1/mop/");
        }
        return signer;
    }

    public static synchronized RequestSigner getEncryptedSigner() {
        if (encryptedSigner == null) {
            encryptedSigner = create(ApiCallFactories.BASE + "/api/v2/mop/");
        }
        return encryptedSigner;
    }

    private static RequestSigner create(String baseUrl) {
        return ApiCallFactories.create(RequestSigner.class, baseUrl, ApiCallFactories.client());
    }
}
