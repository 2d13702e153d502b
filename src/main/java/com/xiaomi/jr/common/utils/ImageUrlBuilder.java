package com.xiaomi.jr.common.utils;

import android.text.TextUtils;

/**
 * Asks the image server for a picture scaled to a width, with the "w" parameter.
 */
public class ImageUrlBuilder {

    /**
     * A width of 0 or less, or an empty URL, leaves the URL as it is.
     */
    public static String resize(String url, int width) {
        if (TextUtils.isEmpty(url) || width <= 0) {
            return url;
        }
        return StringUtils.appendQueryParameter(url, "w", String.valueOf(width));
    }
}
