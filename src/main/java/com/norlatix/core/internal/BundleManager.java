/*
 * Loads and starts the app's bundles at init. It reads a semicolon-separated bundle list from a
 * BuildConfig field, builds and validates a BundleImpl for each name, registers and resolves the
 * valid ones, hands the full list to BundleListLoader on a background thread, and starts each
 * resolved bundle on the calling thread. runBackgroundTasks later runs each active bundle's
 * background work on the thread pool.
 */
package com.norlatix.core.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norlatix.core.internal.loader.BundleListLoader;
import com.norlatix.core.runtime.RuntimeBundle.BundleState;

import java.util.ArrayList;
import java.util.List;

public class BundleManager {

    private static final String BUNDLE_SEPARATOR = ";";

    private final BundleRegistry registry = new BundleRegistry();
    private final List<BundleImpl> bundles;

    private final Context appContext;

    /**
     * Replaced on each init call; getInstance returns null until init has run.
     */
    private static BundleManager instance;

    private BundleManager(Context context) {
        appContext = context.getApplicationContext();

        bundles = new ArrayList<BundleImpl>();
    }

    /**
     * Bundle activators start synchronously inside this call, on the caller's thread.
     */
    public static void init(Context context) {
        instance = new BundleManager(context);
        instance.initialize(context);
    }

    private void initialize(Context context) {
        loadBundles(context);
    }

    public static BundleManager getInstance() {
        return instance;
    }

    private void loadBundles(Context context) {
        loadBundleList(context, bundles);
        startBundles(bundles);
    }

    /**
     * Walks the same list that init filled; bundles that are not ACTIVE are skipped inside
     * runBackgroundTask.
     */
    public void runBackgroundTasks() {
        StartBundlesTask task = new StartBundlesTask(bundles);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class StartBundlesTask extends AsyncTask<Void, Void, Void> {

        private List<BundleImpl> bundles;

        StartBundlesTask(List<BundleImpl> bundles) {
            this.bundles = bundles;
        }

        @Override protected Void doInBackground(Void... params) {
            for (BundleImpl b : bundles) {
                b.runBackgroundTask();
            }
            return null;
        }
    }

    private void loadBundleList(Context context, List<BundleImpl> bundles) {
        // The list comes from a BuildConfig field read by reflection; each entry is a package name
        // whose own BuildConfig supplies its metadata.
        String BUNDLE_LIST = (String) BundleUtils.readBuildConfigValue("com.xiaomi.jr", "BUNDLE_LIST");
        String[] bundleList = BUNDLE_LIST.split(BUNDLE_SEPARATOR);

        // An empty entry, as in "a;;b", gets an empty name, fails validation and is dropped. A
        // repeated name fails the registry check, so only its first entry is kept.
        for (String b : bundleList) {
            BundleImpl bundle = createBundle(b);
            if (bundle != null && bundle.getState() == BundleState.RESOLVED) {
                bundles.add(bundle);
            }
        }

        // Receives every split name, including those that failed validation, and is submitted
        // before startBundles runs.
        executeBundleList(bundleList);
    }

    private void executeBundleList(String[] bundleList) {
        BundleListTask task = new BundleListTask(bundleList);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class BundleListTask extends AsyncTask<Void, Void, Void> {

        private String[] bundleNames;

        BundleListTask(String[] bundleNames) {
            this.bundleNames = bundleNames;
        }

        @Override protected Void doInBackground(Void... params) {
            BundleListLoader.getInstance().load(bundleNames);

            return null;
        }
    }

    private void startBundles(List<BundleImpl> bundles) {
        for (BundleImpl b : bundles) {
            b.start();
        }
    }

    /**
     * Moves the bundle from UNINSTALLED to RESOLVED only after validation and registration; an
     * invalid bundle is discarded with state UNINSTALLED.
     */
    private BundleImpl createBundle(String bundleName) {
        BundleImpl b = new BundleImpl(this, bundleName);
        b.setState(BundleState.UNINSTALLED);
        loadMetadata(bundleName, b);
        if (!isValid(b)) {
            return null;
        }

        registry.register(b);

        b.setState(BundleState.RESOLVED);

        return b;
    }

    private void loadMetadata(String bundleName, BundleImpl b) {
        BundleMetadataLoader.load(bundleName, b);
    }

    private boolean isValid(BundleImpl b) {
        if (TextUtils.isEmpty(b.getName()) || TextUtils.isEmpty(b.getLocation())) {
            return false;
        }

        // Location equals the bundle name, so this rejects a second bundle with the same name.
        if (registry.contains(b.getLocation())) {
            return false;
        }

        return true;
    }

    public Context getContext() {
        return appContext;
    }
}
