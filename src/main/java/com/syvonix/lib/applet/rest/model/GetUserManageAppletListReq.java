package com.syvonix.lib.applet.rest.model;

import java.util.List;

/** The applets a user may manage, asked from inside an applet (its id) with the user in ext. */
public class GetUserManageAppletListReq extends SignedReq {

    /**
     * Without getters this is read only by reflection, so the field name counts.
     */
    private final String appId;
    private final List<AppletInfoReqExt> ext;

    public GetUserManageAppletListReq(String appId, List<AppletInfoReqExt> ext) {
        this.appId = appId;
        this.ext = ext;
    }
}
