package com.syvonix.lib.applet.rest.model;

import java.util.List;

/** One applet of a batch gray-release lookup, with the host's keys for it. */
public class GrayAppletVersionBatchReqListItem {

    private final String appId;
    /**
     * Each applet carries its own keys, so two applets can be matched on different values.
     */
    private final List<GrayAppletVersionConfig> params;

    public GrayAppletVersionBatchReqListItem(String appId, List<GrayAppletVersionConfig> params) {
        this.appId = appId;
        this.params = params;
    }
}
