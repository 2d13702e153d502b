package com.norlatix.common.data.track;

public class MeanCalculator {
  private float sum;
  private int n;

  public void add(float number) {
    sum += number;
    n++;
    // Halve both totals before the count overflows.
    if (n == Integer.MAX_VALUE) {
      sum /= 2;
      n /= 2;
    }
  }

  public float getMean() {
    if (n == 0) {
      return 0;
    }
    return sum / n;
  }
}
