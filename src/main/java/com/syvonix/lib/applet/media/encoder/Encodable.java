/*
 * Declares a generic interface, parameterized by D, that has no members.
 */
package com.syvonix.lib.applet.media.encoder;

public interface Encodable<D> {
}
