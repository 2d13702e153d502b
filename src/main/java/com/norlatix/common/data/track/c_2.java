package com.norlatix.common.data.track;

import android.util.Log;

import com.airbnb.lottie.l_2;

import java.util.HashSet;
import java.util.Set;

/**
 * The warning set is static and never cleared, so it grows with each distinct message.
 */
public class c_2 implements l_2 {
  // Warnings that were already written; each is logged only once.
  private static final Set<String> a = new HashSet<>();

  @Override public void a(String message) {
    b(message, null);
  }

  @Override public void b(String message, Throwable exception) {
    if (com.airbnb.lottie.d_2.a) {
      Log.d("LOTTIE", message, exception);
    }
  }

  @Override public void c(String message, Throwable exception) {
    // Repeats are matched by message text only, so a repeat with a different exception is not
    // logged.
    if (a.contains(message)) {
      return;
    }
    Log.w("LOTTIE", message, exception);
    a.add(message);
  }

  @Override public void a(String message, Throwable cause) {
    if (com.airbnb.lottie.d_2.a) {
      Log.d("LOTTIE", message, cause);
    }
  }

  @Override public void b(String message) {
    c(message, null);
  }
}
