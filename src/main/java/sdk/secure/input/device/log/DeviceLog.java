package sdk.secure.input.device.log;

import android.util.Log;

/**
 * Logging of the device-identity helpers.
 */
public class DeviceLog {
    public static void error(String tag, String message) {
        // String.valueOf turns a null message into "null" instead of throwing.
        Log.e(tag, String.valueOf(message));
    }
}
