package com.syvonix.lib.applet.modules.offline_package;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.rest.model.Package;
import com.syvonix.lib.applet.utils.HashUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's source of subpackage archives in offline mode: the host names its subclass in
 * FinAppConfig (offlinePackageFactoryClass) and hands each archive to getPackageFile's callback.
 * While one fetch of a package runs, every other request of it waits for that fetch's outcome.
 */
public abstract class AbsOfflinePackageFactory {

    public static final Companion Companion = new Companion();

    /** The callbacks waiting on each package's fetch, by package name (shared by every factory). */
    private static final Map<String, List<FinCallback<Package>>> HANDLES = new HashMap<>();

    /** Hands the archive of the applet's subpackage to callback (null when the host has none). */
    public abstract void getPackageFile(Context context, FinAppInfo appInfo, Package pack, FinCallback<File> callback);

    /**
     * True from the first record of a package name until removePackageHandle. Keyed by name and
     * shared by every factory, so same-named packages share one wait.
     */
    public final boolean isPackageHandling$finapplet_release(Package pack) {
        synchronized (HANDLES) {
            return HANDLES.containsKey(pack.getName());
        }
    }

    public final void recordPackageHandle$finapplet_release(Package pack, FinCallback<Package> callback) {
        synchronized (HANDLES) {
            // The first record opens the wait. A callback recorded twice is told twice, unless it
            // is the fetching one.
            List<FinCallback<Package>> waiting = HANDLES.get(pack.getName());
            if (waiting == null) {
                waiting = new ArrayList<>();
                HANDLES.put(pack.getName(), waiting);
            }
            waiting.add(callback);
        }
    }

    /**
     * Ends the fetch of the package: the callbacks that waited on it, other than the fetching one
     * (callback, already told), hear the outcome: the error, or the package when error is null.
     */
    public final void removePackageHandle$finapplet_release(Package pack, String error, FinCallback<Package> callback) {
        List<FinCallback<Package>> waiting;
        synchronized (HANDLES) {
            // Removed under the lock but told outside it, so a callback may record a new fetch of
            // the same name right away.
            waiting = HANDLES.remove(pack.getName());
        }
        if (waiting == null) {
            return;
        }
        for (FinCallback<Package> other : waiting) {
            // Compared by identity: an equal but distinct callback object is still told.
            if (other == callback) {
                continue;
            }
            if (error != null) {
                // Waiters always get code 0.
                other.onError(0, error);
            } else {
                other.onSuccess(pack);
            }
        }
    }

    /** Whether the archive has the package's md5; null when the package gives none to check. */
    public final Boolean verifyPackageFile$finapplet_release(Package pack, File file) {
        String md5 = pack.getFileMd5();
        // A null or empty md5 means the file was not checked, not that the check failed.
        if (md5 == null || md5.isEmpty()) {
            return null;
        }
        // Case-insensitive, so an upper-case hex digest matches; a null digest compares false.
        return md5.equalsIgnoreCase(HashUtils.getFileMd5(file));
    }

    public static final class Companion {

        private Companion() {
        }

        /** A new factory of the host's class, or null when it can't be made. */
        public final AbsOfflinePackageFactory createFactory(String className) {
            try {
                // The class needs a no-arg constructor that can be reached from here.
                return (AbsOfflinePackageFactory) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                // A missing or null class name, a class that isn't a factory, or a failing
                // constructor all end here.
                return null;
            }
        }
    }
}
