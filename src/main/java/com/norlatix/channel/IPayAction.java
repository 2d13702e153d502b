/*
 * Host side of a payment: it supplies a Fragment on request and receives the result.
 */
package com.norlatix.channel;

import android.app.Fragment;

public interface IPayAction extends PayCallback {
    void start(Function<Fragment> function);

    Object getExtra();
}
