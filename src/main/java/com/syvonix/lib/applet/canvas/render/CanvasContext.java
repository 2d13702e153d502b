/*
 * Type of the drawing context a host returns; it declares no members.
 */
package com.syvonix.lib.applet.canvas.render;

public interface CanvasContext {

}
