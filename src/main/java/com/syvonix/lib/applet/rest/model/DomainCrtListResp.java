package com.syvonix.lib.applet.rest.model;

import java.util.List;

/** The organisation's certificates that changed; a blank certificate drops its domain. */
public final class DomainCrtListResp {

    /**
     * Set only when the answer is parsed; null if it has no domains.
     */
    private List<DomainCrtResp> domains;

    public List<DomainCrtResp> getDomains() {
        return domains;
    }
}
