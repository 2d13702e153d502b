package com.syvonix.lib.applet.rest.model;

/** A key/value setting sent with an applet-info request. */
public class AppletInfoReqConf {

    /**
     * No getters: read only by reflection, so the field names count.
     */
    private final String key;
    private final String value;

    public AppletInfoReqConf(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
