// Stand-in for the Flutter engine's io.flutter.plugin.common.PluginRegistry (v1 plugin API).
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();
    }
}
