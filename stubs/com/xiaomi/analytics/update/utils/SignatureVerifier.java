// Stand-in for the MIUI analytics SDK's SignatureVerifier. The SDK's trusted certificates aren't here, so no downloaded
// analytics core is trusted.
package com.xiaomi.analytics.update.utils;

import android.content.pm.Signature;

public class SignatureVerifier {
    public static boolean isTrusted(Signature[] signatures) {
        return false;
    }
}
