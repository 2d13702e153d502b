/*
 * An event identified by a string id that states compare against.
 */
package com.norlatix.bindcard.statemachine;

public interface Event {
    String getId();
}
