/*
 * Channel that needs an asynchronous preparation step, which reports success or failure through a
 * callback.
 */
package com.norlatix.channel;

import android.content.Context;
import android.os.Bundle;

public interface IPrepareChannel extends IChannel {
    interface Callback {
        void call(boolean success);
    }
    void prepare(Context context, Bundle extras, Callback callback);
}
