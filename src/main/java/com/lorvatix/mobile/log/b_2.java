package com.lorvatix.mobile.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The secure input's log file (logging.FileLogger): b() closes any file in use, a(path, max)
 * opens one, a(msg) appends a dated line; a file grown past max bytes is moved to path + ".1".
 */
public final class b_2 {

    private static String path;
    private static long maxSize;

    private b_2() {
    }

    public static synchronized void b() {
        path = null;
        maxSize = 0;
    }

    public static synchronized void a(String logPath, int maxBytes) {
        path = logPath;
        maxSize = maxBytes;
    }

    public static synchronized void a(String msg) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (maxSize > 0 && file.length() > maxSize) {
            File old = new File(path + ".1");
            old.delete();
            file.renameTo(old);
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + msg + "\n";
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // logging must never break the input
        }
    }
}
