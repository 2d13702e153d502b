/*
 * Callback for callers who want only the finished task's result.
 */
package com.norlatix.sdk.common.base;

public interface TaskCompleteListener<TaskResult> {
    void onTaskComplete(TaskResult result);
}
