package com.syvonix.lib.applet.rest.model;

/** A key/value of the host's data (the user id) sent with an applet-info request. */
public class AppletInfoReqExt {

    /**
     * No getters: read only by reflection, so the field names count.
     */
    private final String key;
    private final String value;

    public AppletInfoReqExt(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
