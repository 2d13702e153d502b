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
            // fresh worker. The list is read, and the worker cleared, under the queue's lock, so
            // an enqueue either lands before that check or finds no worker.
            while (true) {
                Runnable task;
                synchronized (this.queue) {
                    if (this.queue.tasks.isEmpty()) {
                        this.queue.worker = null;
                        break;
                    }
                    task = this.queue.tasks.remove(0);
                }
                // Null tasks are skipped rather than run.
                if (task != null) {
                    task.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // Cleared in finally so a later enqueue can start a new worker even after a failure;
            // only while it is still this one, as one started after the list was empty may run.
            synchronized (this.queue) {
                if (this.queue.worker == Thread.currentThread()) {
                    this.queue.worker = null;
                }
            }
        }
    }
}
