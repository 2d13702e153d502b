/*
 * Singleton that decides when GuardActivity is shown over the app. Listeners added to the
 * lifecycle dispatcher when the instance is created record the last resumed activity and run the
 * check on each resume, while the stop listener stamps the last active time once the app leaves
 * view. A receiver for device unlock, registered only while a lock is set, either launches the
 * guard at once or forces it on the next resume. checkPending, lockRequired and lastActiveTime
 * carry state between these paths, and the locked flag suspends guarding while the account
 * password is verified.
 */
package com.xiaomi.jr.guard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.xiaomi.jr.account.PasswordVerifier;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.lifecycle.ActivityLifecycleListener;
import com.xiaomi.jr.common.lifecycle.LifecycleDispatcher;
import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.guard.lockpattern.LockPatternUtils;

import java.lang.ref.WeakReference;

import org.aspectj.lang.JoinPoint;

/**
 * Decides when the guard screen is shown:
 * 1. the last active time is stored when the guard resumes or the app goes to background
 * 2. when an Activity resumes and the user has set a lock, the guard is launched for:
 * -> the first Activity resume after USER_PRESENT
 * -> an Activity resume after five minutes of inactivity
 */
public class GuardManager
{
  /**
   * Created eagerly, so the constructor's listener registration happens once, when the class is
   * initialised.
   */
  private static final GuardManager INSTANCE = new GuardManager();

  private static final long            LOCK_TIMEOUT_MS        = 5 * 60 * 1000L;

  /**
   * Holds this manager so that onReceive can set its flags and launch the guard.
   */
  private final BroadcastReceiver  userPresentReceiver  = new UserPresentReceiver( this );

  /**
   * Records the resumed activity before running the check, so launchGuard can still find an
   * activity when it is given a non-Activity context.
   */
  private ActivityLifecycleListener resumeCallback        = new ActivityLifecycleListener()
                                                          {
                                                            @Override
                                                            public boolean handle( Activity activity, Bundle data )
                                                            {
                                                              currentActivity = new WeakReference<>( activity );
                                                              return onActivityResumed( activity );
                                                            }
                                                          };

  private ActivityLifecycleListener stopCallback          = new ActivityLifecycleListener()
                                                          {
                                                            @Override
                                                            public boolean handle( Activity activity, Bundle data )
                                                            {
                                                              // Acts only on the first stop after a check, and
                                                              // only once the app is no longer visible; stamping
                                                              // the time here starts the five-minute timeout, and
                                                              // clearing checkPending lets the next resume run the
                                                              // check.
                                                              if ( checkPending && !AppInfoUtils2.isAppVisible() ) {
                                                                if ( GuardHelper.isLockEnabled( activity ) ) {
                                                                  recordActiveTime();
                                                                }
                                                                checkPending = false;
                                                              }
                                                              return false;
                                                            }
                                                          };

  /**
   * Mark whether the receiver is registered.
   */
  private boolean                   receiverRegistered;

  /**
   * Set when a guard start is requested and cleared only through resetGuardLaunching, so repeated
   * requests before then start no second GuardActivity.
   */
  private boolean                   guardLaunching;

  /**
   * A filter used to identify certain activities should not be handled when resumed.
   */
  private ActivityFilter            activityFilter;

  /**
   * Set while the account password verification is running.
   */
  private boolean                   locked;

  /**
   * Last recorded active time, in elapsed realtime.
   */
  private long                      lastActiveTime         = -LOCK_TIMEOUT_MS;

  /**
   * Set once the resume check has run; cleared when the app goes to background
   * or the device is unlocked while the app is invisible.
   */
  boolean                           checkPending;

  /**
   * Lock requested after the device was unlocked while the app was invisible.
   */
  boolean                           lockRequired;

  private Handler   mainHandler = new Handler( Looper.getMainLooper() );

  /**
   * Held weakly so the manager does not keep a finished activity reachable; resolveActivity still
   * checks that it is alive.
   */
  private WeakReference<Activity>  currentActivity;

  private GuardManager()
  {
    // Both listeners are registered here; getResumeCallback and getStopCallback return these same
    // instances.
    LifecycleDispatcher.getInstance().addListener( ActivityLifecycleListener.LifecycleEvent.RESUME, resumeCallback ).addListener( ActivityLifecycleListener.LifecycleEvent.STOP, stopCallback );
  }

  final void launchGuard( Context context )
  {
    // The check-and-set of guardLaunching below has no synchronisation, so it depends on running
    // on the main thread.
    Utils.ensureOnMainThread();

    // No guard starts while the password check holds the lock, and none starts without a live
    // activity to launch it from.
    if ( isLocked() ) {
      return;
    }
    Activity activity = resolveActivity( context );
    if ( activity == null ) {
      return;
    }
    if ( !this.guardLaunching ) {
      this.guardLaunching = true;
      UnlockAnalytics.trackPage( GuardActivity.class.getName() );
      activity.startActivity( new Intent( activity, GuardActivity.class ) );
    }
  }

  public static GuardManager getInstance()
  {
    return INSTANCE;
  }

  final boolean isGuardActive()
  {
    return GuardActivity.getInstance() != null;
  }

