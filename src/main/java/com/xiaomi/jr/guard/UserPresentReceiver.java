/*
 * Reacts to the device being unlocked while a pattern or fingerprint lock is set and the guard is
 * not already showing. If the app is visible the guard launches at once; otherwise lockRequired is
 * set and checkPending cleared, so the next activity resume launches the guard whatever the
 * elapsed time.
 */
package com.xiaomi.jr.guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

class UserPresentReceiver extends BroadcastReceiver
{
  /**
   * The manager whose package-private flags onReceive sets directly.
   */
  final GuardManager guardManager;

  UserPresentReceiver( GuardManager manager )
  {
    super();
    this.guardManager = manager;
  }

  static final void logSettings( UserPresentReceiver receiver, String message, String[] options, JoinPoint joinPoint )
  {
    MifiLog.d( message, options );
  }

  static final void logMessageTwo( UserPresentReceiver receiver, String message, String[] options, JoinPoint joinPoint )
  {
    MifiLog.d( message, options );
  }

  @Override
  public void onReceive( Context context, Intent intent )
  {
    // The broadcast is passed to the analytics helper before any handling.
    PushAutoTrackHelper.onBroadcastReceiver( this, context, intent );
    String action = intent.getAction();
    MifiLog.d( "broadcast " + action );
    if ( Intent.ACTION_USER_PRESENT.equals( action ) && GuardHelper.isLockEnabled( context ) ) {
      boolean appVisible = AppInfoUtils2.isAppVisible();
      MifiLog.d( "handle ACTION_USER_PRESENT: app " + ( appVisible ? "visible" : "invisible" ) );
      if ( !guardManager.isGuardActive() ) {
        if ( appVisible ) {
          // launchGuard takes an Activity from this context or falls back to the last resumed
          // activity that is still alive.
          guardManager.launchGuard( context );
        } else {
          guardManager.lockRequired = true;
          guardManager.checkPending = false;
        }
      }
    }
  }
}
