/*
 * Builds a DrawStep from a step name and its JSON argument array.
 */
package com.syvonix.lib.applet.canvas.draw.step;

import org.json.JSONArray;

import org.jetbrains.annotations.NotNull;

public interface DrawStepFactory {
    @NotNull
    DrawStep create(@NotNull String name, @NotNull JSONArray data);
}
