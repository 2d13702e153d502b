package com.syvonix.lib.applet.rest.model;

/** A domain's certificate (encoded), and whether it has expired. */
public final class DomainCrtResp {

    private String domain;
    private String crt;
    /**
     * Boolean, so a missing flag stays null. Unboxing it to boolean would then throw
     * NullPointerException.
     */
    private Boolean expired;

    public String getDomain() {
        return domain;
    }

    public String getCrt() {
        return crt;
    }

    public Boolean getExpired() {
        return expired;
    }
}
