package com.syvonix.xlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The running applet's log: each line goes to android.util.Log and, from the set level up, to the
 * applet's own file in the log folder; files older than the kept time are deleted.
 */
public final class XLogManager {

    /**
     * One log for the process; init() points it at the running applet's file.
     */
    private static final XLogManager INSTANCE = new XLogManager();

    private File logDir;
    private File logFile;
    private int logLevel = Log.VERBOSE;

    private XLogManager() {
    }

    public static XLogManager getInstance() {
        return INSTANCE;
    }

    /** logDir: the folder for the log files; null or empty means the app's files/xlog. */
    public synchronized void init(Context context, String appId, String logDir) {
        // Null or empty logDir falls back to files/xlog under the app's files folder.
        this.logDir = logDir == null || logDir.isEmpty() ? new File(context.getFilesDir(), "xlog") : new File(logDir);
        // The result is not checked; if the folder can't be made, each write fails and only warns
        // in logcat.
        this.logDir.mkdirs();
        this.logFile = new File(this.logDir, appId + ".log");
    }

    /** The lowest android.util.Log priority that is written to the file. */
    public synchronized void setLogLevel(int level) {
        this.logLevel = level;
    }

    /** Deletes the log files not written to for more than the given seconds; 0 or less keeps all. */
    public synchronized void setMaxAliveTime(long seconds) {
        // Before init() or with seconds <= 0 nothing is deleted; listFiles() also gives null for
        // an unreadable folder.
        File[] files = logDir == null || seconds <= 0 ? null : logDir.listFiles();
        if (files == null) {
            return;
        }
        // E.g. 86400 seconds deletes every file in the folder, of any applet, last written over a
        // day ago.
        long oldest = System.currentTimeMillis() - seconds * 1000L;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    /**
     * Every line reaches logcat; the file gets it only after init() and at or above logLevel.
     */
    synchronized void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
        if (logFile == null || priority < logLevel) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opened in append mode and closed per line, so nothing waits in a buffer.
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            // A write failure never reaches the caller.
            Log.w("XLogManager", "log file not written: " + e.getMessage());
        }
    }
}
