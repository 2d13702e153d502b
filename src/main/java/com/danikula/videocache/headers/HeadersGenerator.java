package com.danikula.videocache.headers;

import java.util.Map;

/**
 * HeadersGenerator is used to generate HTTP headers for requests
 *
 */
public interface HeadersGenerator {

    /**
     * Called to generate headers
     *
     * @param url source URL
     */
    Map<String, String> generate(String url);
}
