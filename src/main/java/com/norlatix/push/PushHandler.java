/*
 * Each subclass acts on one raw JSON push message in handle.
 */
package com.norlatix.push;

import android.content.Context;

abstract public class PushHandler {
    // handle push message
    abstract void handle(Context context, String content);
}
