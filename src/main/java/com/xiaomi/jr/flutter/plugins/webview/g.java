/*
 * The real implementation behind WebViewFlutterPlugin, which owns the MethodCallHandlerImpl and
 * ties the shared WebFragment to the host activity. Engine attach creates the handler on the
 * binding's messenger. Activity attach, and reattach after a configuration change, reuses or
 * creates the fragment, shows it through FlutterWebManager and hands it to the handler; both
 * detach paths clear the handler's fragment and remove it. The handler must exist before any
 * activity callback, because attachToActivity and detachFromActivity call it without a null check.
 */
package com.xiaomi.jr.flutter.plugins.webview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.web.WebFragment;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

/** WebViewFlutterPlugin 的实现 */
public class g implements FlutterPlugin, ActivityAware {
  private static final String TAG = "WebViewFlutterPluginImp";

  /**
   * The cast requires the host to be a FragmentActivity; any other activity throws
   * ClassCastException.
   */
  private FragmentActivity activity;
  private MethodCallHandlerImpl handler;
  /**
   * Kept across detach and reattach, so the same fragment instance is shown again after a
   * configuration change.
   */
  private Fragment fragment;

  public g() {
  }

  // 旧的插件注册方式，只初始化 MethodChannel 的处理器
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // This path never calls setFragment, so the handler's launch keeps answering with its "-1"
    // error.
    g impl = new g();
    impl.initHandler(registrar.context(), registrar.messenger());
  }

  private void initHandler(Context context, BinaryMessenger messenger) {
    handler = new MethodCallHandlerImpl(context, messenger);
  }

  private void clearHandler() {
    handler = null;
  }

  private void attachToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
    activity = (FragmentActivity) activityPluginBinding.getActivity();

    if (fragment == null) {
      fragment = FlutterWebManager.createWebFragment();
    }
    FlutterWebManager.showFragment(activity, fragment);
    // Must follow showFragment so the fragment is already being added when launch checks isAdded.
    handler.setFragment((WebFragment) fragment);
  }

  private void detachFromActivity() {
    // Cleared first, so channel calls stop reaching a fragment that is about to be removed.
    handler.setFragment(null);

    FlutterWebManager.removeFragment(activity);
    activity = null;
  }

  /**
   * 新的FlutterEngine的注册方法，从FlutterPlugin继承下来，由framework调用
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    // 参数内就包含了初始化所需的Application Context 和 BinaryMessenger
    initHandler(binding.getApplicationContext(), binding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Only drops the reference; the MethodChannel registration made by the handler's constructor
    // is not touched here.
    clearHandler();
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
    attachToActivity(activityPluginBinding);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    detachFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(
      @NonNull ActivityPluginBinding activityPluginBinding) {
    attachToActivity(activityPluginBinding);
  }

  @Override
  public void onDetachedFromActivity() {
    detachFromActivity();
  }
}
