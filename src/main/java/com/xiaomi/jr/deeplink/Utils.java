package com.xiaomi.jr.deeplink;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Helpers for the callers that open deep links.
 */
public class Utils {

    /**
     * The context of a caller: a Context itself, a Fragment's activity or a View's context.
     */
    public static Context toContext(Object caller) {
        if (caller instanceof Context) {
            return (Context) caller;
        }
        if (caller instanceof Fragment) {
            // Null while the fragment is not attached. Callers of any type not listed below also
            // give null.
            return ((Fragment) caller).getActivity();
        }
        if (caller instanceof android.app.Fragment) {
            return ((android.app.Fragment) caller).getActivity();
        }
        if (caller instanceof View) {
            return ((View) caller).getContext();
        }
        return null;
    }
}
