/*
 * Sends unlock results and guard page views to SensorsTracker. trackUnlock builds a new map for
 * each call, keyed unlock_type and unlock_result, and tracks it as the "Unlock" event. Callers
 * pass one of the type and result constants below.
 */
package com.xiaomi.jr.guard;

import com.xiaomi.jr.sensorsdata.SensorsTracker;

import java.util.HashMap;
import java.util.Map;

public class UnlockAnalytics
{
  /**
   * Page title that trackPage sends alongside the page class name.
   */
  public static final String pageName = "解锁页";

  public static final String resultSucceed = "succeed";
  public static final String resultFailed = "failed";
  public static final String resultCancel = "cancel";

  public static final String typePattern = "pattern";
  public static final String typeFingerprint = "fingerprint";
  public static final String typeSystem = "system";

  public static void trackUnlock( String type, String result )
  {
    Map<String, String> map = new HashMap<>();
    map.put( "unlock_type", type );
    map.put( "unlock_result", result );
    SensorsTracker.getInstance().track( "Unlock", map );
  }

  public static void trackPage( String page )
  {
    SensorsTracker.getInstance().trackPage( pageName, page );
  }
}
