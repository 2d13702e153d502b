package com.norlatix.common.base;

import android.os.Bundle;

/**
 * A decoration of an activity.
 */
public interface IActivityDecorator extends Decoratable {
    /**
     * Gets the activity's saved state, which is null on a first creation.
     */
    void onActivityCreate(Bundle savedInstanceState);
}
