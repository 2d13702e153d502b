/*
 * A single instance, created on the first getInstance call, holds an enabled flag read by the lock
 * pattern screen and an unlock mode that defaults to None.
 */
package com.xiaomi.jr.guard;

public class GuardSettings
{
  private static GuardSettings instance;

  public static enum UnlockMode
  {
    None, LockPatternMod, FingerPrintMode, BothPatternAndFingerMode
  }

  /**
   * When set, the lock pattern screen skips its locked-out handling on resume.
   */
  private boolean enabled = false;


  protected UnlockMode mode = UnlockMode.None;

  private GuardSettings()
  {
  }

  public static GuardSettings getInstance()
  {
    if ( instance == null ) {
      instance = new GuardSettings();
    }
    return instance;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled( boolean enabled )
  {
    this.enabled = enabled;
  }
}
