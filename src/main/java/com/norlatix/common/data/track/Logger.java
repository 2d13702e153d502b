package com.norlatix.common.data.track;

import com.airbnb.lottie.LottieLogger;

/**
 * Utilities for Logcat logging.
 */
public class Logger {
  private static LottieLogger INSTANCE = new LogcatLogger();

  public static void setInstance(LottieLogger logger) {
    Logger.INSTANCE = logger;
  }

  /**
   * This will only log the first occurrence of this error.
   */
  public static void warning(String message) {
    INSTANCE.warning(message);
  }

  /**
   * This will only log the first occurrence of this error.
   */
  public static void warning(String message, Throwable e) {
    INSTANCE.warning(message, e);
  }

  public static void debug(String message) {
    INSTANCE.debug(message);
  }

  public static void error(String message, Throwable cause) {
    INSTANCE.error(message, cause);
  }

  public static void debug(String message, Throwable cause) {
    INSTANCE.debug(message, cause);
  }
}
