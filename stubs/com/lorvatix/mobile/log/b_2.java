/* Stand-in for the secure-keyboard SDK's file log (not served by Maven Central): called members
   only. b() turns the log on, a(path, limit) names its file and size limit, a(line) appends a line;
   a file past its limit starts again empty. */
package com.lorvatix.mobile.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class b_2 {
    private static boolean enabled;
    private static File file;
    private static long limit;

    private b_2() {
    }

    public static synchronized void b() {
        enabled = true;
    }

    public static synchronized void a(String path, int sizeLimit) {
        file = new File(path);
        limit = sizeLimit;
    }

    public static synchronized void a(String line) {
        if (!enabled || file == null) {
            return;
        }
        boolean append = file.length() + line.length() < limit;
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            // the log is best effort
        }
    }
}
