/*
 * Immutable pair of a service token and a security value, with a comma-joined text form. parse
 * accepts exactly two non-empty comma-separated parts and returns null for anything else.
 * serialize joins the fields with a comma, and equals and hashCode compare both fields, allowing
 * nulls.
 */
package com.xiaomi.jr.app.accounts;

import android.text.TextUtils;

final class ServiceTokenPair {
    private final static String SEPARATOR = ",";
    public final String serviceToken;
    public final String security;

    private ServiceTokenPair(String serviceToken, String security) {
        this.serviceToken = serviceToken;
        this.security = security;
    }

    public static ServiceTokenPair create(String serviceToken, String security) {
        return new ServiceTokenPair(serviceToken, security);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceTokenPair that = (ServiceTokenPair) o;

        if (serviceToken != null ? !serviceToken.equals(that.serviceToken) : that.serviceToken != null) {
            return false;
        }
        return security != null ? security.equals(that.security) : that.security == null;
    }

    @Override
    public int hashCode() {
        int result = serviceToken != null ? serviceToken.hashCode() : 0;
        result = 31 * result + (security != null ? security.hashCode() : 0);
        return result;
    }

    public static ServiceTokenPair parse(String serialized) {
        if (TextUtils.isEmpty(serialized)) {
            return null;
        }
        // split drops trailing empty strings, so "tok," yields one part and is rejected, as are
        // ",sec" and "a,b,c". "tok,sec" gives the pair (tok, sec).
        String []parts = serialized.split(SEPARATOR);
        if (parts.length != 2 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) {
            return null;
        }

        return new ServiceTokenPair(parts[0], parts[1]);
    }

    public String serialize() {
        // A field containing a comma produces three or more parts, which parse then rejects.
        return serviceToken + SEPARATOR + security;
    }
}
