/*
 * Registers the generated Flutter plugins by looking up GeneratedPluginRegistrant by name at run
 * time, so this code holds no compile-time reference to that class.
 */
package com.xiaomi.jr.app.flutter;

import androidx.annotation.NonNull;

import com.xiaomi.jr.common.utils.MifiLog;

import io.flutter.embedding.engine.FlutterEngine;

import java.lang.reflect.Method;

public class FlutterUtils {

    public static void registerPlugins(@NonNull FlutterEngine flutterEngine) {
        try {
            Class<?> generatedPluginRegistrant = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant");
            Method registrationMethod = generatedPluginRegistrant.getDeclaredMethod("registerWith", FlutterEngine.class);
            registrationMethod.invoke(null, flutterEngine);
        } catch (Exception e) {
            MifiLog.w("Tried to automatically register plugins with FlutterEngine ("
                    + flutterEngine
                    + ") but could not find and invoke the GeneratedPluginRegistrant.");
        }
    }

}
