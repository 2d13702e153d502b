/*
 * Receives a task's start, progress, and then either its completed or cancelled result.
 */
package com.norlatix.sdk.common.base;

public interface TaskListener<Progress, TaskResult> {
    void onTaskCancelled(TaskResult result);

    void onTaskComplete(TaskResult result);

    void onTaskStart();

    void onProgressUpdate(Progress progress);
}
