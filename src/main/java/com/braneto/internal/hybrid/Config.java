package com.braneto.internal.hybrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A hybrid config: the features a page may use, the URL patterns allowed to use them, and for a
 * remote config its expiry time and signature.
 */
public class Config {
    /**
     * Keyed by feature name; adding a second feature with the same name replaces the first.
     */
    private final Map<String, Feature> features = new HashMap<>();
    private final List<String> permissions = new ArrayList<>();
    /**
     * Milliseconds since the epoch; 0 when never set.
     */
    private long expires;
    private String signature;
    private String content;

    public Feature getFeature(String name) {
        return features.get(name);
    }

    public void addFeature(Feature feature) {
        features.put(feature.getName(), feature);
    }

    /**
     * The live list, not a copy; duplicates are kept in insertion order.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    public void addPermission(String uri) {
        permissions.add(uri);
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The signed part of a remote config (its text without the signature).
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
