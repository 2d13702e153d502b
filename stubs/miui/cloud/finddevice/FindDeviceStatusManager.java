// Stand-in for the system's Find Device service (a device feature this machine lacks): the intent
// that opens its settings screen. Not the vendor's code.
package miui.cloud.finddevice;

import android.content.Intent;

public class FindDeviceStatusManager {
    public static final Intent OPEN_WITH_UI_INTENT =
            new Intent("com.xiaomi.action.OPEN_FIND_DEVICE").setPackage("com.xiaomi.finddevice");
}
