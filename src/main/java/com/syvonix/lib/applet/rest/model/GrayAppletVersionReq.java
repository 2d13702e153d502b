package com.syvonix.lib.applet.rest.model;

import java.util.List;

/** The gray-release lookup of an applet: which version this device gets, by the host's keys. */
public class GrayAppletVersionReq extends SignedReq {

    private final String appId;
    /**
     * The store picks the version by params; exp adds the platform.
     */
    private final List<GrayAppletVersionConfig> params;
    private final Exp exp;

    public GrayAppletVersionReq(String appId, List<GrayAppletVersionConfig> params, Exp exp) {
        this.appId = appId;
        this.params = params;
        this.exp = exp;
    }
}
