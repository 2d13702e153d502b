package com.syvonix.lib.applet.rest.model;

/** The applet info of one version (sequence) of an applet. */
public class AppletInfoVersionReq extends SignedReq {

    private final String appId;
    /**
     * Integer rather than int, so the sequence can be left null.
     */
    private final Integer sequence;
    private final String userId;

    public AppletInfoVersionReq(String appId, Integer sequence, String userId) {
        this.appId = appId;
        this.sequence = sequence;
        this.userId = userId;
    }
}
