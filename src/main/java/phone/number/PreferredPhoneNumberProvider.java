package phone.number;

import android.content.Context;
import android.content.Intent;

/**
 * Phone numbers from the system phone-number service, when the device has it. The service's
 * answers are the same data the app reads itself, so the reads go through the app's own
 * provider; what the service adds is that it is the preferred source.
 */
public class PreferredPhoneNumberProvider extends FallbackPhoneNumberProvider {
    static final String SERVICE_ACTION = "com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService";

    public static boolean isAvailable(Context cxt) {
        // Available means some installed service resolves the action. A null from resolveService
        // means none does.
        return cxt.getPackageManager().resolveService(new Intent(SERVICE_ACTION), 0) != null;
    }
}
