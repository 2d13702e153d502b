package com.norlatix.register.function;

import android.text.TextUtils;
import android.util.Log;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifies a registration; two keys are equal exactly when their stored strings are equal.
 */
public final class RegisterKey {
    private static final String TAG = "UPaySdk__KEY";
    private static final int MAX_KEY_SIZE = 128;
    private final String mUniqueKey;

    /**
     *
     * @param registerKey unique key
     * @return register key
     */
    public static RegisterKey newKey(String registerKey) {
        return new RegisterKey(registerKey);
    }

    /**
     * A null argument always falls back to a fresh random UUID string.
     */
    public static RegisterKey randomKey() {
        return new RegisterKey((String) null);
    }

    /**
     * @param registerKey unique key, do not exceed 128 characters, otherwise a random key is used
     */
    private RegisterKey(String registerKey) {
        // Null, empty, or longer than 128 characters all fall back to a random UUID rather than
        // failing.
        if (registerKey == null || TextUtils.isEmpty(registerKey) || registerKey.length() > MAX_KEY_SIZE) {
            mUniqueKey = UUID.randomUUID().toString();
            Log.d(TAG, "use default key");
        } else {
            mUniqueKey = registerKey;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || RegisterKey.class != o.getClass()) return false;
        RegisterKey that = (RegisterKey) o;
        return Objects.equals(mUniqueKey, that.mUniqueKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUniqueKey);
    }

    /**
     * @return build unique key, it includes the hash code of this key
     */
    public final String getUniqueKey() {
        // Prefixes the decimal hash, e.g. hash -42 and key "abc" give "-42abc"; the hash may be
        // negative.
        return hashCode() + mUniqueKey;
    }
}
