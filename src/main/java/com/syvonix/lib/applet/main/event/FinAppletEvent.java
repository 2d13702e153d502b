/*
 * Empty marker interface with no members, so it constrains nothing itself.
 */
package com.syvonix.lib.applet.main.event;

public interface FinAppletEvent {

}
