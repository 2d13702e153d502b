// Stand-in for the MiPush service's logger.
package lib.push.common.util.log;

public class Logger {
    public static void log(String message) {
        android.util.Log.i("MiPushService", message);
    }
}
