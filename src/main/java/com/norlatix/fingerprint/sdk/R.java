package com.norlatix.fingerprint.sdk;

public final class R {
    private R() {
    }
}
