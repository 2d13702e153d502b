package com.syvonix.lib.applet.lifecycle;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * An implementation of {@link Lifecycle} that can handle multiple observers.
 */
public class LifecycleRegistry extends Lifecycle {

    private ArrayList<LifecycleObserver> observers = null;
    private State state = State.INITIALIZED;

    public LifecycleRegistry() {
    }

    /**
     * Moves to the state the event leads to and notifies the observers.
     * Events that do not change the current state are ignored.
     *
     * @param event The lifecycle event happened.
     */
    public void handleLifecycleEvent(@NonNull final Event event) {
        // The state moves even with no observers, so getCurrentState stays right before anyone
        // registers.
        State next = event.getTargetState();
        // Repeated events are dropped here, so observers never see the same transition twice in a
        // row.
        if (state == next) {
            return;
        }
        state = next;

        // The list is created lazily on the first addObserver; until then there is nothing to
        // notify.
        if (observers == null) {
            return;
        }

        switch (event) {
            case ON_CREATE:
                dispatchToObservers(new ObserverCallback<LifecycleObserver>() {
                    @Override
                    public void accept(LifecycleObserver observer) {
                        observer.onCreate();
                    }
                });
                break;
            case ON_START:
                dispatchToObservers(new ObserverCallback<LifecycleObserver>() {
                    @Override
                    public void accept(LifecycleObserver observer) {
                        observer.onStart();
                    }
                });
                break;
            case ON_RESUME:
                dispatchToObservers(new ObserverCallback<LifecycleObserver>() {
                    @Override
                    public void accept(LifecycleObserver observer) {
                        observer.onResume();
                    }
                });
                break;
            case ON_PAUSE:
                dispatchToObservers(new ObserverCallback<LifecycleObserver>() {
                    @Override
                    public void accept(LifecycleObserver observer) {
                        observer.onPause();
                    }
                });
                break;
            case ON_STOP:
                dispatchToObservers(new ObserverCallback<LifecycleObserver>() {
                    @Override
                    public void accept(LifecycleObserver observer) {
                        observer.onStop();
                    }
                });
                break;
            case ON_DESTROY:
                dispatchToObservers(new ObserverCallback<LifecycleObserver>() {
                    @Override
                    public void accept(LifecycleObserver observer) {
                        observer.onDestroy();
                    }
                });
                // After ON_DESTROY every observer is dropped, so a registry reused after destroy
                // notifies only observers added afterwards.
                observers.clear();
                break;
        }

    }

    /**
     * Removes the given observer from the observers list.
     *
     * @param observer The LifecycleObserver which should not receive events anymore.
     */
    public void removeObserver(@NonNull LifecycleObserver observer) {
        // Removing from a registry that never had observers, or removing an unknown observer, does
        // nothing.
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Adds a LifecycleObserver that will be notified of the following lifecycle events.
     *
     * @param observer The observer to notify.
     */
    public void addObserver(@NonNull final LifecycleObserver observer) {
        // Duplicates are not rejected; an observer added twice is notified twice per event.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    /**
     * Returns the current State.
     *
     * @return The current State
     */
    @NonNull
    @Override
    public State getCurrentState() {
        return state;
    }

    /**
     * Callers must check observers for null first, since the copy constructor needs a list.
     */
    private void dispatchToObservers(ObserverCallback<LifecycleObserver> callback) {
        // iterate over a copy so observers may unregister themselves while being notified
        ArrayList<LifecycleObserver> temp = new ArrayList<>(observers);
        for (LifecycleObserver observer : temp) {
            callback.accept(observer);
        }
    }

    /**
     * One callback per event type lets a single dispatch loop serve all six events.
     */
    private interface ObserverCallback<T> {

        void accept(T value);

    }
}
