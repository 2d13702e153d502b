package com.syvonix.lib.applet.rest.model;

import java.util.List;

/** The versions of an applet that a user manages (the user in ext). */
public class GetAppletVersionListReq extends SignedReq {

    private final String appId;
    /**
     * Without getters this is read only by reflection, so the field name counts.
     */
    private final List<AppletInfoReqExt> ext;

    public GetAppletVersionListReq(String appId, List<AppletInfoReqExt> ext) {
        this.appId = appId;
        this.ext = ext;
    }
}
