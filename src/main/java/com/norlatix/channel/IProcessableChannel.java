/*
 * Channel whose result arrives as an activity result passed on by the host.
 */
package com.norlatix.channel;

import android.content.Intent;

public interface IProcessableChannel extends IChannel {
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
