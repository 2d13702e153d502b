package com.syvonix.lib.applet.rest.model;

import java.io.Serializable;
import java.util.List;

/** A list of domains from the store's domain settings (business, white or black list). */
public class Domain implements Serializable {

    /**
     * May be null. The getter hands out this same list, not a copy.
     */
    private final List<String> domains;

    public Domain(List<String> domains) {
        this.domains = domains;
    }

    public List<String> getDomains() {
        return domains;
    }
}
