/*
 * Adds nothing to BroadcastReceiver, so subclasses must still implement its abstract onReceive.
 */
package com.norlatix.core.runtime;

import android.content.BroadcastReceiver;

public abstract class BundleBroadcastReceiver extends BroadcastReceiver {
}
