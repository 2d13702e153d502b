/* Stand-in for the securities framework's view library (com.android.thinkive.viewlibrary, not served by
 * Maven Central): the prompt shown when permissions were refused. */
package com.android.thinkive.viewlibrary.imageselector.utils;

import java.util.List;

public class TkPermissionUtil {
    public static String permissionDeniedPrompt(List<String> permissions) {
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        return "缺少权限：" + names + "，请在设置中开启";
    }
}
