package com.syvonix.lib.applet.db.entity;

/**
 * A page's saved initial rendering data under its cache id.
 */
public class RenderingCache implements java.io.Serializable {

    /**
     * The id becomes the file name under RenderingCacheStore's root.
     */
    private final String id;
    private final String data;

    public RenderingCache(String id, String data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
