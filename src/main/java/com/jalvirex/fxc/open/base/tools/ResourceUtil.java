package com.jalvirex.fxc.open.base.tools;

import android.content.Context;

/**
 * The framework's resource lookup by name, with strings by name for the account-opening screens.
 */
public class ResourceUtil extends com.android.jalvirex.framework.util.ResourceUtil {

    /** The string resource of that name, or "" when there is none. */
    public static String getString(Context context, String name) {
        // Android never gives a resource the id 0, so 0 means no string of that name.
        int id = getResourceID(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }
}
