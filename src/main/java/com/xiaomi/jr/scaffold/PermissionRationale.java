/*
 * Shows a dialog once that explains the app's permissions. The text is built from a header string,
 * a styled block listing each SidebarConfig item's name and description, and a tail that includes
 * the package name. A flag in the "user_settings" prefs records that the dialog was shown, so
 * later calls do nothing. PermissionUtils can also switch the rationale off.
 */
package com.xiaomi.jr.scaffold;

import android.content.Context;
import android.content.DialogInterface;

import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.permission.PermissionUtils;
import com.xiaomi.jr.scaffold.helpers.DialogHelper;

public class PermissionRationale {

    private static final String RATIONALE_SHOWN_KEY = "permission_rationale_shown";

    public static boolean shouldShowRationale(Context context) {
        boolean rationaleShown = SharedPrefsUtils.getBooleanOrFalse(context, "user_settings",
                RATIONALE_SHOWN_KEY);
        // Returns true only when rationales are not disabled and the stored flag is still false; a
        // missing key counts as false.
        return !PermissionUtils.isRationaleDisabled() && !rationaleShown;
    }

    public static void showRationale(Context context, DialogInterface.OnClickListener listener) {
        if (shouldShowRationale(context)) {
            StringBuilder rationale = new StringBuilder();
            rationale.append(context.getString(R.string.general_permission_rational_header));
            rationale.append("<txt color='#FF666C79' size='13'>\n");
            for (String key : SidebarConfig.itemResources.keySet()) {
                // Each value holds two string resource ids: index 0 is printed before the colon
                // and index 1 after it.
                int[] ids = SidebarConfig.itemResources.get(key);
                rationale.append("\n").append(context.getString(ids[0]))
                        .append(": ").append(context.getString(ids[1]));
            }
            rationale.append("\n</txt>\n").append(context.getString(R.string.general_permission_rational_tail,
                    context.getPackageName()));
            DialogHelper.showCancelableDialog(context, context.getString(R.string.general_permission_rational_title),
                    rationale.toString(), true, null, null, listener, null, "general_permission_rationales");
            // The flag is set as soon as the dialog is requested, not when it closes, so later
            // calls skip the dialog whatever the user chooses.
            SharedPrefsUtils.putBoolean(context, "user_settings", RATIONALE_SHOWN_KEY,
                    true);
        }
    }
}
