package com.xiaomi.jr.start;

import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sees the app end its process: while it watches, System.exit is refused (the test JVM goes on)
 * and counted. The app exits from its own thread, so {@link #await} waits for that call.
 */
public final class ProcessExit extends SecurityManager implements AutoCloseable {
    private final CountDownLatch exited = new CountDownLatch(1);

    @SuppressWarnings("removal")
    public static ProcessExit watch() {
        ProcessExit watch = new ProcessExit();
        System.setSecurityManager(watch);
        return watch;
    }

    /**
     * The count comes before the throw, so a refused exit still releases await.
     */
    @Override
    public void checkExit(int status) {
        exited.countDown();
        throw new SecurityException("exit(" + status + ") seen by the test");
    }

    /**
     * Every other check passes, so the only thing refused while watching is exit.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    /** Whether the process exit came within five seconds. */
    public boolean await() throws InterruptedException {
        return exited.await(5, TimeUnit.SECONDS);
    }

    @Override
    @SuppressWarnings("removal")
    public void close() {
        // Takes the watch down; after this System.exit ends the JVM again.
        System.setSecurityManager(null);
    }
}
