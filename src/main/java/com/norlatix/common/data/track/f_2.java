package com.norlatix.common.data.track;

/**
 * Keeps a running mean. a() returns 0 until a number has been added.
 */
public class f_2 {
  private float a;
  private int b;

  public void a(float number) {
    a += number;
    b++;
    // Halve both totals before the count overflows.
    if (b == Integer.MAX_VALUE) {
      a /= 2;
      b /= 2;
    }
  }

  public float a() {
    if (b == 0) {
      return 0;
    }
    return a / (float) b;
  }
}
