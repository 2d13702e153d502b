package com.norlatix.common.data.track;

public class b_2 {

  /**
   * Converts an sRGB component to linear.
   */
  private static float a(float channel) {
    // Inputs at or below 0.04045 use the linear segment of the sRGB curve.
    return channel <= 0.04045f ? channel / 12.92f : (float) Math.pow((channel + 0.055f) / 1.055f, 2.4f);
  }

  /**
   * Converts a linear component to sRGB.
   */
  private static float b(float channel) {
    return channel <= 0.0031308f ?
        channel * 12.92f :
        (float) (1.055f * Math.pow(channel, 1.f / 2.4f) - 0.055f);
  }

  /**
   * Blends two sRGB colors in linearized space.
   */
  public static int a(float ratio, int colorFrom, int colorTo) {
    // Ratio 0 gives colorFrom and 1 gives colorTo, up to rounding.
    if (colorFrom == colorTo) {
      // Identical colors are returned as they are.
      return colorFrom;
    }

    // Alpha is blended as stored; only RGB is linearized. For example, black to white at 0.5 is
    // linear 0.5, which encodes back to about 0.735, or 188 per channel rather than 128.
    float fromA = ((colorFrom >> 24) & 0xFF) / 255.0f;
    float fromR = a(((colorFrom >> 16) & 0xFF) / 255.0f);
    float fromG = a(((colorFrom >> 8) & 0xFF) / 255.0f);
    float fromB = a((colorFrom & 0xFF) / 255.0f);

    float toR = a(((colorTo >> 16) & 0xFF) / 255.0f);
    float toG = a(((colorTo >> 8) & 0xFF) / 255.0f);
    float toB = a((colorTo & 0xFF) / 255.0f);

    fromR += ratio * (toR - fromR);
    fromG += ratio * (toG - fromG);
    fromB += ratio * (toB - fromB);

    int alpha = Math.round((fromA + ratio * (((colorTo >> 24) & 0xFF) / 255.0f - fromA)) * 255.0f);
    int red = Math.round(b(fromR) * 255.0f);
    int green = Math.round(b(fromG) * 255.0f);
    int blue = Math.round(b(fromB) * 255.0f);

    return alpha << 24 | (red << 16) | (green << 8) | blue;
  }
}
