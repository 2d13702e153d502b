package com.syvonix.lib.applet.lifecycle;

import androidx.annotation.NonNull;

/**
 * The lifecycle of an applet page or component: the events that move it and the states they lead
 * to.
 */
public abstract class Lifecycle {

    public abstract void addObserver(@NonNull LifecycleObserver observer);

    public abstract void removeObserver(@NonNull LifecycleObserver observer);

    @NonNull
    public abstract State getCurrentState();

    /**
     * The states are declared lowest to highest, so compareTo ranks a state below those later in
     * this list.
     */
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }

    /**
     * Each event leads to one fixed state. ON_PAUSE and ON_STOP step back down to the states that
     * ON_START and ON_CREATE reach.
     */
    public enum Event {
        ON_CREATE(State.CREATED),
        ON_START(State.STARTED),
        ON_RESUME(State.RESUMED),
        ON_PAUSE(State.STARTED),
        ON_STOP(State.CREATED),
        ON_DESTROY(State.DESTROYED);

        private final State targetState;

        Event(State targetState) {
            this.targetState = targetState;
        }

        /** The state the lifecycle is in right after this event. */
        @NonNull
        public State getTargetState() {
            return targetState;
        }
    }
}
