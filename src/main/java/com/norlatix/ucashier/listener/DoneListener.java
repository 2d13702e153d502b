/*
 * Callback with no arguments, called to signal that something finished.
 */
package com.norlatix.ucashier.listener;

public interface DoneListener {
    void onDone();
}
