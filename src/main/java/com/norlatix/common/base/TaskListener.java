/*
 * Callbacks a background task sends to its listener: start, progress, cancellation and completion.
 */
package com.norlatix.common.base;

public interface TaskListener<Progress, TaskResult> {
    void onProgressUpdate(Progress progress);

    void onTaskStart();

    void onTaskCancelled(TaskResult taskResult);

    void onTaskComplete(TaskResult result);
}
