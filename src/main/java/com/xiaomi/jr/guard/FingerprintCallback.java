/*
 * Callbacks a fingerprint check reports to: success with a result code, help text, an error code,
 * or a failed match.
 */
package com.xiaomi.jr.guard;

public interface FingerprintCallback
{

  void onAuthenticationSucceeded( int result );

  void onAuthenticationHelp( int help, CharSequence helpString );

  void onAuthenticationError( int err );

  void onAuthenticationFailed();
}
