package com.norlatix.common.base;

import android.util.SparseArray;

/**
 * Registry of the background tasks of one component (fragment, service, provider). Listeners
 * are attached while the component runs; a task started before onCreate (or while the tasks are
 * stopped) begins once they run again.
 */
public class TaskManager implements TaskRegistry {

    private static class Entry {
        final BackgroundTask<?, ?> task;
        boolean pending;

        Entry(BackgroundTask<?, ?> task) {
            this.task = task;
        }
    }

    private final SparseArray<Entry> tasks = new SparseArray<>();
    private int nextId = 1;
    private boolean running;

    @Override
    public <Progress, TaskResult> int register(BackgroundTask<Progress, TaskResult> task,
                                               TaskListener<Progress, TaskResult> listener) {
        int id = registerWithTaskId(task, listener);
        startTask(id);
        return id;
    }

    @Override
    public <Progress, TaskResult> int registerWithTaskId(BackgroundTask<Progress, TaskResult> task,
                                                         TaskListener<Progress, TaskResult> listener) {
        task.setListener(listener);
        int id = nextId++;
        tasks.put(id, new Entry(task));
        return id;
    }

    @Override
    public <TaskResult> int register(BackgroundTask<Void, TaskResult> task, CompleteListener<TaskResult> listener) {
        return register(task, wrap(listener));
    }

    @Override
    public <TaskResult> int registerWithTaskId(BackgroundTask<Void, TaskResult> task,
                                               CompleteListener<TaskResult> listener) {
        return registerWithTaskId(task, wrap(listener));
    }

    private static <TaskResult> TaskListener<Void, TaskResult> wrap(final CompleteListener<TaskResult> listener) {
        return new TaskListener<Void, TaskResult>() {
            @Override
            public void onProgressUpdate(Void progress) {
            }

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskCancelled(TaskResult taskResult) {
            }

            @Override
            public void onTaskComplete(TaskResult result) {
                if (listener != null) {
                    listener.onTaskComplete(result);
                }
            }
        };
    }

    @Override
    public void startTask(int taskId) {
        startTask(taskId, true);
    }

    @Override
    public void startTask(int taskId, boolean triggerBegin) {
        Entry entry = tasks.get(taskId);
        if (entry == null) {
            return;
        }
        if (!running) {
            entry.pending = true;
            return;
        }
        entry.pending = false;
        if (triggerBegin) {
            entry.task.begin();
        }
        entry.task.execute();
    }

    @Override
    public void cancelTask(int taskId) {
        Entry entry = tasks.get(taskId);
        if (entry != null) {
            entry.pending = false;
            entry.task.cancel();
        }
    }

    public void onCreate() {
        startTasks();
    }

    /** Runs the tasks that were started while stopped. */
    public void startTasks() {
        running = true;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.valueAt(i).pending) {
                startTask(tasks.keyAt(i));
            }
        }
    }

    public void stopTasks() {
        running = false;
    }

    public void onDestroy() {
        running = false;
        for (int i = 0; i < tasks.size(); i++) {
            BackgroundTask<?, ?> task = tasks.valueAt(i).task;
            task.cancel();
            task.clearListener();
        }
        tasks.clear();
    }
}
