/*
 * Single-method contract for a checkout step that runs against a host Fragment and reports a
 * boolean result.
 */
package com.norlatix.counter.checkout;

import androidx.fragment.app.Fragment;

public interface FragmentAction {
    boolean show(Fragment fragment);
}
