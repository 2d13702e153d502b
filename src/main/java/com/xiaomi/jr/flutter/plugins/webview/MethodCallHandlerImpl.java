/*
 * Serves the flutter_webview_plugin method channel by driving a WebFragment through a WebDelegate.
 * The constructor registers this instance as the channel handler, and setFragment supplies the
 * fragment from the plugin's activity lifecycle. launch builds the FragmentWebDelegate on first
 * use, sizes it from the call's rect, shows it and links pull-to-refresh to an onState event sent
 * back to Flutter. resize, show, hide, reload, reloadUrl and setMaskRect act on that delegate only
 * once it exists, and otherwise just reply success.
 */
package com.xiaomi.jr.flutter.plugins.webview;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.web.WebFragment;
import com.xiaomi.jr.web.delegate.FragmentWebDelegate;
import com.xiaomi.jr.web.delegate.WebDelegate;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 实现 Flutter 的 {@link MethodChannel.MethodCallHandler}，处理 flutter_webview_plugin 通道上的调用。
 */
public class MethodCallHandlerImpl implements MethodChannel.MethodCallHandler {

  private static final String TAG = "MethodCallHandlerImpl";
  private static final String CHANNEL_NAME = "flutter_webview_plugin";

  /**
   * Used for the dp-to-pixel conversion and for the screen size.
   */
  private Context context;
  /**
   * Kept so the handler can be detached in finalize and refresh events can be sent back through
   * invokeMethod.
   */
  private MethodChannel channel;
  /**
   * Null until setFragment is called; launch refuses to run while it is null or not added.
   */
  private WebFragment webFragment;
  /**
   * Created by the first successful launch and kept for this handler's lifetime; setFragment does
   * not replace it.
   */
  private WebDelegate webDelegate;

  static {
    initJoinPoints();
  }

