/*
 * Printer that forwards messages to a file-backed log library set up with a path in the app files
 * directory. A single instance is created lazily with double-checked locking; the context is used
 * only on the first call.
 */
package logging;

import android.content.Context;
import android.util.Log;

public class FileLogger implements Printer{

    private static FileLogger instance;
    private String tag = "SIPINPUT";
    private int level = Log.ERROR;

    private FileLogger(Context context) {
        com.lorvatix.mobile.log.b_2.b();
        String logPath = context.getFilesDir() + "/cfcalog.log";
        com.lorvatix.mobile.log.b_2.a(logPath, 102400);
    }

    public static FileLogger getInstance(Context context) {
        if (instance == null) {
            synchronized(FileLogger.class) {
                if (instance == null) {
                    instance = new FileLogger(context);
                }
            }
        }

        return instance;
    }

    @Override
    public final void print(final String tag, final String msg) {
        // With the fixed tag, print("Net", "up") writes "[SIPINPUT:Net]up", with no space before
        // the message.
        final String actualTag = (this.tag == null ? "[" + tag + "]" : "[" + this.tag + ":" + tag + "]");
        com.lorvatix.mobile.log.b_2.a(actualTag + msg);
    }

    @Override
    public final boolean isLoggable(final int level) {
        // Since level is fixed at ERROR, this returns true for every argument.
        return this.level <= Log.ERROR;
    }
}
