package com.danikula.videocache.headers;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link HeadersGenerator} that generates no header
 *
 */
public class NoHeadersGenerator implements HeadersGenerator {

    @Override
    public Map<String, String> generate(String url) {
        return new HashMap<>();
    }
}
