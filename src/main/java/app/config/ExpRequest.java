/*
 * Mutable holder for one experiment lookup: a domain id, a layer id, a bucket key and a map of
 * request parameters, each set and read through plain accessors.
 */
package app.config;

import java.util.Map;

public class ExpRequest {
    private String domainId;

    private String bucketKey;

    /**
     * Layer Id
     */
    private String layerId;

    /**
     * The setter stores the given map reference itself, so later changes the caller makes to that
     * map show through here.
     */
    private Map<String, String> params;

    public String getDomainId() {
        return domainId;
    }

    public String getBucketKey() {
        return bucketKey;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getLayerId() {
        return layerId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setBucketKey(String bucketKey) {
        this.bucketKey = bucketKey;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
