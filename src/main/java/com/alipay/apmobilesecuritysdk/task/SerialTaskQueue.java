/*
 * Runs submitted tasks one at a time, in submission order, on a background thread that enqueue
 * starts on demand and that ends once the list is empty; getInstance returns one shared instance.
 */
package com.alipay.apmobilesecuritysdk.task;

import java.util.LinkedList;

public final class SerialTaskQueue {
    private static SerialTaskQueue INSTANCE = new SerialTaskQueue();
    Thread worker = null;
    LinkedList<Runnable> tasks = new LinkedList();

    public final synchronized void enqueue(Runnable task) {
        this.tasks.add(task);
        if (this.worker == null) {
            this.worker = new Thread(new QueueWorker(this));
            this.worker.start();
        }
    }

    public static SerialTaskQueue getInstance() {
        return INSTANCE;
    }
}
