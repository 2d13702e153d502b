package com.alipay.apmobilesecuritysdk.task;

final class QueueWorker implements Runnable {
    final SerialTaskQueue queue;

    QueueWorker(SerialTaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            // The loop exits as soon as the list is empty, and the next enqueue then starts a
            // fresh worker.
            while (!this.queue.tasks.isEmpty()) {
                Runnable task = this.queue.tasks.get(0);
                this.queue.tasks.remove(0);
                // Null tasks are skipped rather than run.
                if (task != null) {
                    task.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // Cleared in finally so a later enqueue can start a new worker even after a failure.
            this.queue.worker = null;
        }
    }
}
