/*
 * Keeps MenuModule's Activity and gives it to a new MenuHandler the first time the lazy delegate
 * is read, so no handler exists until getMenuButtonBoundingClientRect runs.
 */
package com.syvonix.lib.applet.api.menu;

/**
 * Creates the menu handler on first use of MenuModule's lazy delegate.
 */
final class MenuHandlerFactory extends kotlin.jvm.internal.Lambda<com.syvonix.lib.applet.api.menu.MenuHandler> implements kotlin.jvm.functions.Function0<com.syvonix.lib.applet.api.menu.MenuHandler> {
    final android.app.Activity activity;
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public final com.syvonix.lib.applet.api.menu.MenuHandler invoke() {
        return new com.syvonix.lib.applet.api.menu.MenuHandler(activity);
    }
    
    MenuHandlerFactory(android.app.Activity activity) {
        // Arity 0 matches Function0: invoke takes no arguments.
        super(0);
        this.activity = activity;
    }
}
