/*
 * A Handler that, while paused, holds the messages it would dispatch and re-sends them in arrival
 * order on resume. discardPending pauses and drops them instead.
 */
package com.xiaomi.jr.scaffold.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 可暂停的Handler
 *
 */
public class PausableHandler extends Handler {

    /**
     * 消息列表
     */
    final List<Message> pendingMessages = new ArrayList<Message>();

    /**
     * 暂停标志
     */
    private boolean paused;

    public PausableHandler(Looper looper) {
        super(looper);
    }

    /**
     * 暂停并清掉消息列表
     */
    public final void discardPending() {
        pause();
        pendingMessages.clear();
    }

    /**
     * 暂停
     */
    public final void pause() {
        paused = true;
    }

    /**
     * 继续
     */
    public final void resume() {
        paused = false;
        for (Message msg : pendingMessages) {
            // Re-sent messages go to the back of the queue with no delay, and each passes through
            // dispatchMessage again. The list is cleared only after the loop.
            sendMessage(msg);
        }
        pendingMessages.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void dispatchMessage(Message msg) {
        if (paused) {
            // The Looper recycles msg once dispatchMessage returns, so a copy is stored instead of
            // the original.
            pendingMessages.add(Message.obtain(msg));
        } else {
            super.dispatchMessage(msg);
        }
    }
}
