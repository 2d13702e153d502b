package com.norlatix.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Entry point that launches payment and delivers the result to the given activity or fragment.
 */
public interface INorlatix {
    /**
     * launch pay activity
     *
     * @param act       which activity will get result
     * @param order     order information
     * @param extraData extra data
     */
    void pay(Activity act, String order, Bundle extraData);

    /**
     * launch pay activity
     *
     * @param fragment  which fragment will get result
     * @param order     order information
     * @param extraData extra data
     */
    void pay(Fragment fragment, String order, Bundle extraData);
}
