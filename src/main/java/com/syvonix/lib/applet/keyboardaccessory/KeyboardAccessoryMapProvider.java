/*
 * Supplies the factory for the manager's lazy accessory registry, which runs it once on first
 * access.
 */
package com.syvonix.lib.applet.keyboardaccessory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

final class KeyboardAccessoryMapProvider
extends Lambda<Map<Long, KeyboardAccessory>>
implements Function0<Map<Long, KeyboardAccessory>> {
    public static final KeyboardAccessoryMapProvider INSTANCE = new KeyboardAccessoryMapProvider();

    @NotNull
    public final Map<Long, KeyboardAccessory> invoke() {
        // A LinkedHashMap iterates in insertion order, so in the height query the earlier-inserted
        // accessory wins ties.
        return new LinkedHashMap<Long, KeyboardAccessory>();
    }

    KeyboardAccessoryMapProvider() {
        super(0);
    }
}
