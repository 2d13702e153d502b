package com.syvonix.lib.applet.db.entity;

/**
 * The certificate (base64 text) pinned for a domain, and whether it has expired.
 */
public class DomainCrt implements java.io.Serializable {

    private String organId;
    private String domain;
    private String crt;
    /**
     * Final, so no setter changes it; deepCopy carries it over as it is.
     */
    private final boolean expired;

    public DomainCrt(String domain, String crt, boolean expired) {
        this.domain = domain;
        this.crt = crt;
        this.expired = expired;
    }

    /** A certificate of an organisation (its group id). */
    public DomainCrt(String organId, String domain, String crt, boolean expired) {
        // The three-argument constructor leaves organId null.
        this(domain, crt, expired);
        this.organId = organId;
    }

    public String getOrganId() {
        return organId;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCrt(String crt) {
        this.crt = crt;
    }

    /**
     * A new instance with the same field values; the strings are shared, which is harmless because
     * they can't change.
     */
    public DomainCrt deepCopy() {
        return new DomainCrt(organId, domain, crt, expired);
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
