package com.xiaomi.passport.ui.settings.utils;

import android.content.Context;

import java.io.File;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class NetworkCircleImageSaver {
    /** Where the image of address is cached (named by the address' hash), or null without one. */
    public static File getDefaultNetworkImageCacheFile(Context context, String address) {
        if (address == null) {
            return null;
        }
        return new File(new File(context.getCacheDir(), "passport_images"), Integer.toHexString(address.hashCode()));
    }
}
