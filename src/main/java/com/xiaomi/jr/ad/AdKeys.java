/*
 * String key constants for an ad's id, image URL and stat.
 */
package com.xiaomi.jr.ad;

public class AdKeys {

    public static final String KEY_ID = "id";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_STAT = "stat";
}
