/*
 * Creates, shows and removes the one WebFragment used by the Flutter web view plugin, always under
 * a fixed tag so that removeFragment finds what showFragment added. The container is looked up by
 * resource name at run time. If that id is absent, the fragment is not shown and an error is
 * logged through MifiLogAspect's around advice, using a join point built once in the static
 * initializer and FlutterWebLogClosure.
 */
package com.xiaomi.jr.flutter.plugins.webview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.base.BaseFragment;
import com.xiaomi.jr.common.utils.FragmentHelper;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.web.WebFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FlutterWebManager {

  /**
   * The same tag is used by both replaceFragment and findFragmentByTag.
   */
  private static final String FRAGMENT_TAG = "flutter_web_fragment";
  /**
   * The id is resolved by name in the activity's own package, so the host layout must define it.
   */
  private static final String CONTAINER_ID = "fragment_web_container";

  static {
    initJoinPoints();
  }

  public static Fragment createWebFragment() {
    BaseFragment fragment = new WebFragment();

    // 让 WebFragment 在当前阶段仅新建，不绑定视图，配合 WebDelegate 初始化
    Bundle bundle = new Bundle();
    bundle.putBoolean("delay_create_view", true);
    fragment.setArguments(bundle);

    return fragment;
  }

  public static void showFragment(FragmentActivity activity, Fragment fragment) {
    // getIdentifier returns 0 when no id with this name exists, which leads to the error branch.
    int containerId =
        activity.getResources().getIdentifier(CONTAINER_ID, "id", activity.getPackageName());
    if (containerId != 0) {
      FragmentHelper.replaceFragment(activity.getSupportFragmentManager(), containerId, fragment,
          FRAGMENT_TAG);
    } else {
      try {
        String message = "Can NOT find resource id '" + CONTAINER_ID + "' for web fragment.";
        String[] options = new String[0];
        // Null this and target because the log call sits in a static method.
        JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, null, null, message, options);
        MifiLogAspect aspect = MifiLogAspect.aspectOf();
        Object[] closureState = {message, options, joinPoint};
        aspect.aroundCallAutoTaggedMifiLog(
            new FlutterWebLogClosure(closureState).linkClosureAndJoinPoint(0));
      } catch (Throwable e) {
        throw rethrow(e);
      }
    }
  }

  public static void removeFragment(FragmentActivity activity) {
    // Null when showFragment never added the fragment; the result is passed on unchanged.
    Fragment webFragment = activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    FragmentHelper.removeFragment(activity.getSupportFragmentManager(), webFragment);
  }

  private static void initJoinPoints() {
    Factory factory = new Factory("FlutterWebManager.java", FlutterWebManager.class);
    joinPointStaticPart = factory.makeSJP("method-call", factory.makeMethodSig("89", "e",
        "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
        "message:options", "", "void"), 30);
  }

  /**
   * Declared below the static block but without an initializer, so the value set by initJoinPoints
   * is kept.
   */
  private static JoinPoint.StaticPart joinPointStaticPart;

  /**
   * Called by FlutterWebLogClosure.run and performs the actual MifiLog.e call.
   */
  static final void logMessage(String message, String[] options, JoinPoint joinPoint) {
    MifiLog.e(message, options);
  }

  // 将受检异常原样抛出，不做包装
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