  private static void initJoinPoints() {
    Factory factory = new Factory("MethodCallHandlerImpl.java", MethodCallHandlerImpl.class);
    // Static part for the MifiLog.d call; each refresh log builds a join point from it with this
    // handler as the this-object.
    joinPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
        "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
        "message:options", "", "void"), 132);
  }

  /**
   * Registering in the constructor means calls are routed here as soon as the handler exists.
   */
  MethodCallHandlerImpl(Context context, BinaryMessenger messenger) {
    this.context = context;
    channel = new MethodChannel(messenger, CHANNEL_NAME);
    channel.setMethodCallHandler(this);
  }

  @Override
  public void finalize() {
    // Runs only when the garbage collector finalizes this object, and detaches it from the channel
    // then.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // The channel names differ from the method names in two cases: "back" maps to goBack and
    // "cleanCookies" to clearCookies.
    switch (call.method) {
      case "launch":
        launch(call, result);
        break;
      case "close":
        close(call, result);
        break;
      case "eval":
        eval(call, result);
        break;
      case "resize":
        resize(call, result);
        break;
      case "reload":
        reload(call, result);
        break;
      case "back":
        goBack(call, result);
        break;
      case "forward":
        goForward(call, result);
        break;
      case "hide":
        hide(call, result);
        break;
      case "show":
        show(call, result);
        break;
      case "reloadUrl":
        reloadUrl(call, result);
        break;
      case "stopLoading":
        stopLoading(call, result);
        break;
      case "cleanCookies":
        clearCookies(call, result);
        break;
      case "setMaskRect":
        setMaskRect(call, result);
        break;
      default:
        result.notImplemented();
    }
  }

  public void setFragment(@Nullable WebFragment fragment) {
    webFragment = fragment;
  }

  private void launch(MethodCall call, MethodChannel.Result result) {
    String url = call.argument("url");
    // The fragment must already be attached by the activity lifecycle, or Flutter receives error
    // code "-1".
    if (webFragment == null || !webFragment.isAdded()) {
      result.error("-1", "WebFragment has not been added", null);
      return;
    }

    // Only the first launch builds the delegate and applies rect; later launches only load the new
    // url, and their rect is ignored.
    if (webDelegate == null) {
      webDelegate = new FragmentWebDelegate(webFragment);
      webDelegate.setLayoutParams(buildLayoutParams(call));
      webDelegate.show();

      // A pull-to-refresh logs a line and then sends onState with type "pullDownRefresh" to the
      // Flutter side.
      webFragment.setOnRefreshListener(refreshView -> {
        try {
          String message = "------------ onPullToRefresh ----------";
          String[] options = new String[0];
          JoinPoint callJoinPoint = Factory.makeJP(joinPoint, this, null, message, options);
          MifiLogAspect aspect = MifiLogAspect.aspectOf();
          Object[] closureState = {this, message, options, callJoinPoint};
          aspect.aroundCallAutoTaggedMifiLog(
              new MethodCallLogClosure(closureState).linkClosureAndJoinPoint(4096));
          Map<String, Object> map = new HashMap<>();
          map.put("type", "pullDownRefresh");
          channel.invokeMethod("onState", map);
        } catch (Throwable e) {
          // Rethrows unwrapped, because the listener lambda cannot declare checked exceptions.
          throw rethrow(e);
        }
      });
    }

    // A missing "url" argument yields null, which is passed on as is.
    webDelegate.loadUrl(url);

    result.success(null);
  }

  private void close(MethodCall call, MethodChannel.Result result) {
    // Close only hides the view; the delegate is kept, so a later show or launch reuses it.
    hide(call, result);
  }

  private void eval(MethodCall call, MethodChannel.Result result) {
    // TODO evaluateJavascript
  }

  private void resize(MethodCall call, MethodChannel.Result result) {
    if (webDelegate != null) {
      FrameLayout.LayoutParams layoutParams = buildLayoutParams(call);
      webDelegate.setLayoutParams(layoutParams);
    }
    result.success(null);
  }

  private void hide(MethodCall call, MethodChannel.Result result) {
    if (webDelegate != null) {
      webDelegate.hide();
    }
    result.success(null);
  }

  private void show(MethodCall call, MethodChannel.Result result) {
    if (webDelegate != null) {
      webDelegate.show();
    }
    result.success(null);
  }

  private void reload(MethodCall call, MethodChannel.Result result) {
    if (webDelegate != null) {
      webDelegate.reload();
    }
    result.success(null);
  }

  private void reloadUrl(MethodCall call, MethodChannel.Result result) {
    if (webDelegate != null) {
      String url = call.argument("url");
      webDelegate.loadUrl(url);
    }
    result.success(null);
  }

  private void goBack(MethodCall call, MethodChannel.Result result) {
    result.success(null);
  }

  private void goForward(MethodCall call, MethodChannel.Result result) {
    result.success(null);
  }

  private void stopLoading(MethodCall call, MethodChannel.Result result) {
    result.success(null);
  }

  private void clearCookies(MethodCall call, MethodChannel.Result result) {
    // API 21 and above use the asynchronous removeAllCookies with no callback; older versions use
    // the deprecated synchronous call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().removeAllCookies(null);
    } else {
      CookieManager.getInstance().removeAllCookie();
    }
    result.success(null);
  }

  private void setMaskRect(MethodCall call, MethodChannel.Result result) {
    // Without rect all four values stay 0, so the clip becomes (0, 0, 0, 0). With rect, each key
    // must hold a Number, and a missing key makes floatValue throw NullPointerException.
    Map<String, Object> rect = call.argument("rect");
    if (webDelegate != null) {
      float left = 0f;
      float top = 0f;
      float width = 0f;
      float height = 0f;
      if (rect != null) {
        left = ((Number) rect.get("left")).floatValue();
        top = ((Number) rect.get("top")).floatValue();
        width = ((Number) rect.get("width")).floatValue();
        height = ((Number) rect.get("height")).floatValue();
      }
      webDelegate.setClipRect(left, top, width, height);
    }
    result.success(null);
  }

  /**
   * 根据调用方法的参数 rect 生成 FrameLayout.LayoutParams。
   */
  private FrameLayout.LayoutParams buildLayoutParams(MethodCall call) {
    // With rect, width is always MATCH_PARENT and the rect's width is ignored. Height, left and
    // top are read in dp. For example, {left: 10, top: 20, height: 300} at density 2 gives height
    // 600 px and margins 20 and 40.
    Map<String, Object> rect = call.argument("rect");
    if (rect != null) {
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      int height = ViewGroup.LayoutParams.MATCH_PARENT;

      int left;
      int top;
      try {
        // If height is missing the NullPointerException skips every assignment, so height stays
        // MATCH_PARENT and both margins become 0. If only left is missing, height keeps its value
        // and the margins are 0.
        height = dpToPx(context, Objects.requireNonNull((Number) rect.get("height")).intValue());
        left = dpToPx(context, Objects.requireNonNull((Number) rect.get("left")).intValue());
        try {
          top = dpToPx(context, Objects.requireNonNull((Number) rect.get("top")).intValue());
        } catch (NullPointerException e) {
          // A missing top alone keeps height and left and sets only the top margin to 0.
          top = 0;
        }
      } catch (NullPointerException e) {
        left = 0;
        top = 0;
      }

      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
      layoutParams.setMargins(left, top, 0, 0);

      return layoutParams;
    } else {
      // Without rect the view takes the full default display size in pixels; if the window service
      // or the display is missing, it falls back to MATCH_PARENT.
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      int height = ViewGroup.LayoutParams.MATCH_PARENT;

      try {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Objects.requireNonNull(wm);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        width = point.x;
        height = point.y;
      } catch (NullPointerException e) {
        // 取不到屏幕尺寸时铺满父布局
      }

      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
      return layoutParams;
    }
  }

  private int dpToPx(Context context, float dpF) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at density
    // 2.75 gives 27.5, plus 0.5, which is 28.
    return (int) (dpF * scale + 0.5f);
  }

  /**
   * Has no initializer, so the value assigned in the static block, which runs earlier, is kept.
   */
  private static JoinPoint.StaticPart joinPoint;

  /**
   * Called by MethodCallLogClosure.run and performs the actual MifiLog.d call.
   */
  static final void logMessage(MethodCallHandlerImpl handler, String message, String[] options,
      JoinPoint joinPoint) {
    MifiLog.d(message, options);
  }

  // 将受检异常原样抛出，不做包装
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
