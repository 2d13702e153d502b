/*
 * Binds one task to a registry. The constructor registers the task with this controller as
 * listener and keeps the returned id, and start, restart and cancel all act through that id.
 */
package com.norlatix.common.base;

import com.norlatix.common.data.Params;

/**
 * Background task controller, registered with the task registry as the
 * listener of its task
 */
public abstract class TaskController<TaskType extends BackgroundTask<Progress, TaskResult>, Progress, TaskResult>
        implements TaskListener<Progress, TaskResult> {
    protected TaskRegistry taskManager;
    protected TaskType task;
    protected int taskId;

    public TaskController(TaskRegistry taskManager, TaskType task) {
        this.taskManager = taskManager;
        this.task = task;
        // Registration happens during construction, so the registry receives this controller
        // before any subclass constructor finishes.
        this.taskId = taskManager.registerWithTaskId(task, this);
    }

    public void start(boolean triggerListener) {
        // triggerListener is forwarded as the registry's second startTask argument.
        taskManager.startTask(taskId, triggerListener);
    }

    public void startDefault() {
        start(true);
    }

    public void cancel() {
        taskManager.cancelTask(taskId);
    }

    protected Params createParams() {
        return null;
    }

    public void restart(boolean callStart) {
        Params params = createParams();
        // The default createParams returns null, which setParams turns into a fresh empty Params,
        // clearing any earlier params.
        task.setParams(params);

        taskManager.startTask(taskId, callStart);
    }

    public void restartDefault() {
        restart(true);
    }

    @Override
    public void onProgressUpdate(Progress progress) {
    }

    @Override
    public void onTaskStart() {
    }

    @Override
    public void onTaskCancelled(TaskResult result) {
    }

    @Override
    public void onTaskComplete(TaskResult result) {
    }

    public TaskType getTask() {
        return task;
    }

    public int getTaskId() {
        return taskId;
    }
}
