package com.danikula.videocache.disk;

/**
 * Names the cache file of a url.
 */
public interface FileNameGenerator {
    /**
     * The same url must always give the same name, because cache lookups and file serving both
     * rely on it.
     */
    String generate(String url);
}
