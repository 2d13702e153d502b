package com.norlatix.common.base;

/**
 * The tasks of a step fragment: they run while the fragment is started, and wait while its
 * enter animation plays, so the animation stays smooth.
 */
public class TaskHolder extends TaskManager {
    private boolean created;
    private boolean animating;
    private boolean started;

    public void onActivityCreated() {
        created = true;
        update();
    }

    public void onAnimationStart() {
        animating = true;
        update();
    }

    public void onAnimationEnd() {
        animating = false;
        update();
    }

    @Override
    public void startTasks() {
        started = true;
        update();
    }

    @Override
    public void stopTasks() {
        started = false;
        super.stopTasks();
    }

    /** The tasks keep their listeners across a configuration change; they only stop running. */
    public void retainTasks() {
        stopTasks();
    }

    private void update() {
        if (created && started && !animating) {
            super.startTasks();
        } else {
            super.stopTasks();
        }
    }
}
