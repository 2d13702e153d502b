/*
 * Single-callback listener that receives a task's result when the task completes.
 */
package com.norlatix.common.base;

public interface CompleteListener<TaskResult> {
    public void onTaskComplete(TaskResult result);
}
