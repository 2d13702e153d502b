package com.syvonix.lib.applet.rest.model;

import java.util.Map;

/** The certificates an organisation's applets hold: a hash and the expiry flag for each domain. */
public final class DomainCrtReq extends SignedReq {

    private final String organId;
    /**
     * The map's keys are the domains.
     */
    private final Map<String, ValidateDomainCrtValue> crts;

    public DomainCrtReq(String organId, Map<String, ValidateDomainCrtValue> crts) {
        this.organId = organId;
        this.crts = crts;
    }
}
