/*
 * Requests an unlock screen makes of its host: change the unlock method, report success, or report
 * a lockout.
 */
package com.xiaomi.jr.guard;

public interface GuardCallback
{
  void switchToFingerprint();

  void switchToPassword();

  void onUnlockSucceeded();

  void onLockedOut();
}
