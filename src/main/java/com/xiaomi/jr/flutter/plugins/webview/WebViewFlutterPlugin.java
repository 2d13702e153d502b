/*
 * Flutter plugin entry point that forwards every FlutterPlugin and ActivityAware callback to an
 * implementation object loaded by reflection from class g. The object is created in the
 * constructor and kept only if it implements both interfaces; otherwise impl stays null and every
 * callback does nothing. The static registerWith likewise looks up g's static
 * registerWith(Registrar) and invokes it, logging instead of throwing when the class or the method
 * cannot be reached.
 */
package com.xiaomi.jr.flutter.plugins.webview;

import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** WebViewFlutterPlugin */
public class WebViewFlutterPlugin implements FlutterPlugin, ActivityAware {
  private static final String TAG = "WebViewFlutterPlugin";

  private static final String IMPL_CLASS_NAME = "com.xiaomi.jr.flutter.plugins.webview.WebViewFlutterPluginImpl";

  /**
   * Null when loading or instantiating g failed; each callback below then does nothing.
   */
  private Object impl;

  public WebViewFlutterPlugin() {
    impl = createImpl();
  }

  /**
   * 通过类名反射创建真正实现的对象
   */
  private static Object createImpl() {
    Object result = null;
    try {
      // The class is found only by this literal name, so renaming g makes every lookup fail, with
      // just a log line as the result.
      Class<?> clazz = Class.forName("com.xiaomi.jr.flutter.plugins.webview.g");
      // Needs a public no-argument constructor, which g provides.
      Object clazzObj = clazz.newInstance();

      // The object is accepted only if it implements both interfaces, so the casts in the
      // callbacks are sound.
      if (clazzObj instanceof FlutterPlugin && clazzObj instanceof ActivityAware) {
        result = clazzObj;
      }
    }  catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
      // The error is logged and null is returned, so the plugin still constructs but stays inert.
      Log.e(TAG, "Error when new plugin impl object. " + e.getMessage());
    }

    return result;
  }

  /**
   * 新的FlutterEngine的注册方法，从FlutterPlugin继承下来，由framework调用
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    // instanceof is false for null, which makes the call a no-op when the implementation failed to
    // load.
    if (impl instanceof FlutterPlugin) {
      ((FlutterPlugin) impl).onAttachedToEngine(binding);
    }
  }

  /**
   * 新的FlutterEngine的卸载方法
   */
  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    if (impl instanceof FlutterPlugin) {
      ((FlutterPlugin) impl).onDetachedFromEngine(binding);
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    if (impl instanceof ActivityAware) {
      ((ActivityAware) impl).onAttachedToActivity(binding);
    }
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    if (impl instanceof ActivityAware) {
      ((ActivityAware) impl).onDetachedFromActivityForConfigChanges();
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(
      @NonNull ActivityPluginBinding activityPluginBinding) {
    if (impl instanceof ActivityAware) {
      ((ActivityAware) impl).onReattachedToActivityForConfigChanges(activityPluginBinding);
    }
  }

  @Override
  public void onDetachedFromActivity() {
    if (impl instanceof ActivityAware) {
      ((ActivityAware) impl).onDetachedFromActivity();
    }
  }

  // 旧的插件注册方式，通过反射调用实现类的 registerWith
  public static void registerWith(PluginRegistry.Registrar registrar) {
    try {
      Class<?> clazz = Class.forName("com.xiaomi.jr.flutter.plugins.webview.g");
      // The lookup needs a public static method with exactly the Registrar parameter.
      Method method = clazz.getMethod("registerWith", PluginRegistry.Registrar.class);
      // Null receiver because registerWith is static; anything it throws arrives wrapped in
      // InvocationTargetException and is only logged.
      method.invoke(null, registrar);
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      Log.e(TAG, "Error when call impl's registerWith. " + e.getMessage());
    }
  }
}
