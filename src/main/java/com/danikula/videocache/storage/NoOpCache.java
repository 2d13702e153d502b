package com.danikula.videocache.storage;

import com.danikula.videocache.SourceInfo;

/**
 * Implementation of {@link Cache} that does nothing.
 */
public class NoOpCache implements Cache {

    @Override
    public void put(String url, SourceInfo file) {
        // do nothing
    }

    @Override
    public SourceInfo get(String url) {
        return null;
    }

    @Override
    public void release() {
        // do nothing
    }
}
