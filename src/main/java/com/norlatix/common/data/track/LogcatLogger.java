package com.norlatix.common.data.track;

import android.util.Log;

import com.airbnb.lottie.L;
import com.airbnb.lottie.LottieLogger;

import java.util.HashSet;
import java.util.Set;

public class LogcatLogger implements LottieLogger {
  // Warnings that were already written; each is logged only once.
  private static final Set<String> loggedMessages = new HashSet<>();

  @Override public void debug(String message) {
    debug(message, null);
  }

  @Override public void debug(String message, Throwable exception) {
    if (L.DBG) {
      Log.d("LOTTIE", message, exception);
    }
  }

  @Override public void warning(String message, Throwable exception) {
    if (loggedMessages.contains(message)) {
      return;
    }
    Log.w("LOTTIE", message, exception);
    loggedMessages.add(message);
  }

  @Override public void error(String message, Throwable cause) {
    if (L.DBG) {
      Log.d("LOTTIE", message, cause);
    }
  }

  @Override public void warning(String message) {
    warning(message, null);
  }
}
