/* Stand-in for the skin library of the securities framework (com.jalvirex.skin, not served by Maven
 * Central): no skin package is ever loaded, so each resource is the app's own. */
package com.jalvirex.skin.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SkinCompatResources {
    private static final SkinCompatResources INSTANCE = new SkinCompatResources();
    private Context context;

    public static SkinCompatResources getInstance() {
        return INSTANCE;
    }

    /** The skin helpers hand in the context of the first view they serve. */
    public static void init(Context context) {
        if (INSTANCE.context == null) {
            INSTANCE.context = context.getApplicationContext();
        }
    }

    public int getColor(int resId) {
        return context.getResources().getColor(resId, null);
    }

    public Drawable getDrawable(int resId) {
        return context.getResources().getDrawable(resId, null);
    }
}
