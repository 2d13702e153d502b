// Stand-in for the system's Find Device status provider (a device feature this machine lacks).
// It reads the last status from the system setting the service writes; without the service the
// setting is absent and the status reads as closed. Not the vendor's code.
package miui.cloud.finddevice;

import android.content.Context;
import android.provider.Settings;

public class FindDeviceStatusManagerProvider {
    static final String KEY_LAST_STATUS = "find_device_last_status_open";

    public static boolean isLastStatusOpen(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), KEY_LAST_STATUS, 0) == 1;
    }
}
