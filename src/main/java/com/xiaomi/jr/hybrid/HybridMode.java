package com.xiaomi.jr.hybrid;

/**
 * How a {@link com.xiaomi.jr.hybrid.annotation.HybridMethod} runs: SYNC answers at once, ASYNC runs
 * on the hybrid thread pool and answers through the callback, CALLBACK answers later by itself.
 */
public interface HybridMode {
    /**
     * The dispatcher treats only ASYNC specially. SYNC and CALLBACK both run on the calling
     * thread.
     */
    enum Mode {
        SYNC, ASYNC, CALLBACK
    }
}
