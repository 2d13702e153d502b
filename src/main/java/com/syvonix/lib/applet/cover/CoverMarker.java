/*
 * An empty marker interface with no members to implement.
 */
package com.syvonix.lib.applet.cover;

public interface CoverMarker {
}
