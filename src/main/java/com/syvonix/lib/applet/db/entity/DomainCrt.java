package com.syvonix.lib.applet.db.entity;

/**
 * The certificate (base64 text) pinned for a domain, and whether it has expired.
 */
public class DomainCrt implements java.io.Serializable {

    private final String domain;
    private final String crt;
    private final boolean expired;

    public DomainCrt(String domain, String crt, boolean expired) {
        this.domain = domain;
        this.crt = crt;
        this.expired = expired;
    }

    public String getDomain() {
        return domain;
    }

    public String getCrt() {
        return crt;
    }

    public boolean getExpired() {
        return expired;
    }
}
