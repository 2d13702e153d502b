/*
 * Wraps an Android AsyncTask in a reusable object. Each execute call builds a fresh AsyncWorker,
 * which records itself as the running task and snapshots the result class and params. The worker
 * then creates a result object, runs the subclass work off the main thread and hands the result to
 * the overridable hooks and the single attached TaskListener. The running-task reference exists
 * only from onPreExecute until completion or cancellation, so cancel, isCancelled and
 * publishProgress act only during that window.
 */
package com.norlatix.common.base;

import android.os.AsyncTask;

import com.norlatix.common.data.DeviceInfoHelper;
import com.norlatix.common.data.Params;

/**
 * 封装Android AsyncTask
 */
public abstract class BackgroundTask<Progress, TaskResult> {
    private AsyncWorker runningTask;
    private TaskListener<Progress, TaskResult> listener;

    /**
     * Starts non-null and setParams keeps it that way, so onPrepare and runInBackground never
     * receive null params.
     */
    private Params params = new Params();
    private TaskResult result;
    private Class<TaskResult> resultClass;
    private boolean parallel;

    public BackgroundTask() {
        this(null);
    }

    public BackgroundTask(Class<TaskResult> resultClass) {
        this(resultClass, false);
    }

    public BackgroundTask(Class<TaskResult> resultClass, boolean parallel) {
        this.resultClass = resultClass;
        this.parallel = parallel;
    }

    public void setParams(Params params) {
        this.params = (params == null) ? new Params() : params;
    }

    public TaskResult getResult() {
        return result;
    }

    void begin() {
        onBegin();
    }

    void finish() {
        onFinished();
    }

    void execute() {
        AsyncWorker task = new AsyncWorker();
        // Parallel execution needs both the constructor flag and
        // DeviceInfoHelper.canExecuteInParallel(); otherwise the plain execute() path is used.
        if (parallel && DeviceInfoHelper.canExecuteInParallel()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    void cancel() {
        if (runningTask != null) {
            runningTask.cancel(true);
        }
    }

    public boolean isCancelled() {
        // Returns false both before a run starts and after it ends, because runningTask is cleared
        // on completion and on cancellation.
        return runningTask != null ? runningTask.isCancelled() : false;
    }

    void setListener(TaskListener<Progress, TaskResult> listener) {
        this.listener = listener;
    }

    void clearListener() {
        listener = null;
    }

    TaskListener<Progress, TaskResult> getListener() {
        return listener;
    }

    protected void onBegin() {
    }

    protected void onFinished() {
    }

    protected void onStarted() {
    }

    protected void onResult(TaskResult result) {
    }

    protected void onCancel(TaskResult taskResult) {
    }

    protected void onProgress(Progress... values) {
    }

    protected void onPrepare(Params params) {
    }

    protected abstract void runInBackground(Params params, TaskResult result);

    protected void publishProgress(Progress progress) {
        if (runningTask != null) {
            runningTask.publish(progress);
        }
    }

    private class AsyncWorker extends AsyncTask<Void, Progress, TaskResult> {
        private Class<TaskResult> resultClass;
        private Params params;

        @Override
        protected final void onPreExecute() {
            runningTask = this;
            // The listener hears of the start before the subclass onStarted hook runs.
            if (listener != null) {
                listener.onTaskStart();
            }

            resultClass = BackgroundTask.this.resultClass;
            // Params are copied into the worker here, so a setParams call after the run starts
            // does not change what this run sees.
            params = BackgroundTask.this.params;

            onStarted();
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            TaskResult result = null;

            // With no result class, or with Void, the result stays null and runInBackground
            // receives null. Otherwise the class needs an accessible no-argument constructor, or
            // the reflection failure is rethrown as IllegalStateException.
            if (resultClass != null && resultClass != Void.class) {
                try {
                    result = resultClass.newInstance();
                } catch (InstantiationException e) {
                    throw new IllegalStateException(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }

            onPrepare(this.params);
            runInBackground(this.params, result);

            return result;
        }

        @Override
        protected final void onPostExecute(TaskResult result) {
            // onResult sees the result before it is stored in the task and before the listener is
            // notified.
            onResult(result);

            BackgroundTask.this.result = result;

            if (listener != null) {
                listener.onTaskComplete(result);
            }

            runningTask = null;
        }

        @Override
        protected void onCancelled(TaskResult result) {
            onCancel(result);

            BackgroundTask.this.result = result;

            if (listener != null) {
                listener.onTaskCancelled(result);
            }

            runningTask = null;
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            if (listener != null) {
                // Only the first progress value reaches the listener, while the subclass
                // onProgress hook gets the whole array.
                if (values != null && values.length > 0) {
                    listener.onProgressUpdate(values[0]);
                }
            }

            onProgress(values);
        }

        protected void publish(Progress progress) {
            super.publishProgress(progress);
        }
    }
}
