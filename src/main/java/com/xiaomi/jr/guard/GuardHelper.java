/*
 * Static helpers for the guard screens: clearing the pattern and fingerprint preferences, testing
 * whether any lock is set, shaking an error hint, and running the account password check while
 * GuardManager is marked locked.
 */
package com.xiaomi.jr.guard;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.xiaomi.jr.account.PasswordVerifier;
import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.guard.fingerprint.FingerprintSettings;
import com.xiaomi.jr.guard.lockpattern.LockPatternUtils;

public class GuardHelper
{

  public static final int requestCodePattern   = 1011;
  public static final int requestCodeFingerprint = 1021;

  /**
   * Clears the lock pattern and fingerprint preferences.
   */
  public static void clearPreferences( Context context )
  {
    SharedPrefsUtils.clearPrefs( context, "mifi_pattern_pref" );
    SharedPrefsUtils.clearPrefs( context, "fingerprint" );
  }

  /**
   * The lock is enabled if either of 1. FingerPrint 2. Lockpattern is enabled
   */
  public static boolean isLockEnabled( Context context )
  {
    return FingerprintSettings.isAvailable( context ) ||
            LockPatternUtils.isPatternPasswordEnabled( context );
  }

  public static void showErrorHint( TextView hintView, CharSequence errorHint )
  {
    // Nothing happens unless both the view and the hint are present; clearing any running
    // animation first lets a repeated error restart the shake from the beginning.
    if ( hintView != null && errorHint != null ) {
      Animation shake = AnimationUtils.loadAnimation( hintView.getContext(), R.anim.error_hint_shake );
      hintView.setText( errorHint );
      hintView.clearAnimation();
      hintView.startAnimation( shake );
    }
  }

  /**
   * Runs the account password verification while the guard is locked.
   */
  public static void runAuthentication( Activity activity, ResultCallback<PasswordVerifier.VerifyResult> callback )
  {
    // While locked, GuardManager finishes every resumed activity except the password one and
    // refuses to launch the guard; the flag is cleared only after the callback has run, so
    // activities resumed during the callback still see it set.
    GuardManager.getInstance().setLocked( true );
    PasswordVerifier.verifyPassword( activity, ( result ) -> {
      callback.onResult( result );
      GuardManager.getInstance().setLocked( false );
    } );
  }
}
