/*
 * Declares no fields or methods, so an instance carries no data or behaviour.
 */
package com.jalvirex.tchat.event;

public class StateEvent {
}
