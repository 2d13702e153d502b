package com.danikula.videocache.storage;

import com.danikula.videocache.t;

/**
 * Implementation of {@link Cache} that does nothing.
 */
public class NoOpCache implements Cache {

    @Override
    public void put(String url, t file) {
        // do nothing
    }

    @Override
    public t get(String url) {
        return null;
    }

    @Override
    public void release() {
        // do nothing
    }
}
