package com.syvonix.lib.applet.api.navigation;

import android.app.Activity;
import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.display.JsonUtils;
import com.syvonix.lib.applet.modules.report.IEventRecorder;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.common.CommonKt;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

/**
 * 用于小程序上报应用性能日志的API
 */
@Metadata(bv = {1, 0, 3}, d1 = "\u00004\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 \u00112\u00020\u0001:\u0001\u0011B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0013\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00070\u0006H\u0016\u00a2\u0006\u0002\u0010\bJ!\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\u00072\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000fH\u0096\u0002J\u0018\u0010\u0010\u001a\u00020\n2\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000fH\u0002\u00a8\u0006\u0012", d2 = {"Lcom/syvonix/lib/applet/api/openapi/DataReportModule;", "Lcom/syvonix/lib/applet/api/BaseApi;", "activity", "Landroid/app/Activity;", "(Landroid/app/Activity;)V", "apis", "", "", "()[Ljava/lang/String;", "invoke", "", "event", "param", "Lorg/json/JSONObject;", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "reportApmMonitor", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class ReportApmModule
  extends BaseApi
{
  static
  {
    new Companion(null);
  }
  
  public ReportApmModule(@NotNull Activity activity)
  {
    super(activity);
  }
  
  private final void reportEvent(JSONObject param, final ICallback callback)
  {
    if (JsonUtils.isEmpty(param))
    {
      callback.onFail();
      return;
    }
    final String eventType = param.optString("eventType");
    boolean blank;
    if (eventType != null)
    {
      blank = StringsKt.isBlank(eventType);
    }
    else
    {
      blank = true;
    }
    if (blank)
    {
      callback.onFail();
      return;
    }
    String eventName = param.optString("eventName");
    if ((eventName != null) && (!StringsKt.isBlank(eventName)))
    {
      blank = false;
    }
    else
    {
      blank = true;
    }
    if (blank)
    {
      callback.onFail();
      return;
    }
    long timestamp = param.optLong("timestamp");
    if (timestamp < 1L) {
      timestamp = System.currentTimeMillis();
    }
    JSONObject payload = param.optJSONObject("payload");
    Context context = getContext();
    if (!(context instanceof FinAppHomeActivity)) {
      context = null;
    }
    FinAppHomeActivity activity = (FinAppHomeActivity)context;
    if (activity == null)
    {
      callback.onFail();
      return;
    }
    FinAppInfo finAppInfo = activity.getMFinAppInfo();
    IEventRecorder eventRecorder = CommonKt.getEventRecorder();
    String appId = finAppInfo.getAppId();
    if (appId == null) {
      appId = "";
    }
    String appVersion = finAppInfo.getAppVersion();
    if (appVersion == null) {
      appVersion = "";
    }
    int sequence = finAppInfo.getSequence();
    boolean grayVersion = finAppInfo.isGrayVersion();
    String frameworkVersion = finAppInfo.getFrameworkVersion();
    if (frameworkVersion == null) {
      frameworkVersion = "";
    }
    String groupId = finAppInfo.getGroupId();
    if (groupId == null) {
      groupId = "";
    }
    String apiServer = activity.getFinAppletContainer().getAppInfo().getFinStoreConfig().getApiServer();
    String payloadString;
    if (payload != null) {
      payloadString = payload.toString();
    } else {
      payloadString = null;
    }
    if (payloadString == null) {
      payloadString = "";
    }
    eventRecorder.recordApmMonitorEvent(appId, appVersion, sequence, grayVersion, frameworkVersion, groupId, apiServer, eventType, eventName, timestamp, payloadString);
    callback.onSuccess(null);
  }
  
  @Override
  @NotNull
  public String[] apis()
  {
    return new String[] { "reportApmMonitor" };
  }
  
  @Override
  public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback)
  {
    if ((event.hashCode() == -746971728) && (event.equals("reportApmMonitor"))) {
      reportEvent(param, callback);
    }
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    public Companion(DefaultConstructorMarker marker)
    {
      this();
    }
  }
}
