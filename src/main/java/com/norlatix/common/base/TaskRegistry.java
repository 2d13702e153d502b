/*
 * Registry contract for background tasks. Tasks are registered with a full TaskListener or, for
 * tasks with Void progress, a CompleteListener, and are then started or cancelled by the returned
 * id.
 */
package com.norlatix.common.base;

/**
 * 异步任务管理接口, 只提供任务注册和任务执行的接口, 不提供任务结果存储和获取的功能
 */

public interface TaskRegistry {
    /** 注册指定异步任务，并为之分配一个taskId，后续通过该taskId引用此任务 */
    <Progress, TaskResult> int register(BackgroundTask<Progress, TaskResult> task,TaskListener<Progress, TaskResult> listener);

    <Progress, TaskResult> int registerWithTaskId(BackgroundTask<Progress, TaskResult> task, TaskListener<Progress, TaskResult> listener);

    /** 注册指定异步任务，并为之分配一个taskId，后续通过该taskId引用此任务 */
    <TaskResult> int register(BackgroundTask<Void, TaskResult> task, CompleteListener<TaskResult> listener);

    <TaskResult> int registerWithTaskId(BackgroundTask<Void, TaskResult> task, CompleteListener<TaskResult> listener);

    /** 启动taskId指定的任务 */
    void startTask(int taskId);

    /**
     * TaskController.start and restart pass their flag as triggerBegin.
     */
    void startTask(int taskId, boolean triggerBegin);

    /** 取消taskId指定的任务 */
    void cancelTask(int taskId);
}
