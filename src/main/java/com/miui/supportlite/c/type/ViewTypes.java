/*
 * Two int constants: primary type is 0, secondary type is 1.
 */
package com.miui.supportlite.c.type;

public class ViewTypes {
    public final static int TYPE_PRIMARY = 0;
    public final static int TYPE_SECONDARY = 1;
}
