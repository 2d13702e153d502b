package com.norlatix.common.data;

/**
 * A GET of a configuration from a full URL, its params in the query.
 */
public class ConfigRequest extends HttpRequest {
    public ConfigRequest(String fullUrl) {
        // No context is passed, and true sends the params in the query of a GET.
        super(null, fullUrl, true);
    }
}
