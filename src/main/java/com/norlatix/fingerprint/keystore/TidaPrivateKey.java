package com.norlatix.fingerprint.keystore;

import java.security.PrivateKey;

public class TidaPrivateKey extends TidaKey implements PrivateKey {
    private String mAlias;

    public TidaPrivateKey(String alias) {
        this.mAlias = alias;
    }

    public String getAlias() {
        return this.mAlias;
    }
}
