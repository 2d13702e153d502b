/*
 * Default Printer that writes every message to logcat at ERROR priority under a combined tag, held
 * as an eagerly created singleton.
 */
package logging;

import android.util.Log;

public final
class LogcatLogger implements Printer {

    private static final LogcatLogger INSTANCE = new LogcatLogger();

    private String tag = "unknown";
    private int level = Log.WARN;

    private LogcatLogger() {

    }

    public static LogcatLogger getInstance() {
        return INSTANCE;
    }

    @Override
    public final void print(final String tag, final String msg) {
        // With the fixed tag, print("Net", msg) logs under the tag "unknown:Net".
        final String actualTag = (this.tag == null ? tag : this.tag + ":" + tag);
        Log.println(Log.ERROR, actualTag, msg);
    }

    @Override
    public final boolean isLoggable(final int level) {
        // level is fixed at WARN, which is below ERROR, so this returns true whatever is passed.
        return this.level <= Log.ERROR;
    }

}
