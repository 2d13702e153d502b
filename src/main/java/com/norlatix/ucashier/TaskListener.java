/*
 * Callbacks for the stages of a task: start, success with its result, failure with a message, a
 * level and the result, and finish.
 */
package com.norlatix.ucashier;

public interface TaskListener<TaskResult> {

    void onStart();

    void onSuccess(TaskResult taskResult);

    void onFailure(String errorMessage, int errorLevel, TaskResult taskResult);

    void onFinish();

}
