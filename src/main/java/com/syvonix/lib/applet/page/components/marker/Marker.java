/*
 * Declares no members, so implementing it adds no behaviour.
 */
package com.syvonix.lib.applet.page.components.marker;

public interface Marker {
}
