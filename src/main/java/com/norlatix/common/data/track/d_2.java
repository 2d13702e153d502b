package com.norlatix.common.data.track;

import com.airbnb.lottie.l_2;

/**
 * Utilities for Logcat logging.
 */
public class d_2 {
  /**
   * Defaults to c_2. a(l_2) replaces it for all later calls.
   */
  private static l_2 a = new c_2();

  public static void a(l_2 logger) {
    d_2.a = logger;
  }

  /**
   * This will only log the first occurrence of this error.
   */
  public static void b(String message) {
    a.b(message);
  }

  /**
   * This will only log the first occurrence of this error.
   */
  public static void c(String message, Throwable e) {
    a.c(message, e);
  }

  public static void a(String message) {
    a.a(message);
  }

  /**
   * The two-argument a and b forward crosswise, to the logger's b and a.
   */
  public static void b(String message, Throwable cause) {
    a.a(message, cause);
  }

  public static void a(String message, Throwable cause) {
    a.b(message, cause);
  }
}
