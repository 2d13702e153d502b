package com.syvonix.lib.applet.rest.model;

import java.util.List;

/** The gray-release lookup of the applets used on this device, for the update check. */
public class GrayAppletVersionBatchReq extends SignedReq {

    private final List<GrayAppletVersionBatchReqListItem> appList;
    /**
     * One exp covers the whole batch, not each applet.
     */
    private final Exp exp;

    public GrayAppletVersionBatchReq(List<GrayAppletVersionBatchReqListItem> appList, Exp exp) {
        this.appList = appList;
        this.exp = exp;
    }
}
