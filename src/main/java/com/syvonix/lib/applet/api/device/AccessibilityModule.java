/*
 * Answers checkIsOpenAccessibility with a JSON object whose open flag is true only when
 * accessibility and touch exploration are both on and at least one enabled service gives spoken
 * feedback. A missing AccessibilityManager counts as everything off, so open is false. Any
 * exception thrown while checking, including the checked JSONException from put, is rethrown
 * unchecked and never reaches the callback.
 */
package com.syvonix.lib.applet.api.device;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

public final class AccessibilityModule
  extends BaseApi
{
  public AccessibilityModule(@NotNull Context context)
  {
    super(context);
  }
  
  private final void checkIsOpenAccessibility(ICallback callback)
  {
    try
    {
      Object systemService = getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
      AccessibilityManager manager = systemService instanceof AccessibilityManager ? (AccessibilityManager) systemService : null;
      boolean isEnabled = manager != null ? manager.isEnabled() : false;
      boolean isTouchExplorationEnabled = manager != null ? manager.isTouchExplorationEnabled() : false;
      boolean open = false;
      if (isEnabled && isTouchExplorationEnabled)
      {
        // services giving spoken feedback, such as screen readers
        Collection<?> services = manager != null ? manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN) : null;
        if (services != null && !services.isEmpty()) {
          open = true;
        }
      }
      JSONObject result = new JSONObject().put("open", open);
      FinAppTrace.d("InnerApi", "checkIsOpenAccessibility res : " + result);
      callback.onSuccess(result);
    }
    catch (Throwable throwable)
    {
      // JSONObject.put declares JSONException; pass it on unchecked
      throw rethrow(throwable);
    }
  }
  
  @Override
  @NotNull
  public String[] apis()
  {
    return new String[] { "checkIsOpenAccessibility" };
  }
  
  @Override
  public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback)
  {
    // Other event names are ignored, and the callback is never called for them.
    if (event.equals("checkIsOpenAccessibility")) {
      checkIsOpenAccessibility(callback);
    }
  }
  
  /**
   * The cast to the type parameter is erased at runtime, so the original throwable is thrown
   * unchanged, while callers can still write throw rethrow(...) to satisfy the compiler.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
  public static final class Companion
  {
    private Companion() {}
  }
}
