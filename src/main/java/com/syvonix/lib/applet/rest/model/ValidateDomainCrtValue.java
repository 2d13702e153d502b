package com.syvonix.lib.applet.rest.model;

/** The hash of a held certificate and whether it has expired. */
public final class ValidateDomainCrtValue {

    /**
     * There are no getters, so these fields are read only through reflection.
     */
    private final String hash;
    private final boolean expired;

    public ValidateDomainCrtValue(String hash, boolean expired) {
        this.hash = hash;
        this.expired = expired;
    }
}
