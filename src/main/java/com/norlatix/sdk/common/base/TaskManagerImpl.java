package com.norlatix.sdk.common.base;

import android.util.SparseArray;

/**
 * The TaskManager of the sdk tasks: keeps each added Task under an increasing id, attaches its
 * listener and starts or cancels it by that id. A finished or cancelled task leaves the registry.
 */
public class TaskManagerImpl implements TaskManager {
    private final SparseArray<Task<?, ?>> mTasks = new SparseArray<>();
    /**
     * Ids start at 1 and only grow, so this manager never hands out a freed id again.
     */
    private int mNextId = 1;

    @Override
    public <TaskResult> int addAndStartTask(Task<Void, TaskResult> task, TaskCompleteListener<TaskResult> l) {
        int id = addTask(task, l);
        startTask(id);
        return id;
    }

    @Override
    public <Progress, TaskResult> int addAndStartTask(Task<Progress, TaskResult> task,
                                                      TaskListener<Progress, TaskResult> l) {
        int id = addTask(task, l);
        startTask(id);
        return id;
    }

    @Override
    public <TaskResult> int addTask(Task<Void, TaskResult> task, final TaskCompleteListener<TaskResult> l) {
        // The complete-only listener is widened to a full TaskListener whose other callbacks do
        // nothing; a null listener is allowed.
        return addTask(task, new TaskListener<Void, TaskResult>() {
            @Override
            public void onTaskCancelled(TaskResult result) {
            }

            @Override
            public void onTaskComplete(TaskResult result) {
                if (l != null) {
                    l.onTaskComplete(result);
                }
            }

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onProgressUpdate(Void progress) {
            }
        });
    }

    @Override
    public <Progress, TaskResult> int addTask(Task<Progress, TaskResult> task,
                                              final TaskListener<Progress, TaskResult> l) {
        final int id = mNextId++;
        // The wrapper drops the task from the registry when it completes or is cancelled, before
        // the caller's listener runs. The caller's listener may be null.
        task.setTaskListener(new TaskListener<Progress, TaskResult>() {
            @Override
            public void onTaskCancelled(TaskResult result) {
                mTasks.remove(id);
                if (l != null) {
                    l.onTaskCancelled(result);
                }
            }

            @Override
            public void onTaskComplete(TaskResult result) {
                mTasks.remove(id);
                if (l != null) {
                    l.onTaskComplete(result);
                }
            }

            @Override
            public void onTaskStart() {
                if (l != null) {
                    l.onTaskStart();
                }
            }

            @Override
            public void onProgressUpdate(Progress progress) {
                if (l != null) {
                    l.onProgressUpdate(progress);
                }
            }
        });
        // Registered only after its listener is set; adding a task does not start it.
        mTasks.put(id, task);
        return id;
    }

    @Override
    public void cancelTask(int taskId) {
        Task<?, ?> task = mTasks.get(taskId);
        if (task != null) {
            // cancel comes before doStop. The wrapping listener's onTaskCancelled removes the
            // registry entry; this method does not.
            task.cancel();
            task.doStop();
        }
    }

    @Override
    public void startTask(int taskId) {
        // An unknown or already removed id is ignored without an error.
        Task<?, ?> task = mTasks.get(taskId);
        if (task != null) {
            task.start();
        }
    }

    /** The task's own constructor chose its executor; the flag can't change it after creation. */
    @Override
    public void startTask(int taskId, boolean runOnSeperateThread) {
        startTask(taskId);
    }
}
