/*
 * Registers a task with its listener and returns an int id; the addAndStart variants also start
 * the task, and the plain add variants leave starting to startTask.
 */
package com.norlatix.sdk.common.base;

public interface TaskManager {
    <TaskResult> int addAndStartTask(Task<Void, TaskResult> task, TaskCompleteListener<TaskResult> l);

    <Progress, TaskResult> int addAndStartTask(Task<Progress, TaskResult> task, TaskListener<Progress, TaskResult> l);

    <TaskResult> int addTask(Task<Void, TaskResult> task, TaskCompleteListener<TaskResult> l);

    <Progress, TaskResult> int addTask(Task<Progress, TaskResult> task, TaskListener<Progress, TaskResult> l);

    /**
     * Takes an id returned by addTask or addAndStartTask.
     */
    void cancelTask(int taskId);

    void startTask(int taskId);
    
    void startTask(int taskId,boolean runOnSeperateThread);
}
