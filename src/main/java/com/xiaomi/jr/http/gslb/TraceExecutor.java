package com.xiaomi.jr.http.gslb;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system's ping for the network trace.
 */
public class TraceExecutor {
    /**
     * Takes the number from each reply line. For example, "time=12.3 ms" and "time=12.3ms" both
     * give 12.3.
     */
    private static final Pattern RTT = Pattern.compile("time=([0-9.]+) ?ms");

    public static class PingResult {
        /** The mean round trip in ms; 0 when no reply came. */
        public final float rtt;

        PingResult(float rtt) {
            this.rtt = rtt;
        }
    }

    /**
     * The output of "ping -c count -W timeout [-t ttl] [-I iface] [-i interval] host"; null when
     * ping can't run or prints nothing.
     */
    public static String ping(String host, int count, int timeoutSeconds, int ttl, String iface, int intervalSeconds) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ping");
        cmd.add("-c");
        cmd.add(String.valueOf(count));
        cmd.add("-W");
        cmd.add(String.valueOf(timeoutSeconds));
        // A ttl or interval of zero or less leaves its flag off, and so does a null iface, so ping
        // uses its own default.
        if (ttl > 0) {
            cmd.add("-t");
            cmd.add(String.valueOf(ttl));
        }
        if (iface != null) {
            cmd.add("-I");
            cmd.add(iface);
        }
        if (intervalSeconds > 0) {
            cmd.add("-i");
            cmd.add(String.valueOf(intervalSeconds));
        }
        cmd.add(host);
        // Logged before the process starts. The matching stop in finally runs on every path.
        startTraceAroundBody("ping " + host + " ttl=" + ttl, new String[0], null);
        StringBuilder out = new StringBuilder();
        try {
            // stderr is merged into stdout, so one reader drains all output and error lines are
            // filtered with it.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Keeps only reply lines ("bytes from") and error lines ("From ..."). Headers
                    // and statistics are dropped.
                    if (line.startsWith("From ") || line.contains("bytes from")) {
                        out.append(line).append('\n');
                    }
                }
            }
            // The exit code is not read. A host that never answers just leaves the output empty,
            // which gives null.
            process.waitFor();
        } catch (Exception e) {
            return null;
        } finally {
            stopTraceAroundBody("ping " + host + " done", new String[0], null);
        }
        return out.length() > 0 ? out.toString() : null;
    }

    /**
     * Mean of the matched reply times. For example, replies of 10.0 and 20.0 ms give 15.0. No
     * output or no matched time gives 0.
     */
    public static PingResult measurePing(String host, int count, int timeoutSeconds) {
        String output = ping(host, count, timeoutSeconds, 0, null, 0);
        if (output == null) {
            return new PingResult(0f);
        }
        Matcher m = RTT.matcher(output);
        float sum = 0;
        int n = 0;
        while (m.find()) {
            sum += Float.parseFloat(m.group(1));
            n++;
        }
        return new PingResult(n > 0 ? sum / n : 0f);
    }

    static final void startTraceAroundBody(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void stopTraceAroundBody(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
