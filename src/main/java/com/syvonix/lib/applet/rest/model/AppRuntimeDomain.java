package com.syvonix.lib.applet.rest.model;

import java.io.Serializable;

/** An applet's domain settings from the store: web-view (business) domains, service domains, white and black list. */
public class AppRuntimeDomain implements Serializable {

    /**
     * Serializable, so every field type, ServiceDomain included, must stay Serializable. Otherwise
     * writing an instance throws NotSerializableException.
     */
    private final Domain business;
    private final ServiceDomain service;
    private final Domain whitelist;
    private final Domain blacklist;

    public AppRuntimeDomain(Domain business, ServiceDomain service, Domain whitelist, Domain blacklist) {
        this.business = business;
        this.service = service;
        this.whitelist = whitelist;
        this.blacklist = blacklist;
    }

    public Domain getBusiness() {
        return business;
    }

    public ServiceDomain getService() {
        return service;
    }

    public Domain getWhitelist() {
        return whitelist;
    }

    public Domain getBlacklist() {
        return blacklist;
    }
}
