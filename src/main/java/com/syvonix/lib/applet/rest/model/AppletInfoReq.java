package com.syvonix.lib.applet.rest.model;

import java.util.List;

/** The applet info of a QR code's applet (codeId) of a type (trial, temporary, ...). */
public class AppletInfoReq extends SignedReq {

    /**
     * There are no getters, so these fields are only read by reflection when the request is sent.
     * Renaming a field changes what is sent.
     */
    private final String apiUrl;
    private final String codeId;
    private final List<AppletInfoReqConf> conf;
    private final List<AppletInfoReqExt> ext;
    private final String type;

    public AppletInfoReq(String apiUrl, String codeId, List<AppletInfoReqConf> conf, List<AppletInfoReqExt> ext, String type) {
        this.apiUrl = apiUrl;
        this.codeId = codeId;
        this.conf = conf;
        this.ext = ext;
        this.type = type;
    }
}
