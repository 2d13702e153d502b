package com.danikula.videocache.disk;

import java.io.File;
import java.io.IOException;

/**
 * Implementation of {@link FileCleaner} that does nothing.
 */
public class NoOpFileCleaner implements FileCleaner {

    @Override
    public void clean(File directory) throws IOException {
        // do nothing
    }
}
