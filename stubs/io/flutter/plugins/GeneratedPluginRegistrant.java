// Stand-in for the io.flutter.plugins.GeneratedPluginRegistrant that the Flutter build writes:
// it registers the app's Flutter plugins with an engine. Plugins are found by name, so one that
// isn't in the build is skipped.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class GeneratedPluginRegistrant {
    private static final String[] PLUGINS = {
            "memoryinfo.MemoryInfoPlugin",
            "com.xiaomi.jr.flutter.plugins.webview.WebViewFlutterPlugin",
            "com.selrerio.performance.ScreenRefreshRatePlugin",
    };

    public static void registerWith(FlutterEngine flutterEngine) {
        for (String name : PLUGINS) {
            try {
                Object plugin = Class.forName(name).getDeclaredConstructor().newInstance();
                if (plugin instanceof FlutterPlugin) {
                    flutterEngine.getPlugins().add((FlutterPlugin) plugin);
                }
            } catch (Exception e) {
                android.util.Log.w("GeneratedPluginRegistrant", "plugin not registered: " + name, e);
            }
        }
    }
}
