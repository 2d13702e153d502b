package com.xiaomi.jr.start;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): runs the app under Robolectric and prints what the launcher shows. */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void start() throws Exception {
        System.out.println(AppStart.describe(AppStart.launch()));
    }

    public static void main(String[] args) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.flush()));
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            Throwable cause = failure.getException();
            System.out.println("the start stopped: " + cause);
            for (StackTraceElement e : cause.getStackTrace()) {
                if (!e.getClassName().startsWith("org.robolectric") && !e.getClassName().startsWith("java")
                        && !e.getClassName().startsWith("jdk") && !e.getClassName().startsWith("org.junit")) {
                    System.out.println("    at " + e);
                }
            }
        }
        System.exit(0);
    }
}
