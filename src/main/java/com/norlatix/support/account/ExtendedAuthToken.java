/*
 * Pairs an auth token with a security value and converts between that pair and one comma-joined
 * string. parse splits the string, toPlain joins it, and equals and hashCode compare both parts,
 * allowing nulls.
 */
package com.norlatix.support.account;

import android.text.TextUtils;

public class ExtendedAuthToken {
    public static final String SP = ",";

    public final String authToken;
    public final String security;

    public ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    public static ExtendedAuthToken build(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    public static ExtendedAuthToken parse(String rawTokenStr) {
        if (TextUtils.isEmpty(rawTokenStr)) {
            return null;
        }

        // For example, "abc,xyz" gives abc and xyz. "a,b,c" has three parts, and "abc," drops its
        // trailing empty part to leave one, so both return null. ",xyz" also returns null because
        // its first part is empty.
        String[] authTokenParts = rawTokenStr.split(SP);
        if (authTokenParts.length != 2
                || TextUtils.isEmpty(authTokenParts[0])
                || TextUtils.isEmpty(authTokenParts[1])) {
            return null;
        }

        return new ExtendedAuthToken(authTokenParts[0], authTokenParts[1]);
    }

    /**
     * This reverses parse only when neither part contains a comma; a null part is joined as the
     * text null.
     */
    public String toPlain() {
        return authToken + SP + security;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes exactly means an instance of a subclass is never equal to this one.
        if (o == null || ExtendedAuthToken.class != o.getClass()) {
            return false;
        }
        ExtendedAuthToken that = (ExtendedAuthToken) o;
        return (authToken != null ? authToken.equals(that.authToken) : that.authToken == null)
                && (security != null ? security.equals(that.security) : that.security == null);
    }

    @Override
    public int hashCode() {
        int result = authToken != null ? authToken.hashCode() : 0;
        result = 31 * result + (security != null ? security.hashCode() : 0);
        return result;
    }
}
