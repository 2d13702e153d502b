/*
 * Runs a state machine: start enters the initial state, and each later event is resolved to a
 * target state. When the target is accepted, the current state exits, the target enters and
 * becomes current, and then a listener and a per-state callback are told. Subclasses supply the
 * initial state and the rule that maps an event to a target.
 */
package com.norlatix.bindcard.statemachine;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractStateMachine implements StateMachine {
    private State currentState;
    /**
     * Holds one callback per target state id. Adding another callback for the same id replaces the
     * earlier one.
     */
    private Map<String, rx.functions.Action2<State, State>> callbacks = new HashMap<>();

    private StateListener listener;

    /**
     * The listener is called first, then the callback registered for the target's id. At start the
     * from state is null.
     */
    private void notifyListeners(State from, State to) {
        if (listener != null) {
            listener.onStateChanged(from, to);
        }

        if (callbacks.containsKey(to.getId())) {
            rx.functions.Action2<State, State> callback = callbacks.get(to.getId());
            callback.call(from, to);
        }
    }

    public interface StateListener {
        void onStateChanged(State from, State to);
    }

    public final State getCurrentState() {
        return currentState;
    }

    protected void setCurrentState(State currentState) {
        g.b.a.a(currentState);
        this.currentState = currentState;
    }

    public final void release() {
        // onRelease runs before the callbacks and the listener are dropped.
        onRelease();

        callbacks.clear();
        listener = null;
    }

    public final void start() {
        State initState = createInitialState();
        // A null initial state leaves the machine unstarted, with no current state.
        if (initState == null) {
            return;
        }

        initState.enter();
        setCurrentState(initState);
        notifyListeners(null, initState);
    }

    public final void handleEvent(Event event) {
        g.b.a.a(currentState);

        //条件检查
        //解析state from which event
        State toState = resolveState(event);
        // A rejected target (by default only null) leaves the current state and all listeners
        // untouched.
        if (isValidState(toState)) {
            transition(currentState, toState);
        }
    }

    /**
     * The old state exits and the new one enters before it becomes current, so listeners only ever
     * see a state that has already entered.
     */
    private void transition(State from, State to) {
        switchState(from, to);
        setCurrentState(to);
        notifyListeners(from, to);
    }

    protected void switchState(State from, State to) {
        from.exit();
        to.enter();
    }

    protected boolean isValidState(State state) {
        return state != null;
    }

    protected abstract State createInitialState();
    protected abstract State resolveState(Event event);

    protected void onRelease() {}

    public final void addCallback(String stateId, rx.functions.Action2<State, State> callback) {
        if (!TextUtils.isEmpty(stateId) && callback != null) {
            callbacks.put(stateId, callback);
        }
    }

    public final void setListener(StateListener listener) {
        this.listener = listener;
    }
}
