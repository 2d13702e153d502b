/*
 * Abstract DrawAction base whose type parameter image actions set to Bitmap.
 */
package com.syvonix.lib.applet.canvas.draw.step;

public abstract class BaseDrawAction<R> implements DrawAction {
}
