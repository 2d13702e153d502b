/*
 * Collects key-value conditions for choosing a gray applet version. A static shared map holds the
 * device model, OS release, a fixed runtime version string and the current network type.
 * putDeviceInfo fills all of these, and getGrayVersionConfigs refreshes the network type, wraps
 * each map entry in a config and appends the configs the app's applet handler returns for the
 * appId. If putDeviceInfo hasn't run, only the network type (if known) comes from the map.
 */
package com.syvonix.lib.applet.gray;

import android.app.Application;
import android.os.Build;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.modules.common.NetworkUtils;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class GrayVersionManager {
   /**
    * Insertion order is kept, so configs come out in the order their keys were first added.
    */
   private static final Map<String, Object> infoMap = (Map)(new LinkedHashMap());
   public static final GrayVersionManager INSTANCE = new GrayVersionManager();

   private GrayVersionManager() {
   }

   /**
    * A null or "unknown" type is skipped, which leaves any earlier netType value in place.
    */
   private final void putNetType() {
      Application application = FinAppClient.INSTANCE.getApplication();
      String netType = NetworkUtils.getNetworkType(application);
      if (netType != null && !netType.equals("unknown")) {
         infoMap.put("netType", netType);
      }

   }

   public final void putDeviceInfo() {
      Map map = infoMap;
      String value = Build.MODEL;
      map.put("phoneModels", value);
      map = infoMap;
      value = Build.VERSION.RELEASE;
      map.put("aSysVer", value);
      infoMap.put("aRunTimeVer", "2.37.3");
      this.putNetType();
   }

   /**
    * Map entries come first, then the handler's entries. A null handler list counts as empty, and
    * two entries with the same key are both kept.
    */
   public final List<GrayAppletVersionConfig> getGrayVersionConfigs(String appId) {
      this.putNetType();
      Map map = infoMap;
      Collection configs = (Collection)(new ArrayList(map.size()));
      Iterator iterator = map.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         GrayAppletVersionConfig config = new GrayAppletVersionConfig((String)entry.getKey(), entry.getValue());
         configs.add(config);
      }

      // A mutable copy is needed so the handler configs can be appended.
      List result = CollectionsKt.toMutableList(configs);
      List handlerConfigs = FinAppClient.INSTANCE.getAppletHandler().getGrayAppletVersionConfigs(appId);
      if (handlerConfigs == null) {
         handlerConfigs = CollectionsKt.emptyList();
      }

      result.addAll(handlerConfigs);
      FinAppTrace.d("GrayVersionManager", "grayAppletVersionConfigs : " + result);
      return result;
   }
}