  private boolean isLocked()
  {
    return locked;
  }

  private void armCheck()
  {
    // Runs once per pending cycle: when GuardActivity resumes, any forced lock is dropped and the
    // active time restarts, because the guard is already on screen.
    if ( !checkPending ) {
      lockRequired = false;
      recordActiveTime();
      checkPending = true;
    }
  }

  private void recordActiveTime()
  {
    lastActiveTime = SystemClock.elapsedRealtime();
  }

  public ActivityLifecycleListener getResumeCallback()
  {
    return resumeCallback;
  }

  private Activity resolveActivity( Context context )
  {
    // An Activity context is used directly; otherwise the last resumed activity is used if it is
    // still alive, and when neither applies null is returned and launchGuard gives up.
    if ( context instanceof Activity ) {
      return ( Activity ) context;
    }
    if ( currentActivity != null ) {
      Activity activity = currentActivity.get();
      if ( ActivityStateChecker.isActivityAlive( activity ) ) {
        return activity;
      }
    }

    return null;
  }

  Handler getHandler()
  {
    return mainHandler;
  }

  public void updateReceiverRegistration( Context context )
  {
    // The receiver stays registered only while a pattern or fingerprint lock is set, so this must
    // be called again whenever the lock setting changes.
    if ( GuardHelper.isLockEnabled( context ) ) {
      registerUserPresentReceiver( context, true );
    }
    else {
      registerUserPresentReceiver( context, false );
    }
  }

  public void setActivityFilter( ActivityFilter activityFilter )
  {
    this.activityFilter = activityFilter;
  }

  void setLocked( boolean locked )
  {
    this.locked = locked;
  }

  /**
   * Annotated so that UncheckedExceptionAspect wraps the registration.
   */
  @UncheckedException
  private void registerUserPresentReceiver( Context context, boolean register )
  {
    doRegisterUserPresentReceiver( this, context, register, null );
  }

  static final void doRegisterUserPresentReceiver( GuardManager manager, Context context, boolean register, JoinPoint joinPoint )
  {
    // avoid registering the receiver twice
    if ( register ) {
      // The flag makes both directions idempotent; Android throws IllegalArgumentException when
      // asked to unregister a receiver that is not registered.
      if ( !manager.receiverRegistered ) {
        IntentFilter filter = new IntentFilter();
        filter.addAction( Intent.ACTION_USER_PRESENT );
        // Registered on the application context so that it outlives any single activity; the
        // unregister branch uses the same context.
        context.getApplicationContext().registerReceiver( manager.userPresentReceiver, filter );
        manager.receiverRegistered = true;
      }
    }
    else {
      if ( manager.receiverRegistered ) {
        context.getApplicationContext().unregisterReceiver( manager.userPresentReceiver );
        manager.receiverRegistered = false;
      }
    }

  }

  void resetGuardLaunching()
  {
    guardLaunching = false;
  }

  public boolean onActivityResumed( Activity activity )
  {
    // The guard's own resume never triggers a guard; it only arms the timeout check.
    if ( activity instanceof GuardActivity ) {
      armCheck();
      return false;
    }
    // excluded activities do not need guard
    if ( isExcludedActivity( activity ) ) {
      return false;
    }

    // This is the only path that returns true: while the password check holds the lock, every
    // other resumed activity is finished.
    if ( isLocked() && !PasswordVerifier.isPasswordActivity( activity ) ) {
      // while locked, only the password activity may stay open
      activity.finish();
      return true;
    }

    // If the guard already exists, a resuming activity requests it again, and guardLaunching
    // blocks a second start until it is reset.
    if ( isGuardActive() ) {
      launchGuard( activity );
      return false;
    }

    // When check flag not set, enter the following logic
    if ( !checkPending ) {
      // The guard shows if a lock is set and either the device was unlocked while the app was
      // hidden or five minutes have passed: last active at 100000 ms, a resume at 399999 gives
      // 299999 and no guard, while one at 400000 gives 300000 and launches it.
      if ( GuardHelper.isLockEnabled( activity )
              && ( lockRequired || ( SystemClock.elapsedRealtime() - lastActiveTime >= LOCK_TIMEOUT_MS ) ) ) {
        launchGuard( activity );
        lockRequired = false;
      }
      // Set even when no guard is launched, so later resumes skip the check until the stop
      // listener or the receiver clears it.
      checkPending = true;
    }
    return false;
  }

  private boolean isExcludedActivity( Activity activity )
  {
    if ( activityFilter != null && activityFilter.isExcluded( activity ) ) {
      return true;
    }
    else {
      return false;
    }
  }

  public void clearPreferences( Context context )
  {
    SharedPrefsUtils.clearPrefs( context, "mifi_pattern_pref" );
    SharedPrefsUtils.clearPrefs( context, "fingerprint" );
    // Unlike GuardHelper.clearPreferences, this also deletes the pattern files.
    LockPatternUtils.clearPatternFiles( context );
  }

  public ActivityLifecycleListener getStopCallback()
  {
    return stopCallback;
  }

  public interface ActivityFilter
  {
    /**
     * Returns true for activities that onActivityResumed should leave unguarded.
     */
    boolean isExcluded( Activity activity );
  }
}
