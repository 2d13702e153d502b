/*
 * Asks the Flutter side to open a route through the "navigate" method, skipping null routes and
 * expecting no reply.
 */
package com.xiaomi.jr.app.flutter;

public class NavigateBridge {
    private static final String navigateAction = "navigate";

    public static void navigate(String route) {
        if(route != null) {
            ChannelManager.invokeMethod(navigateAction, route, null);
        }
    }
}
