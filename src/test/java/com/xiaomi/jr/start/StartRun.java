package com.xiaomi.jr.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start command (README): runs the app under Robolectric and prints what the launcher shows. */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void start() throws Exception {
        // the app's own servers: the local stand-in (stubs/appserver)
        System.setProperty("mifi.api.host", new AppServer().start());
        Activity launcher = AppStart.launch();
        // The window gets focus and the splash's image loads and its timer runs out, as on a phone.
        launcher.onWindowFocusChanged(true);
        // Ten rounds give ten seconds of looper time. The 100 ms of real sleep lets work on other
        // threads, such as the image load, post its result before the looper runs.
        for (int second = 0; second < 10; second++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println(AppStart.describe(launcher));
    }

    public static void main(String[] args) {
        // Flushes on shutdown so printed lines still come out when System.exit ends the JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.flush()));
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            Throwable cause = failure.getException();
            System.out.println("the start stopped: " + cause);
            for (StackTraceElement e : cause.getStackTrace()) {
                // Frames from Robolectric, JUnit and the JDK are dropped, so only the app's own
                // frames are printed. The "java" prefix also drops "javax".
                if (!e.getClassName().startsWith("org.robolectric") && !e.getClassName().startsWith("java")
                        && !e.getClassName().startsWith("jdk") && !e.getClassName().startsWith("org.junit")) {
                    System.out.println("    at " + e);
                }
            }
        }
        // The status is 0 even when the start failed; a failure shows only in the printed lines.
        System.exit(0);
    }
}
