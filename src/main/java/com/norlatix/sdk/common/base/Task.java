package com.norlatix.sdk.common.base;

import android.os.AsyncTask;

import com.norlatix.sdk.common.data.Client;
import com.norlatix.sdk.common.data.SortedParameter;

/**
 * Runs one background job through an AsyncTask and forwards its lifecycle to an optional listener;
 * the result is readable through getResult once the job finishes or is cancelled.
 */
public abstract class Task<Progress, TaskResult> {
    private TaskResult mResult;
    private Class<TaskResult> mResultClazz;
    private InnerTask mInnerTask;
    private boolean mRunInThreadPool;

    private SortedParameter mParams = new SortedParameter();
    private TaskListener<Progress, TaskResult> mTaskListener;

    public Task() {
        this(null);
    }

    /**
     * Specify the <code>TaskResult</code> class
     * 
     * @param clazz
     */
    public Task(Class<TaskResult> clazz) {
        this(clazz, false);
    }

    public Task(Class<TaskResult> clazz, boolean runInThreadPool) {
        mResultClazz = clazz;
        mRunInThreadPool = runInThreadPool;
    }

    void cancel() {
        if (mInnerTask != null) {
            // Passing true lets the worker thread be interrupted; onCancelled then replaces
            // onPostExecute.
            mInnerTask.cancel(true);
        }
    }

    void doDestory() {
        onDestory();
    }

    void doStop() {
        onStop();
    }

    public TaskResult getResult() {
        return mResult;
    }

    TaskListener<Progress, TaskResult> getTaskListener() {
        return mTaskListener;
    }

    public boolean isCancelled() {
        if (mInnerTask != null) {
            return mInnerTask.isCancelled();
        }
        return false;
    }

    public void setParams(SortedParameter params) {
        // A null argument is replaced by an empty parameter set, so mParams is never null.
        if (params == null) {
            params = new SortedParameter();
        }
        mParams = params;
    }

    void setTaskListener(TaskListener<Progress, TaskResult> l) {
        mTaskListener = l;
    }

    void start() {
        InnerTask task = new InnerTask();
        // Executor choice is only possible on newer platforms; older ones always use plain
        // execute.
        if (mRunInThreadPool && Client.isLaterThanHoneycomb()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    void unsetTaskListener() {
        mTaskListener = null;
    }

    /**
     * Implement this method and do the task in the new thread.
     * <p>
     * You can get the params from <code>SortedParameter</code>, and put the result to <code>TaskResult</code>
     * </p>
     * 
     * @param params
     * @param result
     */
    protected abstract void doInBackground(SortedParameter params, TaskResult result);

    /**
     * Called when the task is cancelled.
     * 
     * @param result
     *            The result of the task
     */
    protected void onCancelled(TaskResult result) {
    }

    /**
     * Called just before the task is about to exit.
     */
    protected void onDestory() {
    }

    /**
     * Fill the params field according to the depencence of the task.
     * <p>
     * Notice that this method should be only been called in <code>doInBackground</code>
     * </p>
     * 
     * @param params
     */
    protected void onHandleParameters(SortedParameter params) {
    }

    /**
     * Called when the task is completed.
     * 
     * @param result
     */
    protected void onPostExecute(TaskResult result) {
    }

    /**
     * Called just before the task start to run
     */
    protected void onPreExecute() {
    }

    /**
     * This method is called on the main thread after {@link #updateProgress} is called.
     * 
     * @param values
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Called when the task should be stopped
     */
    protected void onStop() {
    }

    /**
     * Call <code>updateProgress</code> to tell the listener to reflect the current progress, this method will call
     * {@link #onProgressUpdate(Object...)} eventually.
     * 
     * @param progress
     */
    protected void updateProgress(Progress progress) {
        if (mInnerTask != null) {
            mInnerTask.updateProgress(progress);
        }
    }

    private class InnerTask extends AsyncTask<Void, Progress, TaskResult> {
        private Class<TaskResult> mInnerResultClazz;
        private SortedParameter mInnerParams;

        @Override
        protected void onCancelled(TaskResult result) {
            Task.this.onCancelled(result);
            // The subclass hook runs before mResult is set, so getResult inside onCancelled still
            // returns the earlier value.
            mResult = result;
            if (mTaskListener != null) {
                mTaskListener.onTaskCancelled(result);
            }
            // Clearing the reference makes isCancelled report false again and turns later
            // updateProgress calls into no-ops.
            mInnerTask = null;
        }

        @Override
        protected final void onPostExecute(TaskResult result) {
            Task.this.onPostExecute(result);
            mResult = result;
            if (mTaskListener != null) {
                mTaskListener.onTaskComplete(result);
            }
            mInnerTask = null;
        }

        @Override
        protected final void onPreExecute() {
            // The running instance is recorded only once execution begins, so cancel and
            // updateProgress do nothing before onPreExecute.
            mInnerTask = this;
            if (mTaskListener != null) {
                mTaskListener.onTaskStart();
            }
            // Class and parameters are copied here on the main thread, so a setParams call after
            // this point does not affect the running job.
            mInnerResultClazz = mResultClazz;
            mInnerParams = mParams;
            Task.this.onPreExecute();
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onProgressUpdate(Progress... progress) {
            if (mTaskListener != null) {
                // The listener sees only the first value of each batch, while the subclass hook
                // receives them all.
                if (progress != null && progress.length > 0) {
                    mTaskListener.onProgressUpdate(progress[0]);
                }
            }
            Task.this.onProgressUpdate(progress);
        }

        protected void updateProgress(Progress progress) {
            super.publishProgress(progress);
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            TaskResult result = null;
            // With no result class, or Void, the subclass receives a null result object; otherwise
            // the class needs a public no-argument constructor, or the job fails with
            // IllegalStateException.
            if (mInnerResultClazz != null && mInnerResultClazz != Void.class) {
                try {
                    result = mInnerResultClazz.newInstance();
                } catch (InstantiationException e) {
                    throw new IllegalStateException(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Parameters are filled on the worker thread just before the work, so
            // onHandleParameters must not touch UI state.
            Task.this.onHandleParameters(mInnerParams);
            Task.this.doInBackground(mInnerParams, result);
            return result;
        }
    }
}
