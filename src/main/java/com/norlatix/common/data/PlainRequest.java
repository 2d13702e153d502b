package com.norlatix.common.data;

/**
 * A POST of its params to a path of the API host, with no account in it.
 */
public class PlainRequest extends HttpRequest {
    /**
     * The path is relative to the API host, and no account is sent.
     */
    public PlainRequest(String path) {
        super(null, path, false);
    }
}
