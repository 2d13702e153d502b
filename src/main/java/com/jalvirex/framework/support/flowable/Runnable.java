/*
 * Callback that TKFlowable.subscribe runs with the flowable itself as the emitter, which later
 * resumes the chain through asynSubmit.
 */
package com.jalvirex.framework.support.flowable;

public interface Runnable {
    void run(TKFlowable emitter);
}
