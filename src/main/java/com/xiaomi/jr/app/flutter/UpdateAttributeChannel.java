/*
 * Registers the singleton UpdateAttributeHandler under update_attribute. A later registration
 * under that name replaces it.
 */
package com.xiaomi.jr.app.flutter;

public class UpdateAttributeChannel {

    private static final String UPDATE_ATTRIBUTE_METHOD = "update_attribute";

    public static void register() {
        ChannelManager.registerHandler(UPDATE_ATTRIBUTE_METHOD, UpdateAttributeHandler.INSTANCE);
    }
}
