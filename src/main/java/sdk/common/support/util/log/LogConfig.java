package sdk.common.support.util.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Logging settings of the crypto kits: errors are logged in debuggable builds only.
 */
public final class LogConfig {

    private final boolean enabled;

    private LogConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public static LogConfig from(Context context) {
        // A null context gives a disabled config instead of an exception, so nothing gets logged.
        boolean debuggable = context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return new LogConfig(debuggable);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
