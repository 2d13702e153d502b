/*
 * A single no-argument action, passed as an object and run through execute.
 */
package com.norlatix.facelive.ui2;

public interface FaceActionCallback {
    void execute();
}
