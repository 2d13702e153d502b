/*
 * Interpolates two packed ARGB colors. Color channels are decoded from sRGB to linear light, mixed
 * by the ratio and encoded back, while alpha is mixed directly.
 */
package com.norlatix.common.data.track;

public class GammaEvaluator {

  /**
   * Converts an sRGB component to linear.
   */
  private static float EOCF_sRGB(float channel) {
    // Inputs at or below 0.04045 follow the straight segment of the sRGB curve, and larger inputs
    // follow the 2.4 power curve.
    return channel <= 0.04045f ? channel / 12.92f : (float) Math.pow((channel + 0.055f) / 1.055f, 2.4f);
  }

  /**
   * Converts a linear component to sRGB.
   */
  private static float OECF_sRGB(float channel) {
    return channel <= 0.0031308f ?
        channel * 12.92f :
        (float) (1.055f * Math.pow(channel, 1.f / 2.4f) - 0.055f);
  }

  /**
   * Blends two sRGB colors in linearized space.
   */
  public static int evaluate(float ratio, int colorFrom, int colorTo) {
    if (colorFrom == colorTo) {
      // Identical colors are returned as they are.
      return colorFrom;
    }

    float fromA = ((colorFrom >> 24) & 0xFF) / 255.0f;
    float fromR = EOCF_sRGB(((colorFrom >> 16) & 0xFF) / 255.0f);
    float fromG = EOCF_sRGB(((colorFrom >> 8) & 0xFF) / 255.0f);
    float fromB = EOCF_sRGB((colorFrom & 0xFF) / 255.0f);

    float toR = EOCF_sRGB(((colorTo >> 16) & 0xFF) / 255.0f);
    float toG = EOCF_sRGB(((colorTo >> 8) & 0xFF) / 255.0f);
    float toB = EOCF_sRGB((colorTo & 0xFF) / 255.0f);

    // Example: black to white at ratio 0.5 gives linear 0.5, which encodes to about 0.735, so each
    // channel becomes 188 rather than 128.
    fromR += ratio * (toR - fromR);
    fromG += ratio * (toG - fromG);
    fromB += ratio * (toB - fromB);

    int alpha = Math.round((fromA + ratio * (((colorTo >> 24) & 0xFF) / 255.0f - fromA)) * 255.0f);
    int red = Math.round(OECF_sRGB(fromR) * 255.0f);
    int green = Math.round(OECF_sRGB(fromG) * 255.0f);
    int blue = Math.round(OECF_sRGB(fromB) * 255.0f);

    // Alpha values above 127 make the packed int negative.
    return alpha << 24 | (red << 16) | (green << 8) | blue;
  }
}
