/*
 * Flutter plugin that answers "screen_refresh_rate" calls on the "mifi_performance" channel with
 * the default display's refresh rate. It can be wired in through either registerWith or
 * onAttachedToEngine; each stores a context and sets the plugin as the channel handler, and
 * onMethodCall reads that context.
 */
package com.selrerio.performance;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class ScreenRefreshRatePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private Context appContext;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel =
                new MethodChannel(registrar.messenger(), "mifi_performance");
        ScreenRefreshRatePlugin obj = new ScreenRefreshRatePlugin();
        obj.appContext = registrar.context();
        channel.setMethodCallHandler(obj);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        final MethodChannel channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "mifi_performance");
        appContext=binding.getApplicationContext();
        channel.setMethodCallHandler(this);
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Any other method name gets notImplemented, which the Dart side sees as a missing-plugin
        // error.
        if (call.method.equals("screen_refresh_rate")) {
            result.success(getRefreshRate(appContext));
        } else {
            result.notImplemented();
        }

    }

    public double getRefreshRate(Context context) {
        // Starts at 60 so that a failed lookup, such as a null system service, returns 60.0
        // instead of throwing.
        double value = 60;
        WindowManager windowManager;
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Display.getRefreshRate returns a float that is widened to double; a 120 Hz panel
            // yields 120.0.
            value = display.getRefreshRate();
        } catch (Exception e) {
            // fall back to the default 60 Hz
        }
        return value;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    }
}
