package com.xiaomi.jr.permission;

/**
 * The outcome of a @NeedPermission request, handed to the method as its last (varargs) argument
 * by PermissionAspect: status 1 = granted, 2 = denied (with the denied permissions).
 */
public class GrantState {
    public static final int GRANTED = 1;
    public static final int DENIED = 2;

    public int status;
    public String[] deniedPermission;

    /** The state the aspect set, or null when the method was called without one. */
    public static GrantState get(GrantState... states) {
        // Only the first state counts; a null or empty array gives null, so isGranted and isDenied
        // both return false.
        return states != null && states.length > 0 ? states[0] : null;
    }

    public static boolean isGranted(GrantState... states) {
        GrantState state = get(states);
        return state != null && state.status == GRANTED;
    }

    public static boolean isDenied(GrantState... states) {
        GrantState state = get(states);
        return state != null && state.status == DENIED;
    }
}
