/*
 * Writes error messages to the Android log under the "OkHttp" tag, but only while the static debug
 * flag is true, and it starts false.
 */
package com.jalvirex.fxc.open.base.okhttp.utils;

import android.util.Log;

public class L {

    private static boolean debug = false;

    public static void e(String e){
        if (debug){
            Log.e("OkHttp", e );
        }
    }
}
